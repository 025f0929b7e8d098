/*
 * Starts the game from the MIDlet constructor: it stores itself in ins, creates a GameScreen,
 * shows it on this MIDlet's Display and calls start, leaving startApp and pauseApp empty.
 */
package app.agent;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BoatMidlet extends MIDlet {
    private Display display;
    private GameScreen scene;
    public static BoatMidlet ins;

    public BoatMidlet() {
        ins = this;
        display = Display.getDisplay(this);
        scene = new GameScreen();
        display.setCurrent(scene);
        scene.start();
    }

    public void startApp() {}

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }
}
