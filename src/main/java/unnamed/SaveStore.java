/*
 * Populates the shared world from a packed resource in a fixed order. A header of tag/value pairs
 * gives the background (tag 1), light (tag 2) and mesh (tag 3) counts, and the body, sized from
 * those counts, is read into memory. Backgrounds, lights and meshes are then read in that order,
 * because the records sit back to back with no markers. Lights and meshes are cloned by id and
 * added to GameScreen.world; an IOException is printed and loading stops partway.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.agent.GameScreen;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Mesh;

public final class SaveStore {
	private static DataInputStream input;
	private static ByteArrayInputStream byteInput;
	private static byte[] data;
	private static int[] headerPairs;
	private static int backgroundCount;
	private static int lightCount;
	private static int meshCount;
	private static int currentId;
	private static StringBuffer nameBuffer;

	protected static void load(String s) {
		backgroundCount = 0;
		lightCount = 0;
		meshCount = 0;
		nameBuffer = new StringBuffer(4);
		try {
			input = new DataInputStream(GameScreen.instance
					.getClass().getResourceAsStream(new StringBuffer()
					.append("/").append(s).toString()));
			readHeader();
			// Bytes per record: a background takes 4 (one int colour), a light takes 40 (4 for the
			// id, 8 for four chars, 28 for seven floats), and a mesh takes 72. For example, 1
			// background, 2 lights and 3 meshes need 4 + 80 + 216 = 300 bytes.
			data = new byte[(backgroundCount << 2) + lightCount * 40
					+ meshCount * 72];
			input.readFully(data);
			input.close();
			byteInput = new ByteArrayInputStream(data);
			input = new DataInputStream(byteInput);
			readBackgrounds();
			readLights();
			readMeshes();
			input.close();
			byteInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void readHeader() throws IOException {
		headerPairs = new int[input.readInt() << 1];
		int i;
		for (i = 0; i < headerPairs.length; i++) {
			headerPairs[i] = input.readInt();
		}
		for (i = 0; i < headerPairs.length; i += 2) {
			switch (headerPairs[i]) {
			case 1:
				backgroundCount = headerPairs[i + 1];
				break;
			case 2:
				lightCount = headerPairs[i + 1];
				break;
			case 3:
				meshCount = headerPairs[i + 1];
				break;
			}
		}
	}

	private static void readBackgrounds() throws IOException {
		int i = 0;
		for (i = 0; i < backgroundCount; i++) {
			Background bg = new Background();
			bg.setColor(input.readInt());
			bg.setColorClearEnable(false);
			// Each call replaces the world's previous background, so when there are several
			// records only the last one remains.
			GameScreen.world.setBackground(bg);
		}
	}

	private static void readLights() throws IOException {
		int i = 0;
		for (i = 0; i < lightCount; i++) {
			nameBuffer.delete(0, 4);
			currentId = input.readInt();
			int j;
			for (j = 0; j < 4; j++) {
				nameBuffer.append(input.readChar());
			}
			Light light = (Light) SceneManager.cloneNode(currentId);
			light.setTranslation(input.readFloat(), input.readFloat(),
					input.readFloat());
			light.setOrientation(input.readFloat(), input.readFloat(),
					input.readFloat(), input.readFloat());
			GameScreen.world.addChild(light);
		}
	}

	private static void readMeshes() throws IOException {
		int i = 0;
		for (i = 0; i < meshCount; i++) {
			nameBuffer.delete(0, 4);
			currentId = input.readInt();
			int j;
			for (j = 0; j < 4; j++) {
				nameBuffer.append(input.readChar());
			}
			Mesh mesh = (Mesh) SceneManager.cloneNode(currentId);
			mesh.setTranslation(input.readFloat(), input.readFloat(),
					input.readFloat());
			mesh.setOrientation(input.readFloat(), input.readFloat(),
					input.readFloat(), input.readFloat());
			mesh.setScale(input.readFloat(), input.readFloat(),
					input.readFloat());
			for (j = 0; j < 5; j++) {
				if ((currentId = input.readInt()) > 0) {
					// Appearance ids are one-based here too: a value of 0 or below keeps the
					// cloned appearance in that slot, and 1 maps to appearances[0].
					mesh.setAppearance(j, TextureLoader.appearances[currentId - 1]);
				}
			}
			GameScreen.world.addChild(mesh);
		}
	}
}
