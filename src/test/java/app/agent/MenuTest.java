/*
 * Runs one MIDlet in name order through start-up, the menus, the options, touch and exit. Each
 * test begins on the title screen (0). The screen numbers checked are 12 language, 3 music, 1
 * about, 2 help, 6 options, 5 splash and 7 exit. The options test reads record 1 of the "rsopt"
 * record store to check the saved flag, then reloads it. The last test confirms exit and waits
 * until the MIDlet context is gone.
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

/** Start, menus, options, exit and touch, in one run of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    @Test
    public void a_firstRunAsksLanguageThenMusicThenTitle() throws Exception {
        waitFor(() -> screen() == 12);
        // Expects 4 entries, two for each of two text packs.
        assertEquals("one entry per text pack", 2 * 2, MenuScreen.menuOptions[3].length);
        press(FIRE);
        assertEquals(3, screen());
        press(RIGHT_SOFT);
        assertEquals(0, screen());
        assertFalse(Hud.musicOn);
        // a later start, with options saved, runs the splash straight to the title
        call(MenuScreen.class, "setScreen", 5);
        waitFor(() -> screen() == 0);
    }

    @Test
    public void b_aboutJoinsItsFourFramesAndScrolls() throws Exception {
        // From entry 0, UP wraps to the last entry, which opens About (1).
        press(UP);
        press(FIRE);
        assertEquals(1, screen());
        // Expects 97 lines: 4 frames of 24 lines plus the end.
        assertEquals("four frames of 24 lines and the end", 4 * 24 + 1, MenuScreen.textLayout.length);
        press(DOWN);
        assertTrue(MenuScreen.textScroll > 0);
        press(RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    public void b_menusWrapOpenAndGoBack() throws Exception {
        assertEquals(0, MenuScreen.selectedIndex);
        press(UP);
        // UP from 0 landing on 3 shows the title menu has four entries and wraps.
        assertEquals(3, MenuScreen.selectedIndex);
        press(DOWN);
        assertEquals(0, MenuScreen.selectedIndex);
        press(DOWN);
        press(DOWN);
        // Two DOWN moves from 0 select entry 2, which opens help (2).
        press(FIRE);
        assertEquals(2, screen());
        press(DOWN);
        assertTrue("help text scrolls", MenuScreen.textScroll > 0);
        press(UP);
        assertEquals(0, MenuScreen.textScroll);
        press(RIGHT_SOFT);
        assertEquals(0, screen());
    }

    @Test
    public void c_optionsToggleAndAreSaved() throws Exception {
        // One DOWN from 0 selects entry 1, the options screen.
        press(DOWN);
        press(FIRE);
        assertEquals(6, screen());
        boolean sound = Hud.sfxOn;
        press(DOWN);
        press(FIRE);
        assertEquals(!sound, Hud.sfxOn);
        press(RIGHT_SOFT);
        assertEquals(0, screen());
        RecordStore rs = RecordStore.openRecordStore("rsopt", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        // Byte 1 of the record holds the sound effects flag.
        assertEquals(!sound, saved[1] != 0);
        // Restores the old value first, so loadOptions must bring the saved one back and return
        // true.
        Hud.sfxOn = sound;
        assertTrue((Boolean) call(MenuScreen.class, "loadOptions"));
        assertEquals(!sound, Hud.sfxOn);
    }

    @Test
    public void d_touchOnBottomStripActsAsSoftKeys() throws Exception {
        press(DOWN);
        press(FIRE);
        assertEquals(6, screen());
        // A touch 5 px from the right and 2 px from the bottom acts as the right soft key, which
        // goes back.
        GameScreen.instance.pointerPressed(GameScreen.screenWidth - 5, GameScreen.screenHeight - 2);
        waitFor(() -> screen() == 0);
        // A touch at the top left, outside the strip, must leave the title unchanged.
        GameScreen.instance.pointerPressed(5, 5);
        Thread.sleep(100);
        assertEquals(0, screen());
    }

    @Test
    public void e_exitScreenConfirmEndsTheMidlet() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(7, screen());
        press(LEFT_SOFT);
        waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(BoatMidlet.ins) == null);
    }
}
