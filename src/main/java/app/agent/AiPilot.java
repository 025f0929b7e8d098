package app.agent;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.FloatingObjects;
import unnamed.GameClock;
import unnamed.ParticleStore;

/**
 * Driver of the computer karts, and keeper of the pair tables that every kart fills each frame.
 * Row i of the kart tables (kartDistances, kartAlignments, kartInFront: 6 wide; kartDirections:
 * 3 floats per pair) describes kart j as seen from kart i; row i of the obstacle tables
 * (distances, obstacleAlignments, obstacleInFront: obstacleCount wide; obstacleDirections: 3 floats
 * per pair) does the same for every ParticleStore entry, the tower included. Directions are unit
 * x, 0, z vectors from kart i, the alignment is their dot with kart i's heading and "in front"
 * means that dot is positive.
 *
 * The plan of kart i is its mode in BoatData.modes[i] (one of the MODE values) plus the target
 * kept here; Kart holds the mode at 4 while the kart is off the track.
 */
public final class AiPilot {
   /** Chase kart target[i]. */
   private static final int MODE_KART = 0;
   /** Attack runs on the enemy tower. */
   private static final int MODE_TOWER = 1;
   /** Drive onto the free flag. */
   private static final int MODE_FLAG = 2;
   /** Carry the flag out of the arena. */
   private static final int MODE_CARRY = 3;
   /** No target: head back inside the track, toward the origin. */
   private static final int MODE_HOME = 4;
   /** Hold around the point in targetPos (a floating object, or our own tower). */
   private static final int MODE_POINT = 5;

   /** Kart.findTarget probes the obstacles with this radius. */
   private static final float KART_RADIUS = 6.0F;
   /**
    * The gun hits a kart whose target bracket covers the screen centre: the bracket is 1200/d
    * pixels wide at 277 pixels per unit of depth, so the kart is 4.3 units wide.
    */
   private static final float GUN_HALF_WIDTH = 2.2F;
   /** Distance under which the bracket shows its health bar (1200 / 18 pixels). */
   private static final float GUN_RANGE = 66.7F;
   /** Distance under which the tower frame shows its bar (1200 / 12 pixels). */
   private static final float TOWER_RANGE = 100.0F;
   /** The lock that Turret.spawn and Agent.acquire use. */
   private static final float HOMING_COS = 0.98F;
   private static final float HOMING_RANGE = 100.0F;
   /** Runners and boats hit a kart that comes within 6 of them. */
   private static final float SHOT_HALF_WIDTH = 6.0F;
   private static final float SHOT_RANGE = 80.0F;
   /** A mine is dropped for an enemy this close, well behind. */
   private static final float MINE_RANGE = 30.0F;
   private static final float MINE_COS = -0.7F;
   /** Karts count as off the track beyond 150; they turn back a little before. */
   private static final float ARENA_SOFT = 135.0F;
   /** Look-ahead, past contact, for obstacles on the kart's course. */
   private static final float AVOID_GAP = 20.0F;
   /** Attack runs turn away this close to the tower's rim and come back from this far. */
   private static final float RUN_NEAR = 25.0F;
   private static final float RUN_FAR = 60.0F;
   /** Degrees turned per frame when Kart has not yet published its own turn step. */
   private static final float DEFAULT_STEP = 3.0F;
   /** Item cooldowns that Kart applies to the computer karts, by slot. */
   private static final long[] COOLDOWN_MS = {3000L, 5000L, 4000L, 6000L, 5000L};

   private static int[] target = new int[6];
   /** x and z of the MODE_POINT target, two floats per kart. */
   private static float[] targetPos = new float[12];
   private static boolean[] runOut = new boolean[6];
   private static long[] fireReadyMs = new long[6];
   private static boolean[] want = new boolean[5];
   private static Transform nodeTransform = new Transform();
   private static float[] nodeMatrix = new float[16];

   /**
    * Fills row i of the pair tables from the current positions and kart i's heading. Rows for
    * karts that are not live, and the kart's own cell, are cleared.
    */
   public static void updatePairTables(int i) {
      float px = BoatData.positions[i << 1];
      float pz = BoatData.positions[(i << 1) + 1];
      float hx = BoatData.headings[i << 1];
      float hz = BoatData.headings[(i << 1) + 1];
      for (int j = 0; j < 6; ++j) {
         int cell = i * 6 + j;
         float dx = 0.0F;
         float dz = 0.0F;
         float d = 0.0F;
         if (j != i && BoatData.pending[j]) {
            dx = BoatData.positions[j << 1] - px;
            dz = BoatData.positions[(j << 1) + 1] - pz;
            d = (float)Math.sqrt(dx * dx + dz * dz);
            if (d > 0.0F) {
               dx /= d;
               dz /= d;
            }
         }
         BoatData.kartDistances[cell] = d;
         BoatData.kartDirections[cell * 3] = dx;
         BoatData.kartDirections[cell * 3 + 1] = 0.0F;
         BoatData.kartDirections[cell * 3 + 2] = dz;
         BoatData.kartAlignments[cell] = hx * dx + hz * dz;
         BoatData.kartInFront[cell] = BoatData.kartAlignments[cell] > 0.0F;
      }
      if (BoatData.distances == null) {
         return;
      }
      int count = obstacleCount();
      for (int k = 0; k < count; ++k) {
         int cell = i * BoatData.obstacleCount + k;
         float dx = ParticleStore.getCoord(k, 0) - px;
         float dz = ParticleStore.getCoord(k, 1) - pz;
         float d = (float)Math.sqrt(dx * dx + dz * dz);
         if (d > 0.0F) {
            dx /= d;
            dz /= d;
         }
         BoatData.distances[cell] = d;
         BoatData.obstacleDirections[cell * 3] = dx;
         BoatData.obstacleDirections[cell * 3 + 1] = 0.0F;
         BoatData.obstacleDirections[cell * 3 + 2] = dz;
         BoatData.obstacleAlignments[cell] = hx * dx + hz * dz;
         BoatData.obstacleInFront[cell] = BoatData.obstacleAlignments[cell] > 0.0F;
      }
   }

   /**
    * The one input flag for kart i this frame: 2 turns left (positive yaw), 3 right, 4 uses an
    * item, 1 brakes, -1 drives on. Obstacles on the course come first, then a shot when one is
    * worth firing, then the turn toward the plan's target.
    */
   public static int chooseInput(int i) {
      long now = GameClock.getGameTime();
      int mode = BoatData.modes[i];
      if (mode != MODE_HOME && !planValid(i, mode)) {
         replan(i);
         mode = BoatData.modes[i];
      }
      float px = BoatData.positions[i << 1];
      float pz = BoatData.positions[(i << 1) + 1];
      float hx = BoatData.headings[i << 1];
      float hz = BoatData.headings[(i << 1) + 1];
      float tx = 0.0F;
      float tz = 0.0F;
      switch (mode) {
         case MODE_KART:
            tx = BoatData.positions[target[i] << 1];
            tz = BoatData.positions[(target[i] << 1) + 1];
            break;
         case MODE_TOWER:
            tx = Tower.current.getCoordinate(0);
            tz = Tower.current.getCoordinate(1);
            float gap = dist(px, pz, tx, tz) - ParticleStore.getRadius(Tower.current.getKind());
            if (gap < RUN_NEAR) {
               runOut[i] = true;
            } else if (gap > RUN_FAR) {
               runOut[i] = false;
            }
            if (runOut[i]) {
               // head for the point mirrored through the kart, straight away from the tower
               tx = px + px - tx;
               tz = pz + pz - tz;
            }
            break;
         case MODE_FLAG:
            tx = Boat2.current.getPosition(0);
            tz = Boat2.current.getPosition(1);
            break;
         case MODE_CARRY:
            float r = dist(0.0F, 0.0F, px, pz);
            if (r > 1.0F) {
               tx = px + px / r * 50.0F;
               tz = pz + pz / r * 50.0F;
            } else {
               tx = px + hx * 50.0F;
               tz = pz + hz * 50.0F;
            }
            break;
         case MODE_POINT:
            tx = targetPos[i << 1];
            tz = targetPos[(i << 1) + 1];
            break;
      }
      // Only the flag carrier means to leave the arena.
      if (mode != MODE_CARRY && dist(0.0F, 0.0F, px, pz) > ARENA_SOFT) {
         tx = 0.0F;
         tz = 0.0F;
      }

      int flag = avoidObstacle(i, hx, hz);
      if (flag != -1) {
         return flag;
      }
      if (now >= fireReadyMs[i] && chooseItem(i) != -1) {
         // Kart only fires once its own cooldown has run out; pickItem sets the real wait.
         fireReadyMs[i] = now + 300L;
         return 4;
      }

      float dx = tx - px;
      float dz = tz - pz;
      float d = (float)Math.sqrt(dx * dx + dz * dz);
      if (d < 0.001F) {
         return -1;
      }
      float cos = (hx * dx + hz * dz) / d;
      // y of heading x direction: positive when a positive yaw (flag 2) turns toward the target
      float side = hz * dx - hx * dz;
      float step = BoatData.turnSteps[i];
      if (step <= 0.0F) {
         step = DEFAULT_STEP;
      }
      // Turns only when the target is off by more than half a step, so the kart does not weave.
      if (cos < (float)Math.cos(Math.toRadians(step * 0.5F))) {
         return side >= 0.0F ? 2 : 3;
      }
      // Lined up on a kart close ahead: ease off rather than ram it.
      if (mode == MODE_KART && d < 12.0F) {
         return 1;
      }
      return -1;
   }

   /**
    * The item slot kart i fires now, or -1. Called by Kart once its item cooldown has run out, so
    * a slot returned here is fired and the next attempt waits for that slot's cooldown.
    */
   public static int pickItem(int i) {
      int slot = chooseItem(i);
      if (slot != -1) {
         fireReadyMs[i] = GameClock.getGameTime() + COOLDOWN_MS[slot];
      }
      return slot;
   }

   /**
    * Picks kart i's target for the level's goal and writes its mode to BoatData.modes[i]. Flag
    * level: pick up the flag, carry it out, chase an enemy carrier, or escort ours. Tower level:
    * attack runs on an enemy tower (fighting off enemies that come close), or defend ours against
    * the enemy nearest to it. Collecting level: the player's side clears enemies, the other side
    * guards the object nearest the player. Otherwise: the nearest enemy kart.
    */
   public static void replan(int i) {
      int mode = MODE_HOME;
      int pick = -1;
      runOut[i] = false;
      int team = BoatData.groups[i];
      if (Boat2.selected && Boat2.current != null) {
         int carrier = Boat2.current.getTarget();
         if (carrier == i) {
            mode = MODE_CARRY;
         } else if (carrier == -1) {
            mode = MODE_FLAG;
         } else if (BoatData.groups[carrier] != team) {
            pick = carrier;
         } else {
            pick = nearestEnemyTo(i, BoatData.positions[carrier << 1], BoatData.positions[(carrier << 1) + 1], 1000.0F);
         }
      } else if (Tower.active && Tower.current != null) {
         float x = Tower.current.getCoordinate(0);
         float z = Tower.current.getCoordinate(1);
         if (Tower.current.getTeam() != team) {
            pick = nearestEnemyTo(i, BoatData.positions[i << 1], BoatData.positions[(i << 1) + 1], 30.0F);
            if (pick == -1) {
               mode = MODE_TOWER;
            }
         } else if ((pick = nearestEnemyTo(i, x, z, 1000.0F)) == -1) {
            mode = MODE_POINT;
            target[i] = -1;
            targetPos[i << 1] = x;
            targetPos[(i << 1) + 1] = z;
         }
      } else if (FloatingObjects.active && team != BoatData.groups[BoatData.currentIndex]) {
         int player = BoatData.currentIndex;
         float x = BoatData.positions[player << 1];
         float z = BoatData.positions[(player << 1) + 1];
         if (!BoatData.pending[player]
               || (pick = nearestEnemyTo(i, BoatData.positions[i << 1], BoatData.positions[(i << 1) + 1], 50.0F)) == -1) {
            if (nearestObject(i, x, z) != -1) {
               mode = MODE_POINT;
            } else {
               pick = nearestEnemy(i);
            }
         }
      } else {
         pick = nearestEnemy(i);
      }
      if (pick != -1) {
         mode = MODE_KART;
         target[i] = pick;
      }
      BoatData.modes[i] = mode;
   }

   /**
    * What kart i's gun hits now: the nearest thing on its line of fire within range, which is an
    * enemy kart (its index), the enemy tower (100), or nothing (-1). An ally or any other obstacle
    * nearer on the line takes the shot.
    */
   public static int findHitSlot(int i) {
      int hit = -1;
      float best = Float.MAX_VALUE;
      for (int j = 0; j < 6; ++j) {
         int cell = i * 6 + j;
         if (BoatData.pending[j] && j != i && BoatData.kartInFront[cell] && BoatData.kartDistances[cell] < best
               && lateral(BoatData.kartDistances[cell], BoatData.kartAlignments[cell]) < GUN_HALF_WIDTH) {
            best = BoatData.kartDistances[cell];
            hit = BoatData.groups[j] != BoatData.groups[i] && best < GUN_RANGE ? j : -1;
         }
      }
      int count = BoatData.distances == null ? 0 : obstacleCount();
      for (int k = 0; k < count; ++k) {
         int cell = i * BoatData.obstacleCount + k;
         float radius = ParticleStore.getRadius(k);
         float gap = (float)BoatData.distances[cell] - radius;
         if (ParticleStore.isActive(k) && BoatData.obstacleInFront[cell] && gap < best
               && lateral((float)BoatData.distances[cell], BoatData.obstacleAlignments[cell]) < radius) {
            best = gap;
            hit = Tower.active && Tower.current != null && k == Tower.current.getKind()
                  && Tower.current.getTeam() != BoatData.groups[i] && gap < TOWER_RANGE ? 100 : -1;
         }
      }
      return hit;
   }

   /**
    * The usable slot (BoatData.itemUsable row i) worth firing now with the most damage (itemDamage row
    * i), or -1: the homing shot and agent on the lock Turret and Agent will take, the runner and
    * boat on an enemy in their path, the mine on an enemy close behind.
    */
   private static int chooseItem(int i) {
      int team = BoatData.groups[i];
      // homing: the nearer of the locked kart and the locked enemy tower is what they chase
      int j = nearestAhead(i, HOMING_RANGE, HOMING_COS, Float.MAX_VALUE);
      float towerDist = -1.0F;
      if (Tower.active && Tower.current != null && Tower.current.getTeam() != team && BoatData.distances != null) {
         int cell = i * BoatData.obstacleCount + Tower.current.getKind();
         if (BoatData.obstacleInFront[cell] && BoatData.obstacleAlignments[cell] > HOMING_COS && BoatData.distances[cell] < HOMING_RANGE) {
            towerDist = (float)BoatData.distances[cell];
         }
      }
      boolean homing;
      if (j != -1 && (towerDist < 0.0F || BoatData.kartDistances[i * 6 + j] <= towerDist)) {
         homing = BoatData.groups[j] != team;
      } else {
         homing = towerDist >= 0.0F;
      }
      want[1] = homing;
      want[3] = homing;
      // straight shots: an enemy first in the path, or the enemy tower across it
      j = nearestAhead(i, SHOT_RANGE, 0.0F, SHOT_HALF_WIDTH);
      boolean straight = j != -1 && BoatData.groups[j] != team;
      if (!straight && Tower.active && Tower.current != null && Tower.current.getTeam() != team && BoatData.distances != null) {
         int kind = Tower.current.getKind();
         int cell = i * BoatData.obstacleCount + kind;
         float radius = ParticleStore.getRadius(kind);
         straight = BoatData.obstacleInFront[cell] && BoatData.distances[cell] - radius < SHOT_RANGE
               && lateral((float)BoatData.distances[cell], BoatData.obstacleAlignments[cell]) < radius + 0.5F;
      }
      want[0] = straight;
      want[2] = straight;
      // mine: an enemy close behind will run over it
      want[4] = false;
      for (j = 0; j < 6; ++j) {
         int cell = i * 6 + j;
         if (BoatData.pending[j] && j != i && BoatData.groups[j] != team && BoatData.kartDistances[cell] < MINE_RANGE
               && BoatData.kartAlignments[cell] < MINE_COS) {
            want[4] = true;
         }
      }
      int slot = -1;
      for (int k = 0; k < 5; ++k) {
         if (want[k] && BoatData.itemUsable[i * 5 + k] && (slot == -1 || BoatData.itemDamage[i * 5 + k] > BoatData.itemDamage[i * 5 + slot])) {
            slot = k;
         }
      }
      return slot;
   }

   /**
    * Nearest live kart other than i in front of kart i, within range, aligned above minCos and
    * off the heading line by less than halfWidth; -1 if none.
    */
   private static int nearestAhead(int i, float range, float minCos, float halfWidth) {
      int best = -1;
      float bestDist = range;
      for (int j = 0; j < 6; ++j) {
         int cell = i * 6 + j;
         if (BoatData.pending[j] && j != i && BoatData.kartInFront[cell] && BoatData.kartAlignments[cell] > minCos
               && BoatData.kartDistances[cell] < bestDist && lateral(BoatData.kartDistances[cell], BoatData.kartAlignments[cell]) < halfWidth) {
            bestDist = BoatData.kartDistances[cell];
            best = j;
         }
      }
      return best;
   }

   /**
    * Nearest live enemy of kart i, the ones in front counting up to three times nearer than
    * those behind; -1 if none.
    */
   private static int nearestEnemy(int i) {
      int best = -1;
      float bestCost = Float.MAX_VALUE;
      for (int j = 0; j < 6; ++j) {
         int cell = i * 6 + j;
         if (BoatData.pending[j] && j != i && BoatData.groups[j] != BoatData.groups[i]) {
            float cost = BoatData.kartDistances[cell] * (2.0F - BoatData.kartAlignments[cell]);
            if (cost < bestCost) {
               bestCost = cost;
               best = j;
            }
         }
      }
      return best;
   }

   /**
    * Live enemy of kart i nearest to the point (x, z) and closer to it than maxDist, or -1.
    */
   private static int nearestEnemyTo(int i, float x, float z, float maxDist) {
      int best = -1;
      for (int j = 0; j < 6; ++j) {
         if (BoatData.pending[j] && j != i && BoatData.groups[j] != BoatData.groups[i]) {
            float d = dist(x, z, BoatData.positions[j << 1], BoatData.positions[(j << 1) + 1]);
            if (d < maxDist) {
               maxDist = d;
               best = j;
            }
         }
      }
      return best;
   }

   /**
    * Floating object still in the scene nearest to (x, z), stored as kart i's point target (its
    * node's world x and z); -1 if none is left.
    */
   private static int nearestObject(int i, float x, float z) {
      int best = -1;
      float bestDist = Float.MAX_VALUE;
      for (int k = 0; k < FloatingObjects.getCount(); ++k) {
         if (FloatingObjects.inScene[k]) {
            Node node = FloatingObjects.getNode(k);
            node.getTransformTo(GameScreen.world, nodeTransform);
            nodeTransform.get(nodeMatrix);
            float d = dist(x, z, nodeMatrix[3], nodeMatrix[11]);
            if (d < bestDist) {
               bestDist = d;
               best = k;
               targetPos[i << 1] = nodeMatrix[3];
               targetPos[(i << 1) + 1] = nodeMatrix[11];
            }
         }
      }
      target[i] = best;
      return best;
   }

   /**
    * Whether the target behind mode still stands: the kart alive, the tower up, the flag free,
    * carried by this kart, the object still there.
    */
   private static boolean planValid(int i, int mode) {
      switch (mode) {
         case MODE_KART:
            return target[i] >= 0 && BoatData.pending[target[i]];
         case MODE_TOWER:
            return Tower.active && Tower.current != null;
         case MODE_FLAG:
            return Boat2.selected && Boat2.current != null && Boat2.current.getTarget() == -1;
         case MODE_CARRY:
            return Boat2.selected && Boat2.current != null && Boat2.current.getTarget() == i;
         case MODE_POINT:
            return target[i] == -1 ? Tower.active : FloatingObjects.active && FloatingObjects.inScene[target[i]];
      }
      return false;
   }

   /**
    * Turn away (2 or 3) from the nearest obstacle that kart i would run into within AVOID_GAP on
    * its present heading, or -1 when the course is clear.
    */
   private static int avoidObstacle(int i, float hx, float hz) {
      if (BoatData.distances == null) {
         return -1;
      }
      int best = -1;
      float bestGap = AVOID_GAP;
      int count = obstacleCount();
      for (int k = 0; k < count; ++k) {
         int cell = i * BoatData.obstacleCount + k;
         float reach = ParticleStore.getRadius(k) + KART_RADIUS;
         float gap = (float)BoatData.distances[cell] - reach;
         if (BoatData.obstacleInFront[cell] && gap < bestGap && lateral((float)BoatData.distances[cell], BoatData.obstacleAlignments[cell]) < reach + 2.0F) {
            bestGap = gap;
            best = cell;
         }
      }
      if (best == -1) {
         return -1;
      }
      // obstacle on the positive-yaw side: turn the other way
      return hz * BoatData.obstacleDirections[best * 3] - hx * BoatData.obstacleDirections[best * 3 + 2] > 0.0F ? 3 : 2;
   }

   /** Entries in both ParticleStore and the obstacleCount-wide rows. */
   private static int obstacleCount() {
      return Math.min(BoatData.obstacleCount, ParticleStore.getCount());
   }

   /** Distance from the heading line of a point d away whose direction has cosine cos. */
   private static float lateral(float d, float cos) {
      float s = 1.0F - cos * cos;
      return s > 0.0F ? d * (float)Math.sqrt(s) : 0.0F;
   }

   private static float dist(float x0, float z0, float x1, float z1) {
      float dx = x1 - x0;
      float dz = z1 - z0;
      return (float)Math.sqrt(dx * dx + dz * dz);
   }
}
