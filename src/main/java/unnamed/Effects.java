/*
 * Runs four ring pools of short-lived world nodes: ten sprites and five each of puff, skid and
 * dust meshes. Each spawn or emit call stamps the slot at its ring index and adds the node to
 * GameScreen.world only if that slot is not already shown. It then places the node and advances
 * the index with wraparound, so a full pool reuses its oldest slot. updateEffects, once per frame,
 * removes nodes whose time is up and drives the mesh animations from elapsed game time.
 * resetEffects removes everything and rewinds the indices. RaceInit.loadEffectNodes fills the mesh
 * arrays, which must happen before any emit.
 */
package unnamed;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Sprite3D;

import app.agent.GameScreen;
import app.agent.Tower;
import app.agent.BoatData;

/**
 * Particle / dust / smoke system for the track.
 */
public final class Effects {

    /**
     * Crop x offsets: each sprite shows one 32 by 32 cell from the row at y 96 of texture slot 5's
     * image.
     */
    private static final int[] cropOffsets = new int[] {0, 32, 64, 96};

    // sprite-based effects
    private static Sprite3D[] sprites = new Sprite3D[10];
    /**
     * True while the sprite is a child of the world, so addChild and removeChild are never
     * repeated for a slot.
     */
    private static boolean[] spriteActive = new boolean[10];
    private static int spriteIndex;
    /**
     * Sprites keep an expiry time, while the mesh pools below keep a start time.
     */
    private static long[] spriteExpire = new long[10];

    // puff particles
    public static Node[] puffNodes = new Node[5];
    private static boolean[] puffActive = new boolean[5];
    private static int puffIndex;
    private static long[] puffTime = new long[5];

    // skid marks
    public static Node[] skidNodes = new Node[5];
    private static boolean[] skidActive = new boolean[5];
    private static int skidIndex;
    private static long[] skidTime = new long[5];

    // dust clouds
    public static Node[] dustNodes = new Node[5];
    private static boolean[] dustActive = new boolean[5];
    private static int dustIndex;
    private static long[] dustTime = new long[5];

    // scratch buffers
    private static float[] tmpPos = new float[2];
    private static float jitter;
    private static long nowMs;
    private static float tmpY;
    private static float tmpScale;

    // ------------------------------------------------------------------
    //  Sprites
    // ------------------------------------------------------------------

    /** Creates 10 sprite3D instances that share the same image but have
     *  randomised crop rectangles. */
    public static void initSprites() {
        sprites[0] = new Sprite3D(true, TextureLoader.images[5], TextureLoader.appearances[5]);
        sprites[0].setCrop(cropOffsets[MathUtil.nextInt(cropOffsets.length)], 96, 32, 32);
        for (int i = 1; i < 10; i++) {
            // Each copy then gets its own randomly chosen crop cell.
            sprites[i] = (Sprite3D) sprites[0].duplicate();
            sprites[i].setCrop(cropOffsets[MathUtil.nextInt(cropOffsets.length)], 96, 32, 32);
        }
    }

    /** Spawns a sprite near the track element at {@code index}. */
    public static void spawnSprite(int index) {
        System.arraycopy(BoatData.positions, index << 1, tmpPos, 0, 2);
        // A sprite lives 300 ms; reusing a still-visible slot just moves it and restarts that 300
        // ms.
        spriteExpire[spriteIndex] = GameClock.getGameTime() + 300L;
        if (!spriteActive[spriteIndex]) {
            GameScreen.world.addChild(sprites[spriteIndex]);
            spriteActive[spriteIndex] = true;
        }
        // The same offset is added to x and z, so sprites scatter along a diagonal; for example,
        // nextInt returning 150 gives an offset of 1.0.
        jitter = (MathUtil.nextInt(200) - 100) / 50.0f;
        tmpY = MathUtil.nextInt(100) / 40.0f;
        sprites[spriteIndex].setTranslation(tmpPos[0] + jitter, tmpY, tmpPos[1] + jitter);
        // Scale varies around 2; nextInt returning 3 gives 2 + (3 - 5) / 10 = 1.8.
        tmpScale = 2 + (MathUtil.nextInt(10) - 5) / 10.0f;
        sprites[spriteIndex].setScale(tmpScale, tmpScale, tmpScale);
        // Pre-increment then modulo wraps the ring: index 9 becomes 10, then 0.
        spriteIndex = ++spriteIndex % 10;
    }

    // ------------------------------------------------------------------
    //  Mesh effects (puff / skid / dust)
    // ------------------------------------------------------------------

    /** Spawns a puff effect at the given world position. */
    public static void emitPuff(float x, float z) {
        puffTime[puffIndex] = GameClock.getGameTime();
        if (!puffActive[puffIndex]) {
            GameScreen.world.addChild(puffNodes[puffIndex]);
            puffActive[puffIndex] = true;
        }
        // Restarts the animation from time 0 when a slot is reused.
        puffNodes[puffIndex].animate(0);
        puffNodes[puffIndex].setTranslation(x, 0.0f, z);
        puffIndex = ++puffIndex % 5;
    }

    /** Spawns a skid-mark effect at the given world position. */
    public static void emitSkid(float x, float z) {
        skidTime[skidIndex] = GameClock.getGameTime();
        if (!skidActive[skidIndex]) {
            GameScreen.world.addChild(skidNodes[skidIndex]);
            skidActive[skidIndex] = true;
        }
        skidNodes[skidIndex].animate(0);
        // Skids sit at height 2, while puffs and dust sit at 0.
        skidNodes[skidIndex].setTranslation(x, 2.0f, z);
        skidIndex = ++skidIndex % 5;
    }

    /** Spawns a dust-cloud effect at the given world position. */
    public static void emitDust(float x, float z) {
        dustTime[dustIndex] = GameClock.getGameTime();
        if (!dustActive[dustIndex]) {
            GameScreen.world.addChild(dustNodes[dustIndex]);
            dustActive[dustIndex] = true;
        }
        dustNodes[dustIndex].animate(0);
        dustNodes[dustIndex].setTranslation(x, 0.0f, z);
        dustIndex = ++dustIndex % 5;
    }

    /** Spawns a sprite near the tower position. */
    public static void spawnSpriteAtTower() {
        tmpPos[0] = Tower.current.getCoordinate(0);
        tmpPos[1] = Tower.current.getCoordinate(1);
        spriteExpire[spriteIndex] = GameClock.getGameTime() + 300L;
        if (!spriteActive[spriteIndex]) {
            GameScreen.world.addChild(sprites[spriteIndex]);
            spriteActive[spriteIndex] = true;
        }
        // The divisors of 20 spread tower sprites 2.5 times wider and twice as high as
        // spawnSprite's. No scale is set here, so the slot keeps whatever scale it last had.
        jitter = (MathUtil.nextInt(200) - 100) / 20.0f;
        tmpY = MathUtil.nextInt(100) / 20.0f;
        sprites[spriteIndex].setTranslation(tmpPos[0] + jitter, tmpY, tmpPos[1] + jitter);
        spriteIndex = ++spriteIndex % 10;
    }

    // ------------------------------------------------------------------
    //  Per-frame update
    // ------------------------------------------------------------------

    /** Advances all active effects, removing expired ones. */
    public static void updateEffects() {
        // sprites
        nowMs = GameClock.getGameTime();
        for (int i = 0; i < 10; i++) {
            // The strict comparison keeps a sprite through its exact expiry millisecond.
            if (spriteActive[i] && spriteExpire[i] < nowMs) {
                GameScreen.world.removeChild(sprites[i]);
                spriteActive[i] = false;
            }
        }
        // puffs
        nowMs = GameClock.getGameTime();
        for (int i = 0; i < 5; i++) {
            if (puffActive[i]) {
                if (puffTime[i] + 1000L < nowMs) {
                    GameScreen.world.removeChild(puffNodes[i]);
                    puffActive[i] = false;
                } else {
                    // Elapsed time is scaled so a 1000 ms puff runs through animation time 0 to
                    // 333; for example, 600 ms elapsed gives animate(199).
                    puffNodes[i].animate((int) ((nowMs - puffTime[i]) * 333L / 1000L));
                }
            }
        }
        // skids
        nowMs = GameClock.getGameTime();
        for (int i = 0; i < 5; i++) {
            if (skidActive[i]) {
                if (skidTime[i] + 500L < nowMs) {
                    GameScreen.world.removeChild(skidNodes[i]);
                    skidActive[i] = false;
                } else {
                    // 500 ms of skid maps to animation time 0 to 250; 400 ms elapsed gives 200.
                    skidNodes[i].animate((int) ((nowMs - skidTime[i]) * 250L / 500L));
                }
            }
        }
        // dusts
        nowMs = GameClock.getGameTime();
        for (int i = 0; i < 5; i++) {
            if (dustActive[i]) {
                if (dustTime[i] + 1000L < nowMs) {
                    GameScreen.world.removeChild(dustNodes[i]);
                    dustActive[i] = false;
                } else {
                    // Dust uses the same 1000 ms lifetime and 333 animation span as puffs.
                    dustNodes[i].animate((int) ((nowMs - dustTime[i]) * 333L / 1000L));
                }
            }
        }
    }

    // ------------------------------------------------------------------
    //  Reset
    // ------------------------------------------------------------------

    /** Clears all active effects and resets indices. */
    public static void resetEffects() {
        // Rewinding the indices makes the next spawn of each kind start at slot 0.
        spriteIndex = 0;
        puffIndex = 0;
        skidIndex = 0;
        dustIndex = 0;
        for (int i = 0; i < 10; i++) {
            spriteExpire[i] = 0L;
            if (spriteActive[i]) {
                GameScreen.world.removeChild(sprites[i]);
                spriteActive[i] = false;
            }
        }
        for (int i = 0; i < 5; i++) {
            puffTime[i] = 0L;
            if (puffActive[i]) {
                GameScreen.world.removeChild(puffNodes[i]);
                puffActive[i] = false;
            }
        }
        for (int i = 0; i < 5; i++) {
            skidTime[i] = 0L;
            if (skidActive[i]) {
                GameScreen.world.removeChild(skidNodes[i]);
                skidActive[i] = false;
            }
        }
        for (int i = 0; i < 5; i++) {
            dustTime[i] = 0L;
            if (dustActive[i]) {
                GameScreen.world.removeChild(dustNodes[i]);
                dustActive[i] = false;
            }
        }
    }
}
