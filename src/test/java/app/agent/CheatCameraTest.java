/*
 * Runs one booted game through the cheats and the camera screen, in name order a_ to d_. Each test
 * starts on the screen the previous one left. keys sends a press and a release for each code,
 * which is how the cheat sequences are typed. The tests check that the camera screen (14) returns
 * to the title (0) both without and with the capture property set, that the gold cheat pays only
 * for its own order of digits, that the camera cheat toggles and restores the overhead view, and
 * that the win cheat ends the level.
 */
package app.agent;

import static app.agent.Midlet.*;
import static org.junit.Assert.*;

import javax.microedition.m3g.Transform;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Hud;

/** The cheats, and the camera screen without camera support. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatCameraTest {
    /**
     * Digit characters used as key codes, so ONE is 49.
     */
    static final int ONE = '1', THREE = '3', SEVEN = '7', NINE = '9';

    @BeforeClass
    public static void boot() throws Exception {
        startNewGame();
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            GameScreen.instance.keyPressed(code);
            GameScreen.instance.keyReleased(code);
        }
    }

    @Test
    public void a_cameraScreenShowsItsPanelsAndConfirmReturnsToTheTitle() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(0, screen());
        pressUntil(DOWN, () -> unnamed.MenuScreen.selectedIndex == 3);
        press(FIRE);
        assertEquals(14, screen());
        press(LEFT_SOFT);
        assertEquals(0, screen());
        // A host that claims camera support but gives no camera player.
        System.setProperty("supports.video.capture", "true");
        pressUntil(DOWN, () -> unnamed.MenuScreen.selectedIndex == 3);
        press(FIRE);
        assertEquals(14, screen());
        press(LEFT_SOFT);
        // Cleared so later tests see no camera support.
        System.clearProperty("supports.video.capture");
        assertEquals(0, screen());
    }

    @Test
    public void b_goldCheatAddsTenThousandCoins() throws Exception {
        int coins = Hud.coins;
        keys(ONE, ONE, NINE, NINE);
        assertEquals(coins + 10000, Hud.coins);
        // The same digits in another order must leave the coins unchanged.
        keys(ONE, NINE, ONE, NINE);
        assertEquals(coins + 10000, Hud.coins);
    }

    @Test
    public void c_cameraCheatTogglesTheOverheadCamera() throws Exception {
        boolean overhead = CameraRig.overhead;
        keys(SEVEN, NINE, THREE, ONE);
        assertEquals(!overhead, CameraRig.overhead);
        keys(SEVEN, NINE, THREE, ONE);
        assertEquals(overhead, CameraRig.overhead);
    }

    @Test
    public void d_winCheatEndsTheLevelWon() throws Exception {
        press(FIRE); // continue: the shop
        press(LEFT_SOFT);
        pressUntil(FIRE, () -> GameScreen.gameState == 1);
        press(FIRE);
        // The follow camera comes back level after the overhead view.
        keys(SEVEN, NINE, THREE, ONE);
        // The pause gives the game loop frames to apply each toggle before the camera is read.
        Thread.sleep(200);
        keys(SEVEN, NINE, THREE, ONE);
        Thread.sleep(200);
        Transform view = new Transform();
        CameraRig.camera.getCompositeTransform(view);
        // With w = 0 the vector is a direction, so the camera's translation does not affect it.
        float[] ahead = {0f, 0f, -1f, 0f};
        view.transform(ahead);
        // A y near 0, within 0.5, means the forward view is level.
        assertEquals(0f, ahead[1], 0.5f);
        keys(THREE, THREE, SEVEN, SEVEN);
        // 2 is the won result state, which GoalTest names WON.
        waitFor(() -> GameScreen.subState == 2);
    }
}
