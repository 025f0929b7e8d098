// Stand-in for JSR-184 javax.microedition.m3g.Camera: stores perspective parameters, no projection.
package javax.microedition.m3g;

/**
 * Perspective only; JSR-184's Camera also has setParallel, setGeneric and getProjection.
 */
public class Camera extends Node {
    float fovy, aspect, near, far;

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0f || fovy >= 180f || aspectRatio <= 0f || near <= 0f || far <= 0f
                || near == far) {
            throw new IllegalArgumentException("bad perspective");
        }
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }

    Object3D create() {
        return new Camera();
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Camera c = (Camera) src;
        fovy = c.fovy;
        aspect = c.aspect;
        near = c.near;
        far = c.far;
    }
}
