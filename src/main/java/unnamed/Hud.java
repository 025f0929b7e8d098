/*
 * Global game state plus fixed tuning tables, held as public static fields with no methods, so any
 * class in the package reads and writes them directly and the values last as long as the class
 * stays loaded. The mutable fields cover the audio and vibration toggles, the level, chapter and
 * difficulty selections, a 13-slot stats array and the coin balance. The final arrays are lookup
 * tables whose shapes line up with each other: 13 columns for stat changes, and six groups of five
 * priced choices that match choiceDeltas.
 */
package unnamed;

public final class Hud {

    public static boolean sfxOn = true;
    public static boolean musicOn = true;
    public static boolean vibrateOn = true;
    public static int currentLevel = 0;
    public static int selectedChapter = 0;
    public static int difficulty = 0;
    /**
     * Thirteen slots, the same width as every row of bonusDeltas and every innermost row of
     * choiceDeltas, so one column index fits all three.
     */
    public static int[] stats = new int[13];
    public static int splashFrameMs = 2000;
    /**
     * Final fixes only the array reference, so the three entries can still be written. Keep the
     * count equal to the rows of bonusDeltas; for example, index 1 pairs 48 with the row whose
     * only nonzero value is 25 at column 3.
     */
    public static final int[] frameIds = new int[] { 47, 48, 49 };
    /**
     * Three rows, one per entry of frameIds. Each row is 13 wide to line up with stats.
     */
    public static final int[][] bonusDeltas = new int[][] { { 0, 0, 0, 0, 5, 10, 15, 0, 0, 0, 0, 0, 0 }, { 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
            { 10, 5, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
    /**
     * Starts at 500, which is exactly the cheapest price in choiceCosts rows 2, 3 and 5, and below
     * the 2500, 750 and 750 that open rows 0, 1 and 4.
     */
    public static int coins = 500;
    /**
     * Six entries, one per row of choiceCosts.
     */
    public static int[] choiceIndex = new int[] { 0, 0, 0, 0, 0, 0 };
    /**
     * Indexed [group][option], and every row rises from left to right; row 1, for example, runs
     * 750, 1250, 1500, 2000, 3000. The six groups of five match choiceDeltas, so choiceCosts[r][c]
     * lines up with choiceDeltas[r][c].
     */
    public static final int[][] choiceCosts = new int[][] { { 2500, 5000, 6500, 8000, 9500 }, { 750, 1250, 1500, 2000, 3000 }, { 500, 1000, 1250, 1750, 2500 },
            { 500, 1000, 1500, 2500, 5000 }, { 750, 1250, 1750, 2500, 5000 }, { 500, 1000, 1500, 2000, 3500 } };
    /**
     * Indexed [group][option][stat column]. Entries may be negative, and the last three columns
     * hold only 0 or 1. Example: group 1, option 2 (1500 in choiceCosts) holds 50 at column 0, 60
     * at column 2 and 1 at column 10.
     */
    public static final int[][][] choiceDeltas = new int[][][] {
            { { 55, 80, 50, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 65, 70, 60, 75, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 50, 95, 50, 100, 0, 0, 0, 0, 0, 0, 0, 1, 0 }, { 60, 80, 60, 125, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
                    { 45, 85, 40, 150, 0, 0, 0, 0, 0, 0, 0, 0, 1 } },
            { { 40, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { 45, -5, 50, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0 }, { 50, 0, 60, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0 }, { 55, 10, 55, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0 }, { 60, -5, 60, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0 } },
            { { 0, 0, -5, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { -10, 0, -10, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { -5, 0, -5, 45, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, { -10, 0, -10, 35, 0, 0, 0, 0, 0, 0, 0, 0, 1 },
                    { -20, 0, -15, 50, 0, 0, 0, 0, 0, 0, 0, 0, 1 } },
            { { 0, 0, 0, 0, 10, 0, 0, 16, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 15, 0, 0, 12, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 15, 0, 0, 20, 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 20, 0, 0, 18, 0, 0, 0, 0, 0 },
                    { 0, 0, 0, 0, 30, 0, 0, 16, 0, 0, 0, 0, 0 } },
            { { 0, 0, 0, 0, 0, 20, 0, 0, 12, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 30, 0, 0, 10, 0, 0, 0, 0 }, { -10, 0, 0, 0, 0, 30, 0, 0, 12, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0, 40, 0, 0, 10, 0, 0, 0, 0 },
                    { -5, 0, 0, 0, 0, 50, 0, 0, 10, 0, 0, 0, 0 } },
            { { 0, 0, 0, 0, 0, 0, 40, 0, 0, 4, 0, 0, 0 }, { 0, 0, 0, -10, 0, 0, 40, 0, 0, 6, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 60, 0, 0, 3, 0, 0, 0 }, { 0, 0, 0, -10, 0, 0, 50, 0, 0, 6, 0, 0, 0 },
                    { -20, 0, 0, 0, 0, 0, 80, 0, 0, 4, 0, 0, 0 } } };
    /**
     * Five entries in each of these flags, matching the five rows in each group of choiceDeltas.
     */
    public static final boolean[] slotLocked = new boolean[] { false, false, true, true, false };
    /**
     * True for options 3 and 4, while slotLocked marks options 2 and 3, so option 3 is flagged in
     * both arrays and options 0 and 1 in neither.
     */
    public static final boolean[] extraLocked = new boolean[] { false, false, false, true, true };
    public static final int[] pauseMenuItems = new int[] { 8, 28, -2, -3, -4, 9 };
    public static int hintsShown = 0;
    public static final int[] startLevels = new int[] { 0, 9, 19 };
    /**
     * Each row is a flat run of pairs, so its length is always even. Across all rows the second
     * value of each pair climbs by one from 106 to 228, with 129 never used; rows 0 and 1 both open
     * with 106.
     */
    public static final int[][] avatarData = new int[][] { { 1, 106 }, { 1, 106, 0, 107, 1, 108 }, { 1, 109 }, { 1, 110, 0, 111, 1, 112 }, { 1, 113 }, { 1, 114, 0, 115, 1, 116 }, { 1, 117 },
            { 1, 118, 0, 119, 1, 120, 0, 121, 1, 122 }, { 1, 123 }, { 1, 124, 0, 125, 1, 126, 0, 127, 1, 128 }, { 1, 130, 1, 131, 1, 132 }, { 1, 133, 0, 134, 1, 135, 0, 136, 1, 137 }, { 1, 138 },
            { 1, 139, 0, 140, 1, 141 }, { 1, 142 }, { 1, 143, 0, 144, 1, 145 }, { 1, 146 }, { 1, 147, 0, 148, 1, 149 }, { 2, 150, 0, 151, 2, 152 }, { 2, 153 }, { 2, 154, 0, 155, 2, 156 }, { 2, 157 },
            { 2, 158, 0, 159, 2, 160 }, { 2, 161 }, { 2, 162, 2, 163 }, { 2, 164 }, { 2, 165 }, { 2, 166, 0, 167, 2, 168 }, { 2, 169 }, { 2, 170, 2, 171 }, { 2, 172 }, { 2, 173 },
            { 2, 174, 0, 175, 2, 176 }, { 2, 177 }, { 2, 178, 0, 179, 2, 180 }, { 2, 181, 0, 182, 2, 183 }, { 3, 184, 0, 185, 3, 186 }, { 3, 187 }, { 3, 188, 0, 189, 3, 190 }, { 3, 191 },
            { 3, 192, 0, 193, 3, 194 }, { 3, 195 }, { 3, 196, 0, 197, 3, 198 }, { 3, 199 }, { 3, 200, 0, 201, 1, 202 }, { 1, 203 }, { 3, 204, 0, 205, 3, 206 }, { 3, 207, 0, 208, 3, 209, 2, 210 },
            { 2, 211 }, { 3, 212, 0, 213, 3, 214 }, { 3, 215, 0, 216, 3, 217 }, { 3, 218 }, { 3, 219, 0, 220, 3, 221 }, { 3, 222 }, { 3, 223, 0, 224, 3, 225 }, { 3, 226, 0, 227, 3, 228 } };
    /**
     * Thirty rows of 15 columns. Column 3 is -1 except in rows 7, 12, 15, 23 and 25, where it
     * equals the row's own index plus one. Those following rows (8, 13, 16, 24 and 26) are exactly
     * the rows with -1 in column 0. The startLevels values 0, 9 and 19 all fall inside these 30
     * rows.
     */
    public static final int[][] levelTable = new int[][] { { 1, 2, 1, -1, 1, 1, 2, 0, 1, 3, 0, 600, 0, 1, 1000 }, { 3, 4, 0, -1, 5, 1, 3, 1, 2, 3, 1, 300, 300, 2, 1500 },
            { 5, 6, 3, -1, 6, 1, 5, 0, 3, 4, 0, 180, 0, 3, 1500 }, { 7, 8, 4, -1, 3, 1, 2, 3, 3, 1, 0, 600, 0, 10, 2000 }, { 9, 10, 5, -1, 7, 1, 4, 2, 1, 3, 0, 180, 600, 5, 3000 },
            { 11, 12, 6, -1, 8, 1, 1, 4, 3, 5, 0, 120, 0, 6, 4000 }, { 13, 14, 7, -1, 4, 1, 5, 3, 2, 5, 0, 300, 0, 7, 5000 }, { 15, 17, 0, 8, 9, 1, 2, 5, 1, 1, 0, 600, 0, 18, 5000 },
            { -1, 16, 0, -1, 9, 2, 2, 5, 1, 5, 0, 600, 0, 8, 5000 }, { 18, 19, 10, -1, 10, 1, 5, 3, 1, 3, 0, 300, 0, 3, 1000 }, { 20, 21, 0, -1, 3, 2, 2, 6, 3, 4, 1, 600, 0, 1, 1500 },
            { 22, 23, 12, -1, 5, 2, 4, 1, 2, 4, 0, 120, 300, 3, 1500 }, { 24, 26, 14, 13, 6, 2, 1, 4, 1, 4, 0, 90, 0, 4, 2000 }, { -1, 25, 14, -1, 1, 2, 3, 5, 3, 4, 0, 240, 500, 4, 3000 },
            { 27, 28, 15, -1, 9, 3, 2, 7, 2, 3, 2, 600, 0, 5, 3000 }, { 29, 31, 17, 16, 2, 1, 5, 5, 1, 5, 0, 120, 0, 6, 3000 }, { -1, 30, 17, -1, 7, 2, 2, 3, 3, 1, 0, 600, 0, 16, 4000 },
            { 32, 33, 18, -1, 11, 1, 3, 7, 2, 5, 0, 300, 600, 7, 4000 }, { 34, 35, 0, -1, 4, 2, 2, 3, 1, 1, 0, 600, 0, 18, 5000 }, { 36, 37, 20, -1, 5, 3, 1, 1, 3, 2, 0, 90, 0, 1, 1000 },
            { 38, 39, 0, -1, 11, 2, 4, 5, 1, 4, 0, 180, 500, 2, 1500 }, { 40, 41, 22, -1, 10, 2, 3, 6, 2, 4, 0, 300, 500, 3, 2000 }, { 42, 43, 23, -1, 3, 3, 2, 3, 3, 4, 1, 600, 0, 4, 2000 },
            { 44, 46, 25, 24, 2, 2, 5, 5, 1, 3, 0, 120, 0, 5, 3000 }, { -1, 45, 5, -1, 2, 2, 5, 5, 1, 3, 0, 120, 0, 5, 3000 }, { 47, 49, 27, 26, 4, 3, 2, 3, 2, 3, 2, 600, 0, 6, 4000 },
            { -1, 48, 14, -1, 4, 3, 2, 3, 3, 3, 2, 600, 0, 6, 4000 }, { 50, 51, 28, -1, 8, 2, 4, 4, 1, 4, 1, 180, 500, 7, 4000 }, { 52, 53, 29, -1, 7, 3, 3, 7, 2, 3, 2, 240, 1000, 7, 4000 },
            { 54, 55, 0, -1, 1, 3, 2, 0, 3, 3, 0, 600, 0, 8, 5000 } };
    /**
     * Eight rows of ten. As declared, columns 3 to 6 are 1 and columns 7 to 9 are 0 in every row,
     * so only the first three columns vary, between 1 and 3. The table is not final, so the whole
     * table can be replaced.
     */
    public static int[][] scoreTable = new int[][] { { 1, 2, 2, 1, 1, 1, 1, 0, 0, 0 }, { 3, 3, 1, 1, 1, 1, 1, 0, 0, 0 }, { 2, 1, 2, 1, 1, 1, 1, 0, 0, 0 }, { 2, 2, 3, 1, 1, 1, 1, 0, 0, 0 },
            { 2, 2, 2, 1, 1, 1, 1, 0, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 0, 0, 0 }, { 1, 1, 3, 1, 1, 1, 1, 0, 0, 0 }, { 2, 2, 1, 1, 1, 1, 1, 0, 0, 0 } };
    /**
     * Three rows of five, the same count as the entries in startLevels and frameIds. As declared,
     * the second and third values in each row are equal.
     */
    public static int[][] chapterSettings = new int[][] { { 3442387, 16777215, 16777215, 2, 3 }, { 154075, 16777215, 16777215, 2, 5 }, { 15776653, 15776653, 15776653, 1, 2 } };
    public static int endDelayMs = 3000;
    public static boolean showBars = true;
}
