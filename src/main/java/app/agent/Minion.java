/*
 * Manages a fixed pool of six moving units, one per slot, with per-slot bookkeeping shared with
 * BoatData. spawn places a unit in the first slot whose BoatData.windActive flag is clear, adds
 * its node to the world and registers it with TaskScheduler; when all six are busy, it
 * reinitialises the busy slot with the lowest spawn order instead. Each steer call moves a unit a
 * fixed step along its heading and mirrors its x and z into BoatData.waveSpeeds. checkLifetime,
 * findTarget and applyHits report on the unit through the static scratch fields target and found,
 * which all instances share.
 */
package app.agent;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.Effects;
import unnamed.GameClock;
import unnamed.MathUtil;
import unnamed.ParticleStore;
import unnamed.Steering;
import unnamed.TaskScheduler;

public final class Minion implements Seeker, Mover, Releasable, Updatable {

    public static Node[] nodes = new Node[6];
    public static Minion[] pool = new Minion[6];
    /**
     * Spawn sequence number per slot, where 0 means never spawned since the last reset; the slot
     * with the smallest number is the oldest.
     */
    private static int[] orders = {0, 0, 0, 0, 0, 0};
    public static float speedScale;
    private static int spawnCount = 0;

    private Node node;
    private int slot;
    private float[] position;
    private float[] velocity;
    private float[] heading;
    private float stepLength;
    private long outsideSince;
    /**
     * Row into the BoatData and damage tables, chosen at spawn; reset sets it to -1.
     */
    private int index;
    private static float[] tmpVec;
    private static float[] tmpVec2;
    private static float[] tmpVec3;

    static {
        tmpVec = new float[3];
        tmpVec2 = new float[3];
        tmpVec3 = new float[3];
    }

    public static boolean spawn(int row, Transform params) {
        // Starting target at spawnCount means the newest slot, whose order equals spawnCount, is
        // never picked by the strict comparison, so bestSlot ends on the oldest busy slot or stays
        // 0.
        target = spawnCount;
        bestSlot = 0;
        found = false;

        for (int i = 0; i < 6; i++) {
            if (!BoatData.windActive[i]) {
                initSlot(pool[i], row, params);
                GameScreen.world.addChild(pool[i].node);
                TaskScheduler.addPhased(pool[i]);
                TaskScheduler.addGated(pool[i]);
                TaskScheduler.addCheckable(pool[i]);
                BoatData.windActive[i] = true;
                found = true;
                spawnCount++;
                orders[i] = spawnCount;
                break;
            } else if (target > orders[i]) {
                target = orders[i];
                bestSlot = i;
            }
        }

        // every slot is in use: reuse the one spawned longest ago
        if (!found) {
            // A reused slot is already in the world and registered, so only its state and order
            // are renewed; spawn returns true in both branches.
            initSlot(pool[bestSlot], row, params);
            spawnCount++;
            orders[bestSlot] = spawnCount;
        }

        return true;
    }

    private static void initSlot(Minion unit, int row, Transform params) {
        unit.outsideSince = -1L;
        unit.index = row;
        unit.node.setTransform(params);

        // Headings hold two floats per row and shot positions twelve per row; only the first two
        // of those twelve are read, as x and z.
        unit.heading[0] = BoatData.headings[row << 1];
        unit.heading[1] = 0.0F;
        unit.heading[2] = BoatData.headings[(row << 1) + 1];

        tmpVec[0] = BoatData.shotPositions[row * 12];
        tmpVec[1] = 0.0F;
        tmpVec[2] = BoatData.shotPositions[row * 12 + 1];

        // The start point is the shot position plus twice the heading, read from the shared
        // MathUtil.result buffer after each call: shot (10, 4) with heading (1, 0) gives (12, 4).
        MathUtil.scale(2.0F, unit.heading);
        System.arraycopy(MathUtil.result, 0, tmpVec2, 0, 3);
        MathUtil.add(tmpVec, tmpVec2);
        System.arraycopy(MathUtil.result, 0, tmpVec3, 0, 3);

        unit.setPosition(tmpVec3[0], tmpVec3[2]);
        unit.node.setTranslation(tmpVec3[0], tmpVec3[1], tmpVec3[2]);
    }

    public Minion(Node node, int slot) {
        this.position = new float[3];
        this.velocity = new float[3];
        this.heading = new float[3];
        this.node = node;
        this.slot = slot;
        // -1 in outsideSince means the unit is not currently outside the radius 150 circle.
        this.outsideSince = -1L;
    }

    /**
     * Static scratch values shared by every instance and method, so their contents are only
     * meaningful within a single call.
     */
    private static int target;
    private static int bestSlot;
    private static boolean found = false;
    private static float distSq;
    private static boolean nearby;
    private static long lastSeen;
    private static long elapsed;

    // true once the unit has stayed outside radius 150 for more than 5 seconds
    public final boolean checkLifetime() {
        found = false;

        // Distance is measured in the x-z plane from the origin: position (120, 100) gives
        // sqrt(24400), about 156.2, so the unit counts as outside.
        distSq = position[0] * position[0] + position[2] * position[2];
        nearby = Math.sqrt(distSq) < 150.0;

        if (!nearby) {
            lastSeen = outsideSince;
            if (lastSeen == -1L) {
                // The first call outside only records the time and returns false; going back
                // inside clears it, so the 5 seconds must be continuous.
                outsideSince = GameClock.getGameTime();
            } else {
                elapsed = GameClock.getGameTime() - lastSeen;
                if (elapsed > 5000L) {
                    found = true;
                }
            }
        } else {
            outsideSince = -1L;
        }

        return found;
    }

    public final void release() {
        Effects.emitSkid(position[0], position[2]);
        TaskScheduler.removeCheckable(this);
        TaskScheduler.removeGated(this);
        TaskScheduler.removePhased(this);
        GameScreen.world.removeChild(node);
        BoatData.windActive[slot] = false;
    }

    public final void register() {
        TaskScheduler.requestDeferred(this);
    }

    public final boolean findTarget() {
        target = ParticleStore.findCollision(position[0], position[2], 0.5F, false);

        // Damage goes to the tower only when the hit kind matches the current tower, added to
        // damageD at this unit's row, taken from every fifth itemDamage entry.
        if (Tower.active && target == Tower.current.getKind()) {
            Tower.damageD[index] += BoatData.itemDamage[index * 5];
        }

        if (target == -1) {
            return false;
        }
        return true;
    }

    public final boolean applyHits() {
        target = Steering.nearestKartToMinion(slot, index);
        found = (target != -1);
        if (found) {
            // Six damage entries per kart, one per row: kart 2 and row 3 add to entry 15.
            Kart.pendingDamageB[target * 6 + index] += BoatData.itemDamage[index * 5];
        }
        return found;
    }

    public final void configure() {
        // Step length per steer call. A speedScale of 1 gives 2.25 units along heading.
        stepLength = 2.25F * speedScale;
    }

    public final void tick() {
    }

    public final void steer() {
        MathUtil.scale(stepLength, heading);
        System.arraycopy(MathUtil.result, 0, velocity, 0, 3);
        MathUtil.add(position, velocity);
        System.arraycopy(MathUtil.result, 0, tmpVec, 0, 3);
        setPosition(tmpVec[0], tmpVec[2]);
    }

    private void setPosition(float x, float z) {
        position[0] = x;
        position[1] = 2.0F;
        position[2] = z;
        // y is pinned at 2; x and z go to waveSpeeds at 2*slot and 2*slot+1, so slot 4 writes
        // entries 8 and 9.
        BoatData.waveSpeeds[slot << 1] = x;
        BoatData.waveSpeeds[(slot << 1) + 1] = z;
    }

    public final void syncNode() {
        node.setTranslation(position[0], position[1], position[2]);
    }

    /**
     * Clearing orders and spawnCount makes the next spawn number start again at 1.
     */
    public static void reset() {
        for (int i = 0; i < 6; i++) {
            if (BoatData.windActive[i]) {
                GameScreen.world.removeChild(nodes[i]);
                BoatData.windActive[i] = false;
            }
            orders[i] = 0;
        }
        spawnCount = 0;
        for (int i = 0; i < 6; i++) {
            Minion m = pool[i];
            m.outsideSince = -1L;
            for (int j = 0; j < 3; j++) {
                m.position[j] = 0.0F;
                m.velocity[j] = 0.0F;
                m.heading[j] = 0.0F;
            }
            m.stepLength = 0.0F;
            m.index = -1;
        }
    }
}
