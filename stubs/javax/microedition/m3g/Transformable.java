// Stand-in for JSR-184 javax.microedition.m3g.Transformable: transform math only, no rendering.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    float tx, ty, tz;
    float sx = 1f, sy = 1f, sz = 1f;
    // Orientation kept as given (degrees, axis not normalized); angle 0 means none.
    float angle, ax, ay, az;
    final Transform general = new Transform();

    Transformable() {
    }

    public void setTranslation(float x, float y, float z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        Transform.checkAxis(angle, ax, ay, az);
        this.angle = angle;
        this.ax = ax;
        this.ay = ay;
        this.az = az;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    /** Sets the general matrix component; null resets it to identity. */
    public void setTransform(Transform transform) {
        if (transform == null) {
            general.setIdentity();
        } else {
            general.set(transform);
        }
    }

    public void getTransform(Transform transform) {
        transform.set(general);
    }

    /** Stores T x R x S x M (translation, orientation, scale, general matrix). */
    public void getCompositeTransform(Transform transform) {
        transform.setIdentity();
        transform.postTranslate(tx, ty, tz);
        transform.postRotate(angle, ax, ay, az);
        transform.postScale(sx, sy, sz);
        Transform.mul(transform.m, general.m, transform.m);
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Transformable t = (Transformable) src;
        tx = t.tx;
        ty = t.ty;
        tz = t.tz;
        sx = t.sx;
        sy = t.sy;
        sz = t.sz;
        angle = t.angle;
        ax = t.ax;
        ay = t.ay;
        az = t.az;
        general.set(t.general);
    }
}
