// Stand-in for JSR-184 javax.microedition.m3g.Node: scene-graph math only, no rendering.
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    boolean renderingEnabled = true;

    Node() {
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    /**
     * Stores in transform the mapping from this node's coordinates to target's, through their
     * nearest common ancestor. Returns false (transform untouched) if they share no ancestor.
     */
    public boolean getTransformTo(Node target, Transform transform) {
        if (target == null || transform == null) {
            throw new NullPointerException();
        }
        Node common = this;
        while (common != null && !target.isUnder(common)) {
            common = common.parent;
        }
        if (common == null) {
            return false;
        }
        Transform up = pathTo(common);
        if (target != common) {
            Transform down = target.pathTo(common);
            down.invert();
            Transform.mul(down.m, up.m, up.m);
        }
        transform.set(up);
        return true;
    }

    /** True if ancestor is this node or one of its parents. */
    boolean isUnder(Node ancestor) {
        for (Node n = this; n != null; n = n.parent) {
            if (n == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Product of the composite transforms from just below ancestor down to this node. */
    Transform pathTo(Node ancestor) {
        Transform acc = new Transform();
        Transform c = new Transform();
        for (Node n = this; n != ancestor; n = n.parent) {
            n.getCompositeTransform(c);
            Transform.mul(c.m, acc.m, acc.m);
        }
        return acc;
    }

    void copyFrom(Object3D src) {
        super.copyFrom(src);
        renderingEnabled = ((Node) src).renderingEnabled;
    }
}
