// Stand-in for JSR-184 javax.microedition.m3g.Light: stores light settings, no lighting.
package javax.microedition.m3g;

/**
 * JSR-184's Light also keeps attenuation and spot angle and exponent; this stub has none of them.
 */
public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;
    public static final int OMNI = 130;
    public static final int SPOT = 131;

    int mode = DIRECTIONAL;
    int color = 0xFFFFFF;
    float intensity = 1f;

    public Light() {
    }

    public void setMode(int mode) {
        if (mode < AMBIENT || mode > SPOT) {
            throw new IllegalArgumentException("bad light mode");
        }
        this.mode = mode;
    }

    /** 0xRRGGBB; the top byte is ignored. */
    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    Object3D create() {
        return new Light();
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Light l = (Light) src;
        mode = l.mode;
        color = l.color;
        intensity = l.intensity;
    }
}
