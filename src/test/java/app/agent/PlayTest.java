/*
 * Boots one MIDlet from a first run into the first chapter's level and plays it through the phone
 * keys, reading and setting the game's statics directly. The methods run in name order against
 * that one shared game, so each test starts from whatever screen and state the previous one left.
 * Because 'h' sorts before 'k', the HUD check runs before the steering check. The last two tests
 * end the level as a win and then as a loss.
 */
package app.agent;

import static app.agent.Midlet.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.GameClock;
import unnamed.Hud;
import unnamed.MenuScreen;

/** Play in the first level (eliminate three enemies), in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * The player's kart index, read once the level is in play; positions and headings store an x,z
     * pair per kart at index << 1 and (index << 1) + 1.
     */
    static int me;

    @BeforeClass
    public static void boot() throws Exception {
        startNewGame();
        // Leaves the shop that a new game opens, for the story pages.
        press(LEFT_SOFT);
        pressUntil(FIRE, () -> GameScreen.gameState == 1);
        // Dismisses the level-start state (subState 4) so play runs, subState 1.
        press(FIRE);
        assertEquals(1, GameScreen.subState);
        me = BoatData.currentIndex;
    }

    /**
     * Unlike press, this does not wait for the loop to take the key, so the key stays down over
     * many frames, for continuous steering or braking.
     */
    static void hold(int key, long ms) throws Exception {
        GameScreen.instance.keyPressed(key);
        Thread.sleep(ms);
        GameScreen.instance.keyReleased(key);
    }

    static float distance(int a, int b) {
        // Distance on the x,z plane only; for kart 2 the pair is positions[4], positions[5].
        float dx = BoatData.positions[a << 1] - BoatData.positions[b << 1];
        float dz = BoatData.positions[(a << 1) + 1] - BoatData.positions[(b << 1) + 1];
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    @Test
    public void a_keysSteerAndBrakeTheKart() throws Exception {
        float hx = BoatData.headings[me << 1], hz = BoatData.headings[(me << 1) + 1];
        float z = BoatData.positions[(me << 1) + 1];
        hold(LEFT, 400);
        // The 2D cross product of the old and new heading; its sign gives the turn's direction,
        // and with unit headings -0.05 is a turn of about 3 degrees.
        float cross = hx * BoatData.headings[(me << 1) + 1] - hz * BoatData.headings[me << 1];
        assertTrue("turned left", cross < -0.05f);
        // Expects the kart to be travelling toward smaller z.
        assertTrue("moved forward", BoatData.positions[(me << 1) + 1] < z);
        float speed = BoatData.speeds[me];
        hold(DOWN, 300);
        assertTrue("braked", BoatData.speeds[me] < speed);
    }

    @Test
    public void a_hudBracketsTheKartsAheadOnScreen() throws Exception {
        waitFor(() -> {
            // Passes once any other open lane has laneHits within 0..screenWidth and laneMisses
            // within 0..screenHeight, used here as an on-screen x and y.
            for (int k = 0; k < 6; k++)
                if (k != me && GameConfig.laneOpen[k] && GameConfig.laneHits[k] >= 0 && GameConfig.laneHits[k] <= GameScreen.screenWidth
                        && GameConfig.laneMisses[k] >= 0 && GameConfig.laneMisses[k] <= GameScreen.screenHeight) return true;
            return false;
        });
    }

    @Test
    public void b_fireSpendsTheItemAndSoftKeyCyclesItems() throws Exception {
        // The slot and its count are captured before FIRE, and the count must fall by exactly one.
        int item = GameConfig.itemSlot, count = GameConfig.itemCounts[item];
        press(FIRE);
        waitFor(() -> GameConfig.itemCounts[item] == count - 1);
        press(RIGHT_SOFT);
        assertNotEquals(item, GameConfig.itemSlot);
    }

    @Test
    public void c_aiKartsCloseInAndFight() throws Exception {
        float before = distance(me, 1) + distance(me, 2) + distance(me, 3);
        int health = GameConfig.kartHealth[me];
        // The summed distance to karts 1 to 3 must shrink by more than 10, and then the player's
        // health must drop; each wait allows up to 15 s.
        waitFor(() -> distance(me, 1) + distance(me, 2) + distance(me, 3) < before - 10);
        waitFor(() -> GameConfig.kartHealth[me] < health);
    }

    @Test
    public void d_pauseFreezesTheClockUntilResumed() throws Exception {
        // The left soft key pauses the game, subState 0, and the clock must not move over 200 ms.
        press(LEFT_SOFT);
        assertEquals(0, GameScreen.subState);
        long t = GameClock.getGameTime();
        Thread.sleep(200);
        assertEquals(t, GameClock.getGameTime());
        boolean music = Hud.musicOn;
        // Row 2 of the pause menu is the music toggle.
        pressUntil(DOWN, () -> MenuScreen.selectedIndex == 2);
        press(FIRE); // the music toggle
        assertEquals(!music, Hud.musicOn);
        press(LEFT_SOFT);
        assertEquals(1, GameScreen.subState);
        // Once resumed, the clock must move again.
        waitFor(() -> GameClock.getGameTime() > t);
    }

    @Test
    public void e_hintShowsAfter20sAndStaysDismissed() throws Exception {
        Field start = GameClock.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Moves the clock's start back by 20000 ms so that the 20 s hint comes due at once.
        start.setLong(null, start.getLong(null) - 20000);
        waitFor(() -> GameScreen.subState == 5);
        press(FIRE);
        assertEquals(1, GameScreen.subState);
        assertEquals(1, Hud.hintsShown);
        // Zeroing the field and reloading the options gives 1 again only if the dismissal was
        // saved.
        Hud.hintsShown = 0;
        call(MenuScreen.class, "loadOptions");
        assertEquals(1, Hud.hintsShown);
    }

    @Test
    public void f_wonLevelPaysTheRewardThenTheStory() throws Exception {
        int coins = Hud.coins, kills = GameConfig.enemyKills;
        // For example, a reward column of 300 with 2 enemy kills and 1 team kill gives 300 + 200 -
        // 100 = 400. It is computed before the end, from the counts at that moment.
        int reward = Hud.levelTable[Hud.currentLevel][14] + kills * 100 - GameConfig.teamKills * 100;
        GameConfig.levelWon = true; // as the last enemy's release does
        GameConfig.levelEnded = true;
        waitFor(() -> GameScreen.subState == 2);
        assertEquals(coins + reward, Hud.coins);
        press(FIRE);
        assertEquals(0, GameScreen.gameState);
        // Winning pays the reward, and FIRE then leaves the level for screen 11.
        assertEquals(11, screen());
    }

    @Test
    public void g_lostLevelOffersRetry() throws Exception {
        // From screen 11, back through the shop and story into the same chapter's level.
        pressUntil(FIRE, () -> screen() == 9);
        press(LEFT_SOFT);
        pressUntil(FIRE, () -> GameScreen.gameState == 1);
        press(FIRE);
        int coins = Hud.coins;
        // Damage this large ends the level as a loss (subState 3), and a loss pays nothing.
        Kart.pendingDamageF[BoatData.currentIndex] = 10000;
        waitFor(() -> GameScreen.subState == 3);
        assertEquals(coins, Hud.coins);
        press(FIRE);
        // FIRE offers a retry (subState 7), and the left soft key restarts at the level start
        // (subState 4).
        assertEquals(7, GameScreen.subState);
        press(LEFT_SOFT);
        assertEquals(4, GameScreen.subState);
    }
}
