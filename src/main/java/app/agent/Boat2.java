/*
 * A boat kept on the water plane of GameScreen.world, with a two-element x/z position and a target
 * slot where -1 means none. checkLifetime copies the node's world translation into position and
 * reports leaving a 150-unit circle. applyHits tests the boat against pending BoatData slots while
 * it has no target. isScoreReady puts it back when the static resetPending flag is raised. release
 * sets GameConfig.levelWon from BoatData group ids and ends the level. The static transform,
 * matrix and distance fields are scratch space shared by every instance.
 */
package app.agent;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

import unnamed.TaskScheduler;

/**
 * Moves between scheduler lists: attach puts it in the checkable, gated and timed lists, and
 * release takes it out of them.
 */
public final class Boat2 implements Seeker, Scorer, Mover, Releasable {
   public static Boat2 current;
   public static boolean selected;
   private String name;
   /**
    * Index 0 is x and index 1 is z, since the node is placed at (x, 0, z); an axis outside 0..1
    * throws.
    */
   private float[] position = new float[2];
   private float radius;
   private Node node;
   /**
    * -1 means no target; checkLifetime, applyHits and release all branch on this value.
    */
   private int target = -1;
   private static Transform tmpTransform = new Transform();
   private static float[] matrix = new float[16];
   private static float distance;
   private static double deltaX;
   private static double deltaZ;
   public static boolean resetPending;

   public final void setRadius(float radius) {
      this.radius = radius;
   }

   public final Node getNode() {
      return this.node;
   }

   public final void setNode(Node node) {
      this.node = node;
   }

   public final void setPosition(float value, int axis) {
      this.position[axis] = value;
   }

   public final float getPosition(int axis) {
      return this.position[axis];
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final int getTarget() {
      return this.target;
   }

   public final void setTarget(int target) {
      this.target = target;
   }

   public final void attach() {
      GameScreen.world.addChild(this.node);
      this.node.setTranslation(this.position[0], 0.0F, this.position[1]);
      TaskScheduler.addCheckable(this);
      TaskScheduler.addGated(this);
      TaskScheduler.addTimed(this);
   }

   /**
    * Clears only the three shared flags; boats already in scheduler lists stay there.
    */
   public static void resetStatics() {
      current = null;
      selected = false;
      resetPending = false;
   }

   public final void register() {
      TaskScheduler.requestDeferred(this);
   }

   public final boolean checkLifetime() {
      if (this.target != -1) {
         GameConfig.isStarted = true;
         // read the world position of the node
         this.node.getTransformTo(GameScreen.world, tmpTransform);
         // M3G returns a row-major 4x4 matrix, so entries 3 and 11 are the x and z translation.
         tmpTransform.get(matrix);
         this.position[0] = matrix[3];
         this.position[1] = matrix[11];
         // distance keeps the squared length and the test takes its root: at (120, 100) the root
         // is about 156.2, so the result is true, while (90, 120) gives exactly 150 and is false.
         if (Math.sqrt(distance = this.position[0] * this.position[0] + this.position[1] * this.position[1]) > 150.0) {
            return true;
         }
      } else {
         GameConfig.isStarted = false;
      }

      return false;
   }

   public final boolean findTarget() {
      return false;
   }

   public final boolean applyHits() {
      if (this.target == -1) {
         for(int i = 0; i < 6; ++i) {
            if (BoatData.pending[i]) {
               deltaX = this.position[0] - BoatData.positions[i << 1];
               deltaZ = this.position[1] - BoatData.positions[(i << 1) + 1];
               // Stops at the first pending slot closer than radius, flags it in
               // Kart.needsReattach and moves the node to the origin; the result is false either
               // way. With radius 5, a boat at (3, 4) and a slot at (0, 0) are exactly 5 apart,
               // which is no hit.
               if ((distance = (float)Math.sqrt(deltaX * deltaX + deltaZ * deltaZ)) < this.radius) {
                  Kart.needsReattach[i] = true;
                  this.node.setTranslation(0.0F, 0.0F, 0.0F);
                  return false;
               }
            }
         }
      }

      return false;
   }

   public final void release() {
      TaskScheduler.removeGated(this);
      TaskScheduler.removeCheckable(this);
      TaskScheduler.removeTimed(this);
      // target indexes groups here, so it must be a slot 0..5; with -1 this line throws before
      // levelEnded is set.
      if (BoatData.groups[BoatData.currentIndex] == BoatData.groups[this.target]) {
         GameConfig.levelWon = true;
      } else {
         GameConfig.levelWon = false;
      }

      GameConfig.levelEnded = true;
      selected = false;
   }

   public final boolean isScoreReady() {
      // resetPending is static and cleared by the first boat that sees it, so one request restores
      // one boat.
      if (resetPending) {
         this.target = -1;
         this.node.setTranslation(this.position[0], 0.0F, this.position[1]);
         GameScreen.world.addChild(this.node);
         resetPending = false;
      }

      return false;
   }
}
