/*
 * Runs a game clock that stops while paused and, every ten frames, turns the average frame time
 * into a speed factor that it copies into the static scale fields of many game classes. reset must
 * run before the first update, and update runs once per frame.
 */
package unnamed;

import app.agent.Agent;
import app.agent.Boat;
import app.agent.CameraRig;
import app.agent.Kart;
import app.agent.Minion;
import app.agent.Tower;
import app.agent.Turret;

public final class GameClock {

    private static long startTime;
    private static long gameTime;
    private static long pausedTime;
    private static int frameCounter;
    private static long lastFrameTime;
    private static long now;
    private static long frameDelta;
    private static long accumulatedDelta;
    private static long averageDelta;
    private static float timeScale;


    public static long getGameTime() {
        return gameTime;
    }


    public static void update(boolean paused) {
        now = System.currentTimeMillis();
        // Right after reset lastFrameTime is -80, so the first delta is large and is capped to
        // 200.
        frameDelta = now - lastFrameTime;

        // a single frame counts for at most 200 ms
        if (frameDelta > 200L) {
            frameDelta = 200L;
        }

        // every 10 frames the speed factor is taken from the average frame time (80 ms = 1.0)
        if (frameCounter == 0) {
            // This runs before the current frame is added, so the average covers the previous ten
            // capped deltas. After reset the preloaded 800 gives 80 and a factor of 1.0; ten 40 ms
            // frames give 400, 40 and 0.5.
            averageDelta = accumulatedDelta / 10L;
            accumulatedDelta = 0L;

            timeScale = averageDelta / 80.0f;
            CameraRig.smoothing = timeScale;
            Kart.timeScale = timeScale;
            Boat.speed = timeScale;
            Minion.speedScale = timeScale;
            Agent.speedScale = timeScale;
            Turret.speed = timeScale;
            Tower.scale = timeScale;
            EntityManager.timeStep = timeScale;
            FloatingObjects.speed = timeScale;
            Debris.timeScale = timeScale;
        }

        accumulatedDelta += frameDelta;
        lastFrameTime = now;

        frameCounter = ++frameCounter % 10;

        // While paused, pausedTime takes up the passing time, so gameTime stays frozen and later
        // resumes from the same value.
        if (paused) {
            pausedTime = now - startTime - gameTime;
        } else {
            gameTime = now - startTime - pausedTime;
        }
    }


    public static void reset() {
        startTime = System.currentTimeMillis();
        gameTime = 0L;
        pausedTime = 0L;
        frameCounter = 0;
        accumulatedDelta = 800L;
        timeScale = 80.0f;
        lastFrameTime = -80L;
        now = 0L;
    }
}
