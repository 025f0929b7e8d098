/*
 * Builds one scene node from a packed resource. loadModel opens the stream, and readHeader reads a
 * count of tag/value int pairs and takes the node count from tag 3. The body (72 bytes per node)
 * is then pulled into memory, and readNodes turns each record into a cloned Mesh with its
 * transform and up to five appearances. A single record returns that Mesh itself, while several
 * are wrapped in a Group. All parsing state sits in static fields shared between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import app.agent.GameScreen;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;

public final class NodeLoader {
	private static DataInputStream input;
	private static ByteArrayInputStream byteInput;
	private static int[] headerPairs;
	private static int nodeCount;
	private static byte[] data;
	private static StringBuffer nameBuffer;
	private static int meshId;

	public static Node loadModel(String s) {
		nodeCount = 0;
		nameBuffer = new StringBuffer(4);
		Node node = null;
		try {
			input = new DataInputStream(GameScreen.instance
					.getClass().getResourceAsStream(new StringBuffer()
					.append("/").append(s).toString()));
			readHeader();
			// Each record is 4 bytes (id) + 8 (four chars) + 40 (ten floats) + 20 (five appearance
			// ints) = 72. If the stream ends early, readFully throws EOFException, the catch
			// prints it, and loadModel returns null.
			data = new byte[nodeCount * 72];
			input.readFully(data);
			input.close();
			byteInput = new ByteArrayInputStream(data);
			input = new DataInputStream(byteInput);
			node = readNodes();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return node;
	}

	private static void readHeader() throws IOException {
		headerPairs = new int[input.readInt() << 1];
		int i;
		for (i = 0; i < headerPairs.length; i++) {
			headerPairs[i] = input.readInt();
		}
		for (i = 0; i < headerPairs.length; i += 2) {
			switch (headerPairs[i]) {
			case 3:
				nodeCount = headerPairs[i + 1];
				break;
			}
		}
	}

	private static Node readNodes() throws IOException {
		Object root = null;
		if (nodeCount > 1) {
			root = new Group();
		}
		int i = 0;
		for (i = 0; i < nodeCount; i++) {
			nameBuffer.delete(0, 4);
			meshId = input.readInt();
			int j;
			for (j = 0; j < 4; j++) {
				nameBuffer.append(input.readChar());
			}
			Mesh mesh = (Mesh) SceneManager.cloneNode(meshId);
			mesh.setTranslation(input.readFloat(), input.readFloat(),
					input.readFloat());
			mesh.setOrientation(input.readFloat(), input.readFloat(),
					input.readFloat(), input.readFloat());
			mesh.setScale(input.readFloat(), input.readFloat(),
					input.readFloat());
			for (j = 0; j < 5; j++) {
				if ((meshId = input.readInt()) > 0) {
					// Appearance ids are one-based in the file. A value of 0 or below leaves the
					// cloned appearance in that slot, and 1 selects appearances[0].
					mesh.setAppearance(j, TextureLoader.appearances[meshId - 1]);
				}
			}
			if (nodeCount > 1) {
				((Group) root).addChild(mesh);
			} else {
				root = mesh;
			}
		}
		input.close();
		byteInput.close();
		return (Node) root;
	}
}
