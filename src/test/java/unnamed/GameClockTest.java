/*
 * Checks that update(true) holds GameClock's game time and that update(false) resumes from the
 * held value without counting the paused span.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class GameClockTest {

    @Before
    public void setUp() throws InterruptedException {
        // Resets, then runs two unpaused updates 20 ms apart, so every test starts with a running
        // clock.
        GameClock.reset();
        GameClock.update(false);
        Thread.sleep(20L);
        GameClock.update(false);
    }

    @Test
    public void pausedUpdatesFreezeGameTime() throws InterruptedException {
        GameClock.update(true);
        long frozen = GameClock.getGameTime();
        Thread.sleep(40L);
        GameClock.update(true);

        assertEquals(frozen, GameClock.getGameTime());
    }

    @Test
    public void resumeContinuesFromTheFrozenValue() throws InterruptedException {
        GameClock.update(true);
        long frozen = GameClock.getGameTime();
        Thread.sleep(80L);
        // the game loop keeps calling update every frame while paused
        GameClock.update(true);

        GameClock.update(false);
        long resumed = GameClock.getGameTime();
        // Had the 80 ms pause been counted, the gap would be at least 80.
        assertTrue("resumed at " + resumed + " from " + frozen, resumed >= frozen && resumed - frozen < 80L);

        Thread.sleep(20L);
        GameClock.update(false);
        assertTrue(GameClock.getGameTime() > resumed);
    }
}
