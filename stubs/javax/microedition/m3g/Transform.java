// Stand-in for JSR-184 javax.microedition.m3g.Transform: a 4x4 float matrix.
package javax.microedition.m3g;

public class Transform {
    // Row-major: element (row r, column c) at m[r * 4 + c]; translation at 3, 7 and 11.
    final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1f : 0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void set(float[] matrix) {
        check16(matrix);
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        check16(matrix);
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** this = this x R, R rotating angle degrees about (ax, ay, az). */
    public void postRotate(float angle, float ax, float ay, float az) {
        checkAxis(angle, ax, ay, az);
        if (angle == 0f) {
            return;
        }
        double len = Math.sqrt(ax * ax + ay * ay + az * az);
        double x = ax / len, y = ay / len, z = az / len;
        double a = Math.toRadians(angle), c = Math.cos(a), s = Math.sin(a), k = 1 - c;
        float[] r = {
            (float) (x * x * k + c), (float) (x * y * k - z * s), (float) (x * z * k + y * s), 0f,
            (float) (y * x * k + z * s), (float) (y * y * k + c), (float) (y * z * k - x * s), 0f,
            (float) (z * x * k - y * s), (float) (z * y * k + x * s), (float) (z * z * k + c), 0f,
            0f, 0f, 0f, 1f };
        mul(m, r, m);
    }

    /** Throws ArithmeticException if the matrix is singular. */
    public void invert() {
        // Gauss-Jordan elimination with partial pivoting, in double precision.
        double[] a = new double[16], b = new double[16];
        for (int i = 0; i < 16; i++) {
            a[i] = m[i];
            b[i] = i % 5 == 0 ? 1 : 0;
        }
        for (int col = 0; col < 4; col++) {
            int p = col;
            for (int r = col + 1; r < 4; r++) {
                if (Math.abs(a[r * 4 + col]) > Math.abs(a[p * 4 + col])) {
                    p = r;
                }
            }
            double pivot = a[p * 4 + col];
            if (pivot == 0) {
                throw new ArithmeticException("singular transform");
            }
            for (int c = 0; c < 4; c++) {
                double t = a[p * 4 + c]; a[p * 4 + c] = a[col * 4 + c]; a[col * 4 + c] = t / pivot;
                t = b[p * 4 + c]; b[p * 4 + c] = b[col * 4 + c]; b[col * 4 + c] = t / pivot;
            }
            for (int r = 0; r < 4; r++) {
                double f = a[r * 4 + col];
                if (r != col && f != 0) {
                    for (int c = 0; c < 4; c++) {
                        a[r * 4 + c] -= f * a[col * 4 + c];
                        b[r * 4 + c] -= f * b[col * 4 + c];
                    }
                }
            }
        }
        for (int i = 0; i < 16; i++) {
            m[i] = (float) b[i];
        }
    }

    /** Replaces each 4-component vector v in vectors by M v. */
    public void transform(float[] vectors) {
        if (vectors.length % 4 != 0) {
            throw new IllegalArgumentException("length not a multiple of 4");
        }
        for (int i = 0; i < vectors.length; i += 4) {
            float x = vectors[i], y = vectors[i + 1], z = vectors[i + 2], w = vectors[i + 3];
            for (int r = 0; r < 4; r++) {
                vectors[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
            }
        }
    }

    /** this = this x translation(x, y, z). */
    void postTranslate(float x, float y, float z) {
        // Package-private here, whereas the real Transform makes postTranslate public to callers
        // outside the package.
        for (int r = 0; r < 16; r += 4) {
            m[r + 3] += m[r] * x + m[r + 1] * y + m[r + 2] * z;
        }
    }

    /** this = this x scale(x, y, z). */
    void postScale(float x, float y, float z) {
        // Package-private here, whereas the real Transform makes postScale public to callers
        // outside the package.
        for (int r = 0; r < 16; r += 4) {
            m[r] *= x;
            m[r + 1] *= y;
            m[r + 2] *= z;
        }
    }

    /** dst = a x b; dst may be a or b. */
    static void mul(float[] a, float[] b, float[] dst) {
        float[] t = new float[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                t[r * 4 + c] = a[r * 4] * b[c] + a[r * 4 + 1] * b[4 + c]
                        + a[r * 4 + 2] * b[8 + c] + a[r * 4 + 3] * b[12 + c];
            }
        }
        System.arraycopy(t, 0, dst, 0, 16);
    }

    /** A zero axis is only allowed with a zero angle. */
    static void checkAxis(float angle, float ax, float ay, float az) {
        if (angle != 0f && ax == 0f && ay == 0f && az == 0f) {
            throw new IllegalArgumentException("zero rotation axis");
        }
    }

    private static void check16(float[] matrix) {
        if (matrix.length < 16) {
            throw new IllegalArgumentException("need 16 elements");
        }
    }
}
