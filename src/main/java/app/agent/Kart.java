/*
 * Simulates one racing kart, either the player's (no-argument constructor) or a computer driver
 * (spawn constructor), and publishes its state for the rest of the game. Each tick runs one of
 * four movement states, checked in this order: airborne after an obstacle hit (isAirborne), a 200
 * ms blend back to the base pose (isTransitioning), contact with another kart (isActive, moveStage
 * 16 or 17), or free driving. findTarget and applyHits detect obstacle and kart contacts and
 * choose the state, tick moves the kart, steer publishes marker points and speed, syncNode pushes
 * the pose into the scene graph, and isScoreReady applies queued damage. Many static scratch
 * vectors are shared by all karts, so their values only hold within one call. BoatData and
 * GameConfig arrays, indexed by kart index 0..5, carry positions, headings, speeds, contacts and
 * items to other subsystems.
 */
package app.agent;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.Debris;
import unnamed.Effects;
import unnamed.FloatingObjects;
import unnamed.GameClock;
import unnamed.MathUtil;
import unnamed.ParticleStore;
import unnamed.RaceInit;
import unnamed.Steering;
import unnamed.TaskScheduler;

/**
 * The five interfaces tie the kart into TaskScheduler's lists. Instance fields hold one kart's
 * state. Static arrays of length 6 are indexed by kart index, and arrays of length 36 by target*6
 * + source.
 */
public final class Kart implements Seeker, Scorer, Mover, Releasable, Updatable {
  /**
   * Rows of bytes that updateCooldowns turns into Strings with the platform default charset and
   * draws onto the background image, one row per line.
   */
  private static byte[][] labelData = new byte[][] {
    new byte[]{78, 71, 77, 32, -87},
    new byte[]{51, 68, 32, 77, 111, 100, 101, 108, 101, 114},
    new byte[]{78, 105, 107, 105, 116, 105, 110, 32, 86},
    new byte[]{68, 101, 118, 101, 108, 111, 112, 101, 114, 115},
    new byte[]{83, 104, 109, 97, 108, 121, 117, 107, 104, 32, 71},
    new byte[]{83, 104, 99, 104, 101, 112, 97, 110, 107, 111, 32, 83}
  };
  /**
   * Filled by initNodes at the kart's index. The six slots match the six kart indices.
   */
  public static Kart[] instances = new Kart[6];
  /**
   * Per-tick controls. Index 0 triggers the magnet speed-up, 1 brakes (a quick second press queues
   * pendingBoost), 2 and 3 turn, 4 uses the current item, 6 cycles items and 8 arms the background
   * hint.
   */
  private boolean[] inputFlags = new boolean[12];
  /**
   * Input for the player's kart, copied in each free-driving tick.
   */
  public static boolean[] sharedFlags = new boolean[12];
  /**
   * Index of the kart currently in contact, or -1 when there is none. applyHits sets it on every
   * call.
   */
  private int laneIndex = -1;
  /**
   * Contact side reported by Steering.findContactSide, or -1. Sides 0..2 and 3..5 are treated
   * differently in the push and damage formulas.
   */
  private int slotIndex = -1;
  /**
   * True while a kart-to-kart contact is being resolved in tick.
   */
  private boolean isActive;
  /**
   * ParticleStore index of the obstacle hit, used for its coordinates and for the collidesAt test
   * that ends the airborne phase.
   */
  private int hitObstacle;
  /**
   * Obstacle-hit phase. It is mirrored into BoatData.airborne and blocks applyHits while set.
   */
  private boolean isAirborne;
  private boolean isTransitioning;
  /**
   * Start time of the 200 ms blend that updateRenderTransform and tick measure against.
   */
  private long transitionStartMs;
  /**
   * 7, 8 or 9, chosen in findTarget from hitKind. It selects the step order in tick and the tilt
   * rule in updateTilt.
   */
  private int animState;
  private float spinAngle;
  private float tiltAngle;
  /**
   * baseTransform plus the spin and tilt from applyRotation. It becomes targetTransform when no
   * blend is running.
   */
  private Transform renderTransform = new Transform();
  /**
   * Delta matrix from baseTransform to targetTransform, captured by beginTransition for the blend.
   */
  private float[] transformMatrix = new float[16];
  private float friction;
  private int hitKind;
  /**
   * 10..15 from whichever contact side test matched in applyHits. It picks the push, lean, yaw and
   * damage formulas.
   */
  private int moveType;
  /**
   * 16 for a push contact, 17 for a contact that applies brakeDir. It selects the branch in tick,
   * updateHeading and updateMoveVec.
   */
  private int moveStage;
  /**
   * -1 while the kart is within radius 150 of the origin. Otherwise it holds the time it left, and
   * checkLifetime and updateAi read it.
   */
  private long timerStart;
  private boolean isComputer;
  private int index;
  private int teamIndex;
  private float accel;
  private float baseSpeed;
  private float steerSpeed;
  private float turnRate;
  private float turnMax;
  private float gravity;
  private int health;
  public Node rootNode;
  private Node markerNodeA;
  private Node markerNodeB;
  private Node markerNodeC;
  private Node markerNodeD;
  private Node markerNodeE;
  private Node markerNodeF;
  private Node indicatorNode;
  private float[] position = new float[3];
  /**
   * Heading pose. Only rotations are applied to it, and position is kept separately in position.
   */
  private Transform baseTransform = new Transform();
  /**
   * Pose that syncNode writes to rootNode.
   */
  private Transform targetTransform = new Transform();
  /**
   * Horizontal -Z axis of baseTransform, refreshed by updateForwardVector.
   */
  private float[] forward = new float[3];
  /**
   * Normalized previous travel direction. updateMoveVec blends it with forward to produce drift.
   */
  private float[] lastForward = new float[3];
  private float[] alignedDir = new float[3];
  private float[] rightVec = new float[3];
  private float[] slopeVec = new float[3];
  private float[] sideVec = new float[3];
  private float[] moveVec = new float[3];
  /**
   * Distance moved per tick, clamped by updateCooldowns to [minSpeed, maxSpeed].
   */
  private float speed;
  /**
   * Share of speed applied along forward this tick. It feeds back into its own formula on the next
   * tick.
   */
  private float slipDistance;
  private float lateralOffset;
  private float cosAngle;
  private float groundDot;
  private boolean hasPlayedEvent;
  /**
   * The static scalars and vectors from here down are scratch shared by every kart. A value is
   * only good until the next method on any kart writes it.
   */
  private static float[] tempVec;
  private static int sharedCount;
  private static int lastLaneResult;
  private static boolean lastResult;
  private static float[] quatTemp = new float[4];
  private static float[] tempVec3 = new float[3];
  private static float[] tempPoint = new float[2];
  private static Transform sharedTransform = new Transform();
  private static float[] sharedMatrix = new float[16];
  private static float angleTemp;
  private static float[] startDir = new float[3];
  private static float[] offsetVec = new float[3];
  private static float scratch;
  private static long nowMs;
  private static float[] tempVec4 = new float[3];
  private static int lastSlot;
  private static float[] tempVecB = new float[3];
  private static float[] tempVecC = new float[3];
  private static long frameTimeMs;
  private static boolean timedOut;
  private static float tempDistA;
  private static float tempDistB;
  private static float tempDistC;
  private static float tempDistD;
  /**
   * Per-tick scale that configure multiplies into the speeds. Many damage and push formulas divide
   * by it, so it must be non-zero.
   */
  public static float timeScale;
  /**
   * The speeds derived by configure from the unscaled fields.
   */
  private float baseMaxSpeed;
  private float maxSpeed;
  private float effectiveMax;
  private float minSpeed;
  private float turnSpeed;
  private float accelScaled;
  /**
   * Lean angle from turning in free driving, capped at 60. updateTilt also uses it as the limit
   * while airborne.
   */
  private float steerTarget;
  /**
   * The four bump fields drive the spin wobble in free driving: its step, current offset, target
   * and amplitude.
   */
  private float bumpVel;
  private float bumpOffset;
  private float bumpTarget;
  private float bumpAmount;
  /**
   * Reference speed for the bump formulas, equal to 2 * timeScale.
   */
  private float maxSpeedRef;
  /**
   * Push strength of the current contact. It is capped at 50 and decays each tick in tick.
   */
  private float hitDistance;
  /**
   * Length of the brakeDir push this tick, equal to hitDistance * timeScale * 0.05.
   */
  private float brakeDist;
  /**
   * Which side the contact or obstacle lies on. It flips the argument order of isFacing and the
   * sign of yaw and side angles.
   */
  private boolean isMirrored;
  /**
   * Each marker's world x and z is cached with a flag. The cache stays valid until syncNode moves
   * the node and clears every flag.
   */
  private float[] cachedPointA = new float[2];
  private boolean hasCachedA;
  private float[] cachedPointB = new float[2];
  private boolean hasCachedB;
  private float[] cachedPointC = new float[2];
  private boolean hasCachedC;
  private float[] cachedPointD = new float[2];
  private boolean hasCachedD;
  private float[] cachedPointE = new float[2];
  private boolean hasCachedE;
  private float[] cachedPointF = new float[2];
  private boolean hasCachedF;
  /**
   * Result of MathUtil.isFacing chosen by updateOrientationFlag. It decides whether the kart is
   * steered along sideVec.
   */
  private boolean hasSteerDir;
  private long bumpStartMs;
  private long bumpDurationMs;
  /**
   * Horizontal push direction for moveStage 17: forward crossed with up (moveType 14) or down
   * (moveType 15).
   */
  private float[] brakeDir = new float[3];
  /**
   * hasShield allows the double-press pendingBoost. shieldEndMs holds the 20 s cooldown after each
   * use.
   */
  private boolean hasShield;
  private boolean pendingBoost;
  private long shieldEndMs;
  /**
   * Enables the flag 0 speed-up. magnetEndMs holds its 20 s cooldown.
   */
  private boolean hasMagnet;
  private long magnetEndMs;
  private boolean slowActive;
  private long slowEndMs;
  private boolean boostActive;
  private long boostEndMs;
  /**
   * When the coin boost is active, the next damage is cut to a quarter and the boost is consumed.
   * It re-arms 20 s later.
   */
  private boolean hasCoinBoost;
  private boolean coinBoostActive;
  private long coinBoostEndMs;
  private boolean glideActive;
  private long glideEndMs;
  /**
   * GameConfig slot this kart was built from. reset reads it to reload health and items.
   */
  private int spawnIndex;
  /**
   * Set while flag 8 is held outside the radius. hintStartMs measures the 20 s before the
   * background is redrawn.
   */
  private boolean hintVisible;
  private long hintStartMs;
  /**
   * Times of the last tick with flag 1 held and the last tick without it, used to detect a quick
   * second press.
   */
  private long lastPressMs;
  private long lastReleaseMs;
  /**
   * Current item slot 0..4, or -1 once no slot is usable.
   */
  private int itemSlot = -1;
  /**
   * Time of the next AI replan, per kart.
   */
  private static long[] replanAtMs = new long[6];
  /**
   * End of the 300 ms window after the last hit found by updateHitIndicator. The indicator blinks
   * until it passes.
   */
  private static long[] nextCheckMs = new long[6];
  private boolean indicatorOn;
  private long indicatorToggleMs;
  /**
   * Earliest time the kart may use another item.
   */
  private static long[] itemCooldownMs = new long[6];
  /**
   * Static and refilled only by the player's kart in initItems.
   */
  private static int[] itemCounts = new int[5];
  /**
   * Damage queues laid out as target*6 + source. Other code adds to them, and isScoreReady drains
   * the row of the kart it runs on.
   */
  public static int[] pendingDamageA = new int[36];
  public static int[] pendingDamageB = new int[36];
  public static int[] pendingDamageC = new int[36];
  public static int[] pendingDamageD = new int[36];
  public static int[] pendingDamageE = new int[36];
  private static int[] pendingGunDamage = new int[36];
  private int killerIndex;
  /**
   * Damage queue kept per kart only, with no source column.
   */
  public static int[] pendingDamageF = new int[6];
  /**
   * Set per kart when Boat2's node should be moved under that kart's rootNode, which isScoreReady
   * does.
   */
  public static boolean[] needsReattach = new boolean[6];

  /**
   * Builds the player's kart from the scalar GameConfig values. playerNumber must be
   * 1..6, because index is playerNumber - 1.
   */
  public Kart() {
    // These values are stored unscaled. configure multiplies them by timeScale, and until it runs
    // the derived speeds stay zero.
    this.baseSpeed = GameConfig.steerFactor;
    this.health = GameConfig.playerHealth;
    this.accel = GameConfig.maxSpeed;
    this.index = GameConfig.playerNumber - 1;
    // pending marks the kart as alive. release clears it, and the win check there counts the
    // pending karts.
    BoatData.pending[this.index] = true;
    this.teamIndex = GameConfig.playerTeam;
    BoatData.groups[this.index] = this.teamIndex;
    this.isComputer = false;
    BoatData.computerDriven[this.index] = this.isComputer;
    this.steerSpeed = GameConfig.acceleration;
    this.turnRate = GameConfig.drag;
    this.turnMax = GameConfig.turnLimit;
    this.friction = GameConfig.spawnInterval;
    this.gravity = GameConfig.friction;
    // isComputer and index must be set before initItems and initNodes, which both read them.
    this.initItems(-1);
    // The player always uses nodeCache[0]. Computer karts use spawnIndex + 1.
    this.rootNode = RaceInit.nodeCache[0];
    this.initNodes();
    this.hasShield = GameConfig.hasShield;
    this.shieldEndMs = 0L;
    this.hasMagnet = GameConfig.hasMagnet;
    this.magnetEndMs = 0L;
    this.lastPressMs = 0L;
    this.lastReleaseMs = 0L;
    this.pendingBoost = false;
    this.hasCoinBoost = GameConfig.hasCoinBoost;
    this.coinBoostEndMs = 0L;
    this.coinBoostActive = false;
  }

  /**
   * Builds a computer kart from the per-slot GameConfig arrays at spawnIndex. slotLevel must give
   * 1..6, because index is slotLevel - 1.
   */
  public Kart(int spawnIndex) {
    this.spawnIndex = spawnIndex;
    this.baseSpeed = GameConfig.slotSpeed[spawnIndex];
    this.health = GameConfig.aiHealth[spawnIndex];
    this.accel = GameConfig.slotDamage[spawnIndex];
    this.index = GameConfig.slotLevel[spawnIndex] - 1;
    BoatData.pending[this.index] = true;
    this.teamIndex = GameConfig.slotOwner[spawnIndex];
    BoatData.groups[this.index] = this.teamIndex;
    this.isComputer = true;
    BoatData.computerDriven[this.index] = this.isComputer;
    // Staggers the first replan by kart index. Index 3 first replans after 1500 ms, so the karts
    // do not all plan in the same tick.
    replanAtMs[this.index] = this.index * 500L;
    BoatData.modes[this.index] = 4;
    this.steerSpeed = GameConfig.slotRange[spawnIndex];
    this.turnRate = GameConfig.slotHitFactor[spawnIndex];
    this.turnMax = GameConfig.slotReload[spawnIndex];
    this.friction = GameConfig.slotMaxSpeed[spawnIndex];
    this.gravity = GameConfig.slotRadius[spawnIndex];
    this.initItems(spawnIndex);
    this.rootNode = RaceInit.nodeCache[spawnIndex + 1];
    this.initNodes();
  }

  /**
   * Returns a released kart to its start pose with all motion, contact, timer and item state
   * cleared. It re-registers the kart with the First variants of the TaskScheduler adds, where
   * initNodes uses the plain ones.
   */
  public final void reset() {
    for (int idx = 0; idx < this.inputFlags.length; idx++) {
      this.inputFlags[idx] = false;
    }
    this.laneIndex = -1;
    this.slotIndex = -1;
    this.isActive = false;
    this.hitObstacle = 0;
    this.isAirborne = false;
    this.isTransitioning = false;
    transitionStartMs = 0L;
    this.animState = 0;
    this.spinAngle = 0.0F;
    this.tiltAngle = 0.0F;
    this.renderTransform.setIdentity();
    for (int idx = 0; idx < this.transformMatrix.length; idx++) {
      this.transformMatrix[idx] = 0.0F;
    }
    this.hitKind = 0;
    this.moveType = 0;
    this.moveStage = 0;
    for (int idx = 0; idx < 3; idx++) {
      this.lastForward[idx] = 0.0F;
      this.alignedDir[idx] = 0.0F;
      this.rightVec[idx] = 0.0F;
      this.slopeVec[idx] = 0.0F;
      this.sideVec[idx] = 0.0F;
      this.moveVec[idx] = 0.0F;
    }
    this.speed = 0.0F;
    this.slipDistance = 0.0F;
    this.lateralOffset = 0.0F;
    this.cosAngle = 0.0F;
    this.groundDot = 0.0F;
    this.hasPlayedEvent = false;
    this.hasSteerDir = false;
    this.bumpStartMs = 0L;
    this.bumpVel = 0.0F;
    this.bumpOffset = 0.0F;
    this.bumpTarget = 0.0F;
    this.bumpDurationMs = 0L;
    this.bumpAmount = 0.0F;
    this.health = GameConfig.aiHealth[this.spawnIndex];
    BoatData.pending[this.index] = true;
    BoatData.modes[this.index] = 4;
    // Reloads the item tables and restarts item selection from slot 0.
    this.initItems(this.spawnIndex);
    this.timerStart = -1L;
    this.slowActive = false;
    this.slowEndMs = 0L;
    this.boostActive = false;
    this.boostEndMs = 0L;
    this.glideActive = false;
    this.glideEndMs = 0L;
    GameScreen.world.addChild(this.rootNode);
    // The start pose is read from PointTable by kart index, the same way initNodes places it.
    this.rootNode.setTranslation(PointTable.getPosition(this.index, 0), 0.0F, PointTable.getPosition(this.index, 1));
    this.setPosition(PointTable.getPosition(this.index, 0), 0.0F, PointTable.getPosition(this.index, 1));
    sharedTransform.setIdentity();
    sharedTransform.postRotate(PointTable.getRotation(this.index, 0), PointTable.getRotation(this.index, 1), PointTable.getRotation(this.index, 2), PointTable.getRotation(this.index, 3));
    this.rootNode.setTransform(sharedTransform);
    this.setBaseTransform(sharedTransform);
    // Refreshes forward and BoatData.headings from the new base pose, so other karts see the right
    // heading before the first tick.
    this.updateForwardVector();
    TaskScheduler.addPhasedFirst(this);
    TaskScheduler.addGatedFirst(this);
    TaskScheduler.addCheckableFirst(this);
    TaskScheduler.addTimedFirst(this);
    TaskScheduler.addUpdatableFirst(this);
  }

  /**
   * Looks up the marker nodes and places the kart once at construction. Object3D.find searches by
   * user ID, so the model must contain IDs 101..106 and 66.
   */
  private void initNodes() {
    this.timerStart = -1L;
    this.slowActive = false;
    this.slowEndMs = 0L;
    this.boostActive = false;
    this.boostEndMs = 0L;
    this.glideActive = false;
    this.glideEndMs = 0L;
    this.markerNodeA = (Node)this.rootNode.find(101);
    this.markerNodeB = (Node)this.rootNode.find(102);
    this.markerNodeC = (Node)this.rootNode.find(103);
    this.markerNodeD = (Node)this.rootNode.find(104);
    this.markerNodeE = (Node)this.rootNode.find(105);
    this.markerNodeF = (Node)this.rootNode.find(106);
    this.indicatorNode = (Node)this.rootNode.find(66);
    // The markers are invisible reference points. Only their world positions are read, by
    // getPointA..E, fillPointA and steer.
    this.markerNodeA.setRenderingEnable(false);
    this.markerNodeB.setRenderingEnable(false);
    this.markerNodeC.setRenderingEnable(false);
    this.markerNodeD.setRenderingEnable(false);
    this.markerNodeE.setRenderingEnable(false);
    this.markerNodeF.setRenderingEnable(false);
    this.indicatorNode.setRenderingEnable(false);
    GameScreen.world.addChild(this.rootNode);
    this.rootNode.setTranslation(PointTable.getPosition(this.index, 0), 0.0F, PointTable.getPosition(this.index, 1));
    this.setPosition(PointTable.getPosition(this.index, 0), 0.0F, PointTable.getPosition(this.index, 1));
    sharedTransform.setIdentity();
    // The PointTable rotations supply an angle and an axis for postRotate.
    sharedTransform.postRotate(PointTable.getRotation(this.index, 0), PointTable.getRotation(this.index, 1), PointTable.getRotation(this.index, 2), PointTable.getRotation(this.index, 3));
    this.rootNode.setTransform(sharedTransform);
    this.setBaseTransform(sharedTransform);
    this.updateForwardVector();
    TaskScheduler.addPhased(this);
    TaskScheduler.addGated(this);
    TaskScheduler.addCheckable(this);
    TaskScheduler.addTimed(this);
    TaskScheduler.addUpdatable(this);
    // The kart is registered in instances only after it is placed and scheduled.
    instances[this.index] = this;
  }

  /**
   * Returns true once the kart has stayed more than 150 units from the origin on the x-z plane for
   * over 5000 ms. At (120, y, 100) the distance is about 156.2, so the timer starts. Coming back
   * inside resets it to -1. updateAi runs only while outside.
   */
  public final boolean checkLifetime() {
    Kart kart = this;
    timedOut = false;
    lastResult = Math.sqrt(angleTemp = kart.position[0] * kart.position[0] + kart.position[2] * kart.position[2]) < 150.0;
    if (lastResult) {
      kart.timerStart = -1L;
    } else {
      kart.updateAi();
      if ((nowMs = kart.timerStart) == -1L) {
        kart.timerStart = GameClock.getGameTime();
      } else if ((frameTimeMs = GameClock.getGameTime() - nowMs) > 5000L) {
        timedOut = true;
      }
    }
    return timedOut;
  }

  /**
   * Removes the kart from every TaskScheduler list, clears its pending flag and spawns debris for
   * it. It then decides whether the level ends.
   */
  public final void release() {
    // If Boat2's node hangs under this kart, it is detached and Boat2 is flagged to reset.
    if (Boat2.selected && this.index == Boat2.current.getTarget()) {
      ((Group)this.rootNode).removeChild(Boat2.current.getNode());
      Boat2.resetPending = true;
    }
    TaskScheduler.removeCheckable(this);
    TaskScheduler.removeGated(this);
    TaskScheduler.removePhased(this);
    TaskScheduler.removeTimed(this);
    TaskScheduler.removeUpdatable(this);
    BoatData.pending[this.index] = false;
    Debris.spawn(this.index);
    // Losing the player's kart ends the level as lost.
    if (!this.isComputer) {
      GameConfig.levelWon = false;
      GameConfig.levelEnded = true;
    } else if (!Tower.active && !FloatingObjects.active && !Boat2.selected) {
      // After a computer kart is released, it counts the pending karts in a group other than the
      // current kart's group. With none left the level is won, unless Tower, FloatingObjects or
      // Boat2 is active.
      sharedCount = 0;
      for (int idx = 0; idx < 6; idx++) {
        if (BoatData.pending[idx] && BoatData.groups[idx] != BoatData.groups[BoatData.currentIndex]) {
          sharedCount++;
        }
      }
      if (sharedCount == 0) {
        GameConfig.levelWon = true;
        GameConfig.levelEnded = true;
      }
    }
  }

  public final void register() {
    TaskScheduler.requestDeferred(this);
  }

  /**
   * Copies the position with y forced to 0, so vector math stays on the x-z plane.
   */
  private void fillPosition(float[] out) {
    out[0] = this.position[0];
    out[1] = 0.0F;
    out[2] = this.position[2];
  }

  /**
   * Returns marker A's world x and z in the static tempPoint. Any getPoint call on any kart
   * overwrites it, so copy the result before the next call, as steer does. Entries 3 and 11 are
   * the x and z translation of the row-major 4x4 matrix that Transform.get fills. The value stays
   * cached until syncNode clears hasCachedA.
   */
  private float[] getPointA() {
    if (this.hasCachedA) {
      tempPoint[0] = this.cachedPointA[0];
      tempPoint[1] = this.cachedPointA[1];
    } else {
      this.markerNodeA.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointA[0] = sharedMatrix[3];
      this.cachedPointA[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedA = true;
    }
    return tempPoint;
  }

  /**
   * Same cache as getPointA, written as a 3-vector with y = 0 into the caller's array instead of
   * the shared tempPoint.
   */
  private void fillPointA(float[] out) {
    if (this.hasCachedA) {
      out[0] = this.cachedPointA[0];
      out[1] = 0.0F;
      out[2] = this.cachedPointA[1];
    } else {
      this.markerNodeA.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointA[0] = sharedMatrix[3];
      this.cachedPointA[1] = sharedMatrix[11];
      out[0] = sharedMatrix[3];
      out[1] = 0.0F;
      out[2] = sharedMatrix[11];
      this.hasCachedA = true;
    }
  }

  /**
   * getPointB to getPointE repeat getPointA for markers B..E. They share tempPoint, so each result
   * must be used before the next call.
   */
  private float[] getPointB() {
    if (this.hasCachedB) {
      tempPoint[0] = this.cachedPointB[0];
      tempPoint[1] = this.cachedPointB[1];
    } else {
      this.markerNodeB.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointB[0] = sharedMatrix[3];
      this.cachedPointB[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedB = true;
    }
    return tempPoint;
  }

  private float[] getPointC() {
    if (this.hasCachedC) {
      tempPoint[0] = this.cachedPointC[0];
      tempPoint[1] = this.cachedPointC[1];
    } else {
      this.markerNodeC.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointC[0] = sharedMatrix[3];
      this.cachedPointC[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedC = true;
    }
    return tempPoint;
  }

  private float[] getPointD() {
    if (this.hasCachedD) {
      tempPoint[0] = this.cachedPointD[0];
      tempPoint[1] = this.cachedPointD[1];
    } else {
      this.markerNodeD.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointD[0] = sharedMatrix[3];
      this.cachedPointD[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedD = true;
    }
    return tempPoint;
  }

  private float[] getPointE() {
    if (this.hasCachedE) {
      tempPoint[0] = this.cachedPointE[0];
      tempPoint[1] = this.cachedPointE[1];
    } else {
      this.markerNodeE.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointE[0] = sharedMatrix[3];
      this.cachedPointE[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedE = true;
    }
    return tempPoint;
  }

  /**
   * Obstacle check. When ParticleStore reports a hit and findEdgeSide names the touching edge, the
   * kart leaves any blend or contact and enters the airborne phase. It returns true when health
   * has fallen to zero or below.
   */
  public final boolean findTarget() {
    lastSlot = -1;
    if ((lastLaneResult = ParticleStore.findHit(1, this.index, 6.0F, true)) != -1) {
      lastSlot = ParticleStore.findEdgeSide(this.index, lastLaneResult);
    }
    if (lastSlot != -1) {
      this.hitObstacle = lastLaneResult;
      this.hitKind = lastSlot;
      Kart kart = this;
      // Only one state flag may be set at a time. resetPhase clears isTransitioning and endContact
      // clears isActive before isAirborne is set.
      if (kart.isTransitioning) {
        kart.resetPhase();
      } else if (kart.isActive) {
        kart.endContact();
      }
      kart.isAirborne = true;
      BoatData.airborne[kart.index] = true;
      // With isAirborne already set, groundDot is measured against the obstacle direction.
      kart.updateGroundDot();
      // Damage is |speed / timeScale * groundDot * 4|. With speed 1.5, timeScale 0.5 and groundDot
      // 0.5, health drops by 6.
      kart.health = (int)(kart.health - Math.abs(kart.speed / timeScale * kart.groundDot * 4.0F));
      // hitKind 1 also loses speed and prepares the steer along the obstacle (animState 7). Kinds
      // 2 and 3 give animState 8, and kinds 5 and 6 give animState 9.
      switch (kart.hitKind) {
        case 1:
          // With speed 2, groundDot 0.5 and friction 4, speed becomes 2 - 0.25 = 1.75.
          kart.speed -= kart.speed * kart.groundDot / kart.friction;
          kart.updateAlignment();
          kart.updateOrientationFlag();
          kart.animState = 7;
          break;
        case 3:
        case 2:
          kart.animState = 8;
          break;
        case 5:
        case 6:
          kart.animState = 9;
      }
    }
    return lastResult = (this.health <= 0);
  }

  /**
   * Kart-to-kart contact, skipped while airborne. It finds the nearest kart and tests contact
   * sides 0..5 in order. The first match sets moveType (side 0 to 10, 1 to 11, 2 to 12, 3 to 14, 4
   * to 15, 5 to 13). It returns true when health has fallen to zero or below.
   */
  public final boolean applyHits() {
    Kart kart = this;
    if (!kart.isAirborne) {
      lastSlot = -1;
      if ((lastLaneResult = Steering.nearestFromDistances(kart.index)) != -1) {
        if ((lastSlot = Steering.findContactSide(kart.index, 0, lastLaneResult)) != -1) {
          sharedCount = 10;
        } else if ((lastSlot = Steering.findContactSide(kart.index, 1, lastLaneResult)) != -1) {
          sharedCount = 11;
        } else if ((lastSlot = Steering.findContactSide(kart.index, 2, lastLaneResult)) != -1) {
          sharedCount = 12;
        } else if ((lastSlot = Steering.findContactSide(kart.index, 3, lastLaneResult)) != -1) {
          sharedCount = 14;
        } else if ((lastSlot = Steering.findContactSide(kart.index, 4, lastLaneResult)) != -1) {
          sharedCount = 15;
        } else if ((lastSlot = Steering.findContactSide(kart.index, 5, lastLaneResult)) != -1) {
          sharedCount = 13;
        }
      }
      // Published on every call, even as -1, so others see this kart's current contact.
      BoatData.contactKarts[kart.index] = lastLaneResult;
      BoatData.contactSides[kart.index] = lastSlot;
      // A new contact starts only when the kart or side changed. While already in contact with the
      // same kart under moveType 10..12, a shift between slots 0..2 does not restart it.
      if (lastSlot != -1 && (kart.laneIndex != lastLaneResult || kart.slotIndex != lastSlot) && 
        (!kart.isActive || 
        kart.isActive && (kart.laneIndex != lastLaneResult || (kart.moveType != 10 && kart.moveType != 11 && kart.moveType != 12) || 
        (kart.slotIndex != 0 && kart.slotIndex != 1 && kart.slotIndex != 2) || 
        (lastSlot != 0 && lastSlot != 1 && lastSlot != 2)))) {
        kart.laneIndex = lastLaneResult;
        kart.slotIndex = lastSlot;
        kart.moveType = sharedCount;
        if (kart.isTransitioning) {
          kart.resetPhase();
        }
        kart.isActive = true;
        switch (kart.moveType) {
          case 10:
            kart.updateGroundDot();
            if (kart.groundDot < 0.0F && kart.slotIndex == 0) {
              kart.isMirrored = Steering.hasClearPath(kart.index, kart.laneIndex);
              BoatData.contactMirrored[kart.index] = kart.isMirrored;
            } else {
              kart.isMirrored = Steering.shouldYield(kart.index, kart.laneIndex);
            }
            // hitDistance measures push strength. For case 10, slot 0, groundDot -0.5, speeds 1
            // and 1, and timeScale 0.5, it is 40 * 0.5 * 2 / 0.5 = 80, which the cap below cuts to
            // 50.
            if (kart.groundDot < 0.0F && (kart.slotIndex == 0 || kart.slotIndex == 1 || kart.slotIndex == 2)) {
              kart.hitDistance = Math.abs(40.0F * Math.abs(kart.groundDot) * (kart.speed + BoatData.speeds[kart.laneIndex]) / timeScale);
            } else if (kart.slotIndex != 0 && kart.slotIndex != 1 && kart.slotIndex != 2) {
              kart.hitDistance = Math.abs(40.0F * (1.0F - Math.abs(kart.groundDot)) * kart.speed / timeScale);
            } else {
              kart.hitDistance = Math.abs(40.0F * (1.0F - Math.abs(kart.groundDot)) * (BoatData.speeds[kart.laneIndex] + kart.speed) / 2.0F / timeScale);
            }
            // The speed loss grows with how head-on the contact is: |speed * groundDot| /
            // friction.
            kart.speed -= Math.abs(kart.speed * kart.groundDot) / kart.friction;
            kart.updateAlignment();
            kart.updateOrientationFlag();
            kart.moveStage = 16;
            break;
          case 11:
          case 12:
            kart.updateGroundDot();
            if (kart.groundDot < 0.0F && (kart.slotIndex == 0 || kart.slotIndex == 1 || kart.slotIndex == 2)) {
              kart.hitDistance = Math.abs(40.0F * Math.abs(kart.groundDot) * (kart.speed + BoatData.speeds[kart.laneIndex]) / timeScale);
              kart.speed -= Math.abs(kart.speed * kart.groundDot) / kart.friction;
            } else if (kart.slotIndex != 0 && kart.slotIndex != 1 && kart.slotIndex != 2) {
              kart.hitDistance = Math.abs(40.0F * (1.0F - Math.abs(kart.groundDot)) * kart.speed / timeScale);
            } else {
              kart.hitDistance = Math.abs(40.0F * (1.0F - Math.abs(kart.groundDot)) * (BoatData.speeds[kart.laneIndex] + kart.speed) / 2.0F / timeScale);
            }
            kart.updateAlignment();
            kart.updateOrientationFlag();
            kart.moveStage = 16;
            break;
          case 14:
          case 15:
            // For 14 and 15, only slots 0..2 push, scaled by the other kart's speed. Slots 3..5
            // give 0, which leads to the fall-through below.
            switch (kart.slotIndex) {
              case 0:
              case 1:
              case 2:
                kart.updateGroundDot();
                kart.hitDistance = Math.abs(40.0F * (1.0F - Math.abs(kart.groundDot)) * BoatData.speeds[kart.laneIndex] / timeScale);
                break;
              case 3:
              case 4:
              case 5:
                kart.hitDistance = 0.0F;
            }
            if (kart.hitDistance > 0.0F) {
              Kart kart3 = kart;
              switch (kart.moveType) {
                case 14:
                  tempVec3[0] = 0.0F;
                  tempVec3[1] = 1.0F;
                  tempVec3[2] = 0.0F;
                  break;
                case 15:
                  tempVec3[0] = 0.0F;
                  tempVec3[1] = -1.0F;
                  tempVec3[2] = 0.0F;
                  break;
              }
              // brakeDir is perpendicular to forward on the horizontal plane. Its side depends on
              // whether the up or down axis was used.
              MathUtil.cross(kart3.forward, tempVec3);
              System.arraycopy(MathUtil.result, 0, kart3.brakeDir, 0, 3);
              kart.moveStage = 17;
              break;
            }
            System.arraycopy(kart.forward, 0, kart.lastForward, 0, 3);
            // falls through: no push, so the contact ends like case 13
          case 13:
            kart.isActive = false;
        }

        // Caps the push, which limits the lean, spin and yaw derived from it.
        if (kart.hitDistance > 50.0F) {
          kart.hitDistance = 50.0F;
        }
        // Damage depends on moveType and side. For moveType 11, slot 0, other speed 1.5 and
        // timeScale 0.5, health drops by 1.5 * 4 / 0.5 = 12.
        switch (kart.moveType) {
          case 10:
            switch (kart.slotIndex) {
              case 0:
                kart.health = (int)(kart.health - Math.abs(kart.groundDot) * (kart.speed + BoatData.speeds[kart.laneIndex]) * 2.0F / timeScale);
                break;
              case 2:
              case 3:
              case 4:
              case 1:
                kart.health = (int)(kart.health - kart.speed * 2.0F / timeScale);
                break;
              case 5:
                kart.health = (int)(kart.health - Math.abs(kart.groundDot * (kart.speed - BoatData.speeds[kart.laneIndex]) * 2.0F) / timeScale);
            }
            break;
          case 11:
          case 12:
            switch (kart.slotIndex) {
              case 0:
                kart.health = (int)(kart.health - BoatData.speeds[kart.laneIndex] * 4.0F / timeScale);
                break;
              case 1:
              case 2:
                kart.health = (int)(kart.health - Math.abs((1.0F - Math.abs(kart.groundDot)) * BoatData.speeds[kart.laneIndex] * 4.0F) / timeScale);
                break;
              case 3:
              case 4:
              case 5:
                kart.health = (int)(kart.health - Math.abs((1.0F - Math.abs(kart.groundDot)) * kart.speed * 4.0F) / timeScale);
            }
            break;
          case 13:
            switch (kart.slotIndex) {
              case 0:
                kart.health = (int)(kart.health - Math.abs(kart.groundDot * (kart.speed - BoatData.speeds[kart.laneIndex]) * 6.0F) / timeScale);
                break;
              case 1:
              case 2:
                kart.health = (int)(kart.health - Math.abs((1.0F - Math.abs(kart.groundDot)) * kart.speed * 6.0F) / timeScale);
            }
            break;
          case 14:
          case 15:
            switch (kart.slotIndex) {
              case 0:
                kart.health = (int)(kart.health - BoatData.speeds[kart.laneIndex] * 6.0F / timeScale);
                break;
              case 1:
              case 2:
                kart.health = (int)(kart.health - Math.abs((1.0F - Math.abs(kart.groundDot)) * BoatData.speeds[kart.laneIndex] * 6.0F) / timeScale);
            }
        }
      }
      // Stored on every call, including -1, so the next call compares against the latest contact
      // and tick can see it has ended.
      kart.laneIndex = lastLaneResult;
      kart.slotIndex = lastSlot;
      // A kill is credited only for a computer kart whose contact lane is BoatData.currentIndex.
      // Which counter is bumped depends on whether that lane's type equals teamIndex.
      if ((lastResult = kart.health <= 0)) {
        if (kart.isComputer && kart.laneIndex == BoatData.currentIndex) {
          if (kart.teamIndex == BoatData.groups[kart.laneIndex]) {
            GameConfig.teamKills++;
          } else {
            GameConfig.enemyKills++;
          }
        }
      }
      return lastResult;
    }
    return false;
  }

  /**
   * groundDot measures how directly the kart meets what it hit. Airborne, it is |dot(lastForward,
   * vector from the kart to the obstacle)|. In contact, it is dot(forward, other kart's heading),
   * which is negative when the headings are more than 90° apart.
   */
  private void updateGroundDot() {
    if (this.isAirborne) {
      this.fillPosition(startDir);
      offsetVec[0] = ParticleStore.getCoord(this.hitObstacle, 0);
      offsetVec[1] = 0.0F;
      offsetVec[2] = ParticleStore.getCoord(this.hitObstacle, 1);
      MathUtil.subtractInto(offsetVec, startDir);
      System.arraycopy(MathUtil.result, 0, this.alignedDir, 0, 3);
      this.groundDot = Math.abs(MathUtil.dot(this.lastForward, this.alignedDir));
    } else if (this.isActive) {
      tempVec3[0] = BoatData.headings[this.laneIndex << 1];
      tempVec3[1] = 0.0F;
      tempVec3[2] = BoatData.headings[(this.laneIndex << 1) + 1];
      this.groundDot = MathUtil.dot(this.forward, tempVec3);
    }
  }

  /**
   * Starts the 200 ms blend. The delta from baseTransform to the current targetTransform is kept
   * so updateRenderTransform can ease it away.
   */
  private void beginTransition() {
    this.isTransitioning = true;
    transitionStartMs = GameClock.getGameTime();
    MathUtil.computeDelta(this.baseTransform, this.targetTransform);
    System.arraycopy(MathUtil.resultMatrix, 0, this.transformMatrix, 0, 16);
  }

  /**
   * The argument order of isFacing swaps with isMirrored, so mirrored contacts give the opposite
   * answer. moveType 11 always uses the swapped order and 12 the plain order.
   */
  private void updateOrientationFlag() {
    if (this.isAirborne) {
      if (this.isMirrored) {
        this.hasSteerDir = MathUtil.isFacing(this.sideVec, this.forward);
      } else {
        this.hasSteerDir = MathUtil.isFacing(this.forward, this.sideVec);
      }
    } else if (this.isActive) {
      switch (this.moveType) {
        case 10:
          if (this.isMirrored) {
            this.hasSteerDir = MathUtil.isFacing(this.sideVec, this.forward);
          } else {
            this.hasSteerDir = MathUtil.isFacing(this.forward, this.sideVec);
          }
          break;
        case 11:
          this.hasSteerDir = MathUtil.isFacing(this.sideVec, this.forward);
          break;
        case 12:
          this.hasSteerDir = MathUtil.isFacing(this.forward, this.sideVec);
      }

    }
  }

  /**
   * Builds sideVec, the direction the kart is steered along. Airborne, it is the vector from the
   * chosen marker to the obstacle, crossed with up or down by isMirrored. In contact, it is the -Z
   * axis of baseTransform turned by a yaw that depends on moveType.
   */
  private void updateAlignment() {
    if (this.isAirborne) {
      this.isMirrored = MathUtil.isFacing(this.forward, this.alignedDir);
      switch (this.hitKind) {
        case 1:
          this.fillPointA(startDir);
          break;
        case 2:
          float[] dst = startDir;
          Kart kart = this;
          if (kart.hasCachedB) {
            dst[0] = kart.cachedPointB[0];
            dst[1] = 0.0F;
            dst[2] = kart.cachedPointB[1];
          } else {
            kart.markerNodeB.getTransformTo(GameScreen.world, sharedTransform);
            sharedTransform.get(sharedMatrix);
            kart.cachedPointB[0] = sharedMatrix[3];
            kart.cachedPointB[1] = sharedMatrix[11];
            dst[0] = sharedMatrix[3];
            dst[1] = 0.0F;
            dst[2] = sharedMatrix[11];
            kart.hasCachedB = true;
          }
          break;
        case 3:
          float[] dst2 = startDir;
          Kart kart2 = this;
          if (kart2.hasCachedC) {
            dst2[0] = kart2.cachedPointC[0];
            dst2[1] = 0.0F;
            dst2[2] = kart2.cachedPointC[1];
          } else {
            kart2.markerNodeC.getTransformTo(GameScreen.world, sharedTransform);
            sharedTransform.get(sharedMatrix);
            kart2.cachedPointC[0] = sharedMatrix[3];
            kart2.cachedPointC[1] = sharedMatrix[11];
            dst2[0] = sharedMatrix[3];
            dst2[1] = 0.0F;
            dst2[2] = sharedMatrix[11];
            kart2.hasCachedC = true;
          }
      }
      offsetVec[0] = ParticleStore.getCoord(this.hitObstacle, 0);
      offsetVec[1] = 0.0F;
      offsetVec[2] = ParticleStore.getCoord(this.hitObstacle, 1);
      MathUtil.subtractInto(offsetVec, startDir);
      System.arraycopy(MathUtil.result, 0, this.rightVec, 0, 3);
      tempVec3[0] = 0.0F;
      if (this.isMirrored) {
        tempVec3[1] = 1.0F;
      } else {
        tempVec3[1] = -1.0F;
      }
      tempVec3[2] = 0.0F;
      MathUtil.cross(this.rightVec, tempVec3);
      System.arraycopy(MathUtil.result, 0, this.sideVec, 0, 3);
    } else if (this.isActive) {
      switch (this.moveType) {
        case 10:
          if (this.isMirrored) {
            scratch = -90.0F;
          } else {
            scratch = 90.0F;
          }
          break;
        // With groundDot 0.6, moveType 11 turns by -10 - 90 * 0.4 = -46° and moveType 12 by +46°.
        // A more head-on contact gives a smaller turn.
        case 11:
          scratch = -10.0F - 90.0F * (1.0F - Math.abs(this.groundDot));
          break;
        case 12:
          scratch = 10.0F + 90.0F * (1.0F - Math.abs(this.groundDot));
      }

      sharedTransform.set(this.baseTransform);
      sharedTransform.postRotate(scratch, 0.0F, 1.0F, 0.0F);
      quatTemp[0] = 0.0F;
      quatTemp[1] = 0.0F;
      quatTemp[2] = -1.0F;
      quatTemp[3] = 1.0F;
      sharedTransform.transform(quatTemp);
      System.arraycopy(quatTemp, 0, this.sideVec, 0, 3);
    }
  }

  /**
   * Spin comes from the push. With hitDistance 30, moveType 10 spins 10° and moveTypes 11 and 12
   * spin 7.5°. Airborne, the spin is |groundDot * 10|.
   */
  private void updateSpinSpeed() {
    if (this.isAirborne) {
      this.spinAngle = Math.abs(this.groundDot * 10.0F);
    } else if (this.isActive) {
      switch (this.moveType) {
        case 10:
          this.spinAngle = this.hitDistance / 3.0F;
          break;
        case 11:
        case 12:
          this.spinAngle = this.hitDistance / 4.0F;
      }

    }
  }

  /**
   * Airborne lean is |(1 - groundDot) * 20|, signed by side. The last free-driving steerTarget
   * wins if it leans further the same way. With groundDot 0.25 the lean is 15, or -15 when
   * flipped, and a steerTarget of -20 replaces it.
   */
  private void updateTilt() {
    if (this.isAirborne) {
      this.tiltAngle = Math.abs((1.0F - this.groundDot) * 20.0F);
      switch (this.animState) {
        case 7:
          if (this.hasSteerDir) {
            this.tiltAngle = -this.tiltAngle;
            if (this.steerTarget < this.tiltAngle) {
              this.tiltAngle = this.steerTarget;
            }
          } else if (this.steerTarget > this.tiltAngle) {
            this.tiltAngle = this.steerTarget;
          }
          break;
        case 8:
          if (this.hitKind == 2) {
            this.tiltAngle = -this.tiltAngle;
            if (this.steerTarget < this.tiltAngle) {
              this.tiltAngle = this.steerTarget;
            }
          } else if (this.steerTarget > this.tiltAngle) {
            this.tiltAngle = this.steerTarget;
          }
          break;
        case 9:
          if (this.hitKind == 5) {
            this.tiltAngle = -this.tiltAngle;
            if (this.steerTarget < this.tiltAngle) {
              this.tiltAngle = this.steerTarget;
            }
          } else if (this.steerTarget > this.tiltAngle) {
            this.tiltAngle = this.steerTarget;
          }
      }

    } else if (this.isActive) {
      switch (this.moveType) {
        case 10:
          this.tiltAngle = 0.0F;
          break;
        case 11:
          this.tiltAngle = -this.hitDistance * 2.0F;
          break;
        case 12:
          this.tiltAngle = this.hitDistance * 2.0F;
          break;
        case 13:
          break;
        case 14:
          this.tiltAngle = -this.hitDistance * 2.0F;
          break;
        case 15:
          this.tiltAngle = this.hitDistance * 2.0F;
      }

    }
  }

  /**
   * postRotate turns in the local frame, so spin is about the kart's own X axis and tilt about its
   * own Z axis, after the heading.
   */
  private void applyRotation() {
    this.renderTransform.set(this.baseTransform);
    if (this.spinAngle != 0.0F) {
      this.renderTransform.postRotate(this.spinAngle, 1.0F, 0.0F, 0.0F);
    }
    if (this.tiltAngle != 0.0F) {
      this.renderTransform.postRotate(this.tiltAngle, 0.0F, 0.0F, 1.0F);
    }
  }

  /**
   * Leaves the airborne phase. It re-adds the gated registration removed in tick and blends the
   * leftover lean away.
   */
  private void endPhase() {
    this.isAirborne = false;
    TaskScheduler.addGated(this);
    this.hasPlayedEvent = false;
    BoatData.airborne[this.index] = false;
    this.beginTransition();
  }

  /**
   * Snaps the drawn pose to baseTransform. lastForward is set to forward so no drift carries over.
   */
  private void resetPhase() {
    this.spinAngle = 0.0F;
    this.tiltAngle = 0.0F;
    this.isTransitioning = false;
    this.bumpVel = 0.0F;
    this.targetTransform.set(this.baseTransform);
    System.arraycopy(this.forward, 0, this.lastForward, 0, 3);
  }

  /**
   * Clears the contact and its BoatData mirror. A blend is started only if spin or tilt is still
   * showing.
   */
  private void endContact() {
    this.isActive = false;
    this.laneIndex = -1;
    this.slotIndex = -1;
    BoatData.contactSides[this.index] = -1;
    this.hitDistance = 0.0F;
    this.bumpVel = 0.0F;
    System.arraycopy(this.forward, 0, this.lastForward, 0, 3);
    if (this.spinAngle != 0.0F || this.tiltAngle != 0.0F) {
      this.beginTransition();
    }
  }

  /**
   * Converts the unscaled speeds for the current timeScale, and must run again when timeScale
   * changes. With baseSpeed 2 and timeScale 0.5, baseMaxSpeed is 1.0 and maxSpeed is 1.25.
   */
  public final void configure() {
    this.baseMaxSpeed = this.baseSpeed * timeScale;
    this.maxSpeed = this.baseMaxSpeed * 1.25F;
    this.minSpeed = this.steerSpeed * timeScale;
    this.accelScaled = this.accel * timeScale;
    this.turnSpeed = this.turnRate * timeScale;
    this.maxSpeedRef = 2.0F * timeScale;
  }

  /**
   * Also mirrors x and z into BoatData.positions at index*2 and index*2+1.
   */
  private void setPosition(float x, float y, float z) {
    this.position[0] = x;
    this.position[1] = y;
    this.position[2] = z;
    BoatData.positions[this.index << 1] = x;
    BoatData.positions[(this.index << 1) + 1] = z;
  }

  /**
   * The player's kart drives the camera from its base pose.
   */
  private void setBaseTransform(Transform transform) {
    this.baseTransform.set(transform);
    if (!this.isComputer) {
      CameraRig.cameraTransform.set(this.baseTransform);
    }
  }

  /**
   * Publishes the six marker points into BoatData.shotPositions, 12 floats per kart (index 1 uses
   * 12..23), along with speed and health. The player's kart also mirrors its item and
   * effect state into GameConfig.
   */
  public final void steer() {
    System.arraycopy(tempVec = this.getPointA(), 0, BoatData.shotPositions, this.index * 12, 2);
    System.arraycopy(tempVec = this.getPointB(), 0, BoatData.shotPositions, this.index * 12 + 2, 2);
    System.arraycopy(tempVec = this.getPointC(), 0, BoatData.shotPositions, this.index * 12 + 4, 2);
    System.arraycopy(tempVec = this.getPointD(), 0, BoatData.shotPositions, this.index * 12 + 6, 2);
    System.arraycopy(tempVec = this.getPointE(), 0, BoatData.shotPositions, this.index * 12 + 8, 2);
    // Marker F is read inline with the same cache rule as the other markers.
    if (this.hasCachedF) {
      tempPoint[0] = this.cachedPointF[0];
      tempPoint[1] = this.cachedPointF[1];
    } else {
      this.markerNodeF.getTransformTo(GameScreen.world, sharedTransform);
      sharedTransform.get(sharedMatrix);
      this.cachedPointF[0] = sharedMatrix[3];
      this.cachedPointF[1] = sharedMatrix[11];
      tempPoint[0] = sharedMatrix[3];
      tempPoint[1] = sharedMatrix[11];
      this.hasCachedF = true;
    }
    System.arraycopy(tempVec = tempPoint, 0, BoatData.shotPositions, this.index * 12 + 10, 2);
    BoatData.speeds[this.index] = this.speed;
    // Runs after this kart's speed is published to BoatData.speeds.
    AiPilot.updatePairTables(this.index);
    GameConfig.kartHealth[this.index] = this.health;
    if (!this.isComputer) {
      GameConfig.playerIndex = this.index;
      GameConfig.boostActive = this.boostActive;
      GameConfig.glideActive = this.glideActive;
      GameConfig.slowActive = this.slowActive;
      GameConfig.coinBoostActive = this.coinBoostActive;
      // Ready means the item is owned and its cooldown has passed.
      GameConfig.shieldReady = this.hasShield && this.shieldEndMs < GameClock.getGameTime();
      GameConfig.magnetReady = this.hasMagnet && this.magnetEndMs < GameClock.getGameTime();
      GameConfig.itemSlot = this.itemSlot;
      System.arraycopy(itemCounts, 0, GameConfig.itemCounts, 0, 5);
      System.arraycopy(BoatData.pending, 0, GameConfig.laneActive, 0, 6);
      // Copies this kart's six-entry row of kartInFront.
      System.arraycopy(BoatData.kartInFront, this.index * 6, GameConfig.laneBlocked, 0, 6);
      System.arraycopy(BoatData.groups, 0, GameConfig.laneTimer, 0, 6);
    }
  }

  /**
   * Advances one frame in the state order airborne, blending, contact, free. Each branch updates
   * timers, heading, forward, move vector and render pose in its own order, then moves the kart.
   */
  public final void tick() {
    Kart kart = this;
    if (kart.isAirborne) {
      switch (kart.animState) {
        case 7:
          // removeGated runs once per airborne phase. hasPlayedEvent guards it, and endPhase
          // re-adds the kart and resets the flag.
          if (!kart.hasPlayedEvent) {
            TaskScheduler.removeGated(kart);
            kart.hasPlayedEvent = true;
          }
          kart.updateCooldowns();
          kart.updateGroundDot();
          kart.updateSpinSpeed();
          kart.updateTilt();
          kart.updateOrientationFlag();
          kart.updateMoveVec();
          kart.updateHeading();
          kart.applyRotation();
          kart.updateForwardVector();
          kart.updateRenderTransform();
          kart.applyMove();
          // The phase ends once marker A no longer overlaps the obstacle within radius 1.4.
          if (!ParticleStore.collidesAt((tempVec = kart.getPointA())[0], tempVec[1], 1.4F, true, kart.hitObstacle)) {
            kart.endPhase();
          }
          break;
        case 8:
          if (!kart.hasPlayedEvent) {
            TaskScheduler.removeGated(kart);
            kart.hasPlayedEvent = true;
          }
          kart.updateCooldowns();
          kart.updateGroundDot();
          kart.updateSpinSpeed();
          kart.updateTilt();
          kart.applyRotation();
          kart.updateRenderTransform();
          kart.updateForwardVector();
          kart.updateMoveVec();
          kart.applyMove();
          // Kinds 2 and 3 test markers B and C. In the animState 9 branch below, kinds 5 and 6
          // test D and E.
          switch (kart.hitKind) {
            case 2:
              tempVec = kart.getPointB();
              break;
            case 3:
              tempVec = kart.getPointC();
          }

          if (!ParticleStore.collidesAt(tempVec[0], tempVec[1], 1.4F, true, kart.hitObstacle)) {
            kart.endPhase();
          }
          break;
        case 9:
          if (!kart.hasPlayedEvent) {
            TaskScheduler.removeGated(kart);
            kart.hasPlayedEvent = true;
          }
          kart.updateCooldowns();
          kart.updateGroundDot();
          kart.updateSpinSpeed();
          kart.updateTilt();
          kart.applyRotation();
          kart.updateRenderTransform();
          kart.updateForwardVector();
          kart.updateMoveVec();
          kart.applyMove();
          switch (kart.hitKind) {
            case 5:
              tempVec = kart.getPointD();
              break;
            case 6:
              tempVec = kart.getPointE();
          }

          if (!ParticleStore.collidesAt(tempVec[0], tempVec[1], 1.4F, true, kart.hitObstacle)) {
            kart.endPhase();
          }
      }

    } else if (kart.isTransitioning) {
      // The blend runs for 200 ms of game time, then resetPhase snaps to the base pose.
      if (transitionStartMs + 200L > GameClock.getGameTime()) {
        kart.updateRenderTransform();
      } else {
        kart.resetPhase();
      }
      kart.updateCooldowns();
      kart.updateForwardVector();
      kart.updateMoveVec();
      kart.applyMove();
    } else if (kart.isActive) {
      switch (kart.moveStage) {
        case 16:
          // Lean shows only while the push lasts. The push decays by 2 * timeScale per tick, so 50
          // at timeScale 0.5 lasts 50 ticks.
          if (kart.hitDistance > 0.0F) {
            kart.updateSpinSpeed();
            kart.updateTilt();
          } else {
            kart.spinAngle = 0.0F;
            kart.tiltAngle = 0.0F;
          }
          kart.updateCooldowns();
          kart.updateOrientationFlag();
          kart.updateMoveVec();
          kart.updateHeading();
          kart.applyRotation();
          kart.updateForwardVector();
          kart.updateRenderTransform();
          kart.applyMove();
          kart.hitDistance -= 2.0F * timeScale;
          // applyHits stores -1 when it finds no contact, which ends the push.
          if (kart.slotIndex == -1) {
            kart.endContact();
          }
          break;
        case 17:
          updateCooldowns();
          kart.updateSpinSpeed();
          kart.updateTilt();
          kart.updateHeading();
          kart.updateForwardVector();
          kart.updateMoveVec();
          kart.applyRotation();
          kart.updateRenderTransform();
          kart.applyMove();
          // A brake contact decays twice as fast and ends when it reaches zero.
          kart.hitDistance -= 4.0F * timeScale;
          if (kart.hitDistance <= 0.0F) {
            kart.spinAngle = 0.0F;
            kart.tiltAngle = 0.0F;
            kart.endContact();
          }
      }

    } else {
      if (kart.isComputer) {
        // AiPilot.chooseInput returns one flag index, or -1 for no input.
        for (int idx = 0; idx < 12; idx++) {
          kart.inputFlags[idx] = false;
        }
        if ((lastLaneResult = AiPilot.chooseInput(kart.index)) != -1) {
          kart.inputFlags[lastLaneResult] = true;
        }
      } else {
        // The player's kart takes its input from sharedFlags. Computer karts get a single
        // flag chosen by AiPilot.
        System.arraycopy(sharedFlags, 0, kart.inputFlags, 0, 12);
        if (kart.inputFlags[1]) {
          // A quick second press of flag 1 triggers pendingBoost while the shield is off cooldown.
          // If the kart was held through 1000, released until 1100 and pressed at 1130, then 1130
          // - 1000 = 130 < 200 and the boost is queued.
          if (kart.hasShield && kart.shieldEndMs < GameClock.getGameTime() && kart.lastPressMs != 0L && 
            kart.lastPressMs < kart.lastReleaseMs && GameClock.getGameTime() - kart.lastPressMs < 200L) {
            kart.pendingBoost = true;
            kart.inputFlags[1] = false;
          } else {
            kart.lastPressMs = GameClock.getGameTime();
          }
        } else {
          kart.lastReleaseMs = GameClock.getGameTime();
        }
      }
      kart.updateCooldowns();
      kart.updateHeading();
      kart.updateForwardVector();
      kart.updateMoveVec();
      // The lean grows as forward turns away from lastForward. With speed 1, cosAngle 0.9,
      // effectiveMax 1 and turnMax 100, it is 10°, capped at 60.
      kart.steerTarget = (kart.speed - kart.speed * kart.cosAngle) / kart.effectiveMax * kart.turnMax;
      if (kart.steerTarget > 60.0F) {
        kart.steerTarget = 60.0F;
      }
      if (MathUtil.isFacing(kart.forward, kart.lastForward)) {
        kart.steerTarget = -kart.steerTarget;
      }
      kart.tiltAngle = kart.steerTarget;
      // A new bump leg starts only after the previous one finishes. Its amplitude is 8 * (1 - (ref
      // - speed) * 0.5 / ref). At speed equal to ref it is 8, and at half of ref it is 6. Legs go
      // up to the amplitude, then back to 0.
      if ((nowMs = GameClock.getGameTime()) > kart.bumpStartMs + kart.bumpDurationMs) {
        kart.bumpAmount = 8.0F * (1.0F - (kart.maxSpeedRef - kart.speed) * 0.5F / kart.maxSpeedRef);
        if (kart.bumpAmount > 1.0F) {
          if (kart.bumpVel <= 0.0F) {
            kart.bumpVel = kart.bumpAmount - kart.bumpOffset;
            kart.bumpTarget = kart.bumpAmount;
            kart.bumpDurationMs = (long) Math.abs(500.0F * kart.bumpVel / kart.bumpAmount);
          } else {
            kart.bumpVel = -kart.bumpOffset;
            kart.bumpTarget = 0.0F;
            kart.bumpDurationMs = (long) Math.abs(200.0F * kart.bumpVel / kart.bumpAmount);
          }
          // Slower karts get longer legs. An upward leg from 0 at amplitude 8 lasts 500 ms at full
          // reference speed, and the return lasts 200 ms.
          kart.bumpDurationMs = (long) Math.abs(kart.bumpDurationMs * (1.0F + (kart.maxSpeedRef - kart.speed) / kart.maxSpeedRef));
          kart.bumpStartMs = nowMs;
        } else {
          kart.bumpDurationMs = 0L;
        }
      }
      if (kart.bumpDurationMs != 0L) {
        scratch = MathUtil.easeProgress(kart.bumpStartMs, nowMs, kart.bumpDurationMs);
        kart.bumpOffset = MathUtil.lerp(kart.bumpTarget, kart.bumpVel, scratch);
        kart.spinAngle = kart.bumpOffset;
      } else {
        kart.spinAngle = 0.0F;
      }
      kart.applyRotation();
      kart.updateRenderTransform();
      kart.applyMove();
    }
  }

  /**
   * Each arm method is one-shot: it does not extend a timer already running. Slow lasts 6 s, boost
   * 10 s and glide 8 s.
   */
  private void armSlowTimer() {
    if (!this.slowActive) {
      this.slowActive = true;
      this.slowEndMs = GameClock.getGameTime() + 6000L;
    }
  }

  private void armBoostTimer() {
    if (!this.boostActive) {
      this.boostActive = true;
      this.boostEndMs = GameClock.getGameTime() + 10000L;
    }
  }

  private void armGlideTimer() {
    if (!this.glideActive) {
      this.glideActive = true;
      this.glideEndMs = GameClock.getGameTime() + 8000L;
    }
  }

  /**
   * Expires the effect timers, then changes speed by the first matching rule: slow, pendingBoost,
   * flag 0, flag 1, then easing toward the cruise speed. It then clamps speed, picks effectiveMax
   * and runs the hint timer.
   */
  private void updateCooldowns() {
    frameTimeMs = GameClock.getGameTime();
    if (this.boostActive && this.boostEndMs < frameTimeMs) {
      this.boostActive = false;
    }
    if (this.glideActive && this.glideEndMs < frameTimeMs) {
      this.glideActive = false;
    }
    // The coin boost re-arms once its cooldown from isScoreReady has passed.
    if (this.hasCoinBoost && !this.coinBoostActive && this.coinBoostEndMs < frameTimeMs) {
      this.coinBoostActive = true;
    }
    // While slowed, the speed-up, brake and pending boost are cancelled every tick, and speed
    // drops by minSpeed / 4.
    if (this.slowActive) {
      this.inputFlags[0] = false;
      this.inputFlags[1] = false;
      this.pendingBoost = false;
      this.speed -= this.minSpeed / 4.0F;
      if (this.slowEndMs < frameTimeMs) {
        this.slowActive = false;
      }
    } else if (this.pendingBoost) {
      // The boost halves speed and starts the 20 s shield cooldown. When nextInt(5) returns 1 it
      // also arms slow.
      this.speed /= 2.0F;
      this.shieldEndMs = frameTimeMs + 20000L;
      this.pendingBoost = false;
      if (MathUtil.nextInt(5) == 1) {
        this.armSlowTimer();
      }
    } else if (this.inputFlags[0]) {
      if (this.hasMagnet && this.magnetEndMs < frameTimeMs) {
        this.speed *= 1.25F;
        this.magnetEndMs = frameTimeMs + 20000L;
        if (MathUtil.nextInt(5) == 1) {
          this.armSlowTimer();
        }
      }
      // Flag 0 is used up here whether or not the magnet fired.
      this.inputFlags[0] = false;
    } else if (this.inputFlags[1]) {
      this.speed -= this.minSpeed / 2.0F;
    } else if (this.speed > this.baseMaxSpeed) {
      this.speed -= (this.speed - (this.boostActive ? this.baseMaxSpeed * 0.7F : this.baseMaxSpeed)) * this.minSpeed / 2.0F;
    } else {
      // minSpeed is also the easing rate. With baseMaxSpeed 1, minSpeed 0.1 and speed 0.5, speed
      // becomes 0.55. boostActive lowers the cruise target to 0.7 of baseMaxSpeed.
      this.speed += ((this.boostActive ? this.baseMaxSpeed * 0.7F : this.baseMaxSpeed) - this.speed) * this.minSpeed;
    }
    if (this.speed > this.maxSpeed) {
      this.speed = this.maxSpeed;
    } else if (this.speed < this.minSpeed) {
      this.speed = this.minSpeed;
    }
    // effectiveMax is a divisor in tick and updateHeading, so baseMaxSpeed must be non-zero.
    if (this.speed > this.baseMaxSpeed) {
      this.effectiveMax = this.maxSpeed;
    } else {
      this.effectiveMax = this.baseMaxSpeed;
    }
    // After key 8 has been held outside the track for 20 s, the background is redrawn with the label rows
    if (this.hintVisible && frameTimeMs - this.hintStartMs > 20000L) {
      int width = GameScreen.background.getWidth();
      int height = GameScreen.background.getHeight();
      Graphics graphics;
      (graphics = (GameScreen.background = Image.createImage(width, height)).getGraphics())
        .setColor(GameScreen.backgroundColor);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16711680);
      // Rows are spaced over labelData.length + 1 bands. A height of 320 with six rows gives 45
      // pixels, so rows are drawn at y 0, 45 … 225.
      int rowHeight = height / (labelData.length + 1);
      for (int row = 0; row < labelData.length; row++) {
        graphics.drawString(new String(labelData[row]), 10, row * rowHeight, 0);
      }
    }
    // The hint only arms while timerStart is set, which means outside the radius. Letting go of
    // flag 8 resets it.
    if (this.inputFlags[8]) {
      if (!this.hintVisible && this.timerStart != -1L) {
        this.hintVisible = true;
        this.hintStartMs = frameTimeMs;
      }
    } else {
      this.hintVisible = false;
    }
  }

  /**
   * Applies yaw to baseTransform: a steer toward marker A while airborne or in contact, a sideways
   * brake rotation, or normal turning and item use when free. The player's kart then copies
   * the result to the camera.
   */
  private void updateHeading() {
    if (this.isAirborne) {
      switch (this.animState) {
        case 7:
          if (this.hasSteerDir) {
            // Above 0.99999 the angle is forced to zero, which keeps the value passed to asinDeg
            // inside its domain.
            if ((scratch = MathUtil.dot(this.forward, this.slopeVec)) > 0.99999F) {
              angleTemp = 0.0F;
            } else {
              // The yaw is 90 - asin(dot). A dot of 0.5 gives 60°, times timeScale per tick,
              // turning the kart toward slopeVec.
              angleTemp = 90.0F - MathUtil.asinDeg(scratch);
            }
            if (this.isMirrored) {
              this.baseTransform.postRotate(-angleTemp * timeScale, 0.0F, 1.0F, 0.0F);
            } else {
              this.baseTransform.postRotate(angleTemp * timeScale, 0.0F, 1.0F, 0.0F);
            }
          }
          break;
      }
    } else if (this.isActive) {
      switch (this.moveStage) {
        case 16:
          if (this.hasSteerDir) {
            if ((scratch = MathUtil.dot(this.forward, this.slopeVec)) > 0.99999F) {
              angleTemp = 0.0F;
            } else {
              angleTemp = 90.0F - MathUtil.asinDeg(scratch);
            }
            // The push keeps the yaw at least half of hitDistance.
            tempDistA = this.hitDistance * 0.5F;
            if (angleTemp < tempDistA) {
              angleTemp = tempDistA;
            }
            switch (this.moveType) {
              case 10:
                if (this.isMirrored) {
                  angleTemp = -angleTemp;
                }
                break;
              case 11:
                angleTemp = -angleTemp;
            }
            this.baseTransform.postRotate(angleTemp * timeScale, 0.0F, 1.0F, 0.0F);
          }
          break;
        case 17:
          // A brake contact yaws by half of hitDistance, with the sign set by moveType 14 or 15.
          angleTemp = 0.0F;
          switch (this.moveType) {
            case 14:
              angleTemp = this.hitDistance * 0.5F;
              break;
            case 15:
              angleTemp = -this.hitDistance * 0.5F;
          }
          this.baseTransform.postRotate(angleTemp * timeScale, 0.0F, 1.0F, 0.0F);
      }

    } else {
      // The turn step grows with speed. With accelScaled 4, gravity 1, effectiveMax 1 and speed
      // 0.5, it is 4 * 0.5 = 2° per tick. boostActive scales it by 0.7.
      scratch = (this.boostActive ? this.accelScaled * 0.7F : this.accelScaled) * (1.0F - (this.effectiveMax - this.speed) * this.gravity / this.effectiveMax);
      angleTemp = 0.0F;
      BoatData.turnSteps[this.index] = scratch;
      if (this.inputFlags[2]) {
        this.baseTransform.postRotate(scratch, 0.0F, 1.0F, 0.0F);
      } else if (this.inputFlags[3]) {
        this.baseTransform.postRotate(-scratch, 0.0F, 1.0F, 0.0F);
      }
      if (this.inputFlags[4]) {
        Kart kart = this;
        // Items are blocked while glide is active, except slot 4.
        if (!kart.glideActive || kart.itemSlot == 4) {
          nowMs = GameClock.getGameTime();
          lastResult = false;
          if (nowMs > itemCooldownMs[kart.index]) {
            if (!kart.isComputer) {
              lastResult = kart.itemSlot != -1;
            } else {
              // Computer karts choose their item at use time, and -1 means none.
              kart.itemSlot = AiPilot.pickItem(kart.index);
              lastResult = kart.itemSlot != -1;
            }
          }
          if (lastResult) {
            switch (kart.itemSlot) {
              case 0:
                Minion.spawn(kart.index, kart.baseTransform);
                // The cooldown per item is longer for computer karts (3000 ms against 1000 ms
                // here).
                itemCooldownMs[kart.index] = nowMs + (kart.isComputer ? 3000L : 1000L);
                break;
              case 1:
                Turret.spawn(kart.index, kart.baseTransform);
                itemCooldownMs[kart.index] = nowMs + (kart.isComputer ? 5000L : 2000L);
                break;
              case 2:
                Boat.spawn(kart.index, kart.baseTransform);
                itemCooldownMs[kart.index] = nowMs + (kart.isComputer ? 4000L : 1000L);
                break;
              case 3:
                Agent.acquire(kart.index, kart.baseTransform);
                itemCooldownMs[kart.index] = nowMs + (kart.isComputer ? 6000L : 3000L);
                break;
              case 4:
                Pickup.acquire(kart.index);
                itemCooldownMs[kart.index] = nowMs + (kart.isComputer ? 5000L : 2000L);
            }
            // Only the player's kart uses up itemCounts. When the count of a slot drops below 1,
            // they move on to the next usable slot.
            if (!kart.isComputer) {
              itemCounts[kart.itemSlot]--;
              if (itemCounts[kart.itemSlot] < 1) {
                kart.pickNextItem();
              }
            }
          }
        }
        this.inputFlags[4] = false;
      }
      // Also clears GameScreen.keyStates[6], so a held key cycles only once.
      if (this.inputFlags[6]) {
        this.pickNextItem();
        this.inputFlags[6] = false;
        GameScreen.keyStates[6] = false;
      }
    }
    if (!this.isComputer) {
      CameraRig.cameraTransform.set(this.baseTransform);
    }
  }

  /**
   * Forward is the -Z axis of baseTransform with y dropped, published to BoatData.headings at index*2
   * and index*2+1 (index 2 uses slots 4 and 5). The w of 1 would include translation, but
   * baseTransform only ever receives rotations.
   */
  private void updateForwardVector() {
    quatTemp[0] = 0.0F;
    quatTemp[1] = 0.0F;
    quatTemp[2] = -1.0F;
    quatTemp[3] = 1.0F;
    this.baseTransform.transform(quatTemp);
    float nz = quatTemp[2];
    float ox = quatTemp[0];
    Kart kart = this;
    kart.forward[0] = ox;
    kart.forward[1] = 0.0F;
    kart.forward[2] = nz;
    BoatData.headings[kart.index << 1] = ox;
    BoatData.headings[(kart.index << 1) + 1] = nz;
  }

  /**
   * Builds moveVec for the current state and stores its direction as the new lastForward. An
   * all-zero lastForward, as after reset, is seeded from forward first.
   */
  private void updateMoveVec() {
    if (this.lastForward[0] == 0.0F && this.lastForward[2] == 0.0F) {
      System.arraycopy(this.forward, 0, this.lastForward, 0, 3);
    }
    if (this.isAirborne) {
      switch (this.animState) {
        case 7:
          if (this.hasSteerDir) {
            // While steering, the target is marker A plus speed * sideVec. slopeVec runs from the
            // kart to that target, and moveVec is slopeVec scaled by speed.
            MathUtil.scaleInto(this.speed, this.sideVec);
            System.arraycopy(MathUtil.result, 0, startDir, 0, 3);
            this.fillPointA(offsetVec);
            MathUtil.addInto(startDir, offsetVec);
            System.arraycopy(MathUtil.result, 0, tempVec3, 0, 3);
            this.fillPosition(offsetVec);
            MathUtil.subtractInto(tempVec3, offsetVec);
            System.arraycopy(MathUtil.result, 0, this.slopeVec, 0, 3);
            MathUtil.scaleInto(this.speed, this.slopeVec);
            System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
          } else {
            MathUtil.scaleInto(this.speed, this.forward);
            System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
          }
          break;
        case 8:
        case 9:
          MathUtil.scaleInto(this.speed, this.forward);
          System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
      }

    } else if (this.isTransitioning) {
      MathUtil.scaleInto(this.speed, this.forward);
      System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
    } else if (this.isActive) {
      switch (this.moveStage) {
        case 16:
          if (this.hasSteerDir) {
            MathUtil.scaleInto(this.speed, this.sideVec);
            System.arraycopy(MathUtil.result, 0, startDir, 0, 3);
            this.fillPointA(offsetVec);
            MathUtil.addInto(startDir, offsetVec);
            System.arraycopy(MathUtil.result, 0, tempVec3, 0, 3);
            this.fillPosition(tempVec4);
            MathUtil.subtractInto(tempVec3, tempVec4);
            System.arraycopy(MathUtil.result, 0, this.slopeVec, 0, 3);
            this.fillPointA(tempVecB);
            MathUtil.difference(tempVecB, tempVec4);
            System.arraycopy(MathUtil.result, 0, tempVecC, 0, 3);
            tempDistC = MathUtil.length(tempVecC);
            MathUtil.difference(tempVec3, tempVec4);
            System.arraycopy(MathUtil.result, 0, tempVecC, 0, 3);
            // The step is limited to how much farther the target is than marker A, so the push
            // does not overshoot.
            tempDistD = (tempDistB = MathUtil.length(tempVecC)) - tempDistC;
            if (this.speed < tempDistD) {
              MathUtil.scaleInto(this.speed, this.slopeVec);
            } else {
              MathUtil.scaleInto(tempDistD, this.slopeVec);
            }
            System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
          } else {
            MathUtil.scaleInto(this.speed, this.forward);
            System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
          }
          break;
        case 17:
          this.cosAngle = MathUtil.dot(this.forward, this.lastForward);
          // Drift blend. With speed 1, cosAngle 0.8, effectiveMax 1, previous slipDistance 0.5 and
          // turnSpeed 0.1, slipDistance is 0.2 + 0.05 = 0.25 along forward, and lateralOffset is
          // 0.75 along lastForward.
          this.slipDistance = this.speed - this.speed * this.cosAngle + (this.effectiveMax - this.slipDistance) * this.turnSpeed;
          this.lateralOffset = this.speed - this.slipDistance;
          MathUtil.scaleInto(this.slipDistance, this.forward);
          System.arraycopy(MathUtil.result, 0, startDir, 0, 3);
          MathUtil.scaleInto(this.lateralOffset, this.lastForward);
          System.arraycopy(MathUtil.result, 0, offsetVec, 0, 3);
          // The brake contact adds brakeDir * hitDistance * timeScale * 0.05 on top of the drift.
          this.brakeDist = this.hitDistance * timeScale * 0.05F;
          MathUtil.scaleInto(this.brakeDist, this.brakeDir);
          System.arraycopy(MathUtil.result, 0, tempVec4, 0, 3);
          MathUtil.addInto(startDir, offsetVec);
          System.arraycopy(MathUtil.result, 0, tempVec3, 0, 3);
          MathUtil.addInto(tempVec3, tempVec4);
          System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
      }

    } else {
      this.cosAngle = MathUtil.dot(this.forward, this.lastForward);
      this.slipDistance = this.speed - this.speed * this.cosAngle + (this.effectiveMax - this.slipDistance) * this.turnSpeed;
      this.lateralOffset = this.speed - this.slipDistance;
      MathUtil.scaleInto(this.slipDistance, this.forward);
      System.arraycopy(MathUtil.result, 0, startDir, 0, 3);
      MathUtil.scaleInto(this.lateralOffset, this.lastForward);
      System.arraycopy(MathUtil.result, 0, offsetVec, 0, 3);
      MathUtil.addInto(startDir, offsetVec);
      System.arraycopy(MathUtil.result, 0, this.moveVec, 0, 3);
    }
    // Only the direction of moveVec becomes the new lastForward. moveVec keeps its length, and
    // applyMove adds it to position. So the travel direction trails forward by the slip
    // blend, which is what makes the kart drift.
    MathUtil.normalizeVec(this.moveVec);
    System.arraycopy(MathUtil.result, 0, this.lastForward, 0, 3);
  }

  /**
   * While blending, targetTransform eases from the captured delta back to baseTransform over 200
   * ms. Otherwise it takes renderTransform.
   */
  private void updateRenderTransform() {
    if (this.isTransitioning) {
      scratch = MathUtil.easeProgress(transitionStartMs, GameClock.getGameTime(), 200L);
      MathUtil.blendTransform(this.baseTransform, this.transformMatrix, scratch);
      this.targetTransform.set(MathUtil.resultTransform);
    } else {
      this.targetTransform.set(this.renderTransform);
    }
  }

  /**
   * Moves the kart by moveVec and mirrors the new position into BoatData.positions.
   */
  private void applyMove() {
    MathUtil.addInto(this.position, this.moveVec);
    System.arraycopy(MathUtil.result, 0, tempVec3, 0, 3);
    this.setPosition(tempVec3[0], tempVec3[1], tempVec3[2]);
  }

  /**
   * Writes the pose into the scene graph and clears every marker cache. Markers are read from the
   * graph, so within a frame they reflect the last synced pose.
   */
  public final void syncNode() {
    this.rootNode.setTransform(this.targetTransform);
    this.rootNode.setTranslation(this.position[0], this.position[1], this.position[2]);
    this.hasCachedF = false;
    this.hasCachedB = false;
    this.hasCachedC = false;
    this.hasCachedA = false;
    this.hasCachedD = false;
    this.hasCachedE = false;
  }

  /**
   * isComputer must be set first. The slot arrays are copied into BoatData at index*5, and the lane
   * argument is read only when isComputer is true.
   */
  private void initItems(int lane) {
    if (this.isComputer) {
      System.arraycopy(GameConfig.linked[lane], 0, BoatData.itemUsable, this.index * 5, 5);
      System.arraycopy(GameConfig.linkCost[lane], 0, BoatData.itemDamage, this.index * 5, 5);
    } else {
      System.arraycopy(GameConfig.slotUsed, 0, BoatData.itemUsable, this.index * 5, 5);
      System.arraycopy(GameConfig.slotKind, 0, itemCounts, 0, 5);
      System.arraycopy(GameConfig.slotCount, 0, BoatData.itemDamage, this.index * 5, 5);
    }
    // Starting at slot 4 makes pickNextItem test slot 0 first, because (4 + 1) % 5 = 0.
    this.itemSlot = 4;
    this.pickNextItem();
  }

  /**
   * Moves to the next usable slot after the current one, testing at most five slots. The player
   * also needs a positive itemCounts entry. From slot 2, with slot 3 unusable and slot 4 usable,
   * it lands on 4. With none usable it sets -1, and a slot of -1 is left unchanged.
   */
  private void pickNextItem() {
    if (this.itemSlot != -1) {
      lastResult = true;
      for (int idx = 0; idx < 5; idx++) {
        this.itemSlot++;
        this.itemSlot %= 5;
        if (BoatData.itemUsable[this.index * 5 + this.itemSlot] && (this.isComputer || itemCounts[this.itemSlot] > 0)) {
          lastResult = false;
          break;
        }
      }
      if (lastResult) {
        this.itemSlot = -1;
      }
    }
  }

  /**
   * Only computer karts replan. While the out-of-bounds timer runs, the lane is held in mode 4 and
   * the cooldown is zeroed, so a replan happens as soon as the kart returns.
   */
  public final void updateAi() {
    if (this.isComputer) {
      nowMs = GameClock.getGameTime();
      if (this.timerStart != -1L) {
        BoatData.modes[this.index] = 4;
        replanAtMs[this.index] = 0L;
        return;
      }
      if (replanAtMs[this.index] < nowMs) {
        AiPilot.replan(this.index);
        // After a replan, the next one waits 5000 ms.
        replanAtMs[this.index] = nowMs + 5000L;
      }
    }
  }

  /**
   * Checks for a hit at most every 300 ms. A result of 100 goes to Tower.damageA; any other result
   * must be 0..5 to stay inside pendingGunDamage.
   */
  public final void updateHitIndicator() {
    if (!this.glideActive) {
      nowMs = GameClock.getGameTime();
      if (nextCheckMs[this.index] < nowMs && (sharedCount = AiPilot.findHitSlot(this.index)) != -1) {
        nextCheckMs[this.index] = nowMs + 300L;
        if (sharedCount == 100) {
          Tower.damageA[this.index]++;
        } else {
          pendingGunDamage[sharedCount * 6 + this.index]++;
        }
      }
      // Within the 300 ms window after a hit, the indicator toggles every 100 ms, and it is turned
      // off once the window passes or glide starts.
      if (this.indicatorOn) {
        if (nextCheckMs[this.index] < nowMs) {
          this.indicatorOn = false;
          this.indicatorNode.setRenderingEnable(false);
        } else if (this.indicatorToggleMs + 100L < nowMs) {
          this.indicatorOn = false;
          this.indicatorNode.setRenderingEnable(false);
          this.indicatorToggleMs = nowMs;
        }
      } else if (nextCheckMs[this.index] > nowMs && this.indicatorToggleMs + 100L < nowMs) {
        this.indicatorOn = true;
        this.indicatorNode.setRenderingEnable(true);
        this.indicatorToggleMs = nowMs;
      }
    } else if (this.indicatorOn) {
      this.indicatorOn = false;
      this.indicatorNode.setRenderingEnable(false);
    }
  }

  /**
   * Applies queued damage from each source column in this kart's row and returns true when health
   * is zero or below. An active coin boost cuts a hit to a quarter (20 becomes 5) and is then
   * consumed. Each non-gun hit shakes the player's camera and may arm boost or glide.
   */
  public final boolean isScoreReady() {
    int idx = this.index * 6;
    while (idx < this.index * 6 + 6) {
      if (pendingDamageA[idx] != 0) {
        if (!this.isComputer) {
          CameraRig.startShake();
        }
        this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageA[idx] * 0.25F : pendingDamageA[idx]));
        if (this.coinBoostActive) {
          this.coinBoostActive = false;
          this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
        }
        pendingDamageA[idx] = 0;
        if (MathUtil.nextInt(5) == 1) {
          this.armBoostTimer();
        }
        if (MathUtil.nextInt(5) == 1) {
          this.armGlideTimer();
        }
      }
      if (pendingDamageB[idx] != 0) {
        if (!this.isComputer) {
          CameraRig.startShake();
        }
        this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageB[idx] * 0.25F : pendingDamageB[idx]));
        if (this.coinBoostActive) {
          this.coinBoostActive = false;
          this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
        }
        pendingDamageB[idx] = 0;
        if (MathUtil.nextInt(5) == 1) {
          this.armBoostTimer();
        }
        if (MathUtil.nextInt(5) == 1) {
          this.armGlideTimer();
        }
      }
      if (pendingDamageC[idx] != 0) {
        if (!this.isComputer) {
          CameraRig.startShake();
        }
        this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageC[idx] * 0.25F : pendingDamageC[idx]));
        if (this.coinBoostActive) {
          this.coinBoostActive = false;
          this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
        }
        pendingDamageC[idx] = 0;
        if (MathUtil.nextInt(5) == 1) {
          this.armBoostTimer();
        }
        if (MathUtil.nextInt(5) == 1) {
          this.armGlideTimer();
        }
      }
      if (pendingDamageD[idx] != 0) {
        if (!this.isComputer) {
          CameraRig.startShake();
        }
        this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageD[idx] * 0.25F : pendingDamageD[idx]));
        if (this.coinBoostActive) {
          this.coinBoostActive = false;
          this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
        }
        pendingDamageD[idx] = 0;
        if (MathUtil.nextInt(5) == 1) {
          this.armBoostTimer();
        }
        if (MathUtil.nextInt(5) == 1) {
          this.armGlideTimer();
        }
      }
      if (pendingDamageE[idx] != 0) {
        if (!this.isComputer) {
          CameraRig.startShake();
        }
        this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageE[idx] * 0.25F : pendingDamageE[idx]));
        if (this.coinBoostActive) {
          this.coinBoostActive = false;
          this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
        }
        pendingDamageE[idx] = 0;
        if (MathUtil.nextInt(5) == 1) {
          this.armBoostTimer();
        }
        if (MathUtil.nextInt(5) == 1) {
          this.armGlideTimer();
        }
      }
      // Gun damage skips the coin boost and the shake, and spawns a sprite.
      if (pendingGunDamage[idx] != 0) {
        this.health -= pendingGunDamage[idx];
        Effects.spawnSprite(this.index);
        pendingGunDamage[idx] = 0;
      }
      // Stops at the first column that brings health to zero. Later columns stay queued, and
      // killerIndex records the lane that scored.
      if (this.health > 0) {
        idx++;
      } else {
        this.killerIndex = idx - this.index * 6;
        if (this.isComputer && this.killerIndex == BoatData.currentIndex) {
          if (this.teamIndex == BoatData.groups[this.killerIndex]) {
            GameConfig.teamKills++;
          } else {
            GameConfig.enemyKills++;
          }
        }
        break;
      }
    }
    // The per-kart queue is applied after the row loop, even after a kill.
    if (pendingDamageF[this.index] != 0) {
      if (!this.isComputer) {
        CameraRig.startShake();
      }
      this.health = (int)(this.health - (this.coinBoostActive ? pendingDamageF[this.index] * 0.25F : pendingDamageF[this.index]));
      if (this.coinBoostActive) {
        this.coinBoostActive = false;
        this.coinBoostEndMs = GameClock.getGameTime() + 20000L;
      }
      pendingDamageF[this.index] = 0;
      if (MathUtil.nextInt(5) == 1) {
        this.armBoostTimer();
      }
      if (MathUtil.nextInt(5) == 1) {
        this.armGlideTimer();
      }
    }
    // Moves Boat2's node from the world under this kart and points Boat2 at it.
    if (Boat2.selected && needsReattach[this.index]) {
      Kart kart = this;
      GameScreen.world.removeChild(Boat2.current.getNode());
      ((Group)kart.rootNode).addChild(Boat2.current.getNode());
      Boat2.current.setTarget(kart.index);
      needsReattach[this.index] = false;
    }
    if (this.health <= 0) {
      return true;
    }
    return false;
  }

  /**
   * Clears every damage queue and per-kart flag. Setting the timers to -1 makes their next
   * comparison with a non-negative game time pass.
   */
  public static void resetStatics() {
    for (int idx = 0; idx < 36; idx++) {
      pendingDamageA[idx] = 0;
      pendingDamageB[idx] = 0;
      pendingDamageC[idx] = 0;
      pendingDamageD[idx] = 0;
      pendingDamageE[idx] = 0;
      pendingGunDamage[idx] = 0;
    }
    for (int idx = 0; idx < 6; idx++) {
      pendingDamageF[idx] = 0;
      replanAtMs[idx] = -1L;
      nextCheckMs[idx] = -1L;
      itemCooldownMs[idx] = -1L;
      needsReattach[idx] = false;
    }
  }
}
