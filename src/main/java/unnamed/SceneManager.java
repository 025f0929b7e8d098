/*
 * Prepares scene data through the config-driven loaders and effect pool, and keeps the single M3G
 * World loaded from a resource file. Nodes are cloned out of that World by user ID, so loadWorld
 * must succeed before cloneNode, and releaseWorld drops the World.
 */
package unnamed;

import app.agent.GameConfig;
import app.agent.GameScreen;
import java.io.IOException;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class SceneManager {

    private static World world;

    public static void initScene() {
        TextureLoader.setRequestedTextures(GameConfig.textureIds);
        SaveStore.load(GameConfig.sceneFile);
        LevelLoader.load(GameConfig.levelFile);
        EffectPool.createPool();
        EffectPool.attachPool();
    }

    public static void loadWorld() {
        try {
            // Loader returns every root object in the file; the loop takes the first World among
            // them, so the file must contain one.
            final Object3D[] objects = Loader.load(GameScreen.loadResource("/data.001"), 0);
            int index;
            for (index = 0; !(objects[index] instanceof World); ++index) {}
            world = (World)objects[index];
            System.gc();
        }
        catch (IOException ex) {
            System.out.println("Worl add err");
            ex.printStackTrace();
        }
    }

    /**
     * Finds the node with this user ID in the loaded World and returns a duplicate of it, leaving
     * the World's own node unchanged.
     */
    protected static Object3D cloneNode(final int userId) {
        return world.find(userId).duplicate();
    }

    public static void releaseWorld() {
        world = null;
        System.gc();
    }
}
