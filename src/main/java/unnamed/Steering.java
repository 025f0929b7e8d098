/*
 * Answers proximity and steering questions about six units in BoatData: the nearest pending unit
 * to various points, contact between the points of two shots, whether to yield, and whether a path
 * is clear. Most nearest searches also write each measured distance into a unit-major 6x6 table at
 * unit*6 + index. Several apply a timed exclusion based on GameClock. All methods share static
 * scratch fields, so each call overwrites what the previous call left there.
 */
package unnamed;

import app.agent.BoatData;

public final class Steering {

    private static int contactSide;
    private static int nearestIndex;
    private static float nearestDistance;
    private static boolean condition;
    private static double distance;
    private static double deltaX;
    private static double deltaY;
    private static boolean withinReach;
    private static float[] pointBuffer = new float[2];
    private static float[] upVector = new float[3];
    private static float[] headingVector = new float[3];
    private static float[] sideVector = new float[3];
    private static float[] offsetVector = new float[3];
    private static float[] offsetDirection = new float[3];
    private static float[] ownHeading = new float[3];
    private static float pointDistance;
    private static float headingLineX;
    private static float headingLineY;
    private static float headingLineConst;
    private static float sideLineX;
    private static float sideLineY;
    private static float sideLineConst;
    private static float determinant;
    private static float intersectX;
    private static float intersectY;
    private static float pointX;
    private static float pointY;

    /**
     * Closest pending unit other than proximityIndex whose kartDistances cell is below 12, or -1;
     * that table is read as precomputed distances.
     */
    public static int nearestFromDistances(final int proximityIndex) {
        // The 18.0 start never decides the result because the cutoffs used, 12 here and 6
        // elsewhere, are lower; strict comparisons keep the lower index on ties.
        nearestIndex = -1;
        nearestDistance = 18.0f;

        for (int i = 0; i < 6; ++i) {
            if (BoatData.pending[i] && proximityIndex != i && BoatData.kartDistances[proximityIndex * 6 + i] < 12.0f && nearestDistance > BoatData.kartDistances[proximityIndex * 6 + i]) {
                nearestDistance = BoatData.kartDistances[proximityIndex * 6 + i];
                nearestIndex = i;
            }
        }
        return nearestIndex;
    }

    /**
     * The query point is the x-th windTimes pair. The distance of every pending unit is written to
     * windVectors before the cutoff and exclusion are checked, so the table column for x is filled
     * even for the excluded unit.
     */
    public static int nearestKartToBoat(int x, int actualProximityIndex) {
        nearestIndex = -1;
        nearestDistance = 18.0f;

        for (int y = 0 ; y < 6; ++y) {
            if (BoatData.pending[y]) {
                pointDistance = (float)distanceToPoint(BoatData.windTimes[(x << 1)], BoatData.windTimes[(x << 1) + 1], y);
                BoatData.windVectors[y * 6 + x] = pointDistance;
                if (pointDistance < 6.0f && actualProximityIndex != y && nearestDistance > pointDistance) {
                    nearestDistance = pointDistance;
                    nearestIndex = y;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Here the excluded unit is skipped before it is measured, so its waveHeights cell is left
     * unchanged.
     */
    public static int nearestKartToMinion(final int index, final int excludedIndex) {
        nearestIndex = -1;
        nearestDistance = 18.0f;

        for (int i = 0; i < 6; ++i) {
            if (BoatData.pending[i] && excludedIndex != i) {
                pointDistance = (float)distanceToPoint(BoatData.waveSpeeds[(index << 1)], BoatData.waveSpeeds[(index << 1) + 1], i);
                BoatData.waveHeights[i * 6 + index] = pointDistance;
                if (pointDistance < 6.0f && nearestDistance > pointDistance) {
                    nearestDistance = pointDistance;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    public static int nearestKartToAgent(final int index, final int excludedIndex, final long lastTime) {
        nearestIndex = -1;
        nearestDistance = 18.0f;
        // after 1.5 s the excluded unit may be chosen again
        condition = (lastTime + 1500L < GameClock.getGameTime());

        for (int i = 0; i < 6; ++i) {
            if (BoatData.pending[i]) {
                pointDistance = (float)distanceToPoint(BoatData.tileOffsets[(index << 1)], BoatData.tileOffsets[(index << 1) + 1], i);
                // Written for every pending unit, whether or not it is excluded.
                BoatData.tileNormals[i * 6 + index] = pointDistance;
                if (pointDistance < 6.0f && (condition || excludedIndex != i) && nearestDistance > pointDistance) {
                    nearestDistance = pointDistance;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Same rule as nearestKartToAgent, but the exclusion is checked before measuring, so an excluded
     * unit's tileCorners cell keeps its old value.
     */
    public static int nearestKartToTurret(final int index, final int excludedIndex, final long lastTime) {
        nearestIndex = -1;
        nearestDistance = 18.0f;
        condition = (lastTime + 1500L < GameClock.getGameTime());

        for (int i = 0; i < 6; ++i) {
            if (BoatData.pending[i]) {
                if (condition || excludedIndex != i) {
                    pointDistance = (float)distanceToPoint(BoatData.tileCenters[(index << 1)], BoatData.tileCenters[(index << 1) + 1], i);
                    BoatData.tileCorners[i * 6 + index] = pointDistance;
                    if (pointDistance < 6.0f && nearestDistance > pointDistance) {
                        nearestDistance = pointDistance;
                        nearestIndex = i;
                    }
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Same rule as nearestKartToAgent, with waveOffsets as the point and tileHeights as the table.
     */
    public static int nearestKartToPickup(final int proximityIndex, final int excludedIndex, final long lastTime) {
        nearestIndex = -1;
        nearestDistance = 18.0f;
        condition = (lastTime + 1500L < GameClock.getGameTime());

        for (int i = 0; i < 6; ++i) {
            if (BoatData.pending[i]) {
                pointDistance = (float)distanceToPoint(BoatData.waveOffsets[(proximityIndex << 1)], BoatData.waveOffsets[(proximityIndex << 1) + 1], i);
                BoatData.tileHeights[i * 6 + proximityIndex] = pointDistance;
                if (pointDistance < 6.0f && (condition || excludedIndex != i) && nearestDistance > pointDistance) {
                    nearestDistance = pointDistance;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    // returns the first point of the target's shot that lies within reach of the given shot point
    public static int findContactSide(final int shotIndex, final int pointIndex, final int targetIndex) {
        contactSide = -1;
        // The point is entry pointIndex of shot shotIndex's six x,y pairs, so pointIndex is
        // expected to lie in 0..5.
        pointX = BoatData.shotPositions[shotIndex * 12 + (pointIndex << 1)];
        pointY = BoatData.shotPositions[shotIndex * 12 + (pointIndex << 1) + 1];
        distance = distanceToPoint(pointX, pointY, targetIndex);
        // A coarse check against the target's position in BoatData.positions comes first: only
        // under 7.4 are the target's six shot points scanned, and the first one in order 0..5 that
        // lies within 2.8 is returned.
        if (condition = 7.4f > distance) {
            for (int j = 0; j < 6; ++j) {
                if (withinReach = isWithinReach(pointX, pointY, targetIndex, j)) {
                    contactSide = j;
                    break;
                }
            }
        }
        return contactSide;
    }

    private static boolean isWithinReach(final float x, final float y, final int targetIndex, final int pointIndex) {
        System.arraycopy(BoatData.shotPositions, targetIndex * 12 + (pointIndex << 1), pointBuffer, 0, 2);
        final float targetX = pointBuffer[0];
        final float targetY = pointBuffer[1];
        deltaX = x - targetX;
        deltaY = y - targetY;
        distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        boolean b = false;
        // Strict: a point at a distance of exactly 2.8 is out of reach.
        if (2.8f > distance) {
            b = true;
        }
        return b;
    }

    /**
     * Euclidean distance, in double, from (x, y) to unit index's x,z position pair in
     * BoatData.positions.
     */
    private static double distanceToPoint(final float x, final float y, final int index) {
        deltaX = x - BoatData.positions[(index << 1)];
        deltaY = y - BoatData.positions[(index << 1) + 1];
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * When the shot aims at this unit with zero damage, the answer follows contactMirrored;
     * otherwise it depends on MathUtil.nextInt(2) returning 0.
     */
    public static boolean shouldYield(final int unitIndex, final int shotIndex) {
        if (BoatData.contactKarts[shotIndex] == unitIndex && BoatData.contactSides[shotIndex] == 0) {
            return BoatData.contactMirrored[shotIndex];
        }
        if (MathUtil.nextInt(2) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Works in the horizontal x,z plane. It builds one line through the other unit along that
     * unit's heading and one line through this unit along the side vector taken from
     * MathUtil.result after the cross product. Their crossing is found by Cramer's rule. The final
     * answer comes from MathUtil.isInside, given this unit's heading and the unit direction toward
     * the crossing point.
     */
    public static boolean hasClearPath(final int unitIndex, final int otherIndex) {
        upVector[0] = 0.0f;
        upVector[1] = 1.0f;
        upVector[2] = 0.0f;
        headingVector[0] = BoatData.headings[(otherIndex << 1)];
        headingVector[1] = 0.0f;
        headingVector[2] = BoatData.headings[(otherIndex << 1) + 1];
        MathUtil.cross(headingVector, upVector);
        System.arraycopy(MathUtil.result, 0, sideVector, 0, 3);
        // line through the other unit along its heading
        headingLineX = headingVector[2];
        headingLineY = -headingVector[0];
        // Each line is stored as a*x + b*z = c, with the normal (dz, -dx) taken from its direction
        // (dx, dz) and c equal to that normal dotted with a point on the line.
        headingLineConst = headingLineX * BoatData.positions[(otherIndex << 1)] + headingLineY * BoatData.positions[(otherIndex << 1) + 1];
        // line through this unit along the sideways direction
        sideLineX = sideVector[2];
        sideLineY = -sideVector[0];
        sideLineConst = sideLineX * BoatData.positions[(unitIndex << 1)] + sideLineY * BoatData.positions[(unitIndex << 1) + 1];
        // parallel lines never cross
        if ((determinant = headingLineX * sideLineY - sideLineX * headingLineY) == 0.0f) {
            return true;
        }
        // Example: the other unit at (0,0) heading (1,0) gives 0x - 1z = 0; this unit at (3,4)
        // with side direction (0,1) gives 1x + 0z = 3. The determinant is 1, the crossing is
        // (3,0), and the offset (0,-4) normalizes to (0,-1).
        intersectX = (sideLineY * headingLineConst - headingLineY * sideLineConst) / determinant;
        intersectY = (headingLineX * sideLineConst - sideLineX * headingLineConst) / determinant;
        offsetVector[0] = intersectX - BoatData.positions[(unitIndex << 1)];
        offsetVector[1] = 0.0f;
        offsetVector[2] = intersectY - BoatData.positions[(unitIndex << 1) + 1];
        MathUtil.normalize(offsetVector);
        System.arraycopy(MathUtil.result, 0, offsetDirection, 0, 3);
        ownHeading[0] = BoatData.headings[(unitIndex << 1)];
        ownHeading[1] = 0.0f;
        ownHeading[2] = BoatData.headings[(unitIndex << 1) + 1];
        return MathUtil.isInside(ownHeading, offsetDirection);
    }
}
