// Stand-in for JSR-184 javax.microedition.m3g.World: holds camera and background references only.
package javax.microedition.m3g;

public class World extends Group {
    Camera activeCamera;
    Background background;

    public World() {
    }

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException();
        }
        activeCamera = camera;
    }

    /** null means no background. */
    public void setBackground(Background background) {
        this.background = background;
    }

    Object3D create() {
        return new World();
    }

    /** A duplicate keeps the original camera and background references. */
    void copyFrom(Object3D src) {
        super.copyFrom(src);
        activeCamera = ((World) src).activeCamera;
        background = ((World) src).background;
    }
}
