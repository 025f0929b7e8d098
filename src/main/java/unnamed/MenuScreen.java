/*
 * Runs the menu screens and the in-game overlays as one static state machine, with all state held
 * in static fields. Each menu screen is a row of screenTable. setScreen handles the side effects
 * of leaving or entering a screen, such as saving options or progress, then enterScreen loads that
 * screen type's images and text and resets the cursor. Each frame, update moves the cursor and
 * then handleActions reacts to select and back, while paint draws by screen type; both clear a
 * keyStates flag once they use it. updateInGame steps GameScreen.subState during play, and
 * startLevel with loadLevelData copies Hud stats and the current levelTable row into GameConfig.
 * Options and progress persist in two RecordStores, each holding a single record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordStore;

import app.agent.BoatMidlet;
import app.agent.GameConfig;
import app.agent.GameScreen;

public final class MenuScreen
{
	/**
	 * Draws one loading frame outside the normal paint path, so it flushes the graphics itself.
	 * selectedIndex doubles as the frame counter here: beginLoading enters screen 4, whose type 5
	 * resets selectedIndex to 0, so the first call shows "loading 1", the next "loading 2", and so
	 * on.
	 */
	public static void drawLoading(Graphics g)
	{
		selectedIndex += 1;

		g.setColor(0);
		g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
		g.fillRect(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);

		// encodeText can return null, and then only the black screen is shown.
		byte[] tmp = LevelGraphics.encodeText("loading "+selectedIndex);
		if (tmp != null)
			LevelGraphics.drawText(g, tmp, HudRenderer.screenWidth/2, HudRenderer.screenHeight/2, 5);
		GameScreen.instance.flushGraphics();
	}

	/**
	 * Screen 5 is a type 1 screen: it loads the first logo image and starts the timer that update
	 * uses to step through the logos. gameState 0 puts control back with the menu code.
	 */
	public static void finishLoading()
	{
		// scrollOffset holds the screen remembered by beginLoading.
		MenuScreen.setScreen(MenuScreen.scrollOffset);
		GameScreen.gameState = 0;
	}

	/**
	 * Puts the game in gameState 2 and shows screen 4, whose type resets selectedIndex for
	 * drawLoading's counter.
	 */
	public static void beginLoading(int level)
	{
		GameScreen.gameState = 2;

		// This is stored for finishLoading to return to. The level argument is not read.
		MenuScreen.scrollOffset = 5;
		MenuScreen.setScreen(4);
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		STATE
	//
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static int currentScreen = 0;
	/**
	 * Shared image whose meaning depends on the screen type: the /mhdr.png header, a logo in the
	 * splash sequence, an avatar portrait, the buy screen's 16x16 icon sheet or the chapter strip.
	 * The type 3, 5 and 6 paint code draws it without a null check.
	 */
	private static Image screenImage;
	

	/**
	 * Indexed by screen number. Screen types used by enterScreen and paint: 0 menu list, 1 logo
	 * sequence, 2 text box, 3 chapter select, 4 buy screen, 5 loading, 6 avatar story, 7 video
	 * capture. Column 8 is only read for type 0 rows, so the shorter rows leave it out. Column 4
	 * is only tested against -1, and any other value loads the same header image. A -1 in column 5
	 * or 6 leaves the player on the current screen.
	 */
	private static short[][] screenTable = {
		//	0 = screen type
		//	1 = bottom panel
		//	2 = left panel
		//	3 = top panel
		//	4 = header image (-1 = none)
		//	5 = back screen
		//	6 = next screen
		//	7 = text frame
		//	8 = menu id
		//	0	1	2	3		4	5	6	7		8
		{	0, 	-1,	24,	 7,		 2,	 7, -1, -1, 0},
		{	2, 	 4,	-1,	10,		-1,	 0, -1, 42},
		{	2, 	 5,	-1,	10,		-1,	 0, -1, 46},
		{	2, 	-1,	22,	23,		-1,	 0,  0, 36},

		{	5, -1,	-1, -1,		-1,	-1, -1, -1, -1, -1},
		{	1, -1,	-1, -1,		-1,	-1, -1, -1, -1, -1},
		{	0, 	 3,	24,	10,		-1,	 0, -1, -1,  1},
		{	2, 	 7,	22,	23,		-1,	 0, -1, 40},
		{	3, 	-1,	22,	23,		-1,	 0,  9,  7},
		{	4,  50, 26,	25,		-1,  0, 10,  7},
		{	6,  50, 29,	-1,		-1, -1, -1,  7},
		{	6,  50, 29,	-1,		-1, -1, -1,  7},
		{	0, 	-1,	24,	-1,		-1, -1, -1, -1,  3},

		{	2, 	-1,	22,	23,		-1,	 0,  8, 38},
		{	7, -1,	24,	-1,		-1, -1, -1, -1, -1},
	};



	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static Player cameraPlayer;
	/**
	 * Taken from cameraPlayer when a type 7 screen starts. handleActions uses it to take the
	 * snapshot on screen 14.
	 */
	private static VideoControl videoControl;
	
	//pairs of {label frame, target screen}
	public static int[][] menuOptions = {
		{2, 8, 3, 6, 5, 2, 4, 1},
		{-2, -1, -3, -1, -4, -1, 14, -1},
		{8, -2, 2, 8, 3, 6, 5, 14, 4, 1},
		{},
	};

	//misc
	private static int visibleRows = 0;
	/**
	 * Number of entries in the current list: pairs in menuOptions for type 0 screens, and a fixed
	 * 6 on the buy screen (the back arrow plus five options in a category).
	 */
	private static int itemCount = 0;
	/**
	 * Shared cursor. It is the row in menu lists, the slot on the buy screen, the text pair on
	 * avatar screens, the pause menu row, the logo number during the splash and the loading
	 * counter, so every screen type resets it on entry.
	 */
	public static int selectedIndex = 0;
	/**
	 * Index of the first visible row in a scrolling list. beginLoading also stores the screen for
	 * finishLoading in it, which works because a type 5 screen does not touch it.
	 */
	private static int scrollOffset = 0;

	/**
	 * Menu row in menuOptions for type 0 screens, avatarData row for type 6 screens, and on the
	 * buy screen 0 for the category level or category+1 inside a category.
	 */
	private static int currentMenu = 0;
	/**
	 * Y of the first menu row, worked out in enterScreen for type 0. The buy screen's paint code
	 * uses a local variable of the same name instead.
	 */
	private static int listTop = 0;

	//text
	public static short[] textLayout;
	public static byte[] textBytes;
	/**
	 * Scroll position, written back from the value the LevelGraphics scroll-list draw calls
	 * return.
	 */
	public static int textScroll;

	/**
	 * Panel ids copied from screenTable columns 1 to 3 on entry; -1 skips that panel.
	 * handleActions can change the middle and top ids on the avatar screen.
	 */
	private static int bottomLayerId = 0;
	private static int middleLayerId = 0;
	private static int topLayerId = 0;


	/**
	 * Start time of the current logo frame on the splash, or of the end-of-level delay in play,
	 * where -1 means the delay has not started yet.
	 */
	private static long timerStart;
	public static boolean videoCaptureActive = false;
	//////////////////////////////////////////////////////////////////////////////////////////////////

	private static String optionsStoreName = "rsopt";
	/**
	 * Store for progress. Its presence turns the title menu into the resume menu and sends the
	 * main menu through screen 13 first.
	 */
	private static String saveStoreName = "rsgame";


	/**
	 * Applies the side effects in a fixed order: the continue redirect, saving options, saving
	 * progress, stepping the level back, then the -1 and -2 special targets. Because the save on 9
	 * is tested before -2 is rewritten to 9, loading a saved game does not write it straight back.
	 */
	private static void setScreen(int screen)
	{
		// Screen 13 is a text box whose next screen is 8. Going to 8 from anywhere else shows 13
		// first, and pressing on from 13 reaches 8 because currentScreen is then 13.
		if (screen == 8)
		{
			//main menu. make it continue if possible
			if (hasRecord(saveStoreName) && currentScreen != 13)
				screen = 13;
		}

		// Leaving screen 6 (sound and tile options) or screen 3 writes the options store, so
		// toggles made there persist however the screen is left.
		if (currentScreen == 6 || currentScreen == 3)	//save sound options
			saveOptions();

		//buy screen: save changes
		if (screen == 9)
		{
			// Record layout: every stat as an int, every choiceIndex as an int, then coins and
			// currentLevel. loadProgress reads the fields back in this same order.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			try
			{
				for (int i = 0; i < Hud.stats.length; i++)
					dos.writeInt(Hud.stats[i]);

				for (int i = 0; i < Hud.choiceIndex.length; i++)
					dos.writeInt(Hud.choiceIndex[i]);

				dos.writeInt(Hud.coins);
				dos.writeInt(Hud.currentLevel);	//continue

				// DataOutputStream writes straight through to the ByteArrayOutputStream, so the
				// bytes are all there before the streams are closed.
				writeRecord(saveStoreName, baos);
				dos.close();
				baos.close();
			}
			catch (Exception e) {

			}
		}

		//step back from a level without an entry
		if (screen == 10 && Hud.levelTable[Hud.currentLevel][0] == -1)
			Hud.currentLevel -= 1;

		// -1 is the "no target" value in screenTable columns 5 and 6, so nothing changes.
		if (screen != -1)
		{
			if (screen == -2)
			{
				//load game properties, used by main menu.
				MenuScreen.loadProgress();

				//go to buy screen
				screen = 9;
			}

			// currentScreen still holds the old screen while enterScreen runs, and paint and
			// update see the new one only after this assignment.
			enterScreen(screen);
			currentScreen = screen;
		}
	}

	
	/**
	 * Copies the panel ids, sets or clears the header image, then does the setup for the screen
	 * type. The header is set first so the type 0 layout can add its height to listTop.
	 */
	private static void enterScreen(int screen)
	{
		int type = screenTable[screen][0];
		short[] screenData = screenTable[screen];

		bottomLayerId = screenData[1];
		middleLayerId = screenData[2];
		topLayerId = screenData[3];


		// If the load fails, screenImage keeps whatever it held before.
		if (screenData[4] != -1)
		{
			try
			{
				screenImage = Image.createImage("/mhdr.png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
			screenImage = null;

		switch (type)
		{
			case 5://splash
				selectedIndex = 0;
				break;
			case 6://avatar story
			{
				// Screen 10 takes its avatarData row from levelTable column 0, and other avatar
				// screens take it from column 1. Each avatarData row is a list of {portrait id,
				// text} pairs.
				if (screen == 10)
					currentMenu = Hud.levelTable[Hud.currentLevel][0];
				else
					currentMenu = Hud.levelTable[Hud.currentLevel][1];

				selectedIndex = 0;
				try {
					// With selectedIndex 0 this reads the first pair's portrait id. The suffix is
					// a random number from 1 to 6.
					screenImage = Image.createImage("/avatars/"+Hud.avatarData[currentMenu][selectedIndex]+"_"+(MathUtil.randomInt(6) + 1)+".png");
				}
				catch (IOException e) {
					e.printStackTrace();
				}


				textLayout = LevelGraphics.wrapLines(Hud.avatarData[currentMenu][(selectedIndex << 1) + 1], HudRenderer.screenWidth-32);
				textScroll = 0;
				break;
			}
			case 0://menu list
			{
				// Starts below the top icon bar and any header, sizes the list, then centres it.
				// Example: screenHeight 320, icon height 20, no header, 4 items: listTop 22, space
				// (320-20-22)/23 = 12 rows, so visibleRows 4, and listTop = 160+11-92/2 = 125.
				listTop = HudRenderer.iconHeights[0] + 2;

				if (screenImage != null)
					listTop += screenImage.getHeight();

				selectedIndex = 0;
				scrollOffset = 0;

				currentMenu = screenData[8];

				// A readable progress record turns the title list into menu row 2, which has the
				// extra resume option.
				if (screen == 0 && readRecord(saveStoreName) != null)
					currentMenu = 2;	//title menu (resume)


				itemCount = menuOptions[currentMenu].length/2;
				visibleRows = Math.min(itemCount, (HudRenderer.screenHeight-HudRenderer.iconHeights[0]-listTop)/(HudRenderer.iconHeights[0]+3));
				listTop = HudRenderer.screenHeight/2 + listTop/2-(visibleRows*(HudRenderer.iconHeights[0]+3))/2;
				break;
			}
			case 1:
			{
				// Starts the logo sequence at /mlg0.png. update loads the next logo each time
				// Hud.splashFrameMs passes.
				selectedIndex = 0;

				try {
					screenImage = Image.createImage("/mlg"+selectedIndex+".png");
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				timerStart = System.currentTimeMillis();
				break;
			}
			case 7://video capture
			{
				videoCaptureActive = true;
				String str;
				// The camera is opened only when the platform reports video capture support.
				// Otherwise the screen shows only its panels.
				str = System.getProperty("supports.video.capture");
				System.out.println(str);

				if ("true".equals(str))
				{
					try {
						cameraPlayer = Manager.createPlayer("capture://video");
						cameraPlayer.realize();
						cameraPlayer.start();
						videoControl = (VideoControl) cameraPlayer.getControl("VideoControl");
					}
					catch (Exception e) {
						// Without a camera player the screen shows its panels only.
						e.printStackTrace();
						break;
					}
					
					// Shows the camera preview directly on the game canvas in a fixed 100x100 box
					// at (65, 65).
					videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, GameScreen.instance);
					try {
						videoControl.setDisplayLocation(65, 65);
						videoControl.setDisplaySize(100, 100);
					}
					catch (MediaException e) {
						e.printStackTrace();
					}
					videoControl.setVisible(true);
				}
				break;
			}
			case 4://buy screen
			{
				try {
					screenImage = Image.createImage("/mbei.png");
				}
				catch (IOException e) {
					e.printStackTrace();
				}

				// The category level shows six slots with no scrolling past them. The top-level
				// description is built at once.
				visibleRows = 6;
				itemCount = 6;
				currentMenu = 0;
				selectedIndex = 0;

				refreshBuyText();
				break;
			}
			case 2:
			{
				// Screen 1 appends the three following text frames, joined by the -2 separator, so
				// one text box shows four frames in a row.
				textBytes = LevelGraphics.getFrame(screenData[7]);
				if (screen == 1)
				{
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(screenData[7]+1), (byte)-2);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(screenData[7]+2), (byte)-2);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(screenData[7]+3), (byte)-2);
				}
				textLayout = LevelGraphics.findLineBreaks(textBytes, 0, textBytes.length, HudRenderer.screenWidth-24);
				break;
			}
			case 3:
			{
				try {
					// The chapter strip holds the chapters side by side, each a third of the image
					// wide. The story text is wrapped to the width left beside one of them.
					// Entering this screen clears all stats before a new game.
					screenImage = Image.createImage("/mcln.png");
				}
				catch (java.io.IOException e) {
					e.printStackTrace();
				}

				textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(Hud.frameIds[Hud.selectedChapter]), 0, textBytes.length, HudRenderer.screenWidth-26-screenImage.getWidth()/3);

				for (int i = 0; i < Hud.stats.length; i++)
				{
					Hud.stats[i] = 0;
				}

				break;
			}
		}

		// Asks for a collection after images and text may have been replaced.
		System.gc();
	}



	/**
	 * Draws the screen-table panels, then the content for the screen type. Screen 5 (the logo
	 * sequence) only draws its image centred on black and returns.
	 */
	public static void paint(Graphics g)
	{
		if (currentScreen == 5)	//splash
		{
			g.setClip(0,0, HudRenderer.screenWidth, HudRenderer.screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
			g.drawImage(screenImage, HudRenderer.screenWidth/2, HudRenderer.screenHeight/2, Graphics.HCENTER+Graphics.VCENTER);
			return;
		}

		short iconHeight = HudRenderer.iconHeights[0];

		// Drawn in this order, so each later panel overlaps the earlier ones.
		if (bottomLayerId != -1)
			HudRenderer.drawRightPanel(g, bottomLayerId);
		if (middleLayerId != -1)
			HudRenderer.drawLeftPanel(g, middleLayerId);
		if (topLayerId != -1)
			HudRenderer.drawTopBanner(g, topLayerId);


		// Screens 8 and above use screenImage for their own content, so the header is not drawn
		// there.
		if (screenImage != null && currentScreen < 8)
			g.drawImage(screenImage, HudRenderer.screenWidth/2, iconHeight+2, Graphics.HCENTER+Graphics.TOP);

		//titles
		int type = screenTable[currentScreen][0];
		switch (type)
		{
			case 7://video capture
				break;
			case 5://splash
				break;
			case 6://avatarMenu
			{
				HudRenderer.fillPanel(g, 10, iconHeight, HudRenderer.screenWidth-20, HudRenderer.screenHeight-iconHeight*2-10);
				g.drawImage(screenImage, HudRenderer.screenWidth/2, iconHeight+5, Graphics.HCENTER+Graphics.TOP);
				// The portrait is drawn under the top bar and the text scrolls in the area below
				// it.
				textScroll = LevelGraphics.drawScrollList(g, textLayout, textScroll, new int[]{0, iconHeight*2 + screenImage.getHeight(), HudRenderer.screenWidth, HudRenderer.screenHeight - (iconHeight<<1)-6}, 5);
				break;
			}
			case 0://menu list
				for (int i = 0; i < visibleRows; i++)
				{
					// Visible row i shows option i+scrollOffset, highlighted when that equals
					// selectedIndex. The label frame is at the even index of the option's pair.
					HudRenderer.drawCappedBar(g, HudRenderer.screenWidth/4, listTop + i*(iconHeight+3), i + scrollOffset == selectedIndex, HudRenderer.screenWidth/2, menuOptions[currentMenu][(i+scrollOffset) << 1]);
				}

				break;
			case 2://text box
			{
				// The box fits the text plus one line, up to the screen height minus three icon
				// heights, and is centred vertically. Example: 5 lines at 12 px gives 72 px.
				int boxHeight = Math.min((textLayout.length+1)*LevelGraphics.getLineHeight(), HudRenderer.screenHeight - iconHeight*3);
				HudRenderer.fillPanel(g, 0, HudRenderer.screenHeight/2 - boxHeight/2, HudRenderer.screenWidth, boxHeight);
				textScroll = LevelGraphics.drawScrollListBody(g, textBytes, textLayout, textScroll, new int[]{0, iconHeight*2, HudRenderer.screenWidth, HudRenderer.screenHeight - (iconHeight<<1)}, 5);
				break;
			}
			case 4://buy screen
			{
				try
				{
					// Layout from the top: a four-line stat header, the item name bar one icon
					// height above the list, the icon row, then the description text.
					int textLayoutHeight    = 4*LevelGraphics.getLineHeight();
					int textHdrTop          = HudRenderer.iconHeights[0] - 2;

					int listHeight = HudRenderer.screenHeight - 7*LevelGraphics.getLineHeight() - 3*HudRenderer.iconHeights[0] + 18;
					// This local variable hides the static listTop for the rest of the buy screen
					// code.
					int listTop = textHdrTop +
								  textLayoutHeight+
								  HudRenderer.iconHeights[0] +
								  LevelGraphics.getLineHeight();


					//reward/stat text
					HudRenderer.fillPanel(g, 0, textHdrTop-1, HudRenderer.screenWidth, textLayoutHeight + 2);


					//item list
					HudRenderer.fillPanel(g, 10, listTop, HudRenderer.screenWidth-20, listHeight);

					//draw item names above items
					int id = currentMenu == 0 ? selectedIndex : currentMenu-1;	//description id
					// Name frame 58+id: the highlighted category at the top level, or the open
					// category inside one.
					HudRenderer.drawCappedBar(g, 10, listTop-HudRenderer.iconHeights[0], true, HudRenderer.screenWidth-20, 58+id);

					// The value columns start after the widest of the four label frames 51 to 54.
					int width = Math.max(LevelGraphics.frameWidth(52), Math.max(Math.max(LevelGraphics.frameWidth(51), LevelGraphics.frameWidth(53)), LevelGraphics.frameWidth(54)));

					LevelGraphics.drawFrame(g, 51, 18, textHdrTop, 0);
					LevelGraphics.drawFrame(g, 52, 18, textHdrTop + LevelGraphics.getLineHeight(), 0);
					LevelGraphics.drawFrame(g, 53, 18, textHdrTop + (LevelGraphics.getLineHeight() << 1), 0);
					LevelGraphics.drawFrame(g, 54, 18, textHdrTop + LevelGraphics.getLineHeight()*3, 0);

					//draw extra numbers on stats to show effect of next level
					byte[][] statDesc = new byte[Hud.stats.length][];
					// Preview of how each stat would change if the highlighted option were bought;
					// all zero at the category level or on the back arrow.
					int[] deltas = computeDeltas();

					//draw stats on top of reward/stat text
					for (int i = 0; i < Hud.stats.length; i++)
					{
						statDesc[i] = LevelGraphics.encodeText((Hud.stats[i] + deltas[i]) + "");
					}

					//draw the numbers, marked when they change
					for (int i = 0; i < 4; i++)
					{
						HudRenderer.drawHeaderBar(g, width+18, textHdrTop+i*LevelGraphics.getLineHeight(), 40);
						// Unchanged values are plain text, and changed ones use drawNumber, with
						// the last argument true when the change is a drop.
						if (deltas[i] == 0)
							LevelGraphics.drawText(g, statDesc[i], width+18+20, textHdrTop+i*LevelGraphics.getLineHeight(), 1);
						else
							LevelGraphics.drawNumber(g, Hud.stats[i] + deltas[i], width+18+20, textHdrTop+i*LevelGraphics.getLineHeight(), deltas[i] < 0);
					}

					//draw reward icons
					for (int i = 0; i < 4; i++)
					{
						// Rows 0 to 2 of the second column show stat i+4 and stat i+7 joined by
						// the -66 byte, and row 3 shows coins after the purchase cost.
						HudRenderer.drawIcon(g, width+42+40, textHdrTop + LevelGraphics.getLineHeight()*i + 2, 23 + i );

						HudRenderer.drawHeaderBar(g, width+42+40 + HudRenderer.iconWidths[23] + 2, textHdrTop+i*LevelGraphics.getLineHeight(), 60);

						if (i != 3)
						{
							if (deltas[i+4] == 0)
								LevelGraphics.drawText(g, LevelGraphics.concat(statDesc[i+4], statDesc[i+7], (byte)-66), width+42+40 + HudRenderer.iconWidths[23] + 2 + 30, textHdrTop+i*LevelGraphics.getLineHeight(), 1);
							else
								LevelGraphics.drawNumberPair(g, Hud.stats[i+4] + deltas[i+4], Hud.stats[i+7] + deltas[i+7], width+42+40 + HudRenderer.iconWidths[23] + 2 + 30, textHdrTop+i*LevelGraphics.getLineHeight(), (deltas[i+4] < 0), (deltas[i+7] < 0));
						}
						else
						{
							// getCostDelta is the owned option's cost minus the highlighted one's,
							// so a dearer option lowers the shown coins.
							byte[] cashDesc = LevelGraphics.encodeText((Hud.coins + getCostDelta(selectedIndex)) + "");

							if (getCostDelta(selectedIndex) == 0)
								LevelGraphics.drawText(g, cashDesc, width+42+40 + HudRenderer.iconWidths[23] + 2 + 30, textHdrTop+i*LevelGraphics.getLineHeight(), 1);
							else
								LevelGraphics.drawNumber(g, Hud.coins + getCostDelta(selectedIndex), width+42+40 + HudRenderer.iconWidths[23] + 2 + 30, textHdrTop+i*LevelGraphics.getLineHeight(), getCostDelta(selectedIndex) < 0);

						}
					}

					//upgrade/buy boxes
					HudRenderer.fillPanel(g, 10, listTop, HudRenderer.screenWidth-20, listHeight);

					if (currentMenu == 0)
					{
						//action lines
						for (int i = 0; i < visibleRows; i++)
						{
							// Icon sheet lookup: the column is the category times 16 and the row
							// is the owned option times 16, so each category slot shows its
							// current pick.
							g.drawRegion(screenImage, (i + scrollOffset) << 4, Hud.choiceIndex[i + scrollOffset] << 4, 16, 16, 0,
										 18+i*20, listTop+6, 0);
						}
					}
					else
					{
						//item choices
						for (int i = 0; i < visibleRows; i++)
						{
							if (i == 0)
							{
								//back arrow
								HudRenderer.drawIcon(g, 18, listTop+6, 15);
							}
							else
							{
								//choice icon
								// In a submenu, the column is the category and the row is option
								// i-1+scrollOffset, since visible row 0 is the back arrow.
								g.drawRegion(screenImage, (currentMenu << 4) - 16, i-1 + scrollOffset<< 4, 16, 16, 0,
											 18+i*20, listTop+6, 0);

								// Marks the option the player already owns with icon 21 in its
								// lower right corner.
								if (i-1 + scrollOffset == Hud.choiceIndex[currentMenu-1])
									HudRenderer.drawIcon(g, 18+i*20 + 16-HudRenderer.iconWidths[21], listTop + 6+16-HudRenderer.iconHeights[21], 21);

								//mark unaffordable choices
								int cost = getCostDelta(i+scrollOffset) + Hud.coins;
								if (cost < 0)
									HudRenderer.drawIcon(g, 18+i*20, listTop + 6, 22);
							}
						}
					}



					//draw pointer
					g.setColor(0xcfc2a4);
					// Slots are 20 px apart with icons at 18+i*20, so the 19x19 box sits 2 px
					// around the icon. Example: selectedIndex 3, scrollOffset 0 gives x 76 around
					// an icon at 78.
					int x = 16+(selectedIndex-scrollOffset)*20;
					g.drawRect(x, listTop+4, 19, 19);



					int[] clipRect = {15, listTop+40, HudRenderer.screenWidth-30, listTop+listHeight - 14};
					textScroll = LevelGraphics.drawScrollListBody(g, textBytes, textLayout, textScroll, clipRect, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
			case 3:
			{
				// h is the height of the whole block: the title bar, the image area with four text
				// lines, and the difficulty bar with its two lines, which is then centred on
				// screen.
				int h = iconHeight*2 + LevelGraphics.getLineHeight()*8 + screenImage.getHeight();
				int imgH = iconHeight + screenImage.getHeight() + LevelGraphics.getLineHeight()*4;

				HudRenderer.drawCappedBar(g, 10, HudRenderer.screenHeight/2-h/2, true, HudRenderer.screenWidth-20, 1);
				HudRenderer.fillPanel(g, 10, HudRenderer.screenHeight/2-h/2+iconHeight, HudRenderer.screenWidth-20, imgH-iconHeight);

				//difficulty text
				int y = HudRenderer.screenHeight/2-h/2+imgH+LevelGraphics.getLineHeight();
				HudRenderer.drawCappedBar(g, 10, y, true, HudRenderer.screenWidth-20, 13);
				HudRenderer.fillPanel(g, 10, y+iconHeight, HudRenderer.screenWidth-20, 2*LevelGraphics.getLineHeight() );

				int imgY = HudRenderer.screenHeight/2-h/2-iconHeight/2+imgH/2;
				// Clipping to one third and shifting left by selectedChapter thirds shows one
				// chapter. Example: strip 150 wide, chapter 2 draws at x -87, so pixels 100..149
				// show at 13..62.
				g.setClip(13, imgY, screenImage.getWidth()/3, screenImage.getHeight());
				g.drawImage(screenImage, 13 - Hud.selectedChapter*(screenImage.getWidth()/3), imgY, 0);

				//arrows
				LevelGraphics.drawFrame(g, 33, 13+screenImage.getWidth()/6, imgY-8, 5);
				LevelGraphics.drawFrame(g, 34, 13+screenImage.getWidth()/6, imgY + screenImage.getHeight() + 8, 5);

				//difficulty
				LevelGraphics.drawFrame(g, 19+Hud.difficulty, HudRenderer.screenWidth/2, y + iconHeight + LevelGraphics.getLineHeight()/2, 1);

				//story
				LevelGraphics.drawScrollListBody(g, textBytes, textLayout, textScroll, new int[]{15+screenImage.getWidth()/3, HudRenderer.screenHeight/2-h/2+iconHeight, HudRenderer.screenWidth-20, y - LevelGraphics.getLineHeight()}, 5);
				break;
			}
		}
	}

	/**
	 * For each stat, the highlighted option's delta minus the owned option's delta; slot
	 * selectedIndex maps to option selectedIndex-1. Example: owned +10, highlighted +25 gives +15.
	 */
	private static int[] computeDeltas()
	{
		int[] ret = new int[Hud.stats.length];
		for (int i = 0; i < Hud.stats.length; i++)
		{
			if (currentMenu == 0 || selectedIndex == 0)
			{
				ret[i] = 0;
			}
			else
			{
				ret[i] = Hud.choiceDeltas[currentMenu-1][selectedIndex-1][i] - Hud.choiceDeltas[currentMenu-1][Hud.choiceIndex[currentMenu-1]][i];
			}
		}
		return ret;
	}
	/**
	 * The parameter hides the field, so callers can price any slot. Slot 0 (back arrow) and the
	 * category level cost nothing. Example: owned 100, slot option 300 gives -200.
	 */
	private static int getCostDelta(int selectedIndex)
	{
		if (currentMenu == 0 || selectedIndex == 0)
			return 0;
		else
		{
			return Hud.choiceCosts[currentMenu-1][Hud.choiceIndex[currentMenu-1]] - Hud.choiceCosts[currentMenu-1][selectedIndex-1];
		}
	}


	/**
	 * Steps the overlay chosen by GameScreen.subState. Each key it acts on has its flag cleared
	 * and ends the call, so one press causes one action.
	 */
	public static void updateInGame()
	{
		lastUpdateTime = System.currentTimeMillis();

		switch (GameScreen.subState)
		{
			case 0://pause menu
				if (GameScreen.keyStates[7])
				{
					GameScreen.keyStates[7] = false;
					GameScreen.subState = 1;
					return;
				}
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;
					// Row 1 opens the restart confirmation (subState 6), row 5 opens the quit
					// confirmation (subState 8), and rows 2 to 4 toggle sound and vibration in
					// place.
					switch (selectedIndex)
					{
						case 0:
							GameScreen.subState = 1;
							break;
						case 1:
							GameScreen.subState = 6;
							textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(37), 0, textBytes.length, HudRenderer.screenWidth-20);
							break;
						case 2:
							Hud.musicOn = !Hud.musicOn;
							break;
						case 3:
							Hud.sfxOn = !Hud.sfxOn;
							break;
						case 4:
							Hud.vibrateOn = !Hud.vibrateOn;
							break;
						case 5:
							GameScreen.subState = 8;
							textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(39), 0, textBytes.length, HudRenderer.screenWidth-20);
							break;
						default:
							break;
					}
					return;
				}
				if (GameScreen.keyStates[0])
				{
					GameScreen.keyStates[0] = false;
					// Up and down wrap around the Hud.pauseMenuItems list.
					if (--selectedIndex < 0)
						selectedIndex = Hud.pauseMenuItems.length-1;
					return;
				}
				if (GameScreen.keyStates[1])
				{
					GameScreen.keyStates[1] = false;
					selectedIndex = (selectedIndex + 1) % Hud.pauseMenuItems.length;
					return;
				}
				break;
			case 1://playing
				//timed hints
				if (GameClock.getGameTime() > (Hud.hintsShown + 1) * 20000 && Hud.hintsShown < 3)
				{
					// The hints are frames 43..45. With hintsShown 0 the first shows after 20 s,
					// with hintsShown 1 after 40 s, and none once hintsShown reaches 3.
					textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(43 + Hud.hintsShown), 0, textBytes.length, HudRenderer.screenWidth-32);
					// hintsShown only grows when the hint is dismissed in subState 5, which also
					// saves it to the options store, so shown hints stay counted in later
					// sessions.
					GameScreen.subState = 5;
				}

				//armed once the level finishes
				if (GameConfig.levelEnded && timerStart == -1L)
					timerStart = System.currentTimeMillis();

				if (GameConfig.levelEnded && timerStart + Hud.endDelayMs < System.currentTimeMillis())
				{
					// Example: 3 enemy kills, 1 tower, 1 team kill and a level bonus of 50 give
					// 300+200-100+50 = 450. A loss or a negative total pays 0.
					int reward = GameConfig.enemyKills*100 + GameConfig.towerKills*200 - GameConfig.teamKills*100 + Hud.levelTable[Hud.currentLevel][14];
					if (!GameConfig.levelWon || reward < 0)
						reward = 0;
					Hud.coins += reward;

					//results text
					textBytes = LevelGraphics.getFrame(97);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.toTimeDigits((int) (GameClock.getGameTime() / 1000L)), (byte)-1);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(98), (byte)-2);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.encodeText(""+(GameConfig.enemyKills + GameConfig.towerKills)), (byte)-1);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(99), (byte)-2);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.encodeText(""+GameConfig.teamKills), (byte)-1);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(96), (byte)-2);
					textBytes = LevelGraphics.concat(textBytes, LevelGraphics.encodeText(""+reward), (byte)-1);
					textLayout = LevelGraphics.findLineBreaks(textBytes, 0, textBytes.length, HudRenderer.screenWidth-20);

					GameScreen.subState = GameConfig.levelWon ? 2 : 3;
					// A pause in this frame would hide the results and pay the reward again.
					return;
				}
				if (GameScreen.keyStates[7])
				{
					GameScreen.keyStates[7] = false;
					GameScreen.subState = 0;
					return;
				}
				break;
			case 2://won
				// After a win, select goes back to the menus on screen 11, the outro avatar story.
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;
					GameScreen.gameState = 0;
					setScreen(11);
					return;
				}
				break;
			case 3://lost
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;
					// After a loss, frame 41 asks what to do next. In subState 7, back goes to the
					// buy screen, which saves progress, and select replays the level.
					textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(41), 0, textBytes.length, HudRenderer.screenWidth-20);
					GameScreen.subState = 7;
					return;
				}
				break;
			case 4://level intro
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;
					GameScreen.subState = 1;
					return;
				}
				break;
			case 5://hint
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;
					GameScreen.subState = 1;
					Hud.hintsShown++;
					saveOptions();
					return;
				}
				break;
			// Restart confirmation from the pause menu: back returns to the pause menu, select
			// calls startLevel again.
			case 6:
				if (GameScreen.keyStates[6])
				{
					GameScreen.keyStates[6] = false;
					GameScreen.subState = 0;
					return;
				}
				if (GameScreen.keyStates[7])
				{
					GameScreen.keyStates[7] = false;
					startLevel();
					return;
				}
				break;
			case 7:
				if (GameScreen.keyStates[6])
				{
					GameScreen.keyStates[6] = false;
					GameScreen.gameState = 0;
					setScreen(9);
					return;
				}
				if (GameScreen.keyStates[7])
				{
					GameScreen.keyStates[7] = false;
					startLevel();
					return;
				}
				break;
			// Quit confirmation: back returns to the pause menu, select leaves for the title
			// screen.
			case 8:
				if (GameScreen.keyStates[6])
				{
					GameScreen.keyStates[6] = false;
					GameScreen.subState = 0;
					return;
				}
				if (GameScreen.keyStates[7])
				{
					GameScreen.keyStates[7] = false;
					GameScreen.gameState = 0;
					setScreen(0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Runs once per menu frame: the splash timer, cursor movement for the screen, the avatar
	 * portrait refresh, then handleActions for select and back.
	 */
	public static void update()
	{
		if (currentScreen == 5)
		{
			// Each period loads the next /mlg image. A missing image throws and ends the sequence.
			// Example: mlg0 and mlg1 exist, so the third step fails and moves on.
			if (System.currentTimeMillis() - timerStart > Hud.splashFrameMs)
			{
				try
				{
					selectedIndex += 1;
					screenImage = Image.createImage("/mlg"+selectedIndex+".png");
					timerStart = System.currentTimeMillis();

					return;
				}
				catch (Exception e)
				{
					// Saved options mean the tile set is known, so the game loads tile data and
					// shows the title. Otherwise screen 12 asks for the tile set first.
					if (MenuScreen.loadOptions())
					{
						MenuScreen.setScreen(0);
						LevelGraphics.loadTileData();
						return;
					}

					MenuScreen.setScreen(12);
					return;
				}
			}
			return;
		}

		//cursor movement up & down
		if (currentScreen == 9)
		{
			// The buy screen moves its slots with keys 2 and 3, and the list wraps at both ends.
			// Up from slot 0 with 6 items in 6 rows goes to slot 5 with scrollOffset 0.
			if (GameScreen.keyStates[2])
			{
				GameScreen.keyStates[2] = false;

				if (selectedIndex <= scrollOffset)
				{
					if (scrollOffset <= 0)
					{
						//scroll to bottom
						selectedIndex = itemCount-1;
						scrollOffset = Math.max(itemCount-visibleRows, 0);
					}
					else
					{
						//scroll up
						scrollOffset -= 1;
						selectedIndex -= 1;
					}
				}
				else
					selectedIndex -= 1;

				// The description follows the cursor, so it is rebuilt after every move.
				refreshBuyText();

			}
			else if (GameScreen.keyStates[3])
			{
				GameScreen.keyStates[3] = false;

				// Inside the visible rows the cursor steps, wrapping to the first item past the
				// last one. On the last visible row the list scrolls instead, or jumps back to the
				// top when it cannot scroll further.
				if (selectedIndex < visibleRows+scrollOffset - 1)
				{
					if (selectedIndex < itemCount-1)
					{
						//move within range that's on-screen
						selectedIndex += 1;
					}
					else
					{
						//move to top
						selectedIndex = 0;
					}
				}
				else
				{
					//off screen, so scroll down
					if (scrollOffset < itemCount-visibleRows)
					{
						//scroll down
						scrollOffset += 1;
						selectedIndex += 1;
					}
					else
					{
						//scroll to top
						selectedIndex = 0;
						scrollOffset = 0;
					}
				}

				refreshBuyText();
			}
		}

		//main cursor movement
		if (screenTable[currentScreen][0] == 0)
		{
			if (GameScreen.keyStates[0])
			{
				GameScreen.keyStates[0] = false;

				if (selectedIndex <= scrollOffset)
				{
					if (scrollOffset > 0)
					{
						//scroll up
						scrollOffset -= 1;
						selectedIndex -= 1;
					}
					else
					{
						//scroll to bottom
						selectedIndex = itemCount-1;
						scrollOffset = Math.max(itemCount-visibleRows, 0);
					}
				}
				else
					selectedIndex -= 1;


			}
			else if (GameScreen.keyStates[1])
			{
				GameScreen.keyStates[1] = false;

				if (selectedIndex < visibleRows+scrollOffset - 1)
				{
					if (selectedIndex < itemCount-1)
					{
						//move within range that's on-screen
						selectedIndex += 1;
					}
					else
					{
						//move to top
						selectedIndex = 0;
					}
				}
				else
				{
					//off screen, so scroll down
					if (scrollOffset < itemCount-visibleRows)
					{
						//scroll down
						scrollOffset += 1;
						selectedIndex += 1;
					}
					else
					{
						//scroll to top
						selectedIndex = 0;
						scrollOffset = 0;
					}
				}
			}
		}
		else if (currentScreen == 8)
		{
			if (GameScreen.keyStates[1])
			{
				GameScreen.keyStates[1] = false;

				// Changing chapter rewraps the story to the width left beside one strip frame, as
				// enterScreen does.
				Hud.selectedChapter = ++Hud.selectedChapter % Hud.frameIds.length;
				textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(Hud.frameIds[Hud.selectedChapter]), 0, textBytes.length, HudRenderer.screenWidth-26-screenImage.getWidth()/3);
			}
			else if (GameScreen.keyStates[0])
			{
				GameScreen.keyStates[0] = false;

				Hud.selectedChapter -= 1;

				if (Hud.selectedChapter < 0)
					Hud.selectedChapter = Hud.frameIds.length-1;

				textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(Hud.frameIds[Hud.selectedChapter]), 0, textBytes.length, HudRenderer.screenWidth-26-screenImage.getWidth()/3);
			}
			//difficulty
			else if (GameScreen.keyStates[3])
			{
				GameScreen.keyStates[3] = false;

				Hud.difficulty += 1;
				Hud.difficulty %= 3;
			}
			else if (GameScreen.keyStates[2])
			{
				GameScreen.keyStates[2] = false;

				Hud.difficulty -= 1;
				if (Hud.difficulty < 0)
					Hud.difficulty = 2;
			}
		}

		//avatar menu text cycles
		if (screenTable[currentScreen][0] == 6)
		{
			// Every update reloads the portrait with a new random suffix from 1 to 6, and with
			// suffix 0 when the portrait id is 0.
			int rand = MathUtil.randomInt(6) + 1;
			if (Hud.avatarData[currentMenu][selectedIndex << 1] == 0)
				rand = 0;

			try {
				screenImage = Image.createImage("/avatars/"+Hud.avatarData[currentMenu][selectedIndex << 1]+"_"+rand+".png");
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		handleActions();
	}

	/**
	 * Key 6 goes back through screenTable column 5. Key 7 or 4 first runs a screen-specific
	 * branch, and screens without one go on through column 6 or the chosen menu pair.
	 */
	private static void handleActions()
	{
		if (GameScreen.keyStates[6])
		{
			GameScreen.keyStates[6] = false;

			// On screen 10, back on the last text pair starts the next level directly when there
			// is one, which matches the panel swap in the select branch below.
			if (currentScreen == 10)
			{
				if (selectedIndex == Hud.avatarData[currentMenu].length/2-1	//= back arrow
					&& Hud.levelTable[Hud.currentLevel][3] != -1)	//!= -1 = there's a next level
				{
					startLevel();
					return;
				}
			}
			else if (currentScreen == 3)//music on
			{
				Hud.musicOn = false;
			}

			setScreen(screenTable[currentScreen][5]);
		}
		else if (GameScreen.keyStates[7] || GameScreen.keyStates[4])
		{
			if (currentScreen == 14)
			{
				GameScreen.keyStates[4] = false;
				GameScreen.keyStates[7] = false;
				try
				{
					// The player is closed in the finally block whether or not the snapshot works,
					// and the screen then returns to the title.
					byte[] snapshot = videoControl.getSnapshot(null);
					Image.createImage(snapshot, 0, snapshot.length);
					cameraPlayer.stop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The camera player is closed even when the snapshot fails.
					if (cameraPlayer != null)
						cameraPlayer.close();
				}
				videoCaptureActive = false;
				setScreen(0);
				return;
			}
			else if (currentScreen == 3)//music on
			{
				Hud.musicOn = true;
			}

			if (currentScreen == 12)
			{
				GameScreen.keyStates[4] = false;
				GameScreen.keyStates[7] = false;

				// The chosen list row becomes the tile set. hasRecord runs before saveOptions, so
				// only a first launch, with no options record yet, goes through screen 3.
				LevelGraphics.tileSetIndex = selectedIndex;
				LevelGraphics.loadTileData();

				if (hasRecord(optionsStoreName))
					setScreen(0);	//go to title
				else
					setScreen(3);	//goto "first time game play" screen

				saveOptions();
				return;
			}
			else if (currentScreen == 9)	//buy screen
			{
				// Only key 4 acts inside the buy screen. Key 7 falls through to column 6 and
				// leaves for screen 10.
				if (GameScreen.keyStates[4])
				{
					GameScreen.keyStates[4] = false;

					if (currentMenu == 0)
					{
						//active menu item
						currentMenu = selectedIndex+1;
						selectedIndex = Hud.choiceIndex[currentMenu-1] + 1;
						refreshBuyText();
					}
					else
					{
						if (selectedIndex == 0)	//back arrow
						{
							// Going back puts the cursor on the category that was open.
							selectedIndex = currentMenu -1;
							currentMenu = 0;
							refreshBuyText();
						}
						else
						{
							//purchase option
							if (Hud.coins + getCostDelta(selectedIndex) >= 0)
							{
								// The deltas are computed before choiceIndex changes, so they are
								// relative to the option owned until now. Example: coins 150 and a
								// delta of -100 leave 50.
								int[] deltas = computeDeltas();
								for (int i = 0; i < Hud.stats.length; i++)
								{
									Hud.stats[i] += deltas[i];
								}
								Hud.coins += getCostDelta(selectedIndex);
								Hud.choiceIndex[currentMenu-1] = selectedIndex-1;
							}
						}

					}
					return;
				}
			}
			else if (screenTable[currentScreen][0] == 6)
			{
				//over story screen
				GameScreen.keyStates[7] = false;
				GameScreen.keyStates[4] = false;

				// Select moves to the next text pair until the last one is reached.
				if (selectedIndex < Hud.avatarData[currentMenu].length/2-1)	//select back arrow
				{
					selectedIndex += 1;

					if (selectedIndex == Hud.avatarData[currentMenu].length/2-1	//= back arrow
						&& currentScreen == 10
						&& Hud.levelTable[Hud.currentLevel][3] != -1)	//!= -1 = there's a next level
					{
						// On screen 10, reaching the last pair before a further level switches the
						// left and top panels to 22 and 23.
						middleLayerId = 22;
						topLayerId = 23;
					}

					textLayout = LevelGraphics.wrapLines(Hud.avatarData[currentMenu][(selectedIndex << 1) + 1], HudRenderer.screenWidth-32);
					textScroll = 0;
					return;
				}
				else
				{
					// At the end of screen 11 the level moves to levelTable column 2. A nonzero
					// level goes to the buy screen, and 0 goes to the title.
					if (currentScreen == 11)
					{
						Hud.currentLevel = Hud.levelTable[Hud.currentLevel][2];
						if (Hud.currentLevel != 0)
						{
							setScreen(9);
						}
						else
							setScreen(0);
					}
					else
					{
						// At the end of another avatar screen the level moves to column 3 when
						// that is not -1, and then the level starts.
						if (Hud.levelTable[Hud.currentLevel][3] != -1)
						{
							Hud.currentLevel = Hud.levelTable[Hud.currentLevel][3];
						}

						startLevel();
					}
				}

				return;
			}
			//custom main menu options
			else if (currentScreen == 6)
			{
				GameScreen.keyStates[4] = false;
				GameScreen.keyStates[7] = false;

				// Rows 0 to 2 toggle sound settings, and any later row opens the tile set choice.
				// The options are saved when this screen is left.
				if (selectedIndex == 0)
					Hud.musicOn = !Hud.musicOn;
				else if (selectedIndex == 1)
					Hud.sfxOn = !Hud.sfxOn;
				else if (selectedIndex == 2)
					Hud.vibrateOn = !Hud.vibrateOn;
				else
					setScreen(12);

				return;
			}
			else if (currentScreen == 7)
			{
				try {
					BoatMidlet.ins.destroyApp(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
			//reset game on entering new game
			else if (currentScreen == 8)
			{
				//reset game...
				for (int i = 0; i < Hud.stats.length; i++)
					Hud.stats[i] = 0;

				for (int i = 0; i < Hud.choiceIndex.length; i++)
					Hud.choiceIndex[i] = 0;

				Hud.coins = 500;
				Hud.currentLevel = Hud.startLevels[Hud.selectedChapter];


				//apply chapter bonuses
				for (int i = 0; i < Hud.stats.length; i++)
					Hud.stats[i] += Hud.bonusDeltas[Hud.selectedChapter][i];
				for (int i = 0; i < Hud.choiceDeltas.length; i++)
				{
					for (int j = 0; j < Hud.stats.length; j++)
					{
						Hud.stats[j] += Hud.choiceDeltas[i][Hud.choiceIndex[i]][j];
					}
				}
			}


			GameScreen.keyStates[4] = false;
			GameScreen.keyStates[7] = false;

			// Type 0 lists go to the odd entry of the selected pair. Example: menu row {2, 8, 3,
			// 6, 5, 2, 4, 1} with row 1 selected reads index 3, screen 6.
			int newScreen = screenTable[currentScreen][6];
			if (screenTable[currentScreen][0] == 0)	//if normal menu
				newScreen = menuOptions[currentMenu][(selectedIndex << 1) + 1]; //option O + 1 will be the screen to go to

			setScreen(newScreen);
		}
	}

	/**
	 * Copies the bought stats into GameConfig, loads the level row and the scene, builds the intro
	 * text, then switches to play with the level intro overlay.
	 */
	private static void startLevel()
	{
		timerStart = -1;	//not yet armed

		GameConfig.saveName = "oB0"+(Hud.choiceIndex[0]+1);
		GameConfig.playerHealth = Hud.stats[3];

		// Stats are mapped from 75..150 onto each range. Example: speed stat 112 gives steerFactor
		// 0.8 + 37*0.8/75 ≈ 1.19.
		GameConfig.steerFactor = interpolate(Hud.stats[0], 75, 150, 0.8f, 1.6f);
		GameConfig.acceleration = interpolate(Hud.stats[2], 75, 150, 1f/100f, 18f/10f);
		GameConfig.drag = interpolate(Hud.stats[1], 75, 150, 2f/10f, 9f/10f);
		GameConfig.maxSpeed = interpolate(Hud.stats[1], 75, 150, 3, 5);

		// Slots 2 and 3 are exclusive, chosen by extraLocked for the option in category 4. Slots 0
		// and 1 are chosen the same way by slotLocked and category 3. Slot 4 is always used.
		GameConfig.slotUsed[2] = !Hud.extraLocked[Hud.choiceIndex[4]];
		GameConfig.slotUsed[3] = !GameConfig.slotUsed[2];
		GameConfig.slotUsed[0] = !Hud.slotLocked[Hud.choiceIndex[3]];
		GameConfig.slotUsed[1] = !GameConfig.slotUsed[0];
		GameConfig.slotUsed[4] = true;

		// Each slot pair shares a kind and a count: stats 7 and 4 for slots 0 and 1, stats 8 and 5
		// for slots 2 and 3, stats 9 and 6 for slot 4.
		GameConfig.slotKind[0] = Hud.stats[7];
		GameConfig.slotKind[1] = Hud.stats[7];
		GameConfig.slotKind[2] = Hud.stats[8];
		GameConfig.slotKind[3] = Hud.stats[8];
		GameConfig.slotKind[4] = Hud.stats[9];

		GameConfig.slotCount[0] = Hud.stats[4];
		GameConfig.slotCount[1] = Hud.stats[4];
		GameConfig.slotCount[2] = Hud.stats[5];
		GameConfig.slotCount[3] = Hud.stats[5];
		GameConfig.slotCount[4] = Hud.stats[6];

		GameConfig.hasShield = Hud.stats[11] > 0;
		GameConfig.hasMagnet = Hud.stats[10] > 0;
		GameConfig.hasCoinBoost = Hud.stats[12] > 0;

		loadLevelData();
		SceneSetup.setupScene();

		switch (GameConfig.pendingB)
		{
			default:
				break;
			case 1:
				// The intro text is the frame picked by the level's column 6 value, followed by
				// frame 35.
				textBytes = LevelGraphics.getFrame(101);
				break;
			case 2:
				textBytes = LevelGraphics.getFrame(102);
				break;
			case 3:
				textBytes = LevelGraphics.getFrame(103);
				break;
			case 4:
				textBytes = LevelGraphics.getFrame(104);
				break;
			case 5:
				textBytes = LevelGraphics.getFrame(105);
				break;
		}

		textBytes = LevelGraphics.concat(textBytes, LevelGraphics.getFrame(35), (byte)-2);
		textLayout = LevelGraphics.findLineBreaks(textBytes, 0, textBytes.length, HudRenderer.screenWidth*9/10);

		GameScreen.gameState = 1;
		GameScreen.subState = 4;	//level intro
	}

	/**
	 * Reads the current levelTable row. Column 4 names the scene and level files, columns 6 to 13
	 * fill GameConfig, and column 8 picks the background and the chapter colours.
	 */
	private static void loadLevelData()
	{
		String levelId = Hud.levelTable[Hud.currentLevel][4]+"";

		// Ids 10 and 11 become letters so the file name stays one character. Example: column 4 =
		// 11 and column 5 = 2 give "zL0B" and "xLB2".
		if (levelId.equals("10"))
			levelId = "A";
		if (levelId.equals("11"))
			levelId = "B";

		//ex. "zL0B" for level B
		GameConfig.sceneFile = "zL0"+levelId;

		GameConfig.levelFile = "xL"+levelId + Hud.levelTable[Hud.currentLevel][5];


		//now, load level save data
		GameConfig.pendingB = Hud.levelTable[Hud.currentLevel][6];
		GameConfig.textureIds = Hud.scoreTable[Hud.levelTable[Hud.currentLevel][7]];

		try {
			GameScreen.background = Image.createImage("/bg0"+Hud.levelTable[Hud.currentLevel][8]+".png");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}


		// GameConfig.aiKartCount is used as the slot count here: [9] plus [10] slots.
		GameConfig.aiKartCount = Hud.levelTable[Hud.currentLevel][9] + Hud.levelTable[Hud.currentLevel][10];
		// The compound assignment truncates back to int. Example: base 7 gives 4 on easy (4.9) and
		// 10 on hard (10.5).
		int testDifficulty = Hud.levelTable[Hud.currentLevel][13];

		if (Hud.difficulty == 0)
		{
			//easy
			testDifficulty *= 0.7f;
		}
		else if (Hud.difficulty == 2)//hard
		{
			testDifficulty *= 1.5f;
		}

		for (int i = 0; i < GameConfig.aiKartCount; i++)
		{
			// Example for difficulty 4: speed 1.1, damage 4.4, health 90, range 0.028, and link
			// costs 26, 22 and 36.
			GameConfig.slotSpeed[i] = 0.7f + testDifficulty*0.1f;
			GameConfig.slotDamage[i] = 4f + testDifficulty/10f;

			// The first column 10 slots belong to the player (1), and the rest get random AI ship
			// names (2).
			GameConfig.slotOwner[i] = (i < Hud.levelTable[Hud.currentLevel][10]) ? 1 : 2;//player or ai
			GameConfig.slotLevel[i] = i + 2;

			//custom player ships
			if (GameConfig.slotOwner[i] == 1)
			{
				GameConfig.slotName[i] = "oB0"+(Hud.choiceIndex[0]+1);
			}
			else
				GameConfig.slotName[i] = "oB0"+(MathUtil.randomInt(5)+1);

			GameConfig.aiHealth[i] = 50 + testDifficulty*10;

			GameConfig.slotRange[i] = 2f/100f + testDifficulty/500f;
			GameConfig.slotHitFactor[i] = 8f/100f;
			GameConfig.slotReload[i] = 270;
			GameConfig.slotMaxSpeed[i] = 3;
			GameConfig.slotRadius[i] = 9f/10f;

			GameConfig.linkCost[i][2] = 10 + (testDifficulty<<2);
			GameConfig.linkCost[i][3] = 10 + (testDifficulty<<2);
			GameConfig.linkCost[i][0] = 10 + (testDifficulty*3);
			GameConfig.linkCost[i][1] = 10 + (testDifficulty*3);
			GameConfig.linkCost[i][4] = 20 + (testDifficulty<<2);

			// Below 5 only links 0 and 2 are set, from 5 to 7 links 1 and 3 are added half the
			// time, from 8 all are set, and link 4 is always set.
			if (testDifficulty < 5)
			{
				GameConfig.linked[i][2] = true;
				GameConfig.linked[i][0] = true;
				GameConfig.linked[i][3] = false;
				GameConfig.linked[i][1] = false;
			}
			else if (testDifficulty < 8)
			{
				GameConfig.linked[i][2] = true;
				GameConfig.linked[i][0] = true;

				if (MathUtil.randomInt(2) < 1)
				{
					GameConfig.linked[i][3] = false;
					GameConfig.linked[i][1] = false;
				}
				else
				{
					GameConfig.linked[i][3] = true;
					GameConfig.linked[i][1] = true;
				}
			}
			else
			{
				GameConfig.linked[i][2] = true;
				GameConfig.linked[i][3] = true;
				GameConfig.linked[i][0] = true;
				GameConfig.linked[i][1] = true;
			}

			GameConfig.linked[i][4] = true;
		}

		// Column 11 is in seconds.
		GameConfig.deadline = Hud.levelTable[Hud.currentLevel][11]*1000;
		GameConfig.pendingA = Hud.levelTable[Hud.currentLevel][12];

		// Column 8 is 1-based, so chapter 1 uses row 0 of chapterSettings.
		int chapter = Hud.levelTable[Hud.currentLevel][8]-1;

		GameScreen.backgroundColor = Hud.chapterSettings[chapter][0];
		GameConfig.ambientColor = Hud.chapterSettings[chapter][1];
		GameConfig.lightColor = Hud.chapterSettings[chapter][2];
		GameConfig.ambientIntensity = Hud.chapterSettings[chapter][3];
		GameConfig.lightIntensity = Hud.chapterSettings[chapter][4];
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		Level menu
	//

	private static void refreshBuyText()
	{
		// Description frames come in blocks of 5 per category: 64 + category*5 + option. Example:
		// category 2, option 3 gives frame 77. Frame 25 is the back arrow text.
		if (currentMenu == 0)
		{
			//normal mode
			textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(64+selectedIndex*5 + Hud.choiceIndex[selectedIndex]), 0, textBytes.length, HudRenderer.screenWidth-75);
		}
		else
		{
			if (selectedIndex == 0)
				textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(25), 0, textBytes.length, HudRenderer.screenWidth-75);	//previous
			else
				textLayout = LevelGraphics.findLineBreaks(textBytes = LevelGraphics.getFrame(64+(currentMenu-1)*5 + selectedIndex-1), 0, textBytes.length, HudRenderer.screenWidth-75);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		Loading
	//

	private static long lastUpdateTime = 0;



	private static float interpolate(int current, int min, int max, float minOutput, float maxOutput)
	{


		// Linear from 75, where 75 gives minOutput and 150 gives maxOutput. The result is not
		// clamped, so 225 gives twice the range above minOutput.
		return minOutput + (current-75)*(maxOutput-minOutput)/75;
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
	//
	//		Persistence
	//

	private static DataInputStream readRecord(String storeName)
	{
		// Reads record 1 of an existing store without creating one. Any failure, including a
		// missing store, returns null.
		try {
			RecordStore rs = RecordStore.openRecordStore(storeName, false);
			byte[] buffer = rs.getRecord(1);
			rs.closeRecordStore();
			return new DataInputStream(new ByteArrayInputStream(buffer));
		}
		catch (Exception e) {}

		return null;
	}


	private static void writeRecord(String recordName, ByteArrayOutputStream baos)
	{
		// Deleting the store first means the new store gets its first record as ID 1, which
		// readRecord expects. Any failure is ignored.
		try {
			try
			{
				RecordStore.deleteRecordStore(recordName);
			}
			catch (Exception e) {
			}
			RecordStore rs = RecordStore.openRecordStore(recordName, true);

			rs.addRecord(baos.toByteArray(), 0, baos.size());
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}



	private static boolean loadOptions()
	{
		// Field order must match saveOptions: music, sfx, tile set, vibrate, hints shown. A short
		// record returns false but keeps the fields already read.
		DataInputStream dis = readRecord(optionsStoreName);

		try
		{
			if (dis == null)
				return false;

			Hud.musicOn = dis.readBoolean();
			Hud.sfxOn = dis.readBoolean();
			LevelGraphics.tileSetIndex = dis.readInt();
			Hud.vibrateOn = dis.readBoolean();
			Hud.hintsShown = dis.readInt();
			dis.close();
			return true;
		}
		catch (Exception e) {

		}

		return false;
	}

	private static boolean hasRecord(String recordName)
	{
		// True only when the store exists and its record holds at least one byte.
		DataInputStream dis = readRecord(recordName);

		try
		{
			if (dis == null)
				return false;

			dis.readByte();
			dis.close();
			return true;
		}
		catch (Exception e) {

		}

		return false;
	}

	private static void saveOptions()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			dos.writeBoolean(Hud.musicOn);
			dos.writeBoolean(Hud.sfxOn);
			dos.writeInt(LevelGraphics.tileSetIndex);
			dos.writeBoolean(Hud.vibrateOn);
			dos.writeInt(Hud.hintsShown);

			MenuScreen.writeRecord(optionsStoreName, baos);

			dos.close();
			baos.close();
		}
		catch (Exception e) {
		}
	}

	private static boolean loadProgress()
	{
		// Returns true once the store opens, even if reading stops partway.
		DataInputStream dis = readRecord(saveStoreName);

		if (dis == null)
			return false;

		try {
			for (int i = 0; i < Hud.stats.length; i++)
				Hud.stats[i] = dis.readInt();

			for (int i = 0; i < Hud.choiceIndex.length; i++)
				Hud.choiceIndex[i] = dis.readInt();

			Hud.coins = dis.readInt();
			Hud.currentLevel = dis.readInt();	//continue
			dis.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	public static void onPointerPressed(int x, int y)
	{
		// Only taps in the bottom icon-height strip count. Example: 240x320 screen, icon 20: a tap
		// at y ≥ 300 with x < 120 sets key 7 (select), and any other x sets key 6 (back).
		if (y < HudRenderer.screenHeight-HudRenderer.iconHeights[0])
		{
			return;
		}
		else
		{
			if (x < HudRenderer.screenWidth/2)
				GameScreen.keyStates[7] = true;
			else
				GameScreen.keyStates[6] = true;
		}
	}
}
