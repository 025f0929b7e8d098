/*
 * Keeps a fixed set of level objects in parallel static arrays indexed by entity number, with
 * positions packed as x,z pairs. init sizes the arrays and the setters fill them. attach then
 * gives each object a type from its name, places its node and adds it to GameScreen.world, and
 * update runs every frame after that. update measures each active object against up to six kart
 * positions, tile offsets and windTimes positions. An object touched by any of them deals damage,
 * raises dust and leaves the world, while untouched objects of type 1 bob up and down and those of
 * type 2 rock about the x axis.
 */
package unnamed;

import app.agent.Agent;
import app.agent.Boat;
import app.agent.BoatData;
import app.agent.GameScreen;
import app.agent.Kart;
import javax.microedition.m3g.Node;

public final class EntityManager {
   /**
    * Scales the per-update change of offset or tilt in update; a value of 0 freezes all motion.
    */
   public static float timeStep;
   private static String[] names;
   private static int[] types;
   private static boolean[] directions;
   private static float[] angles;
   private static Node[] nodes;
   private static float[] positions;
   private static float[] radii;
   private static int count;
   private static boolean[] active;
   private static double distance;
   private static float dx;
   private static float dy;
   private static boolean hitByKart;
   private static boolean hitByAgent;
   private static boolean hitByBoat;
   private static boolean hit;
   /**
    * nearest and nearestDist are scratch values that update resets for every entity.
    */
   private static int nearest;
   private static double nearestDist;

   public static int getCount() {
      return count;
   }

   public static String getName(int index) {
      return names[index];
   }

   public static void setName(int index, String name) {
      names[index] = name;
   }

   public static void setNode(int index, Node node) {
      nodes[index] = node;
   }

   public static Node getNode(int index) {
      return nodes[index];
   }

   public static void setPosition(int index, int coord, float position) {
      // Slot 2*index+coord holds x for coord 0 and z for coord 1, so entity 3's z is stored at
      // slot 7.
      positions[(index << 1) + coord] = position;
   }

   private static float getPosition(int index, int coord) {
      return positions[(index << 1) + coord];
   }

   public static void setRadius(int index, float r) {
      radii[index] = r;
   }

   /**
    * A size of 0 leaves any earlier arrays in place, but count 0 makes every loop skip them;
    * reallocating also resets types, active and angles to zero.
    */
   public static void init(int size) {
      count = size;

      if (size > 0) {
         names = new String[count];
         nodes = new Node[count];
         positions = new float[count << 1]; // in [x, z] pairs
         radii = new float[count];
         active = new boolean[count];
         types = new int[count];
         directions = new boolean[count];
         angles = new float[count];
      }
   }

   public static void attach() {
      for (int memberIndex = 0; memberIndex < count; ++memberIndex) {
         // A name matching none of these keeps type 0, which update never moves.
         if (names[memberIndex].equals("oM01") || names[memberIndex].equals("oA01") || names[memberIndex].equals("oA02"))
            types[memberIndex] = 1;
         else if (names[memberIndex].equals("oP01"))
            types[memberIndex] = 2;

         // Both moving types start in a random direction, which is true when nextInt(2) returns 1.
         switch (types[memberIndex]) {
            case 1:
               directions[memberIndex] = MathUtil.nextInt(2) == 1;
               break;
            case 2:
               directions[memberIndex] = MathUtil.nextInt(2) == 1;
         }

         Node current = nodes[memberIndex];
         // setName and setNode must already be filled for every index, since both the name and the
         // node are dereferenced here.
         current.setTranslation(getPosition(memberIndex, 0), 0.0F, getPosition(memberIndex, 1));
         GameScreen.world.addChild(current);
         active[memberIndex] = true;
      }
   }

   public static void update() {
      int k;

      for (int memberIndex = 0; memberIndex < count; ++memberIndex) {

         // Is object active?
         if (!active[memberIndex])
            continue;

         int slot = memberIndex;

         // reset nearest kart
         nearest = -1;
         // Starting at 15 caps the kart hit range at 15 even when the entity's radius is larger.
         nearestDist = 15.0D;
         for (k = 0; k < 6; ++k) {
            if (BoatData.pending[k]) {
               int j = k;
               dx = getPosition(slot, 0) - BoatData.positions[j << 1];
               dy = getPosition(slot, 1) - BoatData.positions[(j << 1) + 1];
               distance = Math.sqrt((dx * dx + dy * dy));
               // Stored per kart so that the three blast loops below can reuse it; only pending
               // karts get a fresh value, and every reader checks pending as well.
               BoatData.entityDistances[k * count + memberIndex] = distance;
               if (distance < radii[slot] && distance < nearestDist) {
                  nearest = k;
                  nearestDist = distance;
               }
            }
         }

         // Was the entity struck by a kart?
         if (hit = nearest != -1) {
            // The nearest kart takes a flat 50, and the others fall off with distance: a kart 6
            // away gets 50*(1-6/15)=30, and one at 15 or beyond gets nothing.
            Kart.pendingDamageF[nearest] += 50; // Entity strikes Kart
            for (k = 0; k < 6; ++k) {
               if (BoatData.pending[k] && k != nearest && BoatData.entityDistances[k * count + slot] < 15.0D) {
                  Kart.pendingDamageF[k] = (int) (Kart.pendingDamageF[k] + 50.0D * (1.0D - BoatData.entityDistances[k * count + slot] / 15.0D)); // hurt nearby Karts
               }
            }
         }
         hitByKart = hit;

         hit = false;
         for (k = 0; k < 6; ++k) {
            if (!BoatData.tileSelected[k])
               continue;

            int j = k;
            dx = getPosition(slot, 0) - BoatData.tileOffsets[j << 1];
            dy = getPosition(slot, 1) - BoatData.tileOffsets[(j << 1) + 1];
            // Only the first tile in range counts, because of the break below; its blast then
            // hurts every pending kart within 15, the nearest one included.
            distance = (float) Math.sqrt(dx * dx + dy * dy);

            if (distance < radii[slot]) {
               hit = true;
               Agent.stealTally[k] += 50;
               for (j = 0; j < 6; ++j) {
                  if (BoatData.pending[j] && BoatData.entityDistances[j * count + slot] < 15.0D) {
                     Kart.pendingDamageF[j] = (int) (Kart.pendingDamageF[j] + 50.0D * (1.0D - BoatData.entityDistances[j * count + slot] / 15.0D));
                  }
               }
               break;
            }
         }
         hitByAgent = hit;

         hit = false;
         // Same test against the windTimes pairs, but crediting Boat.scoreCounts instead.
         for (k = 0; k < 6; ++k) {
            if (!BoatData.windSwitch[k])
               continue;

            int j = k;
            dx = getPosition(slot, 0) - BoatData.windTimes[j << 1];
            dy = getPosition(slot, 1) - BoatData.windTimes[(j << 1) + 1];
            distance = (float) Math.sqrt((dx * dx + dy * dy));

            if (distance < radii[slot]) {
               hit = true;
               Boat.scoreCounts[k] += 50;
               for (j = 0; j < 6; ++j) {
                  if (BoatData.pending[j] && BoatData.entityDistances[j * count + slot] < 15.0D) {
                     Kart.pendingDamageF[j] = (int) (Kart.pendingDamageF[j] + 50.0D * (1.0D - BoatData.entityDistances[j * count + slot] / 15.0D));
                  }
               }
               break;
            }
         }
         hitByBoat = hit;

         // A hit entity is removed from the world and marked inactive, and nothing in update
         // brings it back.
         if (hitByKart || hitByAgent || hitByBoat) {
            Effects.emitDust(getPosition(memberIndex, 0), getPosition(memberIndex, 1));
            GameScreen.world.removeChild(nodes[memberIndex]);
            active[memberIndex] = false;
            continue;
         }

         k = memberIndex;
         switch (types[k]) {
            case 1:
               int i1;
               // The bound is checked before stepping, so the offset can overshoot by one step:
               // with timeStep 1 it climbs 0.2 per update and turns only once it is above 1.0.
               if(angles[i1 = k] > 1.0F)
                  directions[i1] = false;
               else if(angles[i1] < -1.0F)
                  directions[i1] = true;

               if(directions[i1])
                  angles[i1] += 0.2F * timeStep;
               else
                  angles[i1] -= 0.2F * timeStep;

               // For type 1, angles serves as the y translation rather than as a rotation.
               nodes[i1].setTranslation(getPosition(i1, 0), angles[i1], getPosition(i1, 1));
               break;
            case 2:
               // Here, angles is used as the tilt:
               if(angles[i1 = k] > 90.0F)
                  directions[i1] = true;
               else if(angles[i1] < -90.0F)
                  directions[i1] = false;

               if(directions[i1])
                  angles[i1] -= 5.0F * timeStep;
               else
                  angles[i1] += 5.0F * timeStep;

               // Type 2 tilts between about -90 and 90 degrees at 5 per unit of timeStep, turning
               // at each bound.
               nodes[i1].setOrientation(angles[i1], 1.0F, 0.0F, 0.0F);
         }
      }
   }
}
