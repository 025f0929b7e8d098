// Stand-in for JSR-184 javax.microedition.m3g.Appearance: texture slots only, no render state.
package javax.microedition.m3g;

public class Appearance extends Object3D {
    /** Number of texture units this stand-in offers (its own choice). */
    static final int TEXTURE_UNITS = 2;

    final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {
    }

    /** Throws IndexOutOfBoundsException for a unit outside 0..TEXTURE_UNITS-1. */
    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    Object3D create() {
        return new Appearance();
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        System.arraycopy(((Appearance) src).textures, 0, textures, 0, TEXTURE_UNITS);
    }
}
