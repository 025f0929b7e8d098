package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;

import app.agent.GameScreen;

/**
 * Texture resource manager.
 *
 * Loads texture images from resources and assigns them to the
 * appearances of the models in the M3G world. Tracks which textures
 * are currently applied vs. requested so only changed slots are
 * re-loaded.
 */
public final class TextureLoader {

    private static World world;

    // ---------- texture slots ----------
    /** Appearance references for the 10 texture slots. */
    public static Appearance[] appearances = new Appearance[10];

    /** Loaded M3G image2D objects for the 10 texture slots. */
    public static Image2D[] images = new Image2D[10];

    /** Texture objects per slot, reused when the slot's image changes. */
    private static Texture2D[] textures = new Texture2D[10];

    // ---------- diff tracking ----------
    /** Scratch buffer for building texture resource names. */
    private static StringBuffer nameBuffer;

    /** The texture IDs currently active on each model slot. */
    private static int[] appliedTextures = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /** The texture IDs requested for the upcoming level. */
    private static int[] requestedTextures = new int[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 0};

    /** Numeric part of the texture resource name. */
    private static int textureId;

    // ---------- public API ----------

    /**
     * Sets the desired texture layout. Only slots whose requested ID
     * differs from the currently applied ID are re-loaded.
     *
     * @param requested int[10] where requested[i] indicates which
     *                  texture variant should be used by slot i.
     */
    public static void setRequestedTextures(int[] requested) {
        // Exactly 10 entries are copied. After applyTextures the request is recorded as applied,
        // even for slots whose load failed.
        System.arraycopy(requested, 0, requestedTextures, 0, 10);
        applyTextures();
        System.arraycopy(requestedTextures, 0, appliedTextures, 0, 10);
    }

    /**
     * Loads the model resource (data.002), finds the M3G world,
     * caches the appearance of each of the 10 models, releases the
     * world reference, then applies textures.
     */
    public static void loadModels() {
        try {
            // The scan stops at the first World. If the resource holds no World, the index runs
            // past the end of the array.
            Object3D[] loadedObjects = Loader.load(GameScreen.loadResource("/data.002"), 0);
            int i = 0;
            while (!(loadedObjects[i] instanceof World)) i++;
            world = (World) loadedObjects[i];
            System.gc();
        } catch (IOException ioex) {
            System.out.println("Worl add err");
            ioex.printStackTrace();
        }
        // cache appearances for each model
        for (int i = 0; i < 10; i++) {
            Object3D obj;
            // Object user IDs 1 to 10 map to slots 0 to 9. A missing ID leaves that slot's
            // appearance unchanged.
            if ((obj = world.find(i + 1)) != null) {
                appearances[i] = ((Mesh) obj).getAppearance(0);
            }
        }
        // Only the cached appearances are kept, and the world itself is released.
        world = null;
        System.gc();
        // requestedTextures starts with slot 5 set to variant 1. The first call therefore loads
        // that image, which Effects.initSprites uses through images[5] and appearances[5].
        applyTextures();
        System.arraycopy(requestedTextures, 0, appliedTextures, 0, 10);
    }

    /**
     * Loads and applies any texture slots whose requested ID
     * differs from the currently applied ID.
     */
    private static void applyTextures() {
        for (int i = 0; i < 10; i++) {
            // Variant 0 means "no change". A slot is never reset to an untextured state.
            if (appliedTextures[i] != requestedTextures[i]
                    && requestedTextures[i] != 0) {

                // resource name: "/t" + zero-padded ((slot + 1) * 10 + variant)
                textureId = (i + 1) * 10 + requestedTextures[i];
                nameBuffer = new StringBuffer(5);
                nameBuffer.append("/t");
                if (i < 9) {
                    nameBuffer.append("0");
                }
                nameBuffer.append(textureId);
                try {
                    byte[] imgData = GameScreen.loadResource(nameBuffer.toString());
                    Image image = Image.createImage(
                            new ByteArrayInputStream(imgData));
                    images[i] = new Image2D(Image2D.RGB, image);
                    // if a previous texture exists on this slot, replace its image;
                    // otherwise create a fresh texture object.
                    if (textures[i] != null) {
                        // Reusing the slot's Texture2D keeps its existing settings. The texture is
                        // then bound to unit 0 of the cached appearance.
                        textures[i].setImage(images[i]);
                    } else {
                        textures[i] = new Texture2D(images[i]);
                    }
                    // bind the texture to unit 0 of the slot's appearance
                    appearances[i].setTexture(0, textures[i]);
                } catch (IOException ioex) {
                    // On failure the slot keeps its previous image and texture.
                    ioex.printStackTrace();
                }
            }
        }
    }
}
