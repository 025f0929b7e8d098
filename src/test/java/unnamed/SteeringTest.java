/*
 * Each test builds a level with no obstacles and places karts on the x,z plane, with kart 0 at the
 * origin facing -z. It then checks Steering's nearest-kart queries. The distance-based query is
 * read only after AiPilot.updatePairTables(0) has run for the placed karts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import app.agent.AiPilot;
import app.agent.BoatData;

public class SteeringTest {

    @Before
    public void setUp() {
        // a level without obstacles, as LevelLoader and SceneSetup leave it
        ParticleStore.init(0);
        BoatData.initArrays(ParticleStore.getCount(), 0, 0);
        GameClock.reset();
        // Clears all six live flags, so only the karts each test places are counted.
        for (int i = 0; i < 6; i++) {
            BoatData.pending[i] = false;
        }
        // kart 0 at the origin facing -z
        place(0, 0.0F, 0.0F);
        BoatData.headings[0] = 0.0F;
        BoatData.headings[1] = -1.0F;
    }

    private static void place(int kart, float x, float z) {
        // Placing a kart also marks it live.
        BoatData.pending[kart] = true;
        BoatData.positions[kart << 1] = x;
        BoatData.positions[(kart << 1) + 1] = z;
    }

    @Test
    public void nearestFromDistancesPicksNearestOtherLiveKart() {
        // Kart 1 is 10 away and kart 2 is 5 away, so kart 2 is the nearest live kart.
        place(1, 0.0F, -10.0F);
        place(2, 5.0F, 0.0F);
        // kart 3 is nearer but gone
        place(3, 3.0F, 0.0F);
        BoatData.pending[3] = false;
        AiPilot.updatePairTables(0);

        assertEquals(2, Steering.nearestFromDistances(0));
    }

    @Test
    public void nearestFromDistancesIgnoresKartsBeyond12() {
        // At 12.5, the only other kart lies beyond the 12 limit, so none is found.
        place(1, 12.5F, 0.0F);
        AiPilot.updatePairTables(0);

        assertEquals(-1, Steering.nearestFromDistances(0));
    }

    @Test
    public void nearestKartToAgentSkipsTheShooterFor1500Ms() {
        // agent 0's point is on its shooter, kart 0
        BoatData.tileOffsets[0] = 1.0F;
        BoatData.tileOffsets[1] = 0.0F;
        long now = GameClock.getGameTime();

        // At the current time the shooter is still excluded; 1501 ms ago is past the 1500 ms
        // window, so kart 0 is returned.
        assertEquals(-1, Steering.nearestKartToAgent(0, 0, now));
        assertEquals(0, Steering.nearestKartToAgent(0, 0, now - 1501L));
    }
}
