/*
 * Animates up to six kart wrecks that fall and tumble, then disappear. spawn copies the kart's
 * track x and z into a 3D position at height 0, picks a random spin axis, fall speed and spin
 * rate, and stamps the game time. update, called each frame, moves every active wreck's root node.
 * 6000 ms after spawn it removes the node from the world, sometimes scheduling a kart reset 6000
 * ms later. reset only clears the flags.
 */
package unnamed;

import javax.microedition.m3g.Transform;

import app.agent.GameScreen;
import app.agent.Kart;
import app.agent.Tower;
import app.agent.BoatData;

/**
 * Falling, tumbling kart nodes that are removed from the world
 * after a timeout and may be reset later.
 */
public final class Debris {

    private static boolean[] active = new boolean[6];
    private static boolean[] pendingRespawn = new boolean[6];
    private static long[] respawnTime = new long[6];
    private static long[] spawnTime = new long[6];
    /**
     * Two floats per kart, the x and z of the rotation axis; the axis's y component is always 0.
     */
    private static float[] spinAxes = new float[12];    // [6*2]
    private static float[] positions3d = new float[18];    // [6*3]
    private static float[] fallSpeed = new float[6];
    private static float[] spinRate = new float[6];

    /** Time step applied by {@link #update()}. */
    public static float timeScale;

    private static long now;

    private static Transform tmpTransform = new Transform();

    /** Starts the debris of kart {@code index} at its track position with a random spin. */
    public static void spawn(int index) {
        int id = index;
        spinAxes[id << 1] = MathUtil.nextInt(5) + 0.5f;
        spinAxes[(id << 1) + 1] = MathUtil.nextInt(5) + 0.5f;
        fallSpeed[id] = MathUtil.nextInt(30) / 100.0f + 0.1f;
        spinRate[id] = MathUtil.nextInt(5);
        positions3d[index * 3] = BoatData.positions[index << 1];
        positions3d[index * 3 + 1] = 0.0f;
        positions3d[index * 3 + 2] = BoatData.positions[(index << 1) + 1];
        spawnTime[index] = GameClock.getGameTime();
        active[index] = true;
    }

    /** Per-frame update -- advances debris physics and despawn timers. */
    public static void update() {
        now = GameClock.getGameTime();
        for (int i = 0; i < 6; i++) {
            if (active[i]) {
                if (spawnTime[i] + 6000 < now) {
                    active[i] = false;
                    GameScreen.world.removeChild(Kart.instances[i].rootNode);
                    if (BoatData.computerDriven[i] && (FloatingObjects.active || Tower.active)) {
                        pendingRespawn[i] = true;
                        respawnTime[i] = now + 6000;
                    }
                } else {
                    int id = i;
                    // The drop per frame is a constant fallSpeed times timeScale, so wrecks sink
                    // at a steady rate rather than accelerating.
                    positions3d[id * 3 + 1] -= fallSpeed[id] * timeScale;
                    Kart.instances[id].rootNode.getTransform(tmpTransform);
                    // postRotate builds on the node's current transform, so the spin accumulates
                    // frame by frame.
                    tmpTransform.postRotate(spinRate[id] * timeScale,
                        spinAxes[id << 1], 0.0f, spinAxes[(id << 1) + 1]);
                    Kart.instances[id].rootNode.setTransform(tmpTransform);
                    Kart.instances[id].rootNode.setTranslation(
                        positions3d[id * 3], positions3d[id * 3 + 1],
                        positions3d[id * 3 + 2]);
                }
            }
            // This is checked outside the active test because the wreck has already been removed
            // by then; for example, removal at game time 7000 gives a reset once game time passes
            // 13000.
            if (pendingRespawn[i] && respawnTime[i] < now) {
                Kart.instances[i].reset();
                pendingRespawn[i] = false;
            }
        }
    }

    /** Resets all debris state. */
    public static void reset() {
        for (int i = 0; i < 6; i++) {
            active[i] = false;
            pendingRespawn[i] = false;
        }
    }
}
