package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.Test;

import app.agent.Boat2;
import app.agent.BoatData;
import app.agent.GameConfig;
import app.agent.GameScreen;
import app.agent.Mover;
import app.agent.Releasable;

public class TaskSchedulerTest {

    /** A mover that has always expired and, like the game's, leaves the checkable list on release. */
    private static final class Expired implements Mover, Releasable {
        int releases;

        public boolean checkLifetime() {
            return true;
        }

        public void register() {
            TaskScheduler.requestDeferred(this);
        }

        public void release() {
            TaskScheduler.removeCheckable(this);
            releases++;
        }
    }

    private Boat2 flag;
    private Group kartRoot;

    @Before
    public void setUp() {
        TaskScheduler.clearAll();
        TaskScheduler.flushDeferred();
        GameConfig.resetState();
        Boat2.resetStatics();
        GameScreen.world = new World();
        BoatData.currentIndex = 0;
        BoatData.groups[0] = 0;
        BoatData.groups[1] = 0;
        BoatData.groups[2] = 1;

        // as LevelLoader and RaceInit.initGame do
        flag = new Boat2();
        flag.setNode(new Group());
        Boat2.current = flag;
        Boat2.selected = true;
        flag.attach();
        // a kart of index 1 or 2 in the world
        kartRoot = new Group();
        GameScreen.world.addChild(kartRoot);
    }

    /** Kart.applyHits: the flag node moves from the world onto the kart, which becomes its carrier. */
    private void pickUpBy(int kart) {
        GameScreen.world.removeChild(flag.getNode());
        kartRoot.addChild(flag.getNode());
        flag.setTarget(kart);
    }

    @Test
    public void releaseRunsOnceOnTheNextFlushOnly() {
        Expired first = new Expired();
        TaskScheduler.addCheckable(first);

        // two passes of checks without a flush in between request the release twice
        TaskScheduler.runCheckables();
        TaskScheduler.runCheckables();
        assertEquals(0, first.releases);

        TaskScheduler.flushDeferred();
        assertEquals(1, first.releases);

        // a later flush releases only what was requested since
        Expired second = new Expired();
        TaskScheduler.addCheckable(second);
        TaskScheduler.runCheckables();
        TaskScheduler.flushDeferred();
        assertEquals(1, first.releases);
        assertEquals(1, second.releases);
    }

    @Test
    public void flagCarriedBeyond150ByPlayersTeamWinsOnNextFlush() {
        pickUpBy(1);
        kartRoot.setTranslation(0.0F, 0.0F, 151.0F);

        TaskScheduler.runCheckables();
        assertFalse("the level ends only when the deferred release runs", GameConfig.levelEnded);

        TaskScheduler.flushDeferred();
        assertTrue(GameConfig.levelEnded);
        assertTrue(GameConfig.levelWon);

        // released flags leave the checkable list, so the next frame releases nothing
        GameConfig.resetState();
        TaskScheduler.runCheckables();
        TaskScheduler.flushDeferred();
        assertFalse(GameConfig.levelEnded);
    }

    @Test
    public void flagCarriedOutByTheOtherTeamLoses() {
        pickUpBy(2);
        kartRoot.setTranslation(-120.0F, 0.0F, 95.0F);

        TaskScheduler.runCheckables();
        TaskScheduler.flushDeferred();
        assertTrue(GameConfig.levelEnded);
        assertFalse(GameConfig.levelWon);
    }

    @Test
    public void flagCarriedWithin150StaysInPlay() {
        pickUpBy(1);
        // exactly 150 from the origin
        kartRoot.setTranslation(120.0F, 0.0F, 90.0F);

        TaskScheduler.runCheckables();
        TaskScheduler.flushDeferred();
        assertFalse(GameConfig.levelEnded);
    }
}
