/*
 * Holds race state as public static arrays that other classes read and write in place, with no
 * accessors or copying. Boat2 reads positions as x/z pairs, reads pending and groups by slot over
 * six slots, and uses currentIndex as a slot into groups. The fixed sizes are six or multiples of
 * it (36, 72, 108), with 30 for the item arrays. resetPending clears only the six pending flags
 * and leaves every other table as it was.
 */
package app.agent;

/**
 * Shared state kept in static arrays. Fixed-size arrays are allocated when the class loads, and
 * the ones sized by obstacle count stay null until initArrays runs.
 */
public final class BoatData {
   /**
    * Set only by initArrays, which sizes the per-obstacle arrays from it.
    */
   public static int obstacleCount;
   /**
    * Used by Boat2.release as an index into groups, so it must stay within 0..5.
    */
   public static int currentIndex;
   public static boolean[] itemUsable = new boolean[30];
   /**
    * One x/z pair per slot: slot i has x at 2i and z at 2i+1, so slot 5 uses entries 10 and 11.
    */
   public static float[] positions = new float[12];
   public static float[] headings = new float[12];
   public static float[] speeds = new float[6];
   public static int[] modes = new int[6];
   public static int[] hitPoints = new int[6];
   /**
    * Boat2.applyHits tests a slot against the boat only while its flag here is true.
    */
   public static boolean[] pending = new boolean[6];
   /**
    * Compared by Boat2.release: equal ids at currentIndex and at the boat's target make levelWon
    * true.
    */
   public static int[] groups = new int[6];
   public static boolean[] computerDriven = new boolean[6];
   public static double[] distances;
   public static boolean[] visible;
   public static boolean[] moving;
   public static boolean[] sunk;
   public static boolean[] obstacleInFront;
   public static float[] obstacleDirections;
   public static float[] obstacleAlignments;
   public static float[] sailSpeeds;
   public static boolean[] anchored;
   public static int[] ammo = new int[6];
   public static float[] reloadTimes = new float[6];
   public static float[] kartDistances = new float[36];
   public static boolean[] kartInFront = new boolean[36];
   public static boolean[] fireFlags = new boolean[36];
   public static boolean[] aimFlags = new boolean[36];
   public static boolean[] reloadFlags = new boolean[36];
   public static boolean[] wakeFlags = new boolean[36];
   public static boolean[] smokeFlags = new boolean[36];
   public static boolean[] flashFlags = new boolean[36];
   public static boolean[] splashFlags = new boolean[36];
   public static float[] kartDirections = new float[108];
   public static float[] kartAlignments = new float[36];
   public static float[] hullColors = new float[36];
   public static int[] shotOwners = new int[6];
   public static float[] tempVertices;
   public static float[] shotTimers = new float[6];
   public static boolean[] shotActive = new boolean[6];
   public static float[] shotPositions = new float[72];
   public static float[] turnSteps = new float[6];
   public static int[] contactKarts = new int[6];
   public static int[] contactSides = new int[6];
   public static boolean[] contactMirrored = new boolean[6];
   public static boolean[] airborne = new boolean[6];
   public static float[] explosionPositions = new float[12];
   public static int[] itemDamage = new int[30];
   public static float[] tileCorners = new float[36];
   public static float[] tileCenters = new float[12];
   public static boolean[] tileVisible = new boolean[6];
   public static float[] tileNormals = new float[36];
   public static float[] tileOffsets = new float[12];
   public static boolean[] tileSelected = new boolean[6];
   public static float[] tileHeights = new float[36];
   public static float[] waveOffsets = new float[12];
   public static boolean[] waveActive = new boolean[6];
   public static float[] waveHeights = new float[36];
   public static float[] waveSpeeds = new float[12];
   public static boolean[] windActive = new boolean[6];
   public static float[] windVectors = new float[36];
   public static float[] windTimes = new float[12];
   public static boolean[] windSwitch = new boolean[6];
   public static double[] entityDistances;
   public static double[] objectDistances;
   public static float[] objectDirections;
   public static float flagAlignment;
   public static float flagDistance;

   /**
    * Reallocates every count-sized array, so anything stored in them before is lost. Per-obstacle
    * arrays get six slots per obstacle and obstacleDirections three per slot, so 4 obstacles give
    * 24 and 72 entries. objectDirections holds three floats per point.
    */
   public static void initArrays(final int count, final int entityCount, final int objectCount) {
      obstacleCount = count;
      // tempVertices gets a fresh 18-float buffer on each call, whatever the counts are.
      tempVertices = new float[18];
      visible = new boolean[obstacleCount * 6];
      moving = new boolean[obstacleCount * 6];
      sunk = new boolean[obstacleCount * 6];
      obstacleInFront = new boolean[obstacleCount * 6];
      obstacleDirections = new float[obstacleCount * 3 * 6];
      obstacleAlignments = new float[obstacleCount * 6];
      distances = new double[obstacleCount * 6];
      sailSpeeds = new float[obstacleCount * 6];
      anchored = new boolean[obstacleCount * 6];
      // entityDistances has six entries per entity, while objectDistances and objectDirections
      // scale with objectCount alone. A zero count gives empty arrays, and a negative count, or a
      // product that overflows int to a negative size, throws NegativeArraySizeException.
      entityDistances = new double[entityCount * 6];
      objectDistances = new double[objectCount];
      objectDirections = new float[objectCount * 3];
   }

   public static void resetPending() {
      // Bound fixed at six to match the length of pending.
      for(int i = 0; i < 6; ++i) {
         pending[i] = false;
      }

   }
}
