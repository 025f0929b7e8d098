/*
 * Walks one first-run MIDlet from the title through a new game, shop purchases, continue from the
 * saved record store, the story pages and the level start. The tests run in name order on the
 * shared game, and each one expects the screen the previous one left. Coins, stats and the save
 * carry over between them, so their expected values build on each other.
 */
package app.agent;

import static app.agent.Midlet.*;
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Hud;
import unnamed.MenuScreen;

/** New game, shop, continue, story and level start, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
    @BeforeClass
    public static void boot() throws Exception {
        startAtTitle();
        assertEquals(0, screen());
    }

    @Test
    public void a_newGameResetsStatsAndOpensTheShop() throws Exception {
        // A stray value that the new game must overwrite with 500.
        Hud.coins = 7;
        press(FIRE);
        assertEquals(8, screen());
        press(DOWN);
        // On screen 8, DOWN picks chapter 1 and RIGHT picks difficulty 1.
        assertEquals(1, Hud.selectedChapter);
        press(RIGHT);
        assertEquals(1, Hud.difficulty);
        press(FIRE);
        assertEquals(9, screen());
        assertEquals(500, Hud.coins);
        assertEquals(Hud.startLevels[1], Hud.currentLevel);
        // chapter 1 adds 25 to stat 3; option 0 of every category is owned
        assertEquals(25 + 75 + 0 + 25 + 0 + 0 + 0, Hud.stats[3]);
        // With createIfNecessary false, opening rsgame throws if no store exists, so this proves
        // the save was written when the shop opened.
        assertNotNull(RecordStore.openRecordStore("rsgame", false).getRecord(1));
    }

    @Test
    public void b_shopBuysWhenCoinsSufficeOnly() throws Exception {
        press(FIRE); // category 0: hulls, option 1 costs 2500 more
        press(RIGHT);
        press(FIRE);
        // An unaffordable option is refused: the choice stays at 0 and no coins are spent.
        assertEquals(0, Hud.choiceIndex[0]);
        assertEquals(500, Hud.coins);
        press(LEFT);
        press(LEFT);
        press(FIRE); // back arrow
        press(RIGHT);
        press(RIGHT);
        press(FIRE); // category 2: option 1 costs 500 more
        int stat3 = Hud.stats[3];
        press(RIGHT);
        press(FIRE);
        assertEquals(1, Hud.choiceIndex[2]);
        assertEquals(0, Hud.coins);
        // Stat 3 swaps option 0's 25 for option 1's 40, a net gain of 15.
        assertEquals(stat3 + 40 - 25, Hud.stats[3]);
    }

    @Test
    public void c_continueRestoresTheSave() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(0, screen());
        int[] saved = Hud.stats.clone(); // the save was written on entering the shop, before the purchase
        // Takes back the purchase's change to every stat; stat 3, for example, loses 40 - 25 = 15.
        for (int i = 0; i < saved.length; i++) saved[i] -= Hud.choiceDeltas[2][1][i] - Hud.choiceDeltas[2][0][i];
        Hud.coins = 123;
        // Scrambles the coins and level so that the restore is visible.
        Hud.currentLevel = 0;
        press(FIRE); // the title's first row is continue when rsgame holds a save
        assertEquals(9, screen());
        assertEquals(500, Hud.coins);
        assertEquals(0, Hud.choiceIndex[2]);
        assertEquals(Hud.startLevels[1], Hud.currentLevel);
        assertArrayEquals(saved, Hud.stats);
    }

    @Test
    public void d_storyPagesOnThenTheLevelStarts() throws Exception {
        press(LEFT_SOFT);
        assertEquals(10, screen());
        // Each story page takes two entries of the avatar data. With 6 entries there are 3 pages:
        // two FIREs show pages 1 and 2, and the third FIRE starts the level.
        int pages = Hud.avatarData[Hud.levelTable[Hud.currentLevel][0]].length / 2;
        for (int i = 1; i < pages; i++) {
            press(FIRE);
            assertEquals(i, MenuScreen.selectedIndex);
        }
        press(FIRE);
        waitFor(() -> GameScreen.gameState == 1);
        // The level opens at its start state, subState 4.
        assertEquals(4, GameScreen.subState);
    }

    @Test
    public void e_levelStartBuildsTheWorldFromTheRow() throws Exception {
        int[] row = Hud.levelTable[Hud.currentLevel];
        // The built world must hold a node with userID 555.
        assertNotNull(GameScreen.world.find(555));
        int karts = 0;
        for (int i = 0; i < 6; i++) if (BoatData.pending[i]) karts++;
        // The player plus row[9] and row[10] others; a row with 2 and 1 gives 4 pending karts.
        assertEquals(1 + row[9] + row[10], karts);
        // The row's column 11 times 1000, so 90 gives a deadline of 90000.
        assertEquals(row[11] * 1000, GameConfig.deadline);
        // The tower is active exactly when the row's column 12 is positive.
        assertEquals(Tower.active, row[12] > 0);
        press(FIRE);
        assertEquals(1, GameScreen.subState);
    }
}
