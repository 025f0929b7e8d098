/*
 * Checks that a homing agent fired from kart 0 turns toward kart 1, which sits off its straight
 * line, and hits it. setUp resets the scheduler, clock, world, tower, particles and kart arrays,
 * and builds six agent nodes before each test. placeKart marks a kart active and sets its team and
 * x, z position. The test fires the agent, then steps both scheduler passes frame by frame until
 * kart 1's damage slot from kart 0 turns nonzero, or 40 frames pass.
 */
package app.agent;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameClock;
import unnamed.ParticleStore;
import unnamed.TaskScheduler;

public class AgentTest {

    @Before
    public void setUp() {
        TaskScheduler.clearAll();
        GameClock.reset();
        GameScreen.world = new World();
        Tower.active = false;
        ParticleStore.init(0);
        BoatData.initArrays(ParticleStore.getCount(), 0, 0);
        // as RaceInit.loadAltTileNodes and createAltTileObjects
        for (int i = 0; i < 6; i++) {
            Agent.nodes[i] = new Group();
            // Each agent slot gets its own Group node and its index.
            Agent.agents[i] = new Agent(Agent.nodes[i], i);
            BoatData.pending[i] = false;
        }
        Agent.resetAll();
        Agent.speedScale = 1.0F;
        // The loop below stops on nonzero damage, so every slot must start at 0.
        Arrays.fill(Kart.pendingDamageC, 0);
    }

    private static void placeKart(int kart, int team, float x, float z) {
        BoatData.pending[kart] = true;
        BoatData.groups[kart] = team;
        // Positions are interleaved as x then z per kart, so kart 1 uses indices 2 and 3.
        BoatData.positions[kart << 1] = x;
        BoatData.positions[(kart << 1) + 1] = z;
    }

    @Test
    public void homingAgentTurnsOntoATargetOffToTheSide() {
        // shooter kart 0 at the origin facing -z, its nose point 1 ahead; agent damage 40
        placeKart(0, 0, 0.0F, 0.0F);
        BoatData.headings[0] = 0.0F;
        BoatData.headings[1] = -1.0F;
        BoatData.shotPositions[0] = 0.0F;
        BoatData.shotPositions[1] = -1.0F;
        BoatData.itemDamage[3] = 40;
        // target 60 ahead and 8 to the right: inside the lock, but a straight shot passes it by 8
        placeKart(1, 1, 8.0F, -60.0F);
        AiPilot.updatePairTables(0);

        Agent.acquire(0, new Transform());
        // The slot is row 1, column 0 of a table six wide. The loop ends early once it turns
        // positive.
        for (int frame = 0; frame < 40 && Kart.pendingDamageC[1 * 6 + 0] == 0; frame++) {
            TaskScheduler.runGatedIfEnabled();
            TaskScheduler.runPhased();
        }

        assertTrue("the agent never reached kart 1", Kart.pendingDamageC[1 * 6 + 0] > 0);
    }
}
