package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import app.agent.BoatData;

public class ParticleStoreTest {

    @Before
    public void setUp() {
        // two obstacles as LevelLoader.loadSprites reads them
        ParticleStore.init(2);
        setUpEntry(0, 30.0F, 0.0F, 5.0F);
        setUpEntry(1, 0.0F, 40.0F, 10.0F);
        // the tower as RaceInit.initGame appends it
        setUpEntry(ParticleStore.add(1), -50.0F, 0.0F, 8.0F);
        BoatData.initArrays(ParticleStore.getCount(), 0, 0);
    }

    private static void setUpEntry(int i, float x, float z, float radius) {
        ParticleStore.setCoord(i, 0, x);
        ParticleStore.setCoord(i, 1, z);
        ParticleStore.setRadius(i, radius);
        ParticleStore.setActive(i, true);
    }

    private static void placeKart(int kart, float x, float z) {
        BoatData.positions[kart << 1] = x;
        BoatData.positions[(kart << 1) + 1] = z;
    }

    @Test
    public void findHitReturnsObstacleOverlappingTheKart() {
        // 8 from obstacle 0, inside its radius 5 plus the kart's 6
        placeKart(0, 22.0F, 0.0F);
        assertEquals(0, ParticleStore.findHit(1, 0, 6.0F, true));

        placeKart(0, 0.0F, 0.0F);
        assertEquals(-1, ParticleStore.findHit(1, 0, 6.0F, true));
    }

    @Test
    public void findHitFindsTheTowerAddedAfterLoading() {
        placeKart(1, -40.0F, 0.0F);
        assertEquals(2, ParticleStore.findHit(1, 1, 6.0F, true));
    }

    @Test
    public void findEdgeSideCodesTheFirstMarkerPointTouching() {
        // kart 0's marker points as Kart.steer publishes them: B and D are within 1.4 of obstacle 0
        float[] points = {20.0F, 0.0F, 24.0F, 0.0F, 20.0F, 5.0F, 36.0F, 0.0F};
        System.arraycopy(points, 0, BoatData.shotPositions, 0, points.length);

        assertEquals(2, ParticleStore.findEdgeSide(0, 0));

        // only the fifth point, E, touches
        float[] fifthOnly = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 27.0F, 0.0F};
        System.arraycopy(fifthOnly, 0, BoatData.shotPositions, 0, fifthOnly.length);
        assertEquals(6, ParticleStore.findEdgeSide(0, 0));
    }
}
