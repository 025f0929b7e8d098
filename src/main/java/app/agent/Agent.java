/*
 * Runs a fixed pool of six moving agents in the 3D world, each tied to a slot index shared with
 * the BoatData per-slot tables. acquire takes a free slot, or reuses the one with the oldest
 * stamp. It places the agent two units ahead of the cell's shot position, adds it to four
 * TaskScheduler lists and picks a chase state. Each step steer turns the agent toward its target
 * and advances it, and syncNode copies the result to the scene node. checkLifetime, findTarget and
 * applyHits test for expiry or hits, and release undoes acquire. The static scratch fields are
 * shared by every instance and overwritten freely, so none of these methods can be nested or run
 * concurrently.
 */
package app.agent;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.Effects;
import unnamed.GameClock;
import unnamed.MathUtil;
import unnamed.ParticleStore;
import unnamed.Steering;
import unnamed.TargetFinder;
import unnamed.TaskScheduler;

public final class Agent implements Seeker, Scorer, Mover, Releasable, Updatable {
   public static Node[] nodes = new Node[6];
   public static Agent[] agents = new Agent[6];
   /**
    * Acquisition order per slot: a larger stamp means a more recent placement, and 0 means never
    * placed since the last reset.
    */
   private static int[] slotStamps = new int[6];
   public static float speedScale;
   /**
    * Counts acquisitions since the last resetAll, including reuses; release never decrements it,
    * so it only grows and gives each new stamp a unique, higher value.
    */
   private static int activeCount;
   private static float[] scratch = new float[3];
   private static float[] tempA = new float[3];
   private static float[] tempB = new float[3];
   private static int bestSlot;
   private static int freeSlot;
   private static boolean found;
   private static float bestDist;
   private static float angle;
   private static float turnStep;
   private static float[] dir = new float[4];
   private static boolean hasTarget;
   private static boolean targetFound;
   private static int bestTarget;
   private static long lastTime;
   private static long elapsed;
   /**
    * Game time at which the agent was first seen outside radius 150, or -1 while the lifetime
    * timer is not running.
    */
   private long stateTime;
   private Node node;
   private int index;
   private float[] position = new float[3];
   private float[] velocity = new float[3];
   private float[] heading = new float[3];
   private float speed;
   /**
    * Row index into the BoatData per-cell tables (headings, shotPositions, itemDamage, kart
    * tables); -1 after resetAll.
    */
   private int cell;
   /**
    * -1 flies straight, 1 chases boat targetIndex, 100 chases the current tower.
    */
   private int state;
   private int targetIndex;
   private Transform transform = new Transform();
   private float turnLimit;
   private long spawnTime;
   /**
    * Per-slot counters, each cleared by isScoreReady for that slot; gatherTally is also filled by
    * Pickup.applyHits.
    */
   public static int[] gatherTally = new int[6];
   public static int[] pickTally = new int[6];
   private static int[] dropTally = new int[6];
   public static int[] stealTally = new int[6];

   public static boolean acquire(int cell, Transform transform) {
      // Seeding bestSlot with activeCount makes any occupied slot's stamp, which is at most
      // activeCount, a candidate. Example: stamps {3,1,2,4,5,6} leave freeSlot = 1.
      bestSlot = activeCount;
      freeSlot = 0;
      found = false;
      Agent agent = null;

      for(int slot = 0; slot < 6; ++slot) {
         if (!BoatData.tileSelected[slot]) {
            // A free slot is placed, attached to the world and registered with all four scheduler
            // lists before it is marked as taken.
            placeAt(agent = agents[slot], cell, transform);
            GameScreen.world.addChild(agent.node);
            TaskScheduler.addPhased(agent);
            TaskScheduler.addGated(agent);
            TaskScheduler.addCheckable(agent);
            TaskScheduler.addTimed(agent);
            BoatData.tileSelected[slot] = true;
            found = true;
            ++activeCount;
            slotStamps[slot] = activeCount;
            break;
         }

         if (bestSlot > slotStamps[slot]) {
            bestSlot = slotStamps[slot];
            freeSlot = slot;
         }
      }

      // all slots busy: reuse the one placed longest ago
      if (!found) {
         // The reused agent is already in the world and the scheduler lists, so only its placement
         // and stamp are refreshed.
         placeAt(agent = agents[freeSlot], cell, transform);
         ++activeCount;
         slotStamps[freeSlot] = activeCount;
      }

      int source = cell;
      Agent spawned = agent;
      int origin = source;
      // bestSlot and bestDist are reused here for the boat search; -1 means no boat qualified.
      bestSlot = -1;
      bestDist = 100.0F;

      // Picks the other pending boat with the smallest kartDistances value under 100 that also
      // passes the kartInFront and kartAlignments > 0.98 tests. cell is the row index into these
      // 6-wide tables.
      for(int other = 0; other < 6; ++other) {
         // A strict comparison keeps the first of two equally distant boats.
         if (BoatData.pending[other] && origin != other && BoatData.kartInFront[origin * 6 + other] && BoatData.kartAlignments[origin * 6 + other] > 0.98F && BoatData.kartDistances[origin * 6 + other] < 100.0F && bestDist > BoatData.kartDistances[origin * 6 + other]) {
            bestDist = BoatData.kartDistances[origin * 6 + other];
            bestSlot = other;
         }
      }

      bestTarget = bestSlot;
      hasTarget = false;
      // The tower is a candidate only when it is active, belongs to a different team from this
      // cell's group, and is in front, aligned above 0.98 and closer than 100.
      if (Tower.active && BoatData.groups[source] != Tower.current.getTeam()) {
         freeSlot = Tower.current.getKind();
         if (BoatData.obstacleInFront[source * BoatData.obstacleCount + freeSlot] && BoatData.obstacleAlignments[source * BoatData.obstacleCount + freeSlot] > 0.98F && BoatData.distances[source * BoatData.obstacleCount + freeSlot] < 100.0D) {
            hasTarget = true;
         }
      }

      // state 1 chases the nearest boat, 100 chases the tower, -1 flies straight
      if (targetFound = hasTarget) {
         if (bestTarget != -1) {
            // With both candidates, the closer one wins and a tie goes to the boat. Example: boat
            // at 40 and tower at 30 gives state 100.
            if (BoatData.kartDistances[cell * 6 + bestTarget] > BoatData.distances[cell * BoatData.obstacleCount + Tower.current.getKind()]) {
               spawned.state = 100;
            } else {
               spawned.state = 1;
               spawned.targetIndex = bestTarget;
            }
         } else {
            spawned.state = 100;
         }
      } else if (bestTarget != -1) {
         spawned.state = 1;
         spawned.targetIndex = bestTarget;
      } else {
         spawned.state = -1;
      }

      // Always succeeds, since a slot is found or one is reused.
      return true;
   }

   private static void placeAt(Agent agent, int cell, Transform transform) {
      // Stops any lifetime timer left over from the slot's previous use.
      agent.stateTime = -1L;
      agent.cell = cell;
      agent.spawnTime = GameClock.getGameTime();
      agent.node.setTransform(transform);
      agent.transform.set(transform);
      // headings holds two floats (x, z) per cell; scratch here only feeds setHeading.
      scratch[0] = BoatData.headings[cell << 1];
      scratch[1] = 0.0F;
      scratch[2] = BoatData.headings[(cell << 1) + 1];
      agent.setHeading(scratch[0], scratch[2]);
      // shotPositions rows are 12 floats wide, and the first two are taken as x and z.
      scratch[0] = BoatData.shotPositions[cell * 12];
      scratch[1] = 0.0F;
      scratch[2] = BoatData.shotPositions[cell * 12 + 1];
      // The start point is the shot position plus twice the heading. Example: shot (10,0,5) with
      // heading (0,0,-1) gives (10,0,3).
      MathUtil.scale(2.0F, agent.heading);
      // The scaled heading is copied into tempA before MathUtil.add produces the sum.
      System.arraycopy(MathUtil.result, 0, tempA, 0, 3);
      MathUtil.add(scratch, tempA);
      System.arraycopy(MathUtil.result, 0, tempB, 0, 3);
      agent.setPosition(tempB[0], tempB[1], tempB[2]);
      agent.node.setTranslation(tempB[0], tempB[1], tempB[2]);
   }

   public Agent(Node node, int index) {
      this.node = node;
      this.index = index;
      this.stateTime = -1L;
   }

   // expires after 5 s spent beyond radius 150 from the origin
   public final boolean checkLifetime() {
      found = false;
      // Uses the horizontal distance only. Inside radius 150 the timer is cleared. Example:
      // (120,0,100) gives sqrt(24400) ≈ 156.2, which starts or continues the timer.
      if (hasTarget = Math.sqrt(angle = this.position[0] * this.position[0] + this.position[2] * this.position[2]) < 150.0) {
         this.stateTime = -1L;
      } else if ((lastTime = this.stateTime) == -1L) {
         // The first check outside the radius only starts the timer, so expiry needs at least two
         // later calls.
         this.stateTime = GameClock.getGameTime();
      } else if ((elapsed = GameClock.getGameTime() - lastTime) > 5000L) {
         found = true;
      }

      return found;
   }

   /**
    * Reverses each registration made by acquire, then marks the slot free so acquire can take it
    * again.
    */
   public final void release() {
      Effects.emitPuff(this.position[0], this.position[2]);
      TaskScheduler.removeCheckable(this);
      TaskScheduler.removeGated(this);
      TaskScheduler.removePhased(this);
      TaskScheduler.removeTimed(this);
      GameScreen.world.removeChild(this.node);
      BoatData.tileSelected[this.index] = false;
   }

   public final void register() {
      // Only queues this agent with the scheduler's deferred requests; nothing is removed here.
      TaskScheduler.requestDeferred(this);
   }

   /**
    * Direct hit: the target gets the full damage, field 3 of this cell's itemDamage row, and other
    * pending boats within 8 units get a share.
    */
   public final boolean applyHits() {
      Agent self = this;
      // The hit kart's pendingDamageC row takes the damage in the column of this agent's cell.
      if (found = (bestSlot = Steering.nearestKartToAgent(this.index, self.cell, self.spawnTime)) != -1) {
         Kart.pendingDamageC[bestSlot * 6 + self.cell] += BoatData.itemDamage[5 * self.cell + 3];

         // splash damage falls off linearly within 8 units
         for(int other = 0; other < 6; ++other) {
            // tileNormals is read as the distance from each boat to this agent. Example: damage 40
            // at distance 2 adds (int)(40 * 0.75) = 30, while a boat at 8 or beyond gets nothing.
            // The cast truncates any fraction.
            if (BoatData.pending[other] && other != bestSlot && BoatData.tileNormals[other * 6 + self.index] < 8.0F) {
               int[] damage = Kart.pendingDamageC;
               int at = other * 6 + self.cell;
               damage[at] = (int)(damage[at] + BoatData.itemDamage[5 * self.cell + 3] * (1.0F - BoatData.tileNormals[other * 6 + self.index] / 8.0F));
            }
         }
      }

      // Both checks always run; hasTarget and targetFound only hold their results for the final
      // or.
      hasTarget = found;
      Agent agent = this;
      if (found = (bestSlot = TargetFinder.findNextNearestUnit(this.index)) != -1) {
         // The second check credits dropTally for the unit found and splashes every pending boat
         // within 8, with no exclusion.
         dropTally[bestSlot] += BoatData.itemDamage[5 * agent.cell + 3];

         for(int other = 0; other < 6; ++other) {
            if (BoatData.pending[other] && BoatData.tileNormals[other * 6 + agent.index] < 8.0F) {
               int[] damage = Kart.pendingDamageC;
               int at = other * 6 + agent.cell;
               damage[at] = (int)(damage[at] + BoatData.itemDamage[5 * agent.cell + 3] * (1.0F - BoatData.tileNormals[other * 6 + agent.index] / 8.0F));
            }
         }
      }

      targetFound = found;
      return hasTarget || targetFound;
   }

   public final boolean findTarget() {
      // Checks a radius of 0.5 around the agent's x,z. Hitting the current tower's kind also
      // credits Tower.damageB for this cell.
      bestSlot = ParticleStore.findCollision(this.position[0], this.position[2], 0.5F, true);
      if (Tower.active && bestSlot == Tower.current.getKind()) {
         Tower.damageB[this.cell] += BoatData.itemDamage[5 * this.cell + 3];
      }

      // True for any collision, whether or not it was the tower.
      return bestSlot != -1;
   }

   public final void configure() {
      // Speed is in units per steer call and turnLimit in degrees per call; speedScale must be set
      // before this runs.
      this.speed = 2.25F * speedScale;
      this.turnLimit = 3.0F * speedScale;
   }

   public final void tick() {
   }

   public final void steer() {
      Agent self;
      // In state -1 no turning happens and the heading stays as it was, but the agent still moves
      // below.
      if ((self = this).state != -1) {
         if (self.state == 1) {
            // positions holds two floats (x, z) per boat.
            scratch[0] = BoatData.positions[self.targetIndex << 1];
            scratch[1] = 0.0F;
            scratch[2] = BoatData.positions[(self.targetIndex << 1) + 1];
         } else {
            scratch[0] = Tower.current.getCoordinate(0);
            scratch[1] = 0.0F;
            scratch[2] = Tower.current.getCoordinate(1);
         }

         tempA[0] = self.position[0];
         tempA[1] = 0.0F;
         tempA[2] = self.position[2];
         MathUtil.subtract(scratch, tempA);
         System.arraycopy(MathUtil.result, 0, tempB, 0, 3);
         // The offset to the target is projected onto the heading. A negative value means the
         // target is behind, and a value under 0.5 means it is reached or passed. Either drops the
         // agent to state -1 for the rest of its flight.
         if ((bestDist = MathUtil.dot(tempB, self.heading)) < 0.0F || bestDist < 0.5F) {
            self.state = -1;
         } else {
            // turn toward the target, at most turnLimit degrees per step
            turnStep = (angle = 90.0F - MathUtil.angleDegrees(bestDist)) > self.turnLimit ? self.turnLimit : angle;
            if (turnStep != 0.0F) {
               // The side test picks the sign, so the agent always turns toward the offset.
               if (MathUtil.isLeftOf(tempB, self.heading)) {
                  self.transform.postRotate(-turnStep, 0.0F, 1.0F, 0.0F);
               } else {
                  self.transform.postRotate(turnStep, 0.0F, 1.0F, 0.0F);
               }
            }
         }
      }

      self = this;
      if (this.state != -1) {
         // The heading is rebuilt by rotating the forward vector (0,0,-1) with w = 1 through the
         // accumulated transform, which keeps it in step with the rotations above.
         dir[0] = 0.0F;
         dir[1] = 0.0F;
         dir[2] = -1.0F;
         dir[3] = 1.0F;
         self.transform.transform(dir);
         self.setHeading(dir[0], dir[2]);
      }

      self = this;
      // Moves by speed along the heading every call, in every state.
      MathUtil.scale(self.speed, self.heading);
      System.arraycopy(MathUtil.result, 0, self.velocity, 0, 3);
      self = this;
      MathUtil.add(self.position, self.velocity);
      System.arraycopy(MathUtil.result, 0, scratch, 0, 3);
      self.setPosition(scratch[0], scratch[1], scratch[2]);
   }

   private void setPosition(float x, float y, float z) {
      this.position[0] = x;
      this.position[1] = y;
      this.position[2] = z;
      // The x and z are mirrored into tileOffsets, two floats per slot, so code reading that table
      // sees where the agent is.
      BoatData.tileOffsets[this.index << 1] = x;
      BoatData.tileOffsets[(this.index << 1) + 1] = z;
   }

   private void setHeading(float x, float z) {
      this.heading[0] = x;
      this.heading[1] = 0.0F;
      this.heading[2] = z;
   }

   public final void syncNode() {
      // The transform carries only rotations here, so the translation is set after it from
      // position.
      this.node.setTransform(this.transform);
      this.node.setTranslation(this.position[0], this.position[1], this.position[2]);
   }

   /**
    * Reads and clears this slot's four tallies; true if any was non-zero, so each credit is
    * reported once.
    */
   public final boolean isScoreReady() {
      found = false;
      if (gatherTally[this.index] != 0) {
         found = true;
         gatherTally[this.index] = 0;
      }

      if (pickTally[this.index] != 0) {
         found = true;
         pickTally[this.index] = 0;
      }

      if (dropTally[this.index] != 0) {
         found = true;
         dropTally[this.index] = 0;
      }

      if (stealTally[this.index] != 0) {
         found = true;
         stealTally[this.index] = 0;
      }

      return found;
   }

   public static void resetAll() {
      int i;
      for(i = 0; i < 6; ++i) {
         gatherTally[i] = 0;
         pickTally[i] = 0;
         dropTally[i] = 0;
         stealTally[i] = 0;
      }

      for(i = 0; i < 6; ++i) {
         if (BoatData.tileSelected[i]) {
            // Only occupied slots are detached from the world before their flags are cleared.
            GameScreen.world.removeChild(nodes[i]);
            BoatData.tileSelected[i] = false;
         }

         slotStamps[i] = 0;
      }

      // With every stamp and the counter at 0, the next acquire starts stamping from 1 again.
      activeCount = 0;

      for(i = 0; i < 6; ++i) {
         Agent agent;
         (agent = agents[i]).stateTime = -1L;

         for(int axis = 0; axis < 3; ++axis) {
            agent.position[axis] = 0.0F;
            agent.velocity[axis] = 0.0F;
            agent.heading[axis] = 0.0F;
         }

         agent.speed = 0.0F;
         agent.cell = -1;
         agent.state = -1;
         agent.targetIndex = -1;
         agent.turnLimit = 0.0F;
         agent.spawnTime = 0L;
         agent.transform.setIdentity();
         agent.node.setTransform(agent.transform);
      }

   }
}
