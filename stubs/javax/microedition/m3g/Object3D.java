// Stand-in for JSR-184 javax.microedition.m3g.Object3D: user IDs, find and duplicate only, no animation.
package javax.microedition.m3g;

public abstract class Object3D {
    int userID;

    Object3D() {
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /** Returns this object or, for a Group, the first matching descendant (depth first); null if none. */
    public Object3D find(int userID) {
        return this.userID == userID ? this : null;
    }

    /** Copies this object; a Group copies its children too, other references are shared. */
    public Object3D duplicate() {
        Object3D copy = create();
        copy.copyFrom(this);
        return copy;
    }

    /** Animation is not modelled: nothing changes and 0 is returned. */
    public int animate(int time) {
        return 0;
    }

    /** A fresh instance of the same class, filled in by copyFrom. */
    abstract Object3D create();

    void copyFrom(Object3D src) {
        userID = src.userID;
    }
}
