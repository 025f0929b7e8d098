/*
 * Runs a fixed pool of six stationary tokens, each dropped at a cell's shot position and mirrored
 * into BoatData.waveOffsets. acquire follows the same pattern as Agent.acquire: it takes the first
 * slot whose waveActive flag is clear, or else the slot with the oldest stamp, and registers only
 * with the gated scheduler list. applyHits deals direct and splash damage through three separate
 * searches, findTarget never reports a hit, and release undoes acquire. The static fields are
 * scratch shared by all tokens.
 */
package app.agent;

import javax.microedition.m3g.Node;

import unnamed.Effects;
import unnamed.GameClock;
import unnamed.NeighborSearch;
import unnamed.Steering;
import unnamed.TargetFinder;
import unnamed.TaskScheduler;

public final class Pickup implements Seeker, Releasable {
   public static Node[] nodes = new Node[6];
   public static Pickup[] tokens = new Pickup[6];
   /**
    * Acquisition order per slot: a larger stamp means a more recent placement, and 0 means unused
    * since resetAll.
    */
   private static int[] stamps = new int[6];
   /**
    * Grows with every acquisition, including reuses; release never lowers it.
    */
   private static int usedCount;
   private Node node;
   private int index;
   private float[] position = new float[3];
   private int cell;
   private long spawnTime;
   private static float[] tmp = new float[3];
   private static int bestSlot;
   private static int oldestSlot;
   private static boolean placed;
   private static boolean hitKart;
   private static boolean hitBoat;
   private static boolean hitAgent;

   public static boolean acquire(int cell) {
      // Same oldest-slot search as Agent.acquire. Example: stamps {2,5,1,...} with no free slot
      // picks slot 2.
      bestSlot = usedCount;
      oldestSlot = 0;
      placed = false;

      for(int slot = 0; slot < 6; ++slot) {
         if (!BoatData.waveActive[slot]) {
            Pickup token;
            placeAt(token = tokens[slot], cell);
            GameScreen.world.addChild(token.node);
            TaskScheduler.addGated(token);
            BoatData.waveActive[slot] = true;
            placed = true;
            ++usedCount;
            stamps[slot] = usedCount;
            break;
         }

         if (bestSlot > stamps[slot]) {
            bestSlot = stamps[slot];
            oldestSlot = slot;
         }
      }

      // all slots busy: reuse the one placed longest ago
      if (!placed) {
         // The reused token is already attached and registered, so only its position, cell, spawn
         // time and stamp change.
         placeAt(tokens[oldestSlot], cell);
         ++usedCount;
         stamps[oldestSlot] = usedCount;
      }

      return true;
   }

   private static void placeAt(Pickup token, int cell) {
      token.cell = cell;
      token.spawnTime = GameClock.getGameTime();
      // Takes the first two floats of the cell's 12-wide shotPositions row as x and z, with y
      // fixed at 0.
      tmp[0] = BoatData.shotPositions[cell * 12];
      tmp[1] = 0.0F;
      tmp[2] = BoatData.shotPositions[cell * 12 + 1];
      float x = tmp[0];
      float y = tmp[1];
      float z = tmp[2];
      Pickup target = token;
      token.position[0] = x;
      target.position[1] = y;
      target.position[2] = z;
      // Two floats per slot in waveOffsets let other code find the token.
      BoatData.waveOffsets[target.index << 1] = x;
      BoatData.waveOffsets[(target.index << 1) + 1] = z;
      token.node.setTranslation(tmp[0], tmp[1], tmp[2]);
   }

   public Pickup(Node node, int index) {
      this.node = node;
      this.index = index;
   }

   public final void release() {
      Effects.emitDust(this.position[0], this.position[2]);
      TaskScheduler.removeGated(this);
      GameScreen.world.removeChild(this.node);
      // Clearing the flag lets acquire reuse the slot.
      BoatData.waveActive[this.index] = false;
   }

   public final void register() {
      TaskScheduler.requestDeferred(this);
   }

   public final boolean findTarget() {
      // Tokens never report a collision here.
      return false;
   }

   /**
    * Three independent checks, for kart, boat and agent, each using field 4 of this cell's
    * itemDamage row. All three run, and the result is true if any hit.
    */
   public final boolean applyHits() {
      Pickup owner = this;
      if (placed = (bestSlot = Steering.nearestKartToPickup(this.index, owner.cell, owner.spawnTime)) != -1) {
         // The kart found takes the full field-4 damage in the column of this token's cell.
         Kart.pendingDamageE[bestSlot * 6 + owner.cell] += BoatData.itemDamage[5 * owner.cell + 4];

         // splash damage falls off linearly within 15 units
         for(int other = 0; other < 6; ++other) {
            // tileHeights is read as the distance from each boat to this token. Example: damage 30
            // at distance 6 adds (int)(30 * 0.6) = 18.
            if (BoatData.pending[other] && other != bestSlot && BoatData.tileHeights[other * 6 + owner.index] < 15.0F) {
               int[] damage = Kart.pendingDamageE;
               int at = other * 6 + owner.cell;
               damage[at] = (int)(damage[at] + BoatData.itemDamage[5 * owner.cell + 4] * (1.0F - BoatData.tileHeights[other * 6 + owner.index] / 15.0F));
            }
         }
      }

      hitKart = placed;
      Pickup source = this;
      // Only the kart check excludes the direct target from splash. The boat and agent checks
      // splash every pending boat within 15, and that also goes into Kart.pendingDamageE.
      if (placed = (bestSlot = NeighborSearch.nearestBoatToPickup(this.index)) != -1) {
         Boat.hitCounts[bestSlot] += BoatData.itemDamage[5 * source.cell + 4];

         for(int other = 0; other < 6; ++other) {
            if (BoatData.pending[other] && BoatData.tileHeights[other * 6 + source.index] < 15.0F) {
               int[] damage = Kart.pendingDamageE;
               int at = other * 6 + source.cell;
               damage[at] = (int)(damage[at] + BoatData.itemDamage[5 * source.cell + 4] * (1.0F - BoatData.tileHeights[other * 6 + source.index] / 15.0F));
            }
         }
      }

      hitBoat = placed;
      Pickup token = this;
      if (placed = (bestSlot = TargetFinder.findNearestUnit(this.index)) != -1) {
         // The credit lands in Agent.gatherTally, and Agent.isScoreReady for that slot later reads
         // and clears it.
         Agent.gatherTally[bestSlot] += BoatData.itemDamage[5 * token.cell + 4];

         for(int other = 0; other < 6; ++other) {
            if (BoatData.pending[other] && BoatData.tileHeights[other * 6 + token.index] < 15.0F) {
               int[] damage = Kart.pendingDamageE;
               int at = other * 6 + token.cell;
               damage[at] = (int)(damage[at] + BoatData.itemDamage[5 * token.cell + 4] * (1.0F - BoatData.tileHeights[other * 6 + token.index] / 15.0F));
            }
         }
      }

      hitAgent = placed;
      return hitKart || hitBoat || hitAgent;
   }

   public static void resetAll() {
      int i;
      for(i = 0; i < 6; ++i) {
         if (BoatData.waveActive[i]) {
            // Only attached nodes are removed; the nodes' translations are left as they were.
            GameScreen.world.removeChild(nodes[i]);
            BoatData.waveActive[i] = false;
         }

         stamps[i] = 0;
      }

      usedCount = 0;

      for(i = 0; i < 6; ++i) {
         Pickup token = tokens[i];

         for(int axis = 0; axis < 3; ++axis) {
            token.position[axis] = 0.0F;
         }

         token.cell = -1;
         token.spawnTime = 0L;
      }

   }
}
