/*
 * Holds a growable set of circles in parallel static arrays: positions as x,y pairs, radii and
 * active flags. These are read by several overlap tests that return the first index whose circle
 * overlaps a given circle or point, or -1. init must run before any other call. Every test writes
 * the shared hit and lastDistance fields, so a call's result should be taken from its return
 * value.
 */
package unnamed;

import app.agent.BoatData;

public final class ParticleStore {

    /**
     * Entry i keeps its x at 2i and its y at 2i+1; the accessors below use the same layout.
     */
    private static float[] coords;
    private static boolean[] active;
    private static float[] radii;
    private static float originX;
    private static float originY;


    /**
     * Number of entries, the length of radii and active, and the row width that findHit uses in
     * BoatData.distances.
     */
    private static int count;

    // indise geçiş double olan mesafe
    private static double lastDistance;

    // çarpýþýp çarpýþmadigi mantigi degere geçiyor
    private static boolean hit;

    private static double deltaX;
    private static double deltaY;
    private static boolean edgeHit;
    private static int hitIndex;
    private static int edgeSide;
    private static float[] pointBuffer = new float[2];


    public static int getCount() {
        return count;
    }


    public static void setCoord(int index, int dimension, float value) {
        coords[(index << 1) + dimension] = value;
    }


    public static float getCoord(int index, int dimension) {
        return coords[(index << 1) + dimension];
    }


    public static void setRadius(int index, float value) {
        radii[index] = value;
    }


    public static float getRadius(int index) {
        return radii[index];
    }


    public static void setActive(int index, boolean value) {
        active[index] = value;
    }


    public static boolean isActive(int index) {
        return active[index];
    }


    /**
     * Replaces all arrays with fresh ones: every position and radius is zero and every flag false;
     * for example, init(3) gives coords a length of 6.
     */
    public static void init(int size) {
        count = size;
        coords = new float[count << 1];
        radii = new float[count];
        active = new boolean[count];
    }


    /**
     * Grows the arrays by one, copying the old entries, so each add costs time linear in count.
     * The new entry sits at the origin with radius zero and is inactive. With count 3 it returns
     * 3, and count becomes 4.
     */
    public static int add(int unused) {
        float[] coordsCopy = new float[(count + 1) << 1];
        float[] radiiCopy = new float[count + 1];
        boolean[] activeCopy = new boolean[count + 1];

        System.arraycopy(coords, 0, coordsCopy, 0, count << 1);
        System.arraycopy(radii, 0, radiiCopy, 0, count);
        System.arraycopy(active, 0, activeCopy, 0, count);

        ++count;
        coords = coordsCopy;
        radii = radiiCopy;
        active = activeCopy;

        return count - 1;
    }


    public static int findHit(int unused, int boatIndex, float radius, boolean onlyActive) {
        hitIndex = -1;
        hit = false;

        // The circle's centre is the boat's x,y pair in BoatData.positions.
        originX = BoatData.positions[boatIndex << 1];
        originY = BoatData.positions[(boatIndex << 1) + 1];

        for (int i = 0; i < count; i++) {
            lastDistance = distanceTo(originX, originY, i);
            // Distances are stored in BoatData.distances at row boatIndex, column i; because the
            // loop stops at the first hit, cells after that index keep older values.
            BoatData.distances[(boatIndex * count) + i] = lastDistance;

            // Strict comparison: radii 1.0 and 0.5 at distance exactly 1.5 do not count as a hit.
            boolean inRange = (radii[i] + radius) > lastDistance;
            hit = inRange;

            if (inRange) {
                hitIndex = i;
                break;
            }
        }

        return hitIndex;
    }


    public static int findCollision(float x, float y, float radius, boolean onlyActive) {
        hitIndex = -1;
        hit = false;

        for (int i = 0; i < count; i++) {
            // An entry is tested when it is active or when onlyActive is true; otherwise hit keeps
            // false from the previous pass, since the loop has already left on any true.
            if (active[i] || onlyActive) {
                lastDistance = distanceTo(x, y, i);
                hit = (radii[i] + radius) > lastDistance;
            }

            if (hit) {
                hitIndex = i;
                break;
            }
        }

        return hitIndex;
    }


    // checks the shot's points in turn and returns the code of the first one that touches the target
    public static int findEdgeSide(int index, int radius) {
        // The int radius argument is passed to collidesAt as its target index, so it chooses which
        // stored entry the shot's points are tested against.
        edgeHit = false;
        edgeSide = -1;

        // Each shot owns 12 floats, six x,y points; offsets 0, 2, 4, 6 and 8 are its first five
        // points, each tested with reach 1.4.
        System.arraycopy(BoatData.shotPositions, index * 12, pointBuffer, 0, 2);
        // If only the fourth point, at offset 6, reaches the entry, the result is 5; when none of
        // the five reaches, it stays -1.
        edgeHit = collidesAt(pointBuffer[0], pointBuffer[1], 1.4F, true, radius);
        if (edgeHit) {
            edgeSide = 1;
        } else {
            System.arraycopy(BoatData.shotPositions, (index * 12) + 2, pointBuffer, 0, 2);
            boolean second = collidesAt(pointBuffer[0], pointBuffer[1], 1.4F, true, radius);
            edgeHit = second;
            if (second) {
                edgeSide = 2;
            } else {
                System.arraycopy(BoatData.shotPositions, (index * 12) + 4, pointBuffer, 0, 2);
                boolean third = collidesAt(pointBuffer[0], pointBuffer[1], 1.4F, true, radius);
                edgeHit = third;
                if (third) {
                    edgeSide = 3;
                } else {
                    System.arraycopy(BoatData.shotPositions, (index * 12) + 6, pointBuffer, 0, 2);
                    boolean fourth = collidesAt(pointBuffer[0], pointBuffer[1], 1.4F, true, radius);
                    edgeHit = fourth;
                    if (fourth) {
                        edgeSide = 5;
                    } else {
                        System.arraycopy(BoatData.shotPositions, (index * 12) + 8, pointBuffer, 0, 2);
                        boolean fallback = collidesAt(pointBuffer[0], pointBuffer[1], 1.4F, true, radius);
                        edgeHit = fallback;
                        if (fallback) {
                            edgeSide = 6;
                        }
                    }
                }
            }
        }

        return edgeSide;
    }


    /**
     * Tests one entry only: it is hit when the two radii together exceed the centre distance.
     */
    public static boolean collidesAt(float x, float y, float radius, boolean onlyActive, int targetIndex) {
        hit = false;

        lastDistance = distanceTo(x, y, targetIndex);
        hit = (radii[targetIndex] + radius) > lastDistance;
        return hit;
    }


    /**
     * Euclidean distance, in double, from (x, y) to the centre of entry index.
     */
    private static double distanceTo(float x, float y, int index) {
        deltaX = x - coords[(index << 1)];
        deltaY = y - coords[(index << 1) + 1];
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }
}
