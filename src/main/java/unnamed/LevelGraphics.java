package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.agent.BoatMidlet;
import app.agent.GameScreen;

/**
 * Static text and HUD drawing helpers. Text is a byte string where -1 separates words, -2 starts a
 * new line, and any other value is a glyph index into the level's sprite sheet.
 */
public final class LevelGraphics {

    // ========== Fields ==========
    private static Image sheetImage;
    private static Image numberImage;
    private static byte[] glyphOffsetX;
    private static byte[] glyphOffsetY;
    private static byte[] glyphAdvance;
    private static byte lineHeight;
    private static byte defaultAdvance;
    private static byte charSpacing;
    private static String charTable;
    private static byte[] tileData;
    private static short[] tileOffsets;
    private static int[] alignShift;
    private static byte[][] tileFrames;
    public static int tileSetIndex;

    // ========== Constants ==========

    private static final int ALIGN_MASK = 3;

    private static final int CHAR_SPACING = 0;

    static {
        // 对齐偏移表
        alignShift = new int[]{31, 1, 0};
        // 初始化空帧数组
        tileFrames = new byte[0][0];
        tileSetIndex = 0;
    }

    // ========== Resource loading ==========

    /**
     * Loads font definition, glyph map, and sprite sheet for a level.
     * @param levelName the level identifier
     */
    public static final void loadLevel(String levelName) {
        // Any failure is printed and swallowed. Fields assigned before the failure keep their new
        // values, and the rest keep the previous level's values.
        try {
            DataInputStream in = openResource(levelName + ".def");
            // The .def layout is: glyph count, three arrays of that many bytes, then line height,
            // default advance and spacing. The count is 0..255, and codes at or above it are never
            // drawn.
            int glyphCount = in.readUnsignedByte();
            glyphOffsetX = readBytes(in, glyphCount);
            glyphOffsetY = readBytes(in, glyphCount);
            glyphAdvance = readBytes(in, glyphCount);
            lineHeight = in.readByte();
            defaultAdvance = in.readByte();
            charSpacing = in.readByte();
            // The spacing byte is still read so the stream stays in step, but its value is always
            // replaced by 0.
            charSpacing = CHAR_SPACING;
            in.close();
            loadCharTable(levelName + ".map");
            sheetImage = Image.createImage("/" + levelName + ".png");
            numberImage = Image.createImage("/fnum.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The .map layout is a two-byte header, then 16-bit characters stored low byte first.
     */
    private static final void loadCharTable(String resourceName) {
        DataInputStream in = openResource(resourceName);
        // The table is reset before reading, so a failed read leaves only the characters read so
        // far.
        charTable = "";
        try {
            in.skip(2L);
            while (in.available() > 0) {
                int lo = in.read();
                int hi = in.read();
                // For example, bytes 0x41 0x00 give 'A'.
                charTable = charTable + (char) ((((hi & 255) << 8) | (lo & 255)));
            }
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DataInputStream openResource(String resourceName) {
        // getResourceAsStream returns null for a missing resource, so the failure only shows on
        // the first read or close.
        return new DataInputStream(BoatMidlet.ins.getClass().getResourceAsStream("/" + resourceName));
    }

    private static boolean resourceExists(String resourceName) {
        try {
            // A missing resource fails here because close runs on a null stream. Existence is
            // tested only through that failure.
            openResource(resourceName).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readBytes(DataInputStream in, int count) throws IOException {
        byte[] result = new byte[count];
        in.read(result);
        return result;
    }

    private static short[] readShorts(DataInputStream in, int count) throws IOException {
        short[] result = new short[count];
        for (int i = 0; i < count; i++) {
            result[i] = in.readShort();
        }
        return result;
    }

    // ========== Text drawing ==========

    /**
     * Draws a frame string by index. An index of -1 draws nothing;
     * other negative indices select special or loaded frames.
     */
    public static final void drawFrame(Graphics g, int frameIndex, int x, int y, int align) {
        // Only -1 is skipped. Any other negative index goes through getFrame.
        if (frameIndex != -1) {
            drawText(g, getFrame(frameIndex), x, y, align);
        }
    }

    /**
     * Draws a raw byte-encoded text string.
     */
    public static final void drawText(Graphics g, byte[] text, int x, int y, int align) {
        drawTextLine(g, text, 0, text.length, x, y, align);
    }

    /**
     * The low two bits of align pick the horizontal mode and the higher bits the vertical mode. 5
     * means centred on both axes, 9 means centred and bottom, 1 means centred and top.
     */
    private static void drawTextLine(Graphics g, byte[] text, int start, int end, int x, int y, int align) {
        try {
            if ((align & ALIGN_MASK) != 0) {
                x += alignOffset(align & ALIGN_MASK, measureText(text, start, end));
            }
            // Vertical alignment uses the fixed line height, not the height of the glyphs drawn.
            if ((align >>> 2) != 0) {
                y += alignOffset(align >>> 2, lineHeight);
            }
            for (int i = start; i < end; i++) {
                // Separator bytes read as 255 and 254 here. When these are not below the glyph
                // count they draw nothing and advance by the default width, which is how gaps
                // between words appear.
                x += charSpacing + drawGlyph(g, text[i] & 255, x, y, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // drawGlyph narrows the clip to each glyph, so the full screen clip is restored even after
        // an exception.
        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
    }

    // ========== Sprite frame loading ==========

    /**
     * Loads the tile data block from resource "/t{tileSetIndex}".
     * Contains frame offsets and raw tile/frame data.
     */
    public static final void loadTileData() {
        // Layout: offset count, that many offsets, data size, then data. Frame n spans offsets n
        // to n+1, so the count is one more than the number of frames.
        try {
            DataInputStream in = openResource("t" + tileSetIndex);
            int offsetCount = in.readUnsignedShort();
            tileOffsets = readShorts(in, offsetCount);
            int dataSize = in.readUnsignedShort();
            tileData = readBytes(in, dataSize);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discovers and loads all frame resources ("/t0", "/t1", ...)
     * from the classpath. Each resource holds a byte-encoded text block.
     */
    public static final void loadTileFrames() {
        // Counting stops at the first missing resource, so t0, t2 without t1 loads only t0.
        int frameCount;
        for (frameCount = 0; resourceExists("t" + frameCount); frameCount++) {
        }
        tileFrames = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            try {
                DataInputStream in = openResource("t" + i);
                // Only the first frame of each block is kept. The first two offsets give its start
                // and end.
                int offsetCount = in.readUnsignedShort();
                short blockIndex = in.readShort();
                short blockSize = in.readShort();
                tileFrames[i] = new byte[blockSize];
                // Skips the rest of the offsets plus the data-size short: 4 bytes read so far plus
                // 2·(n−1) equals 2n+2. With n=3 that is 6 offset bytes plus 2 size bytes, 8 in
                // all.
                in.skip((offsetCount - 1) << 1);
                in.read(tileFrames[i], blockIndex, blockSize);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Pairs of (-100-i, -1). getFrame maps -100-i back to tileFrames[i], so -102 gives frame
        // 2.
        MenuScreen.menuOptions[3] = new int[frameCount << 1];
        for (int i = 0; i < frameCount; i++) {
            MenuScreen.menuOptions[3][i << 1] = -100 - i;
            MenuScreen.menuOptions[3][(i << 1) + 1] = -1;
        }
    }

    /**
     * The clip is set to an advance × lineHeight cell so only this glyph's part of the sheet
     * shows. Sheet offsets are unsigned, 0..255. Anchor 20 is TOP|LEFT.
     */
    private static int drawGlyph(Graphics g, int charCode, int x, int y, int align) {
        int advance = glyphWidth(charCode);
        if (charCode < glyphOffsetX.length) {
            byte h = lineHeight;
            int finalX = x + alignOffset(align & ALIGN_MASK, advance);
            int finalY = y + alignOffset(align >>> 2, h);
            g.setClip(finalX, finalY, advance, h);
            g.drawImage(sheetImage, finalX - (glyphOffsetX[charCode] & 255), finalY - (glyphOffsetY[charCode] & 255), 20);
        }
        return advance;
    }

    /**
     * The mask makes signed bytes from measureText match drawing: -1 is measured as code 255.
     */
    private static int glyphWidth(int charCode) {
        int index;
        if ((index = charCode & 255) >= glyphOffsetX.length) {
            return defaultAdvance;
        }
        return glyphAdvance[index];
    }

    /**
     * Returns the pixel width of a frame by measuring its
     * encoded text content.
     */
    public static final int frameWidth(int frameIndex) {
        return measureText(tileData, tileStart(frameIndex), tileStart(frameIndex + 1));
    }

    /**
     * Spacing goes only between glyphs. Widths 5, 6, 4 with spacing 1 give 5+1+6+1+4 = 17. An
     * empty range gives 0.
     */
    private static int measureText(byte[] text, int start, int end) {
        int totalWidth = 0;
        if (start < end) {
            byte extra = charSpacing;
            for (int i = start; i < end; i++) {
                totalWidth += extra + glyphWidth(text[i]);
            }
            totalWidth -= extra;
        }
        return totalWidth;
    }

    // ========== Layout utilities ==========

    private static int alignOffset(int alignMode, int size) {
        // Modes 0, 1, 2 shift by 31, 1, 0. For size 40 that gives 0, -20, -40 (start, centre,
        // end). Mode 3 is outside the table and throws.
        return -(size >>> alignShift[alignMode]);
    }

    /** Returns the line height in pixels. */
    public static final int getLineHeight() {
        return lineHeight;
    }

    // ========== Special HUD strings ==========

    /**
     * Retrieves a frame by index: a frame from the tile data, a loaded
     * frame, or a composite of two frames joined by a separator byte (-1).
     * Indices of -100 and below index into the loaded frame table;
     * indices -2, -3 and -4 build flag-dependent composites.
     */
    public static final byte[] getFrame(int frameIndex) {
        // Negative indices start as the single byte {-1}, so unmatched ones such as -5 to -99
        // return a lone separator. Indices -2, -3 and -4 join frame 11, 12 or 17 with frame 15 or
        // 16, chosen by a flag.
        byte[] frame;
        if (frameIndex >= 0) {
            frame = copyRange(tileData, tileStart(frameIndex), tileLength(frameIndex));
        } else {
            frame = new byte[]{-1};
        }
        switch (frameIndex) {
            case -4:
                frame = concat(copyRange(tileData, tileStart(17), tileLength(17)), getFrame(Hud.vibrateOn ? 15 : 16), (byte) -1);
                break;
            case -3:
                frame = concat(copyRange(tileData, tileStart(12), tileLength(12)), getFrame(Hud.sfxOn ? 15 : 16), (byte) -1);
                break;
            case -2:
                frame = concat(copyRange(tileData, tileStart(11), tileLength(11)), getFrame(Hud.musicOn ? 15 : 16), (byte) -1);
                break;
            default:
                if (frameIndex <= -100) {
                    // -100 gives entry 0 and -101 gives entry 1. The stored array is returned
                    // itself, so changes by the caller alter the table.
                    frame = tileFrames[-frameIndex - 100];
                }
                break;
        }
        return frame;
    }

    private static int tileStart(int index) {
        // Offsets are unsigned 16-bit. A stored short of -32768 means 32768.
        return tileOffsets[index] & 65535;
    }

    private static int tileLength(int index) {
        return tileStart(index + 1) - tileStart(index);
    }

    private static byte[] copyRange(byte[] source, int offset, int length) {
        byte[] dest = new byte[length];
        System.arraycopy(source, offset, dest, 0, dest.length);
        return dest;
    }

    /**
     * Lengths 3 and 2 give 6 bytes, with the separator at index 3.
     */
    public static final byte[] concat(byte[] a, byte[] b, byte separator) {
        byte[] merged = new byte[a.length + b.length + 1];
        System.arraycopy(a, 0, merged, 0, a.length);
        merged[a.length] = separator;
        System.arraycopy(b, 0, merged, 1 + a.length, b.length);
        return merged;
    }

    // ========== Word wrapping ==========

    /**
     * Computes word-wrapped line boundaries for a frame.
     * @param frameIndex the frame to wrap
     * @param maxWidth the maximum line width in pixels
     * @return array of line start indices (plus end sentinel), or null
     */
    public static short[] wrapLines(int frameIndex, int maxWidth) {
        return findLineBreaks(tileData, tileStart(frameIndex), tileStart(frameIndex + 1), maxWidth);
    }

    /**
     * Core word-wrapping algorithm. Splits text at spaces (byte -1) and
     * newlines (byte -2), breaking lines that reach the given pixel width.
     *
     * @param text      the byte-encoded text
     * @param start     start index
     * @param end       end index
     * @param maxWidth  max line width in pixels
     * @return array of line start offsets (last element = end sentinel)
     */
    public static short[] findLineBreaks(byte[] text, int start, int end, int maxWidth) {
        // Scroll is reset even when null is returned. The result holds line starts followed by the
        // end offset.
        MenuScreen.textScroll = 0;
        if (text == null || maxWidth == 0) {
            return null;
        }
        // At most 100 entries fit; more line starts throw.
        int[] buffer = new int[100];
        int lineStart = start;
        int lastSpace = start;
        int i = start;
        int lineCount = 0;
        for (; i < end; i++) {
            // At a newline, an over-wide line is split once at its last space, then the next line
            // starts after the newline.
            if (text[i] == -2) {
                if (measureText(text, lineStart, i) >= maxWidth) {
                    buffer[lineCount++] = lineStart;
                    buffer[lineCount++] = lastSpace + 1;
                } else {
                    buffer[lineCount++] = lineStart;
                }
                lastSpace = i + 1;
                lineStart = i + 1;
                continue;
            }
            // When text up to this space reaches the width, the line ends at the previous space.
            if (text[i] == -1) {
                if (measureText(text, lineStart, i) >= maxWidth) {
                    buffer[lineCount++] = lineStart;
                    lineStart = lastSpace + 1;
                }
                lastSpace = i;
            }
        }
        // The trailing segment gets the same single split as a newline.
        if (measureText(text, lineStart, i) >= maxWidth) {
            buffer[lineCount++] = lineStart;
            buffer[lineCount++] = lastSpace + 1;
        } else {
            buffer[lineCount++] = lineStart;
        }
        short[] result = new short[lineCount + 1];
        for (byte j = 0; j < lineCount; j++) {
            result[j] = (short) buffer[j];
        }
        // The end offset lets line k be read as result[k] to result[k+1].
        result[lineCount] = (short) end;
        return result;
    }

    // ========== Scrollable text list ==========

    /**
     * Draws a scrollable line list using the default tile data block.
     * Lines are drawn horizontally centred in the bounding box.
     * @param g           the graphics context
     * @param lineStarts  array of line start indices into tile data
     * @param scrollPos   current scroll position offset
     * @param bounds      clipping rectangle [left, top, right, bottom]
     * @return updated scroll position
     */
    public static int drawScrollList(Graphics g, short[] lineStarts, int scrollPos, int[] bounds, int flags) {
        // flags is ignored. The body turns any align other than 0 or 2 into 1, so 5 draws centred
        // and top-anchored.
        return drawScrollListBody(g, tileData, lineStarts, scrollPos, bounds, 5);
    }

    /**
     * Draws a scrollable line list with custom tile data and alignment.
     * Clips scrolling based on the bounding box height.
     * @param g           the graphics context
     * @param data        byte-encoded text data
     * @param lineStarts  array of line start indices (plus end sentinel)
     * @param scrollPos   current scroll position offset
     * @param bounds      clipping rectangle [left, top, right, bottom]
     * @param align       horizontal alignment mode
     * @return updated scroll position
     */
    public static int drawScrollListBody(Graphics g, byte[] data, short[] lineStarts, int scrollPos, int[] bounds, int align) {
        if (lineStarts == null || data == null) {
            return scrollPos;
        }
        // lineStarts.length - 1 is the number of lines because of the end entry. lineHeight must
        // be non-zero.
        int visibleLines = (bounds[3] - bounds[1]) / lineHeight;
        // Centres a short list vertically. A height of 100 with lineHeight 12 fits 8 lines; 3
        // lines give padding (100-36)/2 = 32.
        int topPadding = (bounds[3] - bounds[1] - Math.min(visibleLines, lineStarts.length - 1) * lineHeight) / 2;
        // One line of scroll per call while key 0 or key 1 is held.
        if (GameScreen.keyStates[0]) {
            if (scrollPos > 0) {
                scrollPos--;
            }
            if (scrollPos < 0) {
                scrollPos = 0;
            }
        } else if (GameScreen.keyStates[1] && lineStarts.length > visibleLines) {
            if (scrollPos < lineStarts.length - 1 - visibleLines) {
                scrollPos++;
            }
            if (visibleLines > lineStarts.length) {
                scrollPos = 0;
                visibleLines = (lineStarts.length - 1) - visibleLines;
            }
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        if (scrollPos > 0) {
            // Indicator frames are drawn only when more lines lie above or below the visible
            // window.
            drawFrame(g, 33, (bounds[2] + bounds[0]) / 2, (topPadding + bounds[1]) - lineHeight + 2, 1);
        }
        if (scrollPos < lineStarts.length - 1 - visibleLines) {
            drawFrame(g, 34, (bounds[2] + bounds[0]) / 2, topPadding + bounds[3] + 8, 9);
        }
        for (int i = scrollPos; i < scrollPos + visibleLines; i++) {
            if (i + 1 < lineStarts.length) {
                int textX = (bounds[2] + bounds[0]) / 2;
                int textY = topPadding + bounds[1] + (lineHeight * (i - scrollPos));
                // Left and right modes draw at fixed insets and ignore the vertical padding.
                if (align == 0) {
                    textX = 2 + bounds[0];
                    textY = bounds[1] + (lineHeight * (i - scrollPos));
                } else if (align == 2) {
                    textX = bounds[2] - 3;
                    textY = bounds[1] + (lineHeight * (i - scrollPos));
                } else {
                    // The rewrite persists, so later lines also take this branch.
                    align = 1;
                }
                drawTextLine(g, data, lineStarts[i] & 65535, lineStarts[i + 1] & 65535, textX, textY, align);
            }
        }
        return scrollPos;
    }

    // ========== Text to byte encoding ==========

    /**
     * Converts a Java String into the byte-encoded format used internally.
     * Space -> -1, newline -> -2, other characters -> look up via charTable index.
     * @param input the string to convert
     * @return byte-encoded text, or null if charTable is not loaded
     */
    public static final byte[] encodeText(String input) {
        // The glyph index of a character is the number of '\n' before it in the table. So
        // "a\nbB\nc" gives a=0, b and B=1, c=2.
        if (charTable == null) {
            return null;
        }
        byte[] output = new byte[input.length()];
        try {
            for (int i = 0; i < input.length(); i++) {
                byte b = 0;
                if (input.charAt(i) == ' ') {
                    output[i] = -1;
                } else if (input.charAt(i) == '\n') {
                    output[i] = -2;
                } else if (input.charAt(i) == '\r') {
                    output[i] = -1;
                } else {
                    // With a non-empty table, characters not found end up as -1 and draw as a gap.
                    // Indices 254 and 255 would read back as -2 and -1.
                    boolean found = false;
                    for (int j = 0; j < charTable.length(); j++) {
                        if (charTable.charAt(j) == '\n') {
                            b++;
                        }
                        if (charTable.charAt(j) == input.charAt(i)) {
                            output[i] = b;
                            found = true;
                        }
                        if (found) {
                            break;
                        }
                        output[i] = -1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    // ========== HUD number drawing ==========

    /**
     * Draws an unsigned integer using the fnum.png sprite sheet.
     * Digits are arranged horizontally with an 8-pixel stride.
     */
    public static final int drawNumber(Graphics g, int value, int x, int y, boolean colorVariant) {
        // A negative value draws frame 229 instead of digits.
        if (value < 0) {
            drawFrame(g, 229, x, y, 1);
            return frameWidth(229);
        }
        int digitCount = 1;
        int temp = value;
        while ((temp /= 10) > 0) {
            digitCount++;
        }
        int remaining = value;
        // Digits are drawn from the ones digit leftwards with right anchors, centring the number
        // on x. With 3 digits the ones digit's right edge is at x+12 and the number spans x-12 to
        // x+12. The return value is the half width, 12.
        int position = -digitCount << 2;
        for (int i = 0; i < digitCount; i++) {
            byte digit = (byte) (remaining % 10);
            remaining /= 10;
            g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);

            // Source cells are 8×10 at column digit·8. Row 0 is used when colorVariant is true,
            // row 10 otherwise. Anchor 24 is TOP|RIGHT.
            g.drawRegion(numberImage, digit << 3, colorVariant ? 0 : 10, 8, 10, 0, x - position, y + 3, 24);
            position += 8;
        }
        return position;
    }

    /**
     * Extracts the decimal digits of an integer's absolute value.
     * @param value the number to break apart
     * @return array of digit values ordered most-significant first
     */
    public static final byte[] toDigits(int value) {
        if (value < 0) {
            value = -value;
        }
        int digitCount = 1;
        int temp = value;
        while ((temp /= 10) > 0) {
            digitCount++;
        }
        byte[] result = new byte[digitCount];
        int remaining = value;
        for (int i = 0; i < digitCount; i++) {
            byte digit = (byte) (remaining % 10);
            remaining /= 10;
            result[result.length - i - 1] = digit;
        }
        return result;
    }

    /**
     * Draws two numbers separated by glyph 190.
     */
    public static final int drawNumberPair(Graphics g, int value1, int value2, int x, int y, boolean color1, boolean color2) {
        // Either value negative draws nothing.
        if (value1 < 0) {
            return 0;
        }
        if (value2 < 0) {
            return 0;
        }
        int digitCount1 = 1;
        int temp1 = value1;
        while ((temp1 /= 10) > 0) {
            digitCount1++;
        }
        int remaining1 = value1;
        // The first number's right edge sits 3 px left of x.
        int position1 = 3;
        for (int i = 0; i < digitCount1; i++) {
            byte digit = (byte) (remaining1 % 10);
            remaining1 /= 10;
            g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
            g.drawRegion(numberImage, digit << 3, color1 ? 0 : 10, 8, 10, 0, x - position1, y + 3, 24);
            position1 += 8;
        }
        int digitCount2 = 1;
        int temp2 = value2;
        while ((temp2 /= 10) > 0) {
            digitCount2++;
        }
        int remaining2 = value2;
        // The second number's leftmost digit starts 3 px right of x. The loop leaves position2 at
        // -3.
        int position2 = (-digitCount2 << 3) - 3;
        for (int i = 0; i < digitCount2; i++) {
            byte digit = (byte) (remaining2 % 10);
            remaining2 /= 10;
            g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
            g.drawRegion(numberImage, digit << 3, color2 ? 0 : 10, 8, 10, 0, x - position2, y + 3, 24);
            position2 += 8;
        }
        // The separator glyph is centred on x after the digits, and the clip is restored because
        // drawGlyph narrows it.
        drawGlyph(g, 190, x, y, 1);
        g.setClip(0, 0, HudRenderer.screenWidth, HudRenderer.screenHeight);
        return position2;
    }

    /**
     * Converts a time value in seconds to a 5-element digit array (MM SS format
     * with a separator at index 2).
     * @param totalSeconds the time in seconds
     * @return digit array: [min_hi, min_lo, separator, sec_hi, sec_lo]
     */
    public static byte[] toTimeDigits(int totalSeconds) {
        // 125 seconds gives [0,2,-76,0,5]. From 100 minutes upward the first entry exceeds one
        // digit, so 6000 seconds gives 10.
        byte[] result = new byte[5];
        int minutes = totalSeconds / 60;
        result[0] = (byte) (minutes / 10);
        result[1] = (byte) (minutes % 10);
        // Index 2 is a fixed glyph code, not a digit.
        result[2] = -76;
        int secs = totalSeconds - (minutes * 60);
        result[3] = (byte) (secs / 10);
        result[4] = (byte) (secs % 10);
        return result;
    }
}
