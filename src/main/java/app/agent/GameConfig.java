package app.agent;

/**
 * Static shared state only; every field is global and mutable and nothing here creates instances.
 */
public final class GameConfig {

    public static float         steerFactor  = 1.4f;
    public static float         maxSpeed = 4f;
    public static int           level    = 1;
    public static int           difficulty    = 1;
    public static String        saveName = "oB01";
    public static int           timeLimit = 8000;
    public static float         acceleration   = 0.02f;
    public static float         drag     = 0.08f;
    public static float         turnLimit  = 270f;
    public static float         spawnInterval  = 3f;
    public static float         friction    = 0.7f;
    /**
     * The slot arrays are all five long and parallel: one index refers to the same slot in each.
     */
    public static boolean[]     slotUsed = new boolean[5];
    public static int[]         slotPrices = new int[5];
    public static int[]         slotKind = new int[5];
    public static boolean       musicPlaying = true;
    public static boolean       soundPlaying = true;
    public static boolean       isActive = true;
    public static int           score;
    public static int           coins;
    public static int           streak;
    public static int           comboPeak;
    public static int[]         slotBonus = new int[5];
    public static float[]       slotRadius     = new float[5];
    public static float[]       slotSpeed   = new float[5];
    public static int[]         slotScore       = new int[5];
    public static int[]         slotCost     = new int[5];
    public static String[]      slotName     = new String[5];
    public static int[]         slotCount   = new int[5];
    public static float[]       slotDamage     = new float[5];
    public static float[]       slotReload       = new float[5];
    public static float[]       slotRange      = new float[5];
    public static float[]       slotTurn      = new float[5];
    public static float[]       slotArmor      = new float[5];
    /**
     * Five by five tables indexed by slot pairs.
     */
    public static boolean[][]   linked = new boolean[5][5];
    public static int[][]       linkCost = new int[5][5];
    public static String        playerName;
    public static String        saveSlotName;
    /**
     * Declared without an array, so it is null until something assigns one.
     */
    public static int[]         highScores;
    public static long          startTime;
    public static int           round;
    public static int           kills;
    public static int           bonus;
    /**
     * The lane arrays are all six long and share one index.
     */
    public static int[]         laneBonus  = new int[6];
    public static boolean       ready;
    public static boolean[]     mask = new boolean[6];
    public static boolean       needsReload;
    public static boolean       isDirty;
    public static boolean       needsRedraw;
    public static boolean       isPaused;
    public static int[]         sortKeys      = new int[5];
    public static int           selectedSlot;
    public static boolean[]     laneFlags     = new boolean[6];
    public static int[]         laneHits       = new int[6];
    public static int[]         laneScore       = new int[6];
    public static boolean[]     laneVisible   = new boolean[6];
    public static boolean[]     laneLocked  = new boolean[6];
    public static int[]         laneRank = new int[6];
    public static int[]         laneLaps = new int[6];
    public static int[]         laneTimes = new int[6];
    public static int           bossPhase;
    public static int           slotTimer;
    public static int           bossHp;
    public static boolean       bossActive;
    public static boolean       bossEntering;
    public static boolean       bossLeaving;
    public static int           waveIndex;
    public static int           waveCount;
    public static int           waveTimer;
    public static boolean       isGameOver;
    public static boolean       isWon;
    public static boolean       bossDefeated;
    public static boolean       isStarted;
    public static boolean       needsSave;
    public static int           menuIndex;
    public static int           menuTop;
    public static int           menuCount;
    public static boolean       isLoaded;
    /**
     * One flag per lane, six long like the lane arrays.
     */
    public static boolean[]     laneOpen = new boolean[6];
    public static boolean[]     laneReady = new boolean[6];
    public static boolean[]     laneDone = new boolean[6];
    public static int           lastIndex;
    public static int           cursor;
    public static int           offsetX;
    public static int           offsetY;
    public static boolean       isRunning;
    public static boolean       isOver;
    public static int[]         slotOwner = new int[5];
    public static float[]       slotHitFactor = new float[5];
    public static float[]       slotMaxSpeed = new float[5];
    public static int[]         slotLevel = new int[5];
    public static int           lives;
    public static int           combo;
    public static int           wave;
    public static boolean       soundOn;
    public static boolean       vibrateOn;
    public static boolean       hintsOn;
    public static boolean       isMuted;
    public static int           lane;
    public static boolean[]     laneActive = new boolean[6];
    public static boolean[]     laneBlocked = new boolean[6];
    public static int[]         laneTimer = new int[6];
    public static int[]         laneMisses = new int[6];
    public static int           maxLevel;
    public static int           minLevel;
    public static int           multiplier;
    public static int           pendingA;
    public static int           pendingB;
    public static int           pendingC;

    /**
     * Resets only the fields below; scores, slot tables and lane arrays keep their values.
     * lastIndex becomes -1 although the field itself starts at 0.
     */
    public static void resetState() {
        isStarted = false;
        lastIndex = -1;
        cursor = 0;
        offsetX = 0;
        offsetY = 0;
        isRunning = false;
        isOver = false;
    }
}
