/*
 * Picks, from up to six units flagged in BoatData.tileSelected, the one nearest to a source point,
 * measuring Euclidean distance to each unit's tileOffsets pair. The three finders differ only in
 * which array supplies the source point, and findNextNearestUnit scans only indices above
 * sourceIndex. A unit qualifies only when closer than 1.4; otherwise the result is -1. All calls
 * share the static working fields.
 */
package unnamed;

import app.agent.BoatData;

public final class TargetFinder {

    private static int nearestIndex = 0;
    private static float nearestDistance = 0.0F;

    private static double deltaX = 0.0D;
    private static double deltaY = 0.0D;

    private static float candidateDistance = 0.0F;

    /**
     * Source point is the waveOffsets pair at 2*sourceIndex. Example: distances 0.9 and 1.2 give
     * the 0.9 unit, while 1.5 is rejected. Ties keep the lower index, because the comparison is
     * strict.
     */
    public static int findNearestUnit(int sourceIndex) {
        nearestIndex = -1;
        nearestDistance = 18.0F;

        for (int unitIndex = 0; unitIndex < 6; unitIndex++) {
            if (BoatData.tileSelected[unitIndex]) {
                candidateDistance = (float) distanceTo(
                        BoatData.waveOffsets[sourceIndex << 1],
                        BoatData.waveOffsets[(sourceIndex << 1) + 1],
                        unitIndex
                );

                if (candidateDistance < 1.4F && nearestDistance > candidateDistance) {
                    nearestDistance = candidateDistance;
                    nearestIndex = unitIndex;
                }
            }
        }

        return nearestIndex;
    }

    /**
     * Same search as findNearestUnit, but the source point comes from windTimes.
     */
    public static int findNearestUnitToBoat(int sourceIndex) {
        nearestIndex = -1;
        nearestDistance = 18.0F;

        for (int unitIndex = 0; unitIndex < 6; unitIndex++) {
            if (BoatData.tileSelected[unitIndex]) {
                candidateDistance = (float) distanceTo(
                        BoatData.windTimes[sourceIndex << 1],
                        BoatData.windTimes[(sourceIndex << 1) + 1],
                        unitIndex
                );

                if (candidateDistance < 1.4F && nearestDistance > candidateDistance) {
                    nearestDistance = candidateDistance;
                    nearestIndex = unitIndex;
                }
            }
        }

        return nearestIndex;
    }

    /**
     * Source point is unit sourceIndex's own tileOffsets pair, and only higher indices are
     * scanned, so sourceIndex 5 always returns -1.
     */
    public static int findNextNearestUnit(int sourceIndex) {
        nearestIndex = -1;
        nearestDistance = 18.0F;

        for (int unitIndex = sourceIndex + 1; unitIndex < 6; unitIndex++) {
            if (BoatData.tileSelected[unitIndex]) {
                candidateDistance = (float) distanceTo(
                        BoatData.tileOffsets[sourceIndex << 1],
                        BoatData.tileOffsets[(sourceIndex << 1) + 1],
                        unitIndex
                );

                if (candidateDistance < 1.4F && nearestDistance > candidateDistance) {
                    nearestDistance = candidateDistance;
                    nearestIndex = unitIndex;
                }
            }
        }

        return nearestIndex;
    }

    /**
     * Coordinates are stored as x,y pairs at 2*i and 2*i+1; for example, a difference of (3, 4)
     * gives 5.
     */
    private static double distanceTo(float originX, float originY, int unitIndex) {
        deltaX = originX - BoatData.tileOffsets[unitIndex << 1];
        deltaY = originY - BoatData.tileOffsets[(unitIndex << 1) + 1];
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }
}
