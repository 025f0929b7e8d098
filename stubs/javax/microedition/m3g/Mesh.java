// Stand-in for JSR-184 javax.microedition.m3g.Mesh: per-submesh appearances only, no geometry.
package javax.microedition.m3g;

public class Mesh extends Node {
    // One slot per submesh; Loader replaces the array once it knows the count.
    Appearance[] appearances;

    /** Geometry is not modelled, so a mesh is built from its submesh count alone. */
    Mesh(int submeshCount) {
        appearances = new Appearance[submeshCount];
    }

    /** Throws IndexOutOfBoundsException past the submesh count. */
    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    /** Throws IndexOutOfBoundsException past the submesh count. */
    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    Object3D create() {
        return new Mesh(appearances.length);
    }

    /** The copy shares the original's Appearance objects. */
    void copyFrom(Object3D src) {
        super.copyFrom(src);
        Appearance[] from = ((Mesh) src).appearances;
        appearances = new Appearance[from.length];
        System.arraycopy(from, 0, appearances, 0, from.length);
    }
}
