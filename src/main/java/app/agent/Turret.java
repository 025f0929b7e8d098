/*
 * Runs a pool of six movers that start from a launch point set per kind, as Boat does, but may
 * home on another slot's position or on the tower. spawn claims a slot not flagged in
 * BoatData.tileVisible, place sets the start point, rotation and birth time, and spawn then picks
 * a state: homing on a slot, homing on the tower, or flying straight. configure derives the step
 * length and turn limit from the shared speed. Each steer call turns rotation toward the target,
 * rebuilds forward from it and moves, and syncNode copies rotation and position to the node.
 * release and resetAll free slots.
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

public final class Turret implements Seeker, Mover, Releasable, Updatable {
    public static Node[] nodes = new Node[6];
    public static Turret[] pool = new Turret[6];
    private static int[] lastUsedTick = new int[6];
    private static int usedCount;
    // scratch vectors for the MathUtil operations; results are copied out of MathUtil.result
    private static float[] tmpPosition = new float[3], tmpOffset = new float[3], tmpResult = new float[3];
    /**
     * Holds four components with w set to 1, so Transform.transform treats it as a point.
     */
    private static float[] tmpPoint = new float[4];

    /**
     * Slots are claimed as in Boat.spawn, but a Turret never joins the timed list. The state is
     * chosen for the claimed turret whether its slot was free or reused. Returns true in every
     * case.
     */
    public static boolean spawn(int id, Transform xform) {
        int bestTime = usedCount;
        int oldestSlot = 0;
        Turret made = null;
        boolean placed = false;
        for (int i = 0; i < 6; i++) {
            if (!BoatData.tileVisible[i]) {
                place(made = pool[i], id, xform);
                GameScreen.world.addChild(pool[i].node);
                TaskScheduler.addPhased(pool[i]);
                TaskScheduler.addGated(pool[i]);
                TaskScheduler.addCheckable(pool[i]);
                BoatData.tileVisible[i] = true;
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
            place(made = pool[oldestSlot], id, xform);
            usedCount++;
            lastUsedTick[oldestSlot] = usedCount;
        }
        // nearest other slot that passes the alignment check, within 100 units
        int bestBoat = -1;
        float bestDist = 100f;
        for (int targetSlot = 0; targetSlot < 6; targetSlot++) {
            // A candidate needs kartInFront set, kartAlignments above 0.98 and kartDistances below 100.
            // The smallest kartDistances wins, and the strict test lets ties keep the lower slot.
            if (BoatData.pending[targetSlot] && id != targetSlot && BoatData.kartInFront[id * 6 + targetSlot]) {
                if ((BoatData.kartAlignments[id * 6 + targetSlot] > 0.98f) && BoatData.kartDistances[id * 6 + targetSlot] < 100f && bestDist > BoatData.kartDistances[id * 6 + targetSlot]) {
                    bestDist = BoatData.kartDistances[id * 6 + targetSlot];
                    bestBoat = targetSlot;
                }
            }
        }
        // Copied before the tower test, because that test stores the tower's kind in bestBoat.
        int targetSlot = bestBoat;

        Turret t = made;
        int s = id;
        boolean towerInRange = false;
        // Tower tables use a row stride of BoatData.obstacleCount, not 6. The tower qualifies only
        // when its team differs from this kind's group, obstacleInFront is set, obstacleAlignments
        // is above 0.98 and distance is under 100.
        if (Tower.active && (BoatData.groups[s] != Tower.current.getTeam()) && BoatData.obstacleInFront[s * BoatData.obstacleCount + (bestBoat = Tower.current.getKind())] && BoatData.obstacleAlignments[s * BoatData.obstacleCount + bestBoat] > 0.98f && BoatData.distances[s * BoatData.obstacleCount + bestBoat] < 100d) {
            towerInRange = true;
        }

        // state 1 homes on targetSlot, state 100 on the tower, -1 flies straight
        if ((towerInRange != false)) {
            if ((targetSlot) != (-1)) {
                if (((BoatData.kartDistances[(s) * 6 + (targetSlot)]) > (BoatData.distances[(s) * BoatData.obstacleCount + (Tower.current.getKind())]))) {
                    t.state = 100;
                } else {
                    t.state = 1;
                    t.targetSlot = targetSlot;
                }
            } else {
                t.state = 100;
            }
        } else if ((targetSlot) != (-1)) {
            t.state = 1;
            t.targetSlot = targetSlot;
        } else {
            t.state = -1;
        }
        return true;
    }

    /**
     * The spawn transform seeds both the node and rotation, so steer turns relative to that
     * orientation. Example: forward (0, 0, 1) and shot entries (10, 5) give (10, 0, 7); position
     * becomes (10, 2, 7), while the node sits at height 0 until the first syncNode.
     */
    private static void place(Turret t, int kind, Transform xform) {
        t.outsideSince = -1;
        t.typeId = kind;
        // applyHits passes birthTime to Steering.nearestKartToTurret.
        t.birthTime = GameClock.getGameTime();
        t.node.setTransform(xform);
        t.rotation.set(xform);
        tmpPosition[0] = BoatData.headings[kind * 2];
        tmpPosition[1] = 0f;
        tmpPosition[2] = BoatData.headings[kind * 2 + 1];
        t.setForward(tmpPosition[0], tmpPosition[2]);

        tmpPosition[0] = BoatData.shotPositions[kind * 12];
        tmpPosition[1] = 0f;
        tmpPosition[2] = BoatData.shotPositions[kind * 12 + 1];
        MathUtil.scale(2f, t.forward);
        System.arraycopy(MathUtil.result, 0, tmpOffset, 0, 3);
        MathUtil.add(tmpPosition, tmpOffset);
        System.arraycopy(MathUtil.result, 0, tmpResult, 0, 3);
        t.setPosition(tmpResult[0], tmpResult[2]);
        t.node.setTranslation(tmpResult[0], tmpResult[1], tmpResult[2]);
    }

    public static float speed;
    private long outsideSince;
    private Node node;
    private int index;
    private float[] position;
    private float[] heading;
    /**
     * The direction of travel in the ground plane; steer rebuilds it from rotation while the
     * turret is homing.
     */
    private float[] forward;
    private float stepLength;
    private int typeId;
    private int state;     // -1 straight, 1 homing on a slot, 100 homing on the tower
    /**
     * Meaningful only while state is 1.
     */
    private int targetSlot;
    /**
     * Orientation accumulated by steer, starting from the spawn transform.
     */
    private Transform rotation;
    /**
     * Upper limit, in degrees, on one turn step.
     */
    private float maxTurn;
    private long birthTime;

    public Turret(Node node, int i) {
        position = new float[3];
        heading = new float[3];
        forward = new float[3];
        rotation = new Transform();
        this.node = node;
        this.index = i;
        outsideSince = -1;
    }

    /**
     * Same 150-unit, 5000 rule as Boat.checkLifetime: outsideSince starts the wait, and coming
     * back inside clears it.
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
     * Removes the turret from the same three scheduler lists that spawn added it to.
     */
    public final void release() {
        Effects.emitSkid(position[0], position[2]);
        TaskScheduler.removeCheckable(this);
        TaskScheduler.removeGated(this);
        TaskScheduler.removePhased(this);
        GameScreen.world.removeChild(node);
        BoatData.tileVisible[index] = false;
    }

    public final void register() {
        TaskScheduler.requestDeferred(this);
    }

    public final boolean findTarget() {
        // Unlike Boat, the probe passes false as its last argument, and tower damage comes from
        // column 1 of the kind's five itemDamage values.
        int ind = ParticleStore.findCollision(position[0], position[2], 0.5f, false);
        if (Tower.active && (ind == Tower.current.getKind())) {
            Tower.damageC[typeId] += BoatData.itemDamage[5 * (typeId) + 1];
        }
        return ind != -1;
    }

    /**
     * A single search with no splash damage; it passes the slot, the kind and birthTime, and a hit
     * adds column 1 of itemDamage to pendingDamageD.
     */
    public final boolean applyHits() {
        int ind = Steering.nearestKartToTurret(index, typeId, birthTime);
        boolean found = ind != -1;
        if (found) { Kart.pendingDamageD[ind * 6 + typeId] += BoatData.itemDamage[typeId * 5 + 1]; }

        return found;
    }

    /**
     * Example: speed 2 gives 4.5 units per step and a turn limit of 6 degrees.
     */
    public final void configure() {
        stepLength = speed * 2.25f;
        maxTurn = speed * 3f;
    }

    public final void tick() {
    }

    /**
     * While homing, turns rotation toward the target and rebuilds forward from it. In every state
     * the turret then moves stepLength along forward.
     */
    public final void steer() {
        Turret self = this;
        if (self.state != -1) {
            // The target point lies on the ground: state 1 reads positions at targetSlot*2, and
            // any other homing state uses the tower's two coordinates.
            if (self.state == 1) { tmpPosition[0] = BoatData.positions[self.targetSlot * 2]; tmpPosition[1] = 0f; tmpPosition[2] = BoatData.positions[self.targetSlot * 2 + 1]; } else { tmpPosition[0] = Tower.current.getCoordinate(0); tmpPosition[1] = 0f; tmpPosition[2] = Tower.current.getCoordinate(1); }
            tmpOffset[0] = self.position[0];
            tmpOffset[1] = 0f;
            tmpOffset[2] = self.position[2];
            MathUtil.subtract(tmpPosition, tmpOffset);
            System.arraycopy(MathUtil.result, 0, tmpResult, 0, 3);
            float dot = MathUtil.dot(tmpResult, self.forward);
            // A dot product under 0.5, negative values included, ends homing for good; the state
            // stays -1 until spawn assigns a new one.
            if (dot < 0f || (dot < 0.5f)) {
                self.state = -1;
            } else {
                // turn toward the target by at most maxTurn degrees per step
                float turn = 90f - MathUtil.angleDegrees(dot);
                // The cap applies only from above: a turn of 20 with maxTurn 6 rotates 6 degrees,
                // and a turn at or below the cap is used as it is.
                float angle = turn > self.maxTurn ? self.maxTurn : turn;
                if (angle != 0f) {
                    // isLeftOf picks the sign of the rotation about the vertical axis, and
                    // postRotate adds it to the accumulated rotation.
                    if ((MathUtil.isLeftOf(tmpResult, self.forward))) {
                        self.rotation.postRotate(-angle, 0f, 1f, 0f);
                    } else {
                        self.rotation.postRotate(angle, 0f, 1f, 0f);
                    }
                }
            }
        }

        // Rebuilds forward by sending the local point (0, 0, -1) through rotation and keeping x
        // and z. This is skipped when state is -1, including when it became -1 just above, so
        // forward keeps its last value and the turret flies straight.
        if (self.state != -1) { tmpPoint[0] = 0f; tmpPoint[1] = 0f; tmpPoint[2] = -1f; tmpPoint[3] = 1f; self.rotation.transform(tmpPoint); self.setForward(tmpPoint[0], tmpPoint[2]); }
        MathUtil.scale(stepLength, self.forward);
        // heading receives the step vector, forward × stepLength, before it is added to position.
        System.arraycopy(MathUtil.result, 0, self.heading, 0, 3);
        MathUtil.add(position, self.heading);
        System.arraycopy(MathUtil.result, 0, tmpPosition, 0, 3);

        self.setPosition(tmpPosition[0], tmpPosition[2]);
    }

    /**
     * Height is fixed at 2, and x and z are mirrored into tileCenters at index*2.
     */
    private void setPosition(float x, float z) {
        position[0] = x;
        position[1] = 2f;
        position[2] = z;
        BoatData.tileCenters[index * 2] = x;
        BoatData.tileCenters[index * 2 + 1] = z;
    }

    private void setForward(float x, float z) {
        forward[0] = x;
        forward[1] = 0f;
        forward[2] = z;
    }

    /**
     * rotation goes to the node's generic transform and the position to its translation component,
     * which are separate parts of an M3G Transformable.
     */
    public final void syncNode() {
        node.setTransform(rotation);
        node.setTranslation(position[0], position[1], position[2]);
    }

    /**
     * Also resets each rotation to identity and pushes it to its node, so a reused slot starts
     * with no leftover orientation; state and targetSlot go to -1.
     */
    public static void resetAll() {
        for (int i = 0; i < 6; i++) {
            if (BoatData.tileVisible[i]) {
                GameScreen.world.removeChild(nodes[i]);
                BoatData.tileVisible[i] = false;
            }
            lastUsedTick[i] = 0;
        }
        usedCount = 0;
        for (int i = 0; i < 6; i++) {
            pool[i].outsideSince = -1;
            for (int j = 0; j < 3; j++) {
                pool[i].position[j] = 0f;
                pool[i].heading[j] = 0f;
                pool[i].forward[j] = 0f;
            }
            pool[i].stepLength = 0f;
            pool[i].typeId = -1;
            pool[i].state = -1;
            pool[i].targetSlot = -1;
            pool[i].maxTurn = 0f;
            pool[i].birthTime = 0;
            pool[i].rotation.setIdentity();
            pool[i].node.setTransform(pool[i].rotation);
        }
    }
}
