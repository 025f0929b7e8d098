/*
 * Builds the starting scene. It runs RaceInit.initGame first, then adds a perspective camera (made
 * active and handed to CameraRig) along with one ambient and two omni lights to GameScreen.world.
 * It then sizes the BoatData arrays from the current particle, entity and floating-object counts,
 * and resets GameClock last.
 */
package unnamed;

import app.agent.BoatData;
import app.agent.CameraRig;
import app.agent.GameConfig;
import app.agent.GameScreen;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Light;

public final class SceneSetup {

	public static void setupScene() {

		RaceInit.initGame();

		Camera camera = new Camera();
		camera.setUserID(555);
		// Both sides are cast to float before dividing; integer division would give 0 for a
		// 240x320 screen instead of 0.75.
		float aspect = (float) GameScreen.screenWidth
				/ (float) GameScreen.screenHeight;
		camera.setPerspective(60.0F, aspect, 0.01F, 400.0F);
		GameScreen.world.addChild(camera);
		GameScreen.world.setActiveCamera(camera);
		CameraRig.camera = camera;
		camera.setTranslation(0.0F, 10.0F, 0.0F);

		Light ambient = new Light();
		// The omni lights need the translations set here.
		ambient.setMode(Light.AMBIENT);
		ambient.setColor(GameConfig.ambientColor);
		ambient.setIntensity(GameConfig.ambientIntensity);
		Light mainLight = new Light();
		mainLight.setMode(Light.OMNI);
		mainLight.setTranslation(100.0F, 100.0F, 100.0F);
		mainLight.setIntensity(GameConfig.lightIntensity + 1);
		mainLight.setColor(GameConfig.lightColor);
		Light sideLight = new Light();
		sideLight.setMode(Light.OMNI);
		sideLight.setTranslation(-100.0F, 10.0F, -50.0F);
		sideLight.setIntensity(GameConfig.lightIntensity);
		sideLight.setColor(GameConfig.lightColor);

		GameScreen.world.addChild(ambient);
		GameScreen.world.addChild(mainLight);
		GameScreen.world.addChild(sideLight);

		BoatData.initArrays(ParticleStore.getCount(),
				EntityManager.getCount(), FloatingObjects.getCount());
		GameClock.reset();
	}
}
