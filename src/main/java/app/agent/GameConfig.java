/*
 * Keeps tuning values and shared game state in public static fields that other classes read and
 * write directly. Arrays of length 5 share one index range and arrays of length 6 another.
 * resetState touches only the seven fields it names, so every other value lasts until code assigns
 * it again.
 */
package app.agent;

public final class GameConfig {

    /**
     * Starting tuning values; resetState leaves them alone, so any value assigned later stays in
     * force.
     */
    public static float         steerFactor  = 1.4f;
    public static float         maxSpeed = 4f;
    public static int           playerTeam    = 1;
    public static int           playerNumber    = 1;
    public static String        saveName = "oB01";
    public static int           playerHealth = 8000;
    public static float         acceleration   = 0.02f;
    public static float         drag     = 0.08f;
    public static float         turnLimit  = 270f;
    public static float         spawnInterval  = 3f;
    public static float         friction    = 0.7f;
    /**
     * Length-5 arrays accept indices 0 to 4, and any other index throws
     * ArrayIndexOutOfBoundsException. Their elements start at false, 0 or 0.0.
     */
    public static boolean[]     slotUsed = new boolean[5];
    public static int[]         slotPrices = new int[5];
    public static int[]         slotKind = new int[5];
    /**
     * These three flags start true, while every other boolean field and array element here starts
     * false.
     */
    public static boolean       fewObjectsLeft = true;
    public static boolean       objectsActive = true;
    public static boolean       isActive = true;
    /**
     * Integer fields without an initializer start at 0.
     */
    public static int           lightColor;
    public static int           aiKartCount;
    public static int           towerScreenY;
    public static int           towerScreenX;
    public static int[]         itemCounts = new int[5];
    public static float[]       slotRadius     = new float[5];
    public static float[]       slotSpeed   = new float[5];
    public static int[]         slotScore       = new int[5];
    public static int[]         aiHealth     = new int[5];
    /**
     * The elements of slotName are null until assigned.
     */
    public static String[]      slotName     = new String[5];
    public static int[]         slotCount   = new int[5];
    public static float[]       slotDamage     = new float[5];
    public static float[]       slotReload       = new float[5];
    public static float[]       slotRange      = new float[5];
    public static float[]       slotTurn      = new float[5];
    public static float[]       slotArmor      = new float[5];
    /**
     * Both tables are 5 by 5 and are indexed [i][j] over the same 0 to 4 range as the slot arrays.
     */
    public static boolean[][]   linked = new boolean[5][5];
    public static int[][]       linkCost = new int[5][5];
    /**
     * levelFile, sceneFile and textureIds are null until assigned, and indexing textureIds before
     * that throws NullPointerException.
     */
    public static String        levelFile;
    public static String        sceneFile;
    public static int[]         textureIds;
    public static long          deadline;
    public static int           round;
    public static int           kills;
    public static int           bonus;
    /**
     * Length-6 arrays accept indices 0 to 5.
     */
    public static int[]         laneBonus  = new int[6];
    public static boolean       ready;
    public static boolean[]     mask = new boolean[6];
    public static boolean       needsReload;
    public static boolean       isDirty;
    public static boolean       shieldReady;
    public static boolean       boostActive;
    public static int[]         sortKeys      = new int[5];
    public static int           flagScreenX;
    public static boolean[]     laneFlags     = new boolean[6];
    public static int[]         laneHits       = new int[6];
    public static int[]         kartHealth       = new int[6];
    public static boolean[]     laneVisible   = new boolean[6];
    public static boolean[]     laneLocked  = new boolean[6];
    public static int[]         laneRank = new int[6];
    public static int[]         laneLaps = new int[6];
    public static int[]         laneTimes = new int[6];
    public static int           towerTeam;
    public static int           slotTimer;
    public static int           bossHp;
    public static boolean       bossActive;
    public static boolean       towerOnRight;
    public static boolean       bossLeaving;
    public static int           waveIndex;
    public static int           waveCount;
    public static int           waveTimer;
    public static boolean       glideActive;
    public static boolean       slowActive;
    public static boolean       towerAhead;
    public static boolean       isStarted;
    public static boolean       magnetReady;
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
    public static int           enemyKills;
    public static int           teamKills;
    public static int           towerKills;
    public static boolean       levelEnded;
    public static boolean       levelWon;
    public static int[]         slotOwner = new int[5];
    public static float[]       slotHitFactor = new float[5];
    public static float[]       slotMaxSpeed = new float[5];
    public static int[]         slotLevel = new int[5];
    public static int           ambientColor;
    public static int           ambientIntensity;
    public static int           lightIntensity;
    public static boolean       hasShield;
    public static boolean       hasMagnet;
    public static boolean       hasCoinBoost;
    public static boolean       coinBoostActive;
    public static int           itemSlot;
    public static boolean[]     laneActive = new boolean[6];
    public static boolean[]     laneBlocked = new boolean[6];
    public static int[]         laneTimer = new int[6];
    public static int[]         laneMisses = new int[6];
    public static int           flagScreenY;
    public static int           flagFrameSize;
    public static int           towerFrameSize;
    public static int           pendingA;
    public static int           pendingB;
    public static int           playerIndex;

    /**
     * Clears the start flag, the three kill counters and the level result. lastIndex becomes -1, a
     * value no array index can take, rather than 0.
     */
    public static void resetState() {
        isStarted = false;
        lastIndex = -1;
        enemyKills = 0;
        teamKills = 0;
        towerKills = 0;
        levelEnded = false;
        levelWon = false;
    }
}
