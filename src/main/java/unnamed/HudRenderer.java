/*
 * Draws the in-game heads-up display and the pause and message overlays onto a MIDP Graphics.
 * Sprites are cut from one atlas image, and four parallel short tables give each icon number's
 * source rectangle. drawIcon and the tiling loop in drawBarBody are the primitives; capped bars,
 * side panels and drawHud are built on them. Each frame, drawHud reads state from GameConfig, Hud,
 * MenuScreen and GameScreen, and stacks markers into four screen columns using shared Y counters.
 * loadImages must run, and screenWidth and screenHeight must be set, before any drawing, because
 * every clip reset uses them.
 */
package unnamed;

import app.agent.GameConfig;
import app.agent.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudRenderer {

    /**
     * Screen size in pixels, set from outside; after clipped drawing, the methods here reset the
     * clip to this full rectangle.
     */
    public static int screenWidth;
    public static int screenHeight;

    private static Image menuImage;
    private static Image backgroundImage;
    private static Image markerImage;
    /**
     * Time in milliseconds when the lastIndex lane started blinking in drawHud; -1 means no blink
     * timer is running.
     */
    private static long selectTimeStart = -1L;

    /**
     * Four parallel tables indexed by icon number: icon n is the rectangle at (iconOffsetX[n],
     * iconOffsetY[n]) inside menuImage, sized iconWidths[n] by iconHeights[n]. All four must keep
     * the same length, 35 entries.
     */
    private static short[] iconOffsetX = new short[]{0, 8, 16, 12, 67, 58, 49, 40, 31, 22, 17, 40, 48, 24, 32, 40, 70, 60, 0, 16, 8, 0, 24, 0, 15, 30, 45, 0, 56, 12, 25, 52, 64, 38, 0};
    private static short[] iconOffsetY = new short[]{0, 0, 0, 49, 49, 49, 49, 49, 49, 49, 49, 0, 0, 0, 0, 19, 28, 28, 19, 19, 19, 68, 19, 35, 35, 35, 35, 61, 0, 61, 61, 61, 61, 61, 49};
    public static short[] iconWidths = new short[]{8, 8, 8, 5, 9, 9, 9, 9, 9, 9, 5, 8, 8, 8, 8, 16, 6, 6, 8, 8, 8, 6, 16, 15, 15, 15, 15, 12, 20, 13, 13, 12, 12, 9, 12};
    public static short[] iconHeights = new short[]{19, 19, 19, 12, 12, 12, 12, 12, 12, 12, 12, 19, 19, 19, 19, 16, 16, 16, 16, 16, 16, 6, 16, 14, 14, 14, 14, 7, 28, 13, 13, 12, 12, 12, 12};
    /**
     * Running distances for the four marker columns in drawHud. Top columns grow down from the top
     * edge; bottom columns are subtracted from screenHeight. drawHud resets them every frame
     * before stacking.
     */
    private static int leftTopY = 0;
    private static int leftBottomY = 0;
    private static int rightTopY = 0;
    private static int rightBottomY = 0;

    /**
     * Full width in pixels of the health bars drawn over targets and the boss.
     */
    private static int barWidth = 24;

    /**
     * Must run before any draw method, since they all read these images; any exception during
     * loading is caught here.
     */
    public static void loadImages() {
        try {
            menuImage = Image.createImage("/mitm.png");
            backgroundImage = Image.createImage("/mbkg.png");
            markerImage = Image.createImage("/mbei.png");
        } catch (Exception e) {
        }
    }

    /**
     * Body spans the bar between the caps. Caps are icons 1 and 2, or 11 and 12 when selected, and
     * selection moves each cap outward by one cap width. Example with x=0, w=140: unselected gives
     * the body at 8, width 124, caps at 0 and 132; selected gives the body at 0, width 140, caps
     * at -8 and 140.
     */
    public static void drawCappedBar(Graphics g, int x, int y, boolean selected, int w, int labelFrame) {
        int leftCapIcon = selected ? 11 : 1;
        int rightCapIcon = selected ? 12 : 2;

        int startX = x + iconWidths[rightCapIcon] - (selected ? iconWidths[rightCapIcon] : 0);
        int bodyWidth = w - 2 * iconWidths[rightCapIcon] + (selected ? 2 * iconWidths[rightCapIcon] : 0);

        // The body is drawn first so the caps paint over its ends.
        drawBarBody(g, startX, y, bodyWidth, labelFrame);

        drawIcon(g, x - (selected ? iconWidths[rightCapIcon] : 0), y, leftCapIcon);
        drawIcon(g, x + w - iconWidths[rightCapIcon] + (selected ? iconWidths[rightCapIcon] : 0), y, rightCapIcon);
    }

    /**
     * Tiles icon 0 across the width, running width/8+1 times so a partial last tile is covered;
     * tiles past the end are skipped when maxTile is not positive. Example: width 20 gives tiles
     * at 0, 8 and 16, clipped to widths 8, 8 and 4. The clip is left on the last tile, so callers
     * reset it afterwards.
     */
    private static void drawBarBody(Graphics g, int x, int y, int width, int labelFrame) {
        for (int i = 0; i < width / iconWidths[0] + 1; i++) {
            int ix = x + i * iconWidths[0];

            int maxTile = Math.min(iconWidths[0], x + width - ix);
            if (maxTile > 0) {
                // drawIcon would reopen the clip, so the tile is drawn here, cut at maxTile.
                g.setClip(ix, y, maxTile, iconHeights[0]);
                g.drawImage(menuImage, ix - iconOffsetX[0], y - iconOffsetY[0], Graphics.LEFT | Graphics.TOP);
            }
        }
        // The label is centred on the body: x + width/2 across, half a tile height down.
        LevelGraphics.drawFrame(g, labelFrame, x + (width >> 1), y + (iconHeights[0] >> 1), 5);
    }

    /**
     * Width is a third of the screen, or the label width plus 5 if that is larger. The body sits
     * on the bottom-left edge, and icon 14 sits just past its right end.
     */
    public static void drawLeftPanel(Graphics g, int labelFrame) {
        int width = Math.max(screenWidth / 3, LevelGraphics.frameWidth(labelFrame) + 5);
        drawBarBody(g, 0, screenHeight - iconHeights[0], width, labelFrame);
        // Needed because drawBarBody leaves the clip narrowed to its last tile.
        g.setClip(0, 0, screenWidth, screenHeight);
        drawIcon(g, width, screenHeight - iconHeights[14], 14);
    }

    /**
     * Mirror of drawLeftPanel: the body is flush with the right edge, and icon 13 sits just left
     * of it.
     */
    public static void drawRightPanel(Graphics g, int labelFrame) {
        int width = Math.max(screenWidth / 3, LevelGraphics.frameWidth(labelFrame) + 5);
        drawBarBody(g, screenWidth - width, screenHeight - iconHeights[0], width, labelFrame);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawIcon(g, screenWidth - width - iconWidths[13], screenHeight - iconHeights[0], 13);
    }

    public static void drawTopBanner(Graphics g, int labelFrame) {
        // Starting one cap width off-screen and widening by two cap widths pushes both caps past
        // the edges, so the body spans the full screen; y=-3 raises the bar slightly.
        drawCappedBar(g, -iconWidths[2], -3, false, screenWidth + 2 * iconWidths[2], labelFrame);
    }

    public static void drawBackground(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Intersects a full-screen clip with the icon's rectangle, then draws the whole atlas shifted
     * so the icon's source rectangle lands at (x, y). The clip is reset afterwards so the next
     * call starts from the full screen.
     */
    public static void drawIcon(Graphics g, int x, int y, int iconIndex) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.clipRect(x, y, iconWidths[iconIndex], iconHeights[iconIndex]);
        g.drawImage(menuImage, x - iconOffsetX[iconIndex], y - iconOffsetY[iconIndex], Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fills the panel with the dark colour and outlines it; the clip stays on the panel rectangle
     * when the method returns.
     */
    public static void fillPanel(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        g.setColor(0x28241D);
        g.fillRect(x, y, w, h);
        g.setColor(0x373127);
        g.drawRect(x, y, w, h);
    }

    /**
     * Draws cap icons 18 and 19 at the two ends, then tiles icon 20 between them, clipping each
     * tile as drawBarBody does.
     */
    public static void drawHeaderBar(Graphics g, int x, int y, int w) {
        drawIcon(g, x, y, 18);
        drawIcon(g, x + w - iconWidths[19], y, 19);

        int startX = x + iconWidths[18];
        int innerW = w - (iconWidths[18] + iconWidths[2]);

        for (int i = 0; i < innerW / iconWidths[20] + 1; i++) {
            int ix = startX + i * iconWidths[20];

            int maxTile = Math.min(iconWidths[20], startX + innerW - ix);
            if (maxTile > 0) {
                g.setClip(ix, y, maxTile, iconHeights[20]);
                g.drawImage(menuImage, ix - iconOffsetX[20], y - iconOffsetY[20], Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Order matters because later draws cover earlier ones: the item box, corner bars, marker
     * columns, health number, timer, target frames, status icons, substate overlays, and finally
     * the bottom-left bar.
     */
    public static void drawHud(Graphics g) {
        int rightEdge = screenWidth - iconWidths[28];
        drawIcon(g, rightEdge, screenHeight - iconHeights[28], 28);

        int slotLabelX = rightEdge - 3 * iconWidths[0];
        drawBarBody(g, slotLabelX, screenHeight - iconHeights[0], 3 * iconWidths[0], -1);

        int slotIconX = slotLabelX - iconWidths[1];
        drawIcon(g, slotIconX, screenHeight - iconHeights[1], 1);

        // With 8-pixel tiles, the digits start 8 + 12 = 20 pixels right of the slot icon.
        int digitsX = slotIconX + (iconWidths[1] + iconWidths[0] * 3 / 2);

        // itemSlot -1 means no item. Slots 0 and 1 map to zone 0, slots 2 and 3 to zone 1, and any
        // other slot to zone 2; for example, itemSlot 3 gives zone 1.
        if (GameConfig.itemSlot != -1) {
            int zoneIdx = 2;
            if (GameConfig.itemSlot == 0 || GameConfig.itemSlot == 1) {
                zoneIdx = 0;
            }
            if (GameConfig.itemSlot == 2 || GameConfig.itemSlot == 3) {
                zoneIdx = 1;
            }

            LevelGraphics.drawText(
                    g,
                    LevelGraphics.toDigits(GameConfig.itemCounts[GameConfig.itemSlot]),
                    digitsX,
                    screenHeight - iconHeights[0] + 2,
                    1
            );

            // Since + binds tighter than <<, the source x is (zoneIdx+3)*16, and the row is
            // Hud.choiceIndex[zoneIdx+3]*16. Example: zone 1 reads from x=64. The 16x16 cell is
            // drawn 18 pixels in from the bottom-right corner.
            g.drawRegion(
                    markerImage,
                    zoneIdx + 3 << 4,
                    Hud.choiceIndex[zoneIdx + 3] << 4,
                    16, 16, 0,
                    screenWidth - 18,
                    screenHeight - 18,
                    0
            );
        }

        drawBarBody(g, 0, -3, 5 * iconWidths[0], -1);
        drawBarBody(g, screenWidth - 5 * iconWidths[0], -3, 5 * iconWidths[0], -1);

        drawIcon(g, 5 * iconWidths[0], 0, 17);
        drawIcon(g, screenWidth - 5 * iconWidths[0] - iconWidths[16], 0, 16);

        // Top columns start at 20 and bottom columns at 30 from the bottom. Each marker adds its
        // height plus 3 before it is drawn, so the first top marker of height 12 lands at y=35.
        leftTopY = 20;
        leftBottomY = 30;
        rightTopY = 20;
        rightBottomY = 30;

        // Each active, non-player lane without laneOpen gets a marker: icon 31 when laneTimer
        // equals playerTeam, otherwise 32. laneLocked picks the right column, and laneBlocked
        // picks the top half.
        for (int i = 0; i < GameConfig.laneActive.length; i++) {
            if (GameConfig.laneActive[i] && GameConfig.playerIndex != i && !GameConfig.laneOpen[i]) {
                int iconIndex = (GameConfig.laneTimer[i] == GameConfig.playerTeam) ? 31 : 32;

                // The first frame that sees lane lastIndex starts the timer. After 1000 ms the
                // timer and lastIndex are cleared. Until then the marker shows only in the first
                // 250 ms of each 500 ms, and hidden frames do not advance the column.
                if (GameConfig.lastIndex == i) {
                    if (selectTimeStart == -1L) {
                        selectTimeStart = System.currentTimeMillis();
                    }
                    if (selectTimeStart + 1000L < System.currentTimeMillis()) {
                        selectTimeStart = -1L;
                        GameConfig.lastIndex = -1;
                    }
                }

                if (GameConfig.lastIndex != i || System.currentTimeMillis() % 500L < 250L) {
                    if (GameConfig.laneLocked[i]) {
                        if (GameConfig.laneBlocked[i]) {
                            rightTopY += iconHeights[iconIndex] + 3;
                            drawIcon(g, screenWidth - 10 - iconWidths[iconIndex], rightTopY, iconIndex);
                        } else {
                            rightBottomY += iconHeights[iconIndex] + 3;
                            drawIcon(g, screenWidth - 10 - iconWidths[iconIndex], screenHeight - rightBottomY, iconIndex);
                        }
                    } else if (GameConfig.laneBlocked[i]) {
                        leftTopY += iconHeights[iconIndex] + 3;
                        drawIcon(g, 10, leftTopY, iconIndex);
                    } else {
                        leftBottomY += iconHeights[iconIndex] + 3;
                        drawIcon(g, 10, screenHeight - leftBottomY, iconIndex);
                    }
                }
            }
        }

        // The boss marker uses the same four-column placement. It is icon 29 when towerTeam equals
        // playerTeam, otherwise icon 30.
        if (GameConfig.bossActive && !GameConfig.bossLeaving) {
            int iconIndex = (GameConfig.towerTeam == GameConfig.playerTeam) ? 29 : 30;

            if (GameConfig.towerOnRight) {
                if (GameConfig.towerAhead) {
                    rightTopY += iconHeights[iconIndex] + 3;
                    drawIcon(g, screenWidth - 10 - iconWidths[iconIndex], rightTopY, iconIndex);
                } else {
                    rightBottomY += iconHeights[iconIndex] + 3;
                    drawIcon(g, screenWidth - 10 - iconWidths[iconIndex], screenHeight - rightBottomY, iconIndex);
                }
            } else if (GameConfig.towerAhead) {
                leftTopY += iconHeights[iconIndex] + 3;
                drawIcon(g, 10, leftTopY, iconIndex);
            } else {
                leftBottomY += iconHeights[iconIndex] + 3;
                drawIcon(g, 10, screenHeight - leftBottomY, iconIndex);
            }
        }

        // Icon 33 is shown when ready and not loaded: steadily before start, and for the first 500
        // ms of each second after start. isDirty picks the right column, and needsReload the top
        // half.
        if (GameConfig.ready && !GameConfig.isLoaded && (!GameConfig.isStarted || (GameConfig.isStarted && System.currentTimeMillis() % 1000L < 500L))) {
            if (GameConfig.isDirty) {
                if (GameConfig.needsReload) {
                    rightTopY += iconHeights[33] + 3;
                    drawIcon(g, screenWidth - 10 - iconWidths[33], rightTopY, 33);
                } else {
                    rightBottomY += iconHeights[33] + 3;
                    drawIcon(g, screenWidth - 10 - iconWidths[33], screenHeight - rightBottomY, 33);
                }
            } else if (GameConfig.needsReload) {
                leftTopY += iconHeights[33] + 3;
                drawIcon(g, 10, leftTopY, 33);
            } else {
                leftBottomY += iconHeights[33] + 3;
                drawIcon(g, 10, screenHeight - leftBottomY, 33);
            }
        }

        // Each masked lane adds icon 33, with laneVisible choosing right or left and laneFlags
        // choosing top or bottom; mask and laneVisible must be at least as long as laneFlags.
        if (GameConfig.objectsActive && GameConfig.fewObjectsLeft) {
            for (int i = 0; i < GameConfig.laneFlags.length; i++) {
                if (GameConfig.mask[i]) {
                    if (GameConfig.laneVisible[i]) {
                        if (GameConfig.laneFlags[i]) {
                            rightTopY += iconHeights[33] + 3;
                            drawIcon(g, screenWidth - 10 - iconWidths[33], rightTopY, 33);
                        } else {
                            rightBottomY += iconHeights[33] + 3;
                            drawIcon(g, screenWidth - 10 - iconWidths[33], screenHeight - rightBottomY, 33);
                        }
                    } else if (GameConfig.laneFlags[i]) {
                        leftTopY += iconHeights[33] + 3;
                        drawIcon(g, 10, leftTopY, 33);
                    } else {
                        leftBottomY += iconHeights[33] + 3;
                        drawIcon(g, 10, screenHeight - leftBottomY, 33);
                    }
                }
            }
        }

        drawIcon(g, screenWidth - 40, 2, 34);

        // playerIndex is used directly as an index here, so it must be a valid lane at this point.
        int score = GameConfig.kartHealth[GameConfig.playerIndex];
        // Below 25 the number blinks, shown 250 ms of each 500 ms; from 25 to 49 it is drawn with
        // drawNumber; 50 and above is drawn as text at screenWidth-25.
        if (score < 25) {
            if (System.currentTimeMillis() % 500L < 250L) {
                LevelGraphics.drawNumber(g, score, screenWidth - 17, 0, true);
            }
        } else if (score < 50) {
            LevelGraphics.drawNumber(g, score, screenWidth - 17, 0, true);
        } else {
            LevelGraphics.drawText(
                    g,
                    LevelGraphics.toDigits(score),
                    screenWidth - 25,
                    0,
                    0
            );
        }

        // The cast truncates toward zero: 4500 ms left gives 4, and 1500 ms past the deadline
        // gives -1.
        int secondsLeft = (int) ((GameConfig.deadline - GameClock.getGameTime()) / 1000L);
        LevelGraphics.drawText(
                g,
                LevelGraphics.toTimeDigits(secondsLeft),
                3,
                0,
                0
        );

        // === Target frames and health bars ===

        Graphics gfx = g;

        // Reused later for the boss bar.
        int hpBarWidth;
        // Frames are drawn for open lanes other than playerIndex: green when laneTimer equals the
        // level, red otherwise.
        for (int lane = 0; lane < GameConfig.laneOpen.length; lane++) {
            if (!GameConfig.laneOpen[lane] || GameConfig.playerIndex == lane) {
                continue;
            }

            if (GameConfig.laneTimer[lane] == GameConfig.playerTeam) {
                gfx.setColor(0x00FF00);
            } else {
                gfx.setColor(0xFF0000);
            }

            // laneHits, laneMisses and laneBonus give the target's screen x, y and size. The two
            // clips, each about size/6 wide, keep only the left and right ends of one
            // size-by-size/2 rectangle. Example size 36: rectangle at (cx-18, y-9), 36x18; the
            // left clip is 8 wide, and the right clip starts at cx+12 and is 9 wide.
            int centerX = GameConfig.laneHits[lane];
            int physY = GameConfig.laneMisses[lane];
            int physSize = GameConfig.laneBonus[lane];

            gfx.setClip(centerX - (physSize >> 1), physY - (physSize >> 2), (physSize / 6) + 2, (physSize >> 1) + 2);
            gfx.drawRect(centerX - (physSize >> 1), physY - (physSize >> 2), physSize, physSize >> 1);

            gfx.setClip(centerX + (physSize >> 1) - (physSize / 6), physY - (physSize >> 2), (physSize / 6) + 3, (physSize >> 1) + 1);
            gfx.drawRect(centerX - (physSize >> 1), physY - (physSize >> 2), physSize, physSize >> 1);

            // The health bar is 24 wide at full and scales as kartHealth/aiHealth[0]. For example,
            // 50/100 gives 12. aiHealth[0] must be nonzero.
            if (Hud.showBars && physSize > 18) {
                gfx.setClip(0, 0, screenWidth, screenHeight);
                hpBarWidth = (barWidth * GameConfig.kartHealth[lane]) / GameConfig.aiHealth[0];

                // The bar is centred on centerX, 8 pixels above the frame's top edge; the outline
                // is drawn first, then the fill.
                gfx.drawRect(centerX - (barWidth / 2), physY - (physSize >> 2) - 8, barWidth, 4);
                gfx.fillRect(centerX - (barWidth / 2), physY - (physSize >> 2) - 8, hpBarWidth, 4);
            }
        }

        if (GameConfig.bossActive && GameConfig.bossLeaving) {
            int cx = GameConfig.towerScreenX;
            int cy = GameConfig.towerScreenY;
            int orbSize = GameConfig.towerFrameSize;

            // Width is bossHp*24/pendingA, left at 0 when pendingA is not positive so there is no
            // division by zero. Example: bossHp 30 and pendingA 120 give 6.
            hpBarWidth = 0;
            if (GameConfig.pendingA > 0) {
                hpBarWidth = (GameConfig.bossHp * barWidth) / GameConfig.pendingA;
            }

            if (GameConfig.towerTeam == GameConfig.playerTeam) {
                gfx.setColor(0x00FF00);
            } else {
                gfx.setColor(0xFF0000);
            }

            // The clip starts at cy, so only the lower half of the 2*orbSize by orbSize rectangle
            // shows. The boss bar above it appears only when orbSize exceeds 12.
            gfx.setClip(cx - orbSize, cy, (orbSize << 1) + 1, (orbSize / 2) + 2);
            gfx.drawRect(cx - orbSize, cy - (orbSize / 2), orbSize << 1, orbSize);

            if (orbSize > 12) {
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.drawRect(cx - (barWidth / 2), cy - orbSize, barWidth, 5);
                gfx.fillRect(cx - (barWidth / 2), cy - orbSize, hpBarWidth, 5);
            }
        }

        if (GameConfig.ready && GameConfig.isLoaded) {
            int sx = GameConfig.flagScreenX;
            int sy = GameConfig.flagScreenY;
            int size = GameConfig.flagFrameSize;

            gfx.setColor(0xFFFF00);

            // Two clips, one above and one below (sx, sy), each keep only part of their yellow
            // rectangle.
            gfx.setClip(sx - size / 2, sy - (size << 1), size + 2, size / 2);
            gfx.drawRect(sx - size / 2, sy - (size << 1), size, (size / 2) + 2);

            gfx.setClip(sx - size / 2, sy + 1, size + 2, (size / 2) + 2);
            gfx.drawRect(sx - size / 2, sy, size, size / 2);
        }

        // Status icons stack down the right edge from y=30, each row moving down by its height
        // plus 3.
        int py = 30;

        if (GameConfig.boostActive) {
            drawIcon(g, screenWidth - iconWidths[9], py, 5);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 3);
            py += iconHeights[9] + 3;
        }

        if (GameConfig.glideActive) {
            drawIcon(g, screenWidth - iconWidths[8], py, 6);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 3);
            py += iconHeights[8] + 3;
        }

        if (GameConfig.slowActive) {
            drawIcon(g, screenWidth - iconWidths[7], py, 4);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 3);
            py += iconHeights[7] + 3;
        }

        if (GameConfig.coinBoostActive) {
            drawIcon(g, screenWidth - iconWidths[6], py, 7);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 10);
            py += iconHeights[6] + 3;
        }

        if (GameConfig.shieldReady) {
            drawIcon(g, screenWidth - iconWidths[5], py, 9);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 10);
            py += iconHeights[5] + 3;
        }

        if (GameConfig.magnetReady) {
            drawIcon(g, screenWidth - iconWidths[4], py, 8);
            drawIcon(g, screenWidth - iconWidths[9] - iconWidths[3], py, 10);
        }

        // Bar tile height, used below to size the list window.
        short barH = iconHeights[0];

        // === MENU VS SUBSTATE UI ===

        switch (GameScreen.subState) {
            // Pause menu: rows are 1.5 bar heights apart and stacked up from the bottom. With 3
            // items, menuHeight = 85 + 19 = 104, so rows sit at H-104, H-76 and H-47. The row at
            // MenuScreen.selectedIndex is drawn selected.
            case 0:
                drawTiledBackground(g, 22);
                int menuHeight = Hud.pauseMenuItems.length * iconHeights[0] * 3 / 2 + iconHeights[0];
                for (int i = 0; i < Hud.pauseMenuItems.length; i++) {
                    drawCappedBar(g, -iconWidths[1], screenHeight - menuHeight + i * iconHeights[0] * 3 / 2, i == MenuScreen.selectedIndex, 140, Hud.pauseMenuItems[i]);
                }
                break;

            // States 2 and 3 differ only in header frame 94 or 95. The header is one line above a
            // six-line panel centred on screen; the scroll value returned here is discarded.
            case 2:
            case 3:
                drawTiledBackground(g, 22);
                int headerIcon = GameScreen.subState == 2 ? 94 : 95;
                drawCappedBar(g, 10, screenHeight / 2 - (LevelGraphics.getLineHeight() << 2), true, screenWidth - 20, headerIcon);
                LevelGraphics.drawFrame(g, 35, screenWidth / 2, screenHeight - 48, 5);
                fillPanel(g, 10, screenHeight / 2 - (LevelGraphics.getLineHeight() * 3), screenWidth - 20, LevelGraphics.getLineHeight() * 6);
                LevelGraphics.drawScrollListBody(g, MenuScreen.textBytes, MenuScreen.textLayout, MenuScreen.textScroll, new int[]{0, screenHeight / 2 - (LevelGraphics.getLineHeight() * 3), screenWidth, screenHeight / 2 + (LevelGraphics.getLineHeight() * 3)}, 5);
                break;

            // Same layout as 2 and 3, but with no tiled background, header frame 100 and no frame
            // 35.
            case 4:
                drawCappedBar(g, 10, screenHeight / 2 - (LevelGraphics.getLineHeight() << 2), true, screenWidth - 20, 100);
                fillPanel(g, 10, screenHeight / 2 - (LevelGraphics.getLineHeight() * 3), screenWidth - 20, LevelGraphics.getLineHeight() * 6);
                LevelGraphics.drawScrollListBody(g, MenuScreen.textBytes, MenuScreen.textLayout, MenuScreen.textScroll, new int[]{0, screenHeight / 2 - (LevelGraphics.getLineHeight() * 3), screenWidth, screenHeight / 2 + (LevelGraphics.getLineHeight() * 3)}, 5);
                break;

            // Adds frame 35 near the bottom, then shares the list layout of 6 to 8.
            case 5:
                LevelGraphics.drawFrame(g, 35, screenWidth / 2, screenHeight - barH * 3, 5);
                // falls through
            case 6:
            case 7:
            case 8:

                // One line per layout entry plus one, capped at screenHeight minus 8 bar heights.
                // The returned scroll position is stored back in MenuScreen.textScroll.
                int listHeight = Math.min((MenuScreen.textLayout.length + 1) * LevelGraphics.getLineHeight(), screenHeight - (barH << 3));

                fillPanel(g, 12, screenHeight / 2 - listHeight / 2 - 8, screenWidth - 24, listHeight + 40);
                MenuScreen.textScroll = LevelGraphics.drawScrollListBody(
                        g,
                        MenuScreen.textBytes,
                        MenuScreen.textLayout,
                        MenuScreen.textScroll,
                        new int[]{0, barH * 4, screenWidth, screenHeight - (barH << 2) - 8},
                        5
                );
                break;

            default:
                break;
        }

        // === Alt HUD barı ===
        drawBarBody(g, 0, screenHeight - iconHeights[0], 3 * iconWidths[0], -1);
        // Bottom-left corner: a three-tile body, cap icon 2 at its right end, and icon 27 drawn
        // over it.
        drawIcon(g, 3 * iconWidths[0], screenHeight - iconHeights[0], 2);
        drawIcon(g, iconWidths[0], screenHeight - (iconHeights[0] >> 1) - 2, 27);

        // Any subState of 6 or more, including values that reach the default branch, adds both
        // side panels.
        if (GameScreen.subState >= 6) {
            drawLeftPanel(g, 22);
            drawRightPanel(g, 23);
        }
    }

    /**
     * Covers the screen with icon 22 tiles, with one extra column and row so partial edges are
     * filled; drawIcon clips each tile to the screen.
     */
    private static void drawTiledBackground(Graphics g, int iconIndex) {
        g.setClip(0, 0, screenWidth, screenHeight);
        short tileW = iconWidths[22];
        short tileH = iconHeights[22];

        for (int i = 0; i < screenWidth / tileW + 1; i++) {
            for (int j = 0; j < screenHeight / tileH + 1; j++) {
                drawIcon(g, i * tileW, j * tileH, 22);
            }
        }
    }
}
