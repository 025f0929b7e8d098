/*
 * Reads a binary level resource and hands its records to the stores that hold level state. load
 * first calls readHeader to learn how many records of each kind follow, then reads exactly that
 * many bytes into memory. It parses the sections in a fixed order: nodes, sprites, texts, buttons,
 * tiles, markers. Each load method reads fixed-size records from the shared input stream, so the
 * sizes used for the buffer and the fields each method reads must stay in step.
 */
package unnamed;

import app.agent.Boat2;
import app.agent.GameScreen;
import app.agent.PointTable;
import app.agent.Tower;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class LevelLoader {
   private static int nodeCount;
   private static int spriteCount;
   private static int textCount;
   private static int buttonCount;
   private static int tileCount;
   private static int markerCount;
   private static DataInputStream input;
   private static ByteArrayInputStream buffer;
   private static byte[] data;
   private static int[] header;
   private static StringBuffer nameBuffer;

   /**
    * Counts are reset so that a kind missing from the header loads as zero records.
    */
   protected static void load(String path) {
      nodeCount = 0;
      spriteCount = 0;
      textCount = 0;
      buttonCount = 0;
      tileCount = 0;
      markerCount = 0;
      nameBuffer = new StringBuffer(4);

      try {
         input = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream(new StringBuffer().append("/").append(path).toString()));
         readHeader();
         // each entry type has a fixed record size in bytes
         data = new byte[(nodeCount << 5) + spriteCount * 17 + textCount * 24 + buttonCount * 24 + tileCount * 25 + markerCount * 24];

         // A resource shorter than the computed size raises an EOFException, which the catch below
         // prints, and load then returns before any record is stored.
         input.readFully(data);
         input.close();
         buffer = new ByteArrayInputStream(data);
         input = new DataInputStream(buffer);

         // This order must match the layout of the data, because the order of kinds in the header
         // is ignored.
         loadNodes();
         loadSprites();
         loadTexts();
         loadButtons();
         loadTiles();
         loadMarkers();

         input.close();
         buffer.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   private static void readHeader() throws IOException {
      // The header is an int pair count followed by that many (kind, count) int pairs, and kinds 1
      // to 6 select the counter while other kinds are skipped. For example, 2 then 1,10,4,3 gives
      // 10 nodes and 3 buttons.
      header = new int[(input.readInt()) << 1];

      for(int i = 0; i < header.length; i++)
         header[i] = input.readInt();

      for(int i = 0; i < header.length; i += 2) {
         switch (header[i]) {
            case 1:
               nodeCount = header[i + 1];
               break;
            case 2:
               spriteCount = header[i + 1];
               break;
            case 3:
               textCount = header[i + 1];
               break;
            case 4:
               buttonCount = header[i + 1];
               break;
            case 5:
               tileCount = header[i + 1];
               break;
            case 6:
               markerCount = header[i + 1];
         }
      }
   }

   private static void loadNodes() throws IOException {
      PointTable.allocate(nodeCount);

      for(int i = 0; i < nodeCount; i++) {
         PointTable.setPosition(i, 0, input.readFloat()); // setup x coord
         // Skips the four bytes between x and z, a gap that appears in every record type.
         input.skip(4L);
         PointTable.setPosition(i, 1, input.readFloat()); // setup z coord

         for(int j = 0; j < 4; j++)
            PointTable.setRotation(i, j, input.readFloat());

         PointTable.setIndex(i, input.readInt());
      }
   }

   private static void loadSprites() throws IOException {
      ParticleStore.init(spriteCount);

      for(int i = 0; i < spriteCount; i++) {
         ParticleStore.setCoord(i, 0, input.readFloat()); // setup x coord
         input.skip(4L);
         ParticleStore.setCoord(i, 1, input.readFloat()); // setup z coord
         ParticleStore.setRadius(i, input.readFloat()); // setup radius
         ParticleStore.setActive(i, input.readBoolean()); // Active state at level start
      }
   }

   private static void loadTexts() throws IOException {
      FloatingObjects.init(textCount);

      for(int i = 0; i < textCount; i++) {
         FloatingObjects.setPosition(i, 0, input.readFloat()); // store X
         input.skip(4L);
         FloatingObjects.setPosition(i, 1, input.readFloat()); // store Z

         FloatingObjects.setArrivalRadius(i, input.readFloat());

         // Clears the previous name; every name is exactly four characters, each read as a
         // two-byte char.
         nameBuffer.delete(0, 4);

         for(int j = 0; j < 4; j++)
            nameBuffer.append(input.readChar());

         FloatingObjects.setName(i, nameBuffer.toString());
      }
   }

   private static void loadButtons() throws IOException {
      // Fills the arrays that EntityManager.attach later reads by name.
      EntityManager.init(buttonCount);

      for(int i = 0; i < buttonCount; i++) {
         EntityManager.setPosition(i, 0, input.readFloat()); // setup x coord
         input.skip(4L);
         EntityManager.setPosition(i, 1, input.readFloat()); // setup z coord
         EntityManager.setRadius(i, input.readFloat()); // setup radius

         nameBuffer.delete(0, 4);

         for(int j = 0; j < 4; j++)
            nameBuffer.append(input.readChar());

         EntityManager.setName(i, nameBuffer.toString());
      }
   }

   private static void loadTiles() throws IOException {
      for(int i = 0; i < tileCount; i++) {
         Tower tower = new Tower();

         tower.setCoordinate(input.readFloat(), 0); // store x
         input.skip(4L);
         tower.setCoordinate(input.readFloat(), 1); // store z
         tower.setRadius(input.readFloat());

         nameBuffer.delete(0, 4);

         for(int j = 0; j < 4; j++)
            nameBuffer.append(input.readChar());

         tower.setName(nameBuffer.toString());

         tower.setTeam(input.readByte());

         // Each tile replaces Tower.current, so after the loop only the last one is kept, and
         // active is set only when at least one tile exists.
         Tower.current = tower;
         Tower.active = true;
      }
   }

   private static void loadMarkers() throws IOException {
      for(int i = 0; i < markerCount; i++) {
         Boat2 boat = new Boat2(); // new marker

         boat.setPosition(input.readFloat(), 0); // store x
         input.skip(4L);
         boat.setPosition(input.readFloat(), 1); // store z
         boat.setRadius(input.readFloat()); // store radius

         nameBuffer.delete(0, 4);

         for(int j = 0; j < 4; j++)
            nameBuffer.append(input.readChar());

         boat.setName(nameBuffer.toString());

         // As with tiles, only the last marker stays in Boat2.current, and selected becomes true
         // only when at least one marker exists.
         Boat2.current = boat;
         Boat2.selected = true;
      }
   }
}
