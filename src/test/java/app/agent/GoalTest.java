/*
 * Checks each level goal's won and lost outcome in one booted game. play leaves any running level,
 * sets the level row and starts it reflectively, then presses through the intro to play. ends
 * waits for the level to end, checks its verdict, then waits for the results screen. Each test
 * forces an outcome by writing game state directly: kart and tower damage, a deadline of 0, object
 * positions, the flag position, or a kart's private position read through reflection.
 */
package app.agent;

import static app.agent.Midlet.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.m3g.Transform;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.EntityManager;
import unnamed.FloatingObjects;
import unnamed.Hud;
import unnamed.MenuScreen;

/** Each level goal ends won and lost, as the game decides it. */
public class GoalTest {
    /**
     * subState values of the results screen after a win and after a loss.
     */
    static final int WON = 2, LOST = 3;

    @BeforeClass
    public static void boot() throws Exception {
        startNewGame();
    }

    /** Starts the level of a row of the level table as the story's last page does, to its intro. */
    static void play(int row) throws Exception {
        if (GameScreen.gameState == 1) { // leave the level: results, or pause and quit with confirm
            // In play (1), LEFT_SOFT pauses, and the next check expects subState 0, the pause
            // menu.
            if (GameScreen.subState == 1) press(LEFT_SOFT);
            if (GameScreen.subState == 0) {
                // Entry 5 of the pause menu quits, and LEFT_SOFT confirms it.
                pressUntil(DOWN, () -> MenuScreen.selectedIndex == 5);
                press(FIRE);
                press(LEFT_SOFT);
            } else if (GameScreen.subState == LOST) {
                press(FIRE);
                press(RIGHT_SOFT);
            } else {
                press(FIRE);
            }
            waitFor(() -> GameScreen.gameState == 0);
        }
        Hud.currentLevel = row;
        call(MenuScreen.class, "startLevel");
        // 4 is the level intro. FIRE leaves it, and play is expected to be at 1.
        waitFor(() -> GameScreen.subState == 4);
        Thread.sleep(100); // the game loop's menu frame in progress ends first
        press(FIRE);
        assertEquals(1, GameScreen.subState);
    }

    /** The goal's verdict when the level finishes; the results follow after a delay. */
    static void ends(int result) throws Exception {
        waitFor(() -> GameConfig.levelEnded);
        assertEquals(result == WON, GameConfig.levelWon);
        waitFor(() -> GameScreen.subState == WON || GameScreen.subState == LOST);
    }

    static void timeRunsOut() {
        // A deadline of 0 has already passed, so the time-out verdict follows.
        GameConfig.deadline = 0;
    }

    @Test
    public void eliminatingTheEnemyTeamWins() throws Exception {
        play(0);
        for (int k = 0; k < 6; k++)
            if (BoatData.pending[k] && BoatData.groups[k] != BoatData.groups[BoatData.currentIndex]) Kart.pendingDamageF[k] = 10000;
        ends(WON);
    }

    @Test
    public void destroyingTheEnemyTowerWinsAndItsSurvivalLoses() throws Exception {
        play(1);
        // Waits for the tower to be active at the full HP from column 12 of row 1, so the damage
        // is not written before the tower is set up.
        waitFor(() -> GameConfig.bossActive && GameConfig.bossHp == Hud.levelTable[1][12]); // the HUD's tower bar
        Tower.damageA[BoatData.currentIndex] = 10000;
        ends(WON);
        play(1);
        timeRunsOut();
        ends(LOST);
    }

    @Test
    public void defendingOurTowerUntilTheTimeRunsOutWinsAndItsFallLoses() throws Exception {
        play(4);
        timeRunsOut();
        ends(WON);
        play(4);
        Tower.damageA[1] = 10000;
        ends(LOST);
    }

    @Test
    public void collectingEveryObjectWinsAndTheTimeRunningOutLoses() throws Exception {
        play(5);
        int me = BoatData.currentIndex;
        int count = FloatingObjects.getCount();
        // Moves every object onto the player each 30 ms until all have arrived or play ends.
        while (FloatingObjects.arrivedCount < count && GameScreen.subState == 1) {
            for (int i = 0; i < count; i++) {
                FloatingObjects.setPosition(i, 0, BoatData.positions[me << 1]);
                FloatingObjects.setPosition(i, 1, BoatData.positions[(me << 1) + 1]);
            }
            Thread.sleep(30);
        }
        ends(WON);
        play(5);
        timeRunsOut();
        ends(LOST);
    }

    @Test
    public void carryingTheFlagOutOfTheArenaWins() throws Exception {
        play(2);
        int me = BoatData.currentIndex;
        // The HUD's flag marker takes the flat distance from the kart to the flag.
        Boat2.current.setPosition(BoatData.positions[me << 1] + 30, 0);
        Boat2.current.setPosition(BoatData.positions[(me << 1) + 1], 1);
        Thread.sleep(200);
        assertEquals(Math.hypot(Boat2.current.getPosition(0) - BoatData.positions[me << 1],
                Boat2.current.getPosition(1) - BoatData.positions[(me << 1) + 1]), BoatData.flagDistance, 5);
        Boat2.current.setPosition(BoatData.positions[me << 1], 0);
        Boat2.current.setPosition(BoatData.positions[(me << 1) + 1], 1);
        // Waits until the flag's target is the player's kart, meaning it has been picked up.
        waitFor(() -> Boat2.current.getTarget() == me);
        Field position = Kart.class.getDeclaredField("position");
        position.setAccessible(true);
        ((float[]) position.get(Kart.instances[me]))[2] = 160;
        ends(WON);
    }

    @Test
    public void entitiesSwayAndDamageTheKartsThatHitThem() throws Exception {
        play(0);
        int me = BoatData.currentIndex;
        float[] m = new float[16];
        Transform t = new Transform();
        // Entity 0 is moved onto the kart, while node 1's matrix is read. m[5] is row 1, column 1
        // of the row-major matrix, so a change there shows the sway.
        EntityManager.getNode(1).getCompositeTransform(t);
        t.get(m);
        float before = m[5];
        int health = GameConfig.kartHealth[me];
        EntityManager.setPosition(0, 0, BoatData.positions[me << 1]);
        EntityManager.setPosition(0, 1, BoatData.positions[(me << 1) + 1]);
        waitFor(() -> GameConfig.kartHealth[me] < health);
        EntityManager.getNode(1).getCompositeTransform(t);
        t.get(m);
        assertNotEquals(before, m[5], 0.001f);
    }
}
