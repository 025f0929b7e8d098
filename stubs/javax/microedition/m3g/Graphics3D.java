// Stand-in for JSR-184 javax.microedition.m3g.Graphics3D: target binding bookkeeping, draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Only javax.microedition.lcdui.Graphics targets are accepted. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("not a Graphics");
        }
        this.target = target;
    }

    /** Draws nothing; only checks that a target is bound. */
    public void render(World world) {
        if (world == null) {
            throw new NullPointerException();
        }
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }

    /** Does nothing if no target is bound. */
    public void releaseTarget() {
        target = null;
    }
}
