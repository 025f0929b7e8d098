/*
 * Runs a pool of six boats that start at a launch point set per kind and move straight along a
 * heading set per kind. spawn claims the first slot not flagged in BoatData.windSwitch, or else
 * the slot claimed longest ago, and place sets the heading and start point. configure derives the
 * step length from the shared speed, steer advances position and mirrors it into
 * BoatData.windTimes, and syncNode copies it to the scene node. checkLifetime, findTarget,
 * applyHits and isScoreReady report per-step outcomes, release frees a slot, and resetAll clears
 * every slot and counter.
 */
package app.agent;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.Effects;
import unnamed.GameClock;
import unnamed.MathUtil;
import unnamed.NeighborSearch;
import unnamed.ParticleStore;
import unnamed.Steering;
import unnamed.TargetFinder;
import unnamed.TaskScheduler;

public final class Boat implements Seeker, Scorer, Mover, Releasable, Updatable {
    /**
     * spawn and resetAll dereference every pool entry, and resetAll reads nodes[i] for each
     * occupied slot, so both arrays must be filled before either method runs.
     */
    public static Node[] nodes = new Node[6];
    public static Boat[] pool = new Boat[6];
    /**
     * Holds the value usedCount had when slot i was last claimed, so a smaller number means an
     * older claim.
     */
    private static int[] lastUsedTick = new int[6];
    private static int usedCount;
    // scratch vectors for the MathUtil operations; results are copied out of MathUtil.result
    private static float[] tmpPosition = new float[3], tmpOffset = new float[3], tmpResult = new float[3];

    /**
     * Example: after resetAll, six spawns fill slots 0 to 5 with ticks 1 to 6; a seventh finds no
     * free slot, picks slot 0 with tick 1 and gives it tick 7. A reused slot keeps its node in the
     * world and its scheduler entries, so only place runs for it. Returns true in every case.
     */
    public static boolean spawn(int id, Transform xform) {
        int bestTime = usedCount;
        int oldestSlot = 0;
        boolean placed = false;
        for (int i = 0; i < 6; i++) {
            if (!BoatData.windSwitch[i]) {
                place(pool[i], id, xform);
                GameScreen.world.addChild(pool[i].node);
                TaskScheduler.addPhased(pool[i]);
                TaskScheduler.addGated(pool[i]);
                TaskScheduler.addCheckable(pool[i]);
                TaskScheduler.addTimed(pool[i]);
                BoatData.windSwitch[i] = true;
                placed = true;
                usedCount++;
                lastUsedTick[i] = usedCount;
                break;
            } else if (bestTime > lastUsedTick[i]) {
                bestTime = lastUsedTick[i];
                oldestSlot = i;
            }
        }
        // every slot is busy: reuse the one used longest ago
        if (!placed) {
            place(pool[oldestSlot], id, xform);
            usedCount++;
            lastUsedTick[oldestSlot] = usedCount;
        }
        return true;
    }

    /**
     * Example: with heading entries (1, 0) and shot entries (10, 5) for the kind, the boat starts
     * at (12, 0, 5), two heading lengths past the launch point. The node takes the whole transform
     * first, then its translation is overwritten with that point.
     */
    private static void place(Boat b, int kind, Transform xform) {
        b.outsideSince = -1;
        b.typeId = kind;
        b.node.setTransform(xform);
        b.heading[0] = BoatData.headings[kind * 2];
        b.heading[1] = 0f;
        b.heading[2] = BoatData.headings[kind * 2 + 1];

        tmpPosition[0] = BoatData.shotPositions[kind * 12];
        tmpPosition[1] = 0f;
        tmpPosition[2] = BoatData.shotPositions[kind * 12 + 1];
        MathUtil.scale(2f, b.heading);
        System.arraycopy(MathUtil.result, 0, tmpOffset, 0, 3);
        MathUtil.add(tmpPosition, tmpOffset);
        System.arraycopy(MathUtil.result, 0, tmpResult, 0, 3);
        b.setPosition(tmpResult[0], tmpResult[1], tmpResult[2]);
        b.node.setTranslation(tmpResult[0], tmpResult[1], tmpResult[2]);
    }

    /**
     * Shared by every boat and read only when configure runs.
     */
    public static float speed;
    /**
     * Game time when the boat was first found 150 units or more from the origin, or -1 while it is
     * inside that distance or freshly placed.
     */
    private long outsideSince;
    private Node node;
    /**
     * Slot number in pool; selects this boat's entries in windSwitch, windTimes and the three
     * count arrays.
     */
    private int index;
    private float[] position;
    private float[] velocity;
    private float[] heading;
    private float stepLength;
    /**
     * The kind given to spawn; it picks rows in headings, shotPositions and itemDamage, and is -1
     * after resetAll.
     */
    private int typeId;
    public static int[] hitCounts = new int[6];
    private static int[] pendingHits = new int[6];
    public static int[] scoreCounts = new int[6];

    public Boat(Node node, int i) {
        position = new float[3];
        velocity = new float[3];
        heading = new float[3];
        this.node = node;
        this.index = i;
        outsideSince = -1;
    }

    /**
     * Example: first found outside at time 1000, the boat is still alive at 6000 because 5000 is
     * not over 5000, and it expires at 6001; coming back inside at any point restarts the wait.
     */
    public final boolean checkLifetime() {
        boolean expired = false;
        // expires after staying 150 units or more from the origin for over 5 seconds
        float distSq = position[0] * position[0] + position[2] * position[2];
        boolean close = Math.sqrt(distSq) < 150.0;
        if (close) {
            outsideSince = -1;
        } else if (outsideSince == -1) {
            outsideSince = GameClock.getGameTime();
        } else if (GameClock.getGameTime() - outsideSince > 5000) {
            expired = true;
        }
        return expired;
    }

    /**
     * Undoes spawn's registration in all four scheduler lists and frees the slot; counters and
     * fields keep their values until the slot is reused or resetAll runs.
     */
    public final void release() {
        Effects.emitPuff(position[0], position[2]);
        TaskScheduler.removeCheckable(this);
        TaskScheduler.removeGated(this);
        TaskScheduler.removePhased(this);
        TaskScheduler.removeTimed(this);
        GameScreen.world.removeChild(node);
        BoatData.windSwitch[index] = false;
    }

    /**
     * Seeker, Scorer and Mover all declare register, so this one call serves all three roles.
     */
    public final void register() {
        TaskScheduler.requestDeferred(this);
    }

    // each hit also damages the slots within 10 units, scaled down by their distance
    public final boolean applyHits() {
        // All three searches run on every call. Damage per hit is column 2 of the five itemDamage
        // values kept for each type.
        int ind = Steering.nearestKartToBoat(index, typeId);
        boolean hitA = ind != -1;
        // Example: with damage 40, a pending slot whose windVectors entry is 2.5 gets 40 × (1 −
        // 2.5/10) = 30, a slot at 10 or more gets nothing, and the slot hit directly is skipped in
        // this loop.
        if (hitA) { Kart.pendingDamageA[ind * 6 + typeId] += BoatData.itemDamage[typeId * 5 + 2]; for (int ii = 0; ii < 6; ii++) { if (BoatData.pending[ii] && ii != ind && (BoatData.windVectors[ii * 6 + index] < 10f)) { Kart.pendingDamageA[ii * 6 + typeId] += BoatData.itemDamage[typeId * 5 + 2] * (1f - BoatData.windVectors[ii * 6 + index] / 10f); } } }

        ind = NeighborSearch.nearestLaterBoat(index);
        boolean hitB = ind != -1;
        // Direct damage goes to the found slot's pendingHits, and this splash loop skips no slot.
        if (hitB) { pendingHits[ind] += BoatData.itemDamage[typeId * 5 + 2]; for (int ii = 0; ii < 6; ii++) { if (BoatData.pending[ii] && (BoatData.windVectors[ii * 6 + index] < 10f)) { Kart.pendingDamageA[ii * 6 + typeId] += BoatData.itemDamage[typeId * 5 + 2] * (1f - BoatData.windVectors[ii * 6 + index] / 10f); } } }

        ind = TargetFinder.findNearestUnitToBoat(index);
        boolean hitC = ind != -1;
        if (hitC) { Agent.pickTally[ind] += BoatData.itemDamage[typeId * 5 + 2]; for (int ii = 0; ii < 6; ii++) { if (BoatData.pending[ii] && (BoatData.windVectors[ii * 6 + index] < 10f)) { Kart.pendingDamageA[ii * 6 + typeId] += BoatData.itemDamage[typeId * 5 + 2] * (1f - BoatData.windVectors[ii * 6 + index] / 10f); } } }

        return hitA || hitB || hitC;
    }

    /**
     * Probes ParticleStore at this boat's ground point with radius 0.5. Any index other than -1
     * makes the result true, and tower damage is added only when that index equals the active
     * tower's kind.
     */
    public final boolean findTarget() {
        int ind = ParticleStore.findCollision(position[0], position[2], 0.5f, true);
        if (Tower.active && ind == Tower.current.getKind()) {
            Tower.damageE[typeId] += BoatData.itemDamage[typeId * 5 + 2];
        }
        return ind != -1;
    }

    public final void tick() {
    }

    /**
     * Example: speed 2 gives a step of 4.5 units. After resetAll, stepLength stays 0 and steer
     * leaves the boat in place until this runs.
     */
    public final void configure() {
        stepLength = speed * 2.25f;
    }

    /**
     * Moves by heading times stepLength; the scene node follows only when syncNode runs.
     */
    public final void steer() {
        // Example: heading (0, 0, 1) with stepLength 4.5 moves the boat 4.5 units along z;
        // velocity keeps that last step.
        MathUtil.scale(stepLength, heading);
        System.arraycopy(MathUtil.result, 0, velocity, 0, 3);
        MathUtil.add(position, velocity);
        System.arraycopy(MathUtil.result, 0, tmpPosition, 0, 3);

        setPosition(tmpPosition[0], tmpPosition[1], tmpPosition[2]);
    }

    /**
     * Mirrors x and z into windTimes at index*2, so BoatData holds this slot's current ground
     * position.
     */
    private void setPosition(float x, float y, float z) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
        BoatData.windTimes[index * 2] = x;
        BoatData.windTimes[index * 2 + 1] = z;
    }

    public final void syncNode() {
        node.setTranslation(position[0], position[1], position[2]);
    }

    /**
     * Consumes all three counters for this slot: each nonzero one is cleared, so a second call
     * with no new hits returns false.
     */
    public final boolean isScoreReady() {
        boolean found = false;
        if (hitCounts[index] != 0) {
            found = true;
            hitCounts[index] = 0;
        }
        if (pendingHits[index] != 0) {
            found = true;
            pendingHits[index] = 0;
        }
        if (scoreCounts[index] != 0) {
            found = true;
            scoreCounts[index] = 0;
        }
        return found;
    }

    /**
     * Detaching every occupied node and zeroing the tick numbering makes the next spawn take slot
     * 0 with tick 1.
     */
    public static void resetAll() {
        for (int j = 0; j < 6; j++) {
            hitCounts[j] = 0;
            pendingHits[j] = 0;
            scoreCounts[j] = 0;
        }
        for (int i = 0; i < 6; i++) {
            if (BoatData.windSwitch[i]) {
                GameScreen.world.removeChild(nodes[i]);
                BoatData.windSwitch[i] = false;
            }
            lastUsedTick[i] = 0;
        }
        usedCount = 0;
        for (int i = 0; i < 6; i++) {
            pool[i].outsideSince = -1;
            for (int j = 0; j < 3; j++) {
                pool[i].position[j] = 0f;
                pool[i].velocity[j] = 0f;
                pool[i].heading[j] = 0f;
            }
            pool[i].stepLength = 0f;
            pool[i].typeId = -1;
        }
    }
}
