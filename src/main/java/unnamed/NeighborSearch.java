/*
 * Finds, among six units whose windSwitch flag is set, the one whose windTimes point lies nearest
 * to a given point, counting only distances under 1.4 and returning -1 when none qualifies. Each
 * call overwrites the shared static scratch fields. The 18.0 starting bound never decides anything
 * because the 1.4 cutoff is lower.
 */
package unnamed;

import app.agent.BoatData;

public final class NeighborSearch {

    private static float dist;
    private static double dy;
    private static double dx;
    private static float nearestDistance;
    private static int nearestIndex;

    /**
     * The query point is the x-th pair in waveOffsets; a strict comparison keeps the lower index
     * on ties.
     */
    public static int nearestBoatToPickup(int x) {
        nearestIndex = -1;
        nearestDistance = 18.0f;

        for (int y = 0; y < 6; y++) {
            if (BoatData.windSwitch[y]) {
                dist = (float)distanceTo(BoatData.waveOffsets[(x << 1)], BoatData.waveOffsets[(x << 1) + 1], y);
                if (dist < 1.4f && nearestDistance > dist) {
                    nearestDistance = dist;
                    nearestIndex = y;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * The query point is unit x's own windTimes pair, and only indices above x are scanned, so
     * each pair of units is compared once across calls.
     */
    public static int nearestLaterBoat(int x) {
        nearestIndex = -1;
        nearestDistance = 18.0f;

        for (int i = x + 1; i < 6; i++) {
            if (BoatData.windSwitch[i]) {
                dist = (float)distanceTo(BoatData.windTimes[(x << 1)], BoatData.windTimes[(x << 1) + 1], i);
                if (dist < 1.4f && nearestDistance > dist) {
                    nearestDistance = dist;
                    nearestIndex = i;
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Euclidean distance in double from (x, y) to the windTimes pair at 2*index and 2*index+1.
     */
    private static double distanceTo(float x, float y, int index) {
        dx = (x - BoatData.windTimes[(index << 1)]);
        dy = (y - BoatData.windTimes[(index << 1) + 1]);
        return Math.sqrt((dx * dx) + (dy * dy));
    }
}
