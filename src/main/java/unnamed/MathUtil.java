package unnamed;

import java.util.Random;

import javax.microedition.m3g.Transform;

/**
 * Vector, angle, blend and random helpers shared by the movers, the karts and the camera.
 * Vectors are float[3] (x, y, z) in world space, with y up; the game moves in the x-z plane.
 * Vector results go to the shared {@link #result} array, so every caller copies a result out
 * before the next call. All members are static and nothing is allocated per call.
 */
public final class MathUtil {

    /** Shared output of the vector operations; copy it out before the next call. */
    public static final float[] result = new float[3];

    /** Output of computeDelta: a 4x4 row-major matrix difference. */
    public static final float[] resultMatrix = new float[16];

    /** Output of blendTransform. */
    public static final Transform resultTransform = new Transform();

    private static final Random random = new Random();
    // scratch for the matrix operations
    private static final float[] tmpMatrix = new float[16];

    private MathUtil() {
    }

    // ---------- random ----------

    /**
     * A random int from 0 to n - 1. A bound of 0 or less has no such range and gives 0 (Tower
     * passes (int) (5 / scale), which is 0 once scale exceeds 5).
     */
    public static int nextInt(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    /** Same as nextInt: 0 to n - 1. */
    public static int randomInt(int n) {
        return nextInt(n);
    }

    // ---------- vectors: results in result ----------

    /** result = s * v. */
    public static void scale(float s, float[] v) {
        result[0] = s * v[0];
        result[1] = s * v[1];
        result[2] = s * v[2];
    }

    /** Same as scale. */
    public static void scaleInto(float s, float[] v) {
        scale(s, v);
    }

    /** result = a + b. */
    public static void add(float[] a, float[] b) {
        float x = a[0] + b[0];
        float y = a[1] + b[1];
        float z = a[2] + b[2];
        result[0] = x;
        result[1] = y;
        result[2] = z;
    }

    /** Same as add. */
    public static void addInto(float[] a, float[] b) {
        add(a, b);
    }

    /**
     * result = the unit direction from b to a, (a - b) / |a - b|; a zero vector when a equals b.
     * Callers dot it with a heading and take the angle from that, so it must have length 1.
     */
    public static void subtract(float[] a, float[] b) {
        difference(a, b);
        normalize(result);
    }

    /** Same as subtract: the unit direction from b to a. */
    public static void subtractInto(float[] a, float[] b) {
        subtract(a, b);
    }

    /**
     * result = a - b, not normalized: the vector from point b to point a, whose length is their
     * distance (Kart compares the distances of two points from its position with it).
     */
    public static void difference(float[] a, float[] b) {
        float x = a[0] - b[0];
        float y = a[1] - b[1];
        float z = a[2] - b[2];
        result[0] = x;
        result[1] = y;
        result[2] = z;
    }

    /**
     * result = a x b (right-handed). With y up, heading x (0, 1, 0) is the heading's right-hand
     * side: (0, 0, -1) x (0, 1, 0) = (1, 0, 0).
     */
    public static void cross(float[] a, float[] b) {
        float x = a[1] * b[2] - a[2] * b[1];
        float y = a[2] * b[0] - a[0] * b[2];
        float z = a[0] * b[1] - a[1] * b[0];
        result[0] = x;
        result[1] = y;
        result[2] = z;
    }

    /** a . b over the three components. */
    public static float dot(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** |v|. */
    public static float length(float[] v) {
        return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    /** Same as length. */
    public static float vectorLength(float[] v) {
        return length(v);
    }

    /**
     * result = v / len, for a len the caller has already taken from v. A len of 0 gives the zero
     * vector instead of NaNs.
     */
    public static void normalize(float[] v, float len) {
        if (len == 0.0f) {
            result[0] = 0.0f;
            result[1] = 0.0f;
            result[2] = 0.0f;
            return;
        }
        float x = v[0] / len;
        float y = v[1] / len;
        float z = v[2] / len;
        result[0] = x;
        result[1] = y;
        result[2] = z;
    }

    /**
     * result = v / |v|. A zero vector stays zero, which Kart relies on: a zero lastForward is
     * re-seeded from forward on the next step.
     */
    public static void normalize(float[] v) {
        normalize(v, length(v));
    }

    /** Same as normalize(v). */
    public static void normalizeVec(float[] v) {
        normalize(v);
    }

    // ---------- angles and sides ----------

    /**
     * Takes c, the cosine of the angle between two unit vectors (their dot), and returns 90 minus
     * that angle in degrees, i.e. the arcsine of c: 1 gives 90, 0 gives 0, 0.5 gives 30. So the
     * callers' 90 - asinDeg(dot) is the angle between the vectors, 0 when they are aligned. c is
     * clamped to [-1, 1] so rounding just past 1 gives no NaN.
     */
    public static float asinDeg(float c) {
        if (c > 1.0f) {
            c = 1.0f;
        } else if (c < -1.0f) {
            c = -1.0f;
        }
        return 90.0f - (float) Math.toDegrees(Math.acos(c));
    }

    /** Same as asinDeg. */
    public static float angleDegrees(float c) {
        return asinDeg(c);
    }

    /**
     * The side test, in the x-z plane: true when b lies to the left of a, that is a positive
     * (counter-clockwise seen from +y) yaw turns a toward b; equivalently a lies to the right of b.
     * It is the sign of the y of a x b: a[2] * b[0] - a[0] * b[2] > 0. With M3G's
     * postRotate(angle, 0, 1, 0), a positive angle turns the forward -Z toward -X (left), so
     * isLeftOf(toTarget, heading) true means the target is on the right and the caller's
     * postRotate(-turn) turns toward it. Parallel vectors give false. result is not touched.
     */
    public static boolean isLeftOf(float[] a, float[] b) {
        return a[2] * b[0] - a[0] * b[2] > 0.0f;
    }

    /** The same side test as isLeftOf: true when b lies to the left of a. */
    public static boolean isFacing(float[] a, float[] b) {
        return isLeftOf(a, b);
    }

    /** The same side test as isLeftOf: true when b lies to the left of a. */
    public static boolean isInside(float[] a, float[] b) {
        return isLeftOf(a, b);
    }

    /**
     * The same side test as isLeftOf: isRightOf(toTarget, heading) is true when the target lies
     * to the right of the heading (HudRenderer then draws its marker in the right column).
     */
    public static boolean isRightOf(float[] a, float[] b) {
        return isLeftOf(a, b);
    }

    // ---------- easing and blends ----------

    /**
     * Progress of a timed blend at nowMs, from 0 at startMs to 1 at startMs + durationMs, eased in
     * and out (smoothstep) so the motion starts and stops gently. Clamped to [0, 1]; a duration of
     * 0 or less is already done and gives 1.
     */
    public static float easeProgress(long startMs, long nowMs, long durationMs) {
        if (durationMs <= 0L) {
            return 1.0f;
        }
        float p = (float) (nowMs - startMs) / (float) durationMs;
        if (p <= 0.0f) {
            return 0.0f;
        }
        if (p >= 1.0f) {
            return 1.0f;
        }
        return p * p * (3.0f - 2.0f * p);
    }

    /**
     * Eases from an offset back to target: delta is target minus the start value, so t = 0 gives
     * target - delta (the start) and t = 1 gives target.
     */
    public static float lerp(float target, float delta, float t) {
        return target - delta * (1.0f - t);
    }

    /**
     * resultMatrix = the matrix of target minus the matrix of start, element by element: the
     * offset that blendTransform eases away from target.
     */
    public static void computeDelta(Transform target, Transform start) {
        target.get(resultMatrix);
        start.get(tmpMatrix);
        for (int i = 0; i < 16; i++) {
            resultMatrix[i] -= tmpMatrix[i];
        }
    }

    /**
     * resultTransform = target's matrix eased back by delta (a computeDelta result), element by
     * element through lerp: t = 0 gives the start pose, t = 1 gives target.
     */
    public static void blendTransform(Transform target, float[] delta, float t) {
        target.get(tmpMatrix);
        for (int i = 0; i < 16; i++) {
            tmpMatrix[i] = lerp(tmpMatrix[i], delta[i], t);
        }
        resultTransform.set(tmpMatrix);
    }
}
