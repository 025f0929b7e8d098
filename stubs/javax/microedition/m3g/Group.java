// Stand-in for JSR-184 javax.microedition.m3g.Group: child list only, no rendering.
package javax.microedition.m3g;

import java.util.Vector;

/**
 * Unlike JSR-184's Group, it has no getChild, getChildCount or pick, and renders nothing.
 */
public class Group extends Node {
    final Vector children = new Vector();

    public Group() {
    }

    public void addChild(Node child) {
        if (child == null) {
            throw new NullPointerException();
        }
        if (child.parent != null || child instanceof World || isUnder(child)) {
            throw new IllegalArgumentException("child has a parent, is a World or an ancestor");
        }
        child.parent = this;
        children.addElement(child);
    }

    /** Does nothing if child is null or not a child of this group. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this) {
            children.removeElement(child);
            child.parent = null;
        }
    }

    public Object3D find(int userID) {
        if (this.userID == userID) {
            return this;
        }
        for (int i = 0; i < children.size(); i++) {
            Object3D found = ((Node) children.elementAt(i)).find(userID);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Object3D create() {
        return new Group();
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Vector from = ((Group) src).children;
        for (int i = 0; i < from.size(); i++) {
            addChild((Node) ((Node) from.elementAt(i)).duplicate());
        }
    }
}
