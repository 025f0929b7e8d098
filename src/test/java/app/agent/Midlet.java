package app.agent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import unnamed.MenuScreen;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless host (record stores in memory)
 * and works it through the phone keys, as a player does.
 */
public final class Midlet {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public static void start() throws Exception {
        if (BoatMidlet.ins != null) return;
        new Thread(() -> org.microemu.app.Headless.main(new String[] {
                "--rms", "memory", "--appclassloader", "system", "app.agent.BoatMidlet" })).start();
        waitFor(() -> BoatMidlet.ins != null && GameScreen.gameState == 0 && screen() != 4);
    }

    /** Starts the MIDlet and answers the first run's questions (the first language, music on). */
    public static void startAtTitle() throws Exception {
        start();
        waitFor(() -> screen() == 12);
        press(FIRE);
        press(LEFT_SOFT);
    }

    /** From the title of a first run: a new game in the first chapter, which opens the shop. */
    public static void startNewGame() throws Exception {
        startAtTitle();
        press(FIRE);
        press(FIRE);
    }

    /** Presses and releases a key, holding it until the game loop has taken it. */
    public static void press(int keyCode) throws Exception {
        GameScreen.instance.keyPressed(keyCode);
        long end = System.currentTimeMillis() + 1000;
        while (anyKey() && System.currentTimeMillis() < end) Thread.sleep(5);
        GameScreen.instance.keyReleased(keyCode);
        Thread.sleep(60);
    }

    /** Presses a key until the condition holds, thirty times at the most. */
    public static void pressUntil(int keyCode, Condition c) throws Exception {
        for (int i = 0; i < 30 && !c.holds(); i++) press(keyCode);
        if (!c.holds()) throw new AssertionError("not reached");
    }

    private static boolean anyKey() {
        for (boolean k : GameScreen.keyStates) if (k) return true;
        return false;
    }

    public static int screen() {
        return ((Integer) get(MenuScreen.class, "currentScreen")).intValue();
    }

    public static Object get(Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(Class<?> c, String name, Object... args) throws Exception {
        for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    public interface Condition { boolean holds() throws Exception; }

    public static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
