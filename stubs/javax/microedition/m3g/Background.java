// Stand-in for JSR-184 javax.microedition.m3g.Background: stores clear settings, clears nothing.
package javax.microedition.m3g;

/**
 * Unlike JSR-184's Background, it has no image, crop or depth-clear settings.
 */
public class Background extends Object3D {
    int color;
    boolean colorClear = true;

    public Background() {
    }

    /** 0xAARRGGBB. */
    public void setColor(int argb) {
        color = argb;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    Object3D create() {
        return new Background();
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        color = ((Background) src).color;
        colorClear = ((Background) src).colorClear;
    }
}
