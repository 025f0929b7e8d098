package app.agent;

/**
 * Shared state kept in static arrays. Fixed-size arrays are allocated when the class loads, and
 * the ones sized by boat count stay null until initArrays runs.
 */
public final class BoatData {
   public static int boatCount;
   public static int currentIndex;
   public static boolean[] flags = new boolean[30];
   /**
    * Two floats per entry (x then z) for six entries, read at index i << 1 and (i << 1) + 1.
    */
   public static float[] positions = new float[12];
   public static float[] headings = new float[12];
   public static float[] speeds = new float[6];
   public static int[] types = new int[6];
   public static int[] hitPoints = new int[6];
   public static boolean[] pending = new boolean[6];
   public static int[] groups = new int[6];
   public static boolean[] active = new boolean[6];
   public static double[] distances;
   public static boolean[] visible;
   public static boolean[] moving;
   public static boolean[] sunk;
   public static boolean[] docked;
   public static float[] angles;
   public static float[] turnRates;
   public static float[] sailSpeeds;
   public static boolean[] anchored;
   public static int[] ammo = new int[6];
   public static float[] reloadTimes = new float[6];
   public static float[] cannonAngles = new float[36];
   public static boolean[] hitFlags = new boolean[36];
   public static boolean[] fireFlags = new boolean[36];
   public static boolean[] aimFlags = new boolean[36];
   public static boolean[] reloadFlags = new boolean[36];
   public static boolean[] wakeFlags = new boolean[36];
   public static boolean[] smokeFlags = new boolean[36];
   public static boolean[] flashFlags = new boolean[36];
   public static boolean[] splashFlags = new boolean[36];
   public static float[] hullVertices = new float[108];
   public static float[] hullNormals = new float[36];
   public static float[] hullColors = new float[36];
   public static int[] shotOwners = new int[6];
   public static float[] tempVertices;
   public static float[] shotTimers = new float[6];
   public static boolean[] shotActive = new boolean[6];
   public static float[] shotPositions = new float[72];
   public static float[] shotSpeeds = new float[6];
   public static int[] shotTargets = new int[6];
   public static int[] shotDamage = new int[6];
   public static boolean[] explosionActive = new boolean[6];
   public static boolean[] smokeActive = new boolean[6];
   public static float[] explosionPositions = new float[12];
   public static int[] tileTypes = new int[30];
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
   public static double[] pathTimes;
   public static double[] pathLengths;
   public static float[] pathPoints;
   public static float gameTime;
   public static float timeScale;

   /**
    * Reallocates every count-sized array, so anything stored in them before is lost. Per-boat
    * arrays get six slots per boat and angles get three per slot, so 4 boats give 24 and 72
    * entries. pathPoints holds three floats per point.
    */
   public static void initArrays(final int count, final int pathCount, final int pointCount) {
      boatCount = count;
      tempVertices = new float[18];
      visible = new boolean[boatCount * 6];
      moving = new boolean[boatCount * 6];
      sunk = new boolean[boatCount * 6];
      docked = new boolean[boatCount * 6];
      angles = new float[boatCount * 3 * 6];
      turnRates = new float[boatCount * 6];
      distances = new double[boatCount * 6];
      sailSpeeds = new float[boatCount * 6];
      anchored = new boolean[boatCount * 6];
      pathTimes = new double[pathCount * 6];
      pathLengths = new double[pointCount];
      pathPoints = new float[pointCount * 3];
   }

   /**
    * Clears only the six pending flags; every other array keeps its contents.
    */
   public static void resetPending() {
      for(int i = 0; i < 6; ++i) {
         pending[i] = false;
      }

   }
}
