/*
 * Full-screen canvas that runs the game loop on its own thread and owns the shared 3D world, the
 * screen size and the key state. gameState picks the work for each pass: 2 loads the level step by
 * step, 0 runs and paints the menu, and 1 runs the race. In the race, subState 1 also steps input,
 * the scheduler passes and effects before the sky, its mirrored copy, the world and the HUD are
 * drawn. Key events set and clear keyStates slots and advance cheat sequences. Each pass sleeps 25
 * ms and then flushes the off-screen buffer unless video capture is active.
 */
package app.agent;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

import unnamed.CameraUpdater;
import unnamed.Debris;
import unnamed.EffectPool;
import unnamed.Effects;
import unnamed.EntityManager;
import unnamed.FloatingObjects;
import unnamed.GameClock;
import unnamed.Hud;
import unnamed.HudRenderer;
import unnamed.LevelGraphics;
import unnamed.MenuScreen;
import unnamed.RaceInit;
import unnamed.SceneManager;
import unnamed.TaskScheduler;

public final class GameScreen extends GameCanvas implements Runnable {
   /**
    * Starts at 2 from the static block; for values other than 0, 1 and 2 a pass only sleeps and
    * flushes.
    */
   public static int gameState;
   /**
    * In state 1 only subState 1 advances the simulation; for any other value GameClock.update
    * receives true.
    */
   public static int subState;
   public static int screenWidth;
   public static int screenHeight;
   public static int centerX;
   public static int centerY;
   /**
    * Twelve logical key flags, written by keyPressed and keyReleased and read by the loop.
    */
   public static boolean[] keyStates;
   public static GameScreen instance;
   public static World world;
   private static Graphics3D graphics3D;
   private static Graphics graphics;
   private static boolean running;
   /**
    * Each row is a sequence of keyCodes slot numbers; cheatProgress counts how many keys of each
    * row have matched so far.
    */
   private static int[][] cheatCodes;
   private static int[] cheatProgress;
   /**
    * Horizontal offset of the sky image, kept within 0..width-1 by the wrapping in the loop.
    */
   private static int scrollOffset;
   private static int horizonY;
   public static Image background;
   public static int backgroundColor;
   /**
    * Thirteen slots allocated in the static block and filled in the constructor, which must run
    * before keyPressed indexes it.
    */
   private static int[] keyCodes;

   public GameScreen() {
      super(false);
      this.setFullScreenMode(true);
      // device key codes for each logical key slot
      keyCodes[1] = -2;
      // Slots 0 to 4, 6 and 7 take negative codes, and the others take MIDP number-key constants;
      // slot 12 copies slot 4 after slot 4 is set.
      keyCodes[0] = -1;
      keyCodes[2] = -3;
      keyCodes[3] = -4;
      keyCodes[5] = KEY_NUM1;
      keyCodes[8] = KEY_NUM3;
      keyCodes[10] = KEY_NUM7;
      keyCodes[9] = KEY_NUM9;
      keyCodes[6] = -6;
      keyCodes[7] = -7;
      keyCodes[4] = -5;
      keyCodes[11] = KEY_NUM0;
      keyCodes[12] = keyCodes[4];
      instance = this;
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      centerX = screenWidth >> 1;
      // Halves by shifting, so an odd width such as 241 gives a center of 120.
      centerY = screenHeight >> 1;
      graphics3D = Graphics3D.getInstance();
   }

   public final void start() {
      Thread thread = new Thread(this);
      // Set before the thread starts, so the loop's first test sees true.
      running = true;
      GameClock.reset();
      thread.start();
   }

   public final void pointerPressed(int x, int y) {
      MenuScreen.onPointerPressed(x, y);
   }

   public final void run() {
      // Integer math: on a screen 320 pixels tall this is 3200 / 19 = 168.
      horizonY = screenHeight * 10 / 19;

      while(running) {
         try {
            // Fetched on each pass; GameCanvas hands out a Graphics for the off-screen buffer that
            // flushGraphics later shows.
            graphics = this.getGraphics();
            switch(gameState) {
            case 0:
               MenuScreen.update();
               // The update may change gameState, so painting is skipped on the pass where the
               // menu leaves state 0.
               if (gameState == 0) {
                  HudRenderer.drawBackground(graphics);
                  MenuScreen.paint(graphics);
               }
               break;
            case 1:
               MenuScreen.updateInGame();
               if (gameState == 1) {
                  GameClock.update(subState != 1);
                  if (subState == 1) {
                     // Snapshots all twelve flags for Kart, then clears slots 4 and 5, so those
                     // two keys count once per press instead of staying on while held.
                     System.arraycopy(keyStates, 0, Kart.sharedFlags, 0, 12);
                     keyStates[4] = false;
                     keyStates[5] = false;
                     CameraRig.updateCamera();
                     // Deferred requests, such as the one Boat2.register makes, are flushed before
                     // the gated, timed, phased, updatable and checkable passes of this frame.
                     TaskScheduler.flushDeferred();
                     TaskScheduler.runGatedIfReady();
                     TaskScheduler.runGatedIfEnabled();
                     TaskScheduler.runTimedIfDue();
                     TaskScheduler.runPhased();
                     TaskScheduler.runUpdatables();
                     TaskScheduler.runCheckables();
                     Effects.updateEffects();
                     EffectPool.update();
                     EntityManager.update();
                     if (FloatingObjects.active) {
                        FloatingObjects.update();
                     }

                     Debris.update();
                     CameraUpdater.updateView();
                  }

                  try {
                     Graphics g = graphics;
                     // scroll the horizon image with left/right input
                     if (keyStates[2]) {
                        // Adds 2 and wraps by the image width: with width 240, an offset of 239
                        // becomes 241 % 240 = 1.
                        scrollOffset = (scrollOffset += 2) % background.getWidth();
                     }

                     // Subtracts 2 and wraps below zero: 1 becomes -1, then -1 + 240 = 239.
                     // Holding both keys cancels out.
                     if (keyStates[3] && (scrollOffset -= 2) < 0) {
                        scrollOffset += background.getWidth();
                     }

                     g.setColor(backgroundColor);
                     g.setClip(0, 0, screenWidth, screenHeight);
                     g.fillRect(0, 0, screenWidth, screenHeight);
                     // Drawn at scrollOffset and again one width to the left, so an image at least
                     // as wide as the screen leaves no gap; its bottom edge sits on horizonY.
                     g.drawImage(background, scrollOffset, horizonY - background.getHeight(), 0);
                     g.drawImage(background, scrollOffset - background.getWidth(), horizonY - background.getHeight(), 0);
                     int imageWidth = background.getWidth();
                     int imageHeight = background.getHeight();
                     // mirrored copy below the horizon
                     g.drawRegion(background, 0, 0, imageWidth, imageHeight, 1, scrollOffset, horizonY, 0);
                     g.drawRegion(background, 0, 0, imageWidth, imageHeight, 1, scrollOffset - background.getWidth(), horizonY, 0);
                     graphics3D.bindTarget(graphics);
                     graphics3D.render(world);
                     graphics3D.releaseTarget();
                  } catch (Exception ex) {
                     // Releasing here too keeps Graphics3D from staying bound to the buffer when
                     // render throws.
                     graphics3D.releaseTarget();
                     System.out.println("" + ex.getMessage());
                     ex.printStackTrace();
                  }

                  // Drawn outside the try, so the HUD still appears when the 3D render fails.
                  HudRenderer.drawHud(graphics);
               }
               break;
            case 2:
               // All steps run in one pass with drawLoading called between them; an exception in
               // any step skips the rest and only prints the trace.
               MenuScreen.beginLoading(5);

               try {
                  HudRenderer.loadImages();
                  MenuScreen.drawLoading(graphics);
                  LevelGraphics.loadLevel("f");
                  MenuScreen.drawLoading(graphics);
                  LevelGraphics.loadTileFrames();
                  MenuScreen.drawLoading(graphics);
                  LevelGraphics.loadTileData();
                  MenuScreen.drawLoading(graphics);
                  HudRenderer.screenWidth = this.getWidth();
                  MenuScreen.drawLoading(graphics);
                  HudRenderer.screenHeight = this.getHeight();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadWorld();
                  MenuScreen.drawLoading(graphics);
                  SceneManager.loadWorld();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadEffectNodes();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadTileNodes();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadRoadNodes();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadAltTileNodes();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadDecalNodes();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.loadMarkerNodes();
                  MenuScreen.drawLoading(graphics);
                  SceneManager.releaseWorld();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.createDecalObjects();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.createAltTileObjects();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.createMarkerObjects();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.createRoadObjects();
                  MenuScreen.drawLoading(graphics);
                  RaceInit.createTileObjects();
                  MenuScreen.finishLoading();
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }
         } catch (Throwable t) {
            // Catching Throwable keeps the thread looping after any failure in a pass, errors
            // included.
            t.printStackTrace();
         }

         try {
            // Work time plus this 25 ms pause means at most 40 passes a second.
            Thread.sleep(25L);
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }

         // While video capture is active nothing drawn in this pass reaches the screen.
         if (!MenuScreen.videoCaptureActive) {
            this.flushGraphics();
         }
      }

   }

   protected final void keyPressed(int keyCode) {
      // advance each cheat sequence, resetting it on a wrong key
      for(int i = 0; i < cheatCodes.length; ++i) {
         // A wrong key resets progress to 0 even when it is the row's first key, so row {8, 8, 10,
         // 10} entered as 8, 8, 8, 10, 10 never completes.
         if (keyCodes[cheatCodes[i][cheatProgress[i]]] == keyCode) {
            ++cheatProgress[i];
         } else {
            cheatProgress[i] = 0;
         }

         if (cheatProgress[i] == cheatCodes[i].length) {
            switch(i) {
            case 0:
               GameConfig.levelWon = true;
               GameConfig.levelEnded = true;
               System.out.println("cheat win");
               break;
            case 1:
               Hud.coins += 10000;
               System.out.println("cheat gold");
               break;
            case 2:
               CameraRig.overhead = !CameraRig.overhead;
               System.out.println("cheat camera");
            }

            // Each completed row starts over, so the same cheat can fire again.
            cheatProgress[i] = 0;
         }
      }

      // The key still gets its normal mapping after the cheat check. Slot 4 also answers '5', and
      // slots 0, 1, 3 and 2 also answer '2', '8', '6' and '4'. Codes in slots 6 and 7 set flags 7
      // and 6, crossed over.
      if (keyCode != keyCodes[4] && keyCode != keyCodes[12] && keyCode != '5') {
         if (keyCode == keyCodes[6]) {
            keyStates[7] = true;
         } else if (keyCode == keyCodes[7]) {
            keyStates[6] = true;
         } else if (keyCode == keyCodes[5]) {
            keyStates[5] = true;
         } else if (keyCode == keyCodes[8]) {
            keyStates[8] = true;
         } else if (keyCode == keyCodes[9]) {
            keyStates[9] = true;
         } else if (keyCode == keyCodes[10]) {
            keyStates[10] = true;
         } else if (keyCode != keyCodes[0] && keyCode != '2') {
            if (keyCode != keyCodes[1] && keyCode != '8') {
               if (keyCode != keyCodes[3] && keyCode != '6') {
                  if (keyCode != keyCodes[2] && keyCode != '4') {
                     if (keyCode == keyCodes[11]) {
                        keyStates[11] = true;
                     }
                  } else {
                     keyStates[2] = true;
                  }
               } else {
                  keyStates[3] = true;
               }
            } else {
               keyStates[1] = true;
            }
         } else {
            keyStates[0] = true;
         }
      } else {
         keyStates[4] = true;
      }
   }

   protected final void keyReleased(int keyCode) {
      // Clears the same flag that keyPressed sets for each code, including the crossed flags 6 and
      // 7; cheat progress is left alone on release.
      if (keyCode != keyCodes[4] && keyCode != keyCodes[12] && keyCode != '5') {
         if (keyCode == keyCodes[6]) {
            keyStates[7] = false;
         } else if (keyCode == keyCodes[7]) {
            keyStates[6] = false;
         } else if (keyCode == keyCodes[5]) {
            keyStates[5] = false;
         } else if (keyCode == keyCodes[8]) {
            keyStates[8] = false;
         } else if (keyCode == keyCodes[10]) {
            keyStates[10] = false;
         } else if (keyCode == keyCodes[9]) {
            keyStates[9] = false;
         } else if (keyCode != keyCodes[0] && keyCode != '2') {
            if (keyCode != keyCodes[1] && keyCode != '8') {
               if (keyCode != keyCodes[2] && keyCode != '4') {
                  if (keyCode != keyCodes[3] && keyCode != '6') {
                     if (keyCode == keyCodes[11]) {
                        keyStates[11] = false;
                     }
                  } else {
                     keyStates[3] = false;
                  }
               } else {
                  keyStates[2] = false;
               }
            } else {
               keyStates[1] = false;
            }
         } else {
            keyStates[0] = false;
         }
      } else {
         keyStates[4] = false;
      }
   }

   public static byte[] loadResource(String path) {
      try {
         DataInputStream stream;
         // The buffer length comes from available() before any read, and readFully fills exactly
         // that many bytes. A missing resource leaves the stream null, the read throws, and the
         // method returns null, so callers must handle null.
         byte[] data = new byte[(stream = new DataInputStream(BoatMidlet.ins.getClass().getResourceAsStream(path))).available()];
         stream.readFully(data);
         stream.close();

         // the first 20 byte pairs are stored swapped
         for(int i = 0; i < 20; ++i) {
            byte tmp = data[i << 1];
            data[i << 1] = data[(i << 1) + 1];
            data[(i << 1) + 1] = tmp;
         }

         return data;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   static {
      // The loop starts in the loading state with subState already 1.
      gameState = 2;
      subState = 1;
      keyStates = new boolean[12];
      cheatCodes = new int[][]{{8, 8, 10, 10}, {5, 5, 9, 9}, {10, 9, 8, 5}};
      cheatProgress = new int[]{0, 0, 0};
      scrollOffset = 0;
      keyCodes = new int[13];
   }
}
