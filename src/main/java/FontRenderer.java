/*
 * Draws text and numbers from up to two bitmap fonts, each a glyph-sheet image plus per-glyph
 * source rectangles. It also keeps a shared string table: offsets[n] and offsets[n+1] bound string
 * n inside glyphData, which drawing, measuring, searching and line-layout methods index.
 * loadTables must run before any text-index method, and loadFont must run for a font before that
 * font is drawn or measured. Horizontal and vertical placement use either a compact two-bit code
 * (drawBytes, drawBytesSkipping, drawDecimal) or the MIDP Graphics anchor flags (drawList).
 * Numbers can also be built as symbol-frame arrays and drawn through Layout.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    /**
     * String boundaries into glyphData: string n spans [offsets[n], offsets[n+1]), so the table
     * holds one entry more than the number of strings.
     */
    public static short[] offsets;
    public static byte[] glyphData;
    /**
     * Per-font arrays indexed by font number; every per-font table here has two slots, so font
     * must be 0 or 1.
     */
    public static final byte[][] srcX;
    public static final byte[][] srcY;
    public static final byte[][] srcWidth;
    /**
     * Glyph height in pixels, also used as the height of every source region drawn for that font.
     */
    public static final byte[] lineHeight;
    public static final byte[] spaceWidth;
    public static final byte[] letterSpacing;
    /**
     * Stays null until loadFont succeeds for that slot; loadFont uses null as the "not loaded yet"
     * test.
     */
    public static final Image[] images;
    /**
     * Indexed by the shift mode: mode 1 halves the size, mode 2 keeps it whole, and mode 0 shifts
     * a non-negative size by 31, giving 0.
     */
    private static final int[] shiftTable;
    public static short[] negativeDigitFrames;
    public static short[] digitFrames;
    
    static {
        srcX = new byte[2][];
        srcY = new byte[2][];
        srcWidth = new byte[2][];
        lineHeight = new byte[2];
        spaceWidth = new byte[2];
        letterSpacing = new byte[2];
        images = new Image[2];
        shiftTable = new int[] {31, 1, 0};
    }
    
    // Rebuilds a PNG file (signature, stored chunks, IEND) and decodes it.
    private static Image loadImage(final DataInputStream dataInputStream) throws Exception {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        // Only the four chunk slots are read from the stream, in this fixed order; the ints around
        // them are written as they stand.
        out.writeInt(-1991225785);
        out.writeInt(218765834);
        copyChunk(dataInputStream, out, 1229472850);
        copyChunk(dataInputStream, out, 1347179589);
        copyChunk(dataInputStream, out, 1951551059);
        copyChunk(dataInputStream, out, 1229209940);
        out.writeInt(0);
        out.writeInt(1229278788);
        out.writeInt(-1371381630);
        System.gc();
        return Image.createImage(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
    }
    
    /**
     * Each table is preceded in the stream by its element count as an unsigned short, so it holds
     * at most 65535 entries.
     */
    public static final void loadTables(final DataInputStream dataInputStream) throws Exception {
        offsets = readShorts(dataInputStream, dataInputStream.readUnsignedShort());
        glyphData = readBytes(dataInputStream, dataInputStream.readUnsignedShort());
    }
    
    /**
     * Once a font's image is set, the call returns without reading anything, so the stream
     * position is left unchanged for a font that is already loaded.
     */
    public static final void loadFont(final DataInputStream dataInputStream, final int font) throws Exception {
        if (images[font] == null) {
            final int glyphCount = dataInputStream.readUnsignedByte();
            srcX[font] = readBytes(dataInputStream, glyphCount);
            srcY[font] = readBytes(dataInputStream, glyphCount);
            srcWidth[font] = readBytes(dataInputStream, glyphCount);
            lineHeight[font] = dataInputStream.readByte();
            spaceWidth[font] = dataInputStream.readByte();
            letterSpacing[font] = dataInputStream.readByte();
            images[font] = loadImage(dataInputStream);
        }
    }
    
    /**
     * Returns a negative shift to apply to a coordinate. With size 40, mode 1 gives -20, mode 2
     * gives -40 and mode 0 gives 0.
     */
    private static int shiftOffset(final int mode, final int size) {
        return -(size >>> FontRenderer.shiftTable[mode]);
    }
    
    /**
     * The first loop only counts digits, so 0 still gives one digit. The second loop fills from
     * the back so the most significant digit lands first: 305 gives {3,0,5} and returns 3. Each
     * byte is a digit value, later drawn as the glyph with that index.
     */
    private static int encodeDecimal(final byte[] digits, int value) {
        int count = 0;
        int rest = value;
        do {
            ++count;
        } while ((rest /= 10) != 0);
        for (int i = count; i > 0; ) {
            digits[--i] = (byte)(value % 10);
            value /= 10;
        }
        return count;
    }
    
    private static int drawGlyph(final int font, int glyph, final int x, final int y) {
        // Codes -13 and below are mapped to 243 down to 128 by masking, which reaches glyph
        // indices above 127: byte -56 becomes glyph 200. Only -12 through -1 stay negative.
        if (glyph <= -13) {
            glyph &= 0xFF;
        }
        // A negative code draws nothing but still advances by the font's space width, so it acts as
        // a blank of fixed width.
        if (glyph >= 0) {
            GameCanvas.graphics.drawRegion(FontRenderer.images[font], FontRenderer.srcX[font][glyph], FontRenderer.srcY[font][glyph], FontRenderer.srcWidth[font][glyph], FontRenderer.lineHeight[font], 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
        return getAdvance(font, glyph);
    }
    
    private static int measureVisible(final int font, final byte[] label, final int start, final int end) {
        // The trailing letter spacing after the last glyph is dropped, so centring and right
        // alignment use the visible width only.
        return measureBytes(font, label, start, end) - FontRenderer.letterSpacing[font];
    }
    
    public static final int getLineHeight(final int font) {
        return FontRenderer.lineHeight[font];
    }
    
    /**
     * Draws string textIndex straight from the shared table without copying it.
     */
    public static final void drawSequence(final int font, final int textIndex, final int x, final int y, final int anchor) {
        drawBytes(font, FontRenderer.glyphData, FontRenderer.offsets[textIndex], FontRenderer.offsets[textIndex + 1], x, y, anchor);
    }
    
    public static final void drawBytes(final int font, final byte[] text, int start, final int end, int x, int y, final int anchor) {
        // The low two bits select the horizontal shift; the bits above them, through anchor >>> 2,
        // select the vertical shift.
        if ((anchor & 0x3) != 0x0) {
            // For a 40-pixel visible width, code 1 moves x left by 20 (centred) and code 2 by 40
            // (right aligned).
            x += shiftOffset(anchor & 0x3, measureVisible(font, text, start, end));
        }
        // The upper value anchor >>> 2 indexes shiftTable, so only 1 (half line height up) or 2
        // (full line height up) are usable here.
        if (anchor > 3) {
            y += shiftOffset(anchor >>> 2, getLineHeight(font));
        }
        int penX = x;
        for (int i = start; i < end; ++i) {
            penX += drawGlyph(font, text[i], penX, y);
        }
    }
    
    /**
     * Same placement as drawBytes, but a -1 byte is drawn as glyph 63 instead of being left blank.
     * The width used for alignment is still measured from the unchanged bytes.
     */
    public static final void drawBytesSkipping(final int font, final byte[] text, int start, final int end, int x, int y, final int anchor) {
        if ((anchor & 0x3) != 0x0) {
            x += shiftOffset(anchor & 0x3, measureVisible(font, text, start, end));
        }
        if (anchor > 3) {
            y += shiftOffset(anchor >>> 2, getLineHeight(font));
        }
        int penX = x;
        for (int i = start; i < end; ++i) {
            penX += drawGlyph(font, (text[i] == -1) ? 63 : text[i], penX, y);
        }
    }
    
    /**
     * Ten bytes hold every digit of a non-negative int. The digits are drawn as glyph indices 0 to
     * 9 of the chosen font.
     */
    public static final void drawDecimal(final int font, final int value, final int x, final int y, final int anchor) {
        final byte[] digits = new byte[10];
        drawBytes(font, digits, 0, encodeDecimal(digits, value), x, y, anchor);
    }
    
    /**
     * Values are read big-endian, two bytes each, as DataInputStream defines.
     */
    private static short[] readShorts(final DataInputStream dataInputStream, final int count) throws Exception {
        final short[] values = new short[count];
        for (int i = 0; i < count; ++i) {
            values[i] = dataInputStream.readShort();
        }
        return values;
    }
    
    private static byte[] readBytes(final DataInputStream dataInputStream, final int count) throws Exception {
        final byte[] bytes = new byte[count];
        // Throws EOFException if the stream ends before count bytes arrive.
        dataInputStream.readFully(bytes);
        return bytes;
    }
    
    // A length of -1 marks an absent chunk; the 4 extra bytes read are the chunk's CRC.
    private static final void copyChunk(final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final int chunkType) throws Exception {
        // The length is a signed short, so a chunk body longer than 32767 bytes cannot be
        // described.
        final short length = dataInputStream.readShort();
        if (length == -1) {
            return;
        }
        final byte[] data = new byte[length + 4];
        dataInputStream.readFully(data);
        dataOutputStream.writeInt(length);
        dataOutputStream.writeInt(chunkType);
        dataOutputStream.write(data);
    }
    
    /**
     * Uses the same masking as drawGlyph so measurement matches drawing: -56 measures as glyph
     * 200, while -12 to -1 measure as blanks.
     */
    public static final int getAdvance(final int font, int glyph) {
        if (glyph <= -13) {
            glyph &= 0xFF;
        }
        // Negative codes take the font's space width; all others take their own glyph width. The
        // font's letter spacing is added to either.
        return ((glyph < 0) ? FontRenderer.spaceWidth[font] : FontRenderer.srcWidth[font][glyph]) + FontRenderer.letterSpacing[font];
    }
    
    /**
     * Includes the letter spacing after the last glyph as well; measureVisible removes it.
     */
    public static final int measureBytes(final int font, final byte[] text, final int start, final int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += getAdvance(font, text[i]);
        }
        return width;
    }
    
    /**
     * Example: advances of 5 each from start with maxWidth 12 give running widths 5 and 10 (both
     * below 12) and then 15, so the loop stops at start+2 and returns start+1.
     */
    public static int lastFittingIndex(final int font, final byte[] text, final int start, final int maxWidth) {
        try {
            int width = 0;
            int i;
            // Stops at the first glyph whose running width reaches maxWidth and returns the index
            // before it. If the end is passed first, the exception falls to the catch and the whole
            // array fits.
            for (i = start; (width += getAdvance(font, text[i])) < maxWidth; ++i) {}
            return i - 1;
        }
        catch (Exception ex) {
            return text.length - 1;
        }
    }
    
    /**
     * Byte count of string textIndex, taken from the difference of neighbouring offsets.
     */
    public static final int getLength(final int textIndex) {
        return FontRenderer.offsets[textIndex + 1] - FontRenderer.offsets[textIndex];
    }
    
    /**
     * index is relative to the string start; only the glyphData array bounds are checked, not the
     * end of the string.
     */
    public static byte charAt(final int textIndex, final int index) {
        return FontRenderer.glyphData[FontRenderer.offsets[textIndex] + index];
    }
    
    public static int lastIndexOfByte(final int textIndex, final byte value, final int from) {
        final int start = FontRenderer.offsets[textIndex];
        // Searches backwards from position from and stops before index 0, so a match at the first
        // byte is never found.
        if (FontRenderer.offsets[textIndex + 1] > start + from) {
            int pos = start + from;
            while (true) {
                if (pos <= start) {
                    return -1;
                }
                if (value == FontRenderer.glyphData[pos]) {
                    break;
                }
                --pos;
            }
            return pos - start;
        }
        return -1;
    }
    
    /**
     * Works on a plain array from position i downwards, and likewise never tests index 0.
     */
    public static int lastIndexOfByte(final byte[] text, final byte value, int i) {
        while (i > 0) {
            if (value == text[i]) {
                return i;
            }
            --i;
        }
        return -1;
    }
    
    /**
     * Returns a fresh copy of string textIndex; -1 is accepted as "no string" and gives null.
     */
    public static byte[] getBytes(final int textIndex) {
        if (textIndex == -1) {
            return null;
        }
        final int start = FontRenderer.offsets[textIndex];
        final byte[] bytes = new byte[FontRenderer.offsets[textIndex + 1] - start];
        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = FontRenderer.glyphData[start + i];
        }
        return bytes;
    }
    
    public static byte[] concat(final byte[] first, final byte[] second) {
        final byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < first.length; ++i) {
            result[i] = first[i];
        }
        for (int j = first.length; j < result.length; ++j) {
            result[j] = second[j - first.length];
        }
        return result;
    }
    
    /**
     * Trims the ten-byte scratch array to the exact digit count, so 305 gives {3,0,5}.
     */
    public static byte[] toDecimalBytes(final int value) {
        final byte[] digits = new byte[10];
        final int count = encodeDecimal(digits, value);
        final byte[] bytes = new byte[count];
        System.arraycopy(digits, 0, bytes, 0, count);
        return bytes;
    }
    
    public static byte[] toDecimalBytesPadded(final int value) {
        final byte[] digits = new byte[10];
        final int count = encodeDecimal(digits, value);
        // One digit becomes three bytes: 0, -1, digit. For value=7 that gives {0,-1,7}. Longer
        // numbers get -1 before their last digit: 42 gives {4,-1,2}.
        final byte[] bytes = new byte[count + ((count == 1) ? 2 : 1)];
        System.arraycopy(digits, 0, bytes, 0, count);
        if (count == 1) {
            bytes[count + 1] = bytes[0];
            bytes[count] = -1;
            bytes[count - 1] = 0;
        }
        else {
            bytes[count] = bytes[count - 1];
            bytes[count - 1] = -1;
        }
        return bytes;
    }
    
    /**
     * Draws a row of symbol frames through Layout with a 1-pixel gap between neighbours and
     * returns the first frame's advance. frames must hold at least one entry, because frames[0] is
     * read in every case; a mode other than 3, 6 or 10 draws nothing.
     */
    public static int drawSymbolRow(final short[] frames, int x, int y, final int mode) {
        switch (mode) {
            case 3: {
                // The centring width adds up the symbol widths only, without the gaps: widths 8, 6
                // and 8 give 22, so drawing starts at x - 11.
                int rowWidth = 0;
                for (int j = 0; j < frames.length; ++j) {
                    rowWidth += Layout.symbolWidth(frames[j]);
                }
                // Mode 3 centres the whole row on x, with a 1-pixel gap between symbols.
                final int left = x - rowWidth / 2;
                Layout.drawSymbol(GameCanvas.graphics, frames[0], left, y, mode);
                x = left;
                for (int k = 1; k < frames.length; ++k) {
                    x += Layout.symbolWidth(frames[k - 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, frames[k], x, y, mode);
                }
                break;
            }
            // Mode 6 draws left to right, starting at x.
            case 6: {
                Layout.drawSymbol(GameCanvas.graphics, frames[0], x, y, mode);
                for (int j = 1; j < frames.length; ++j) {
                    x += Layout.symbolWidth(frames[j - 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, frames[j], x, y, mode);
                }
                break;
            }
            // Mode 10 aligns the right end at x by walking back from the last symbol.
            case 10: {
                Layout.drawSymbol(GameCanvas.graphics, frames[frames.length - 1], x, y, mode);
                for (int k = frames.length - 2; k >= 0; --k) {
                    // Each step moves left by the width of the symbol just drawn plus the gap, so
                    // symbol k ends one pixel before symbol k+1 starts.
                    x -= Layout.symbolWidth(frames[k + 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, frames[k], x, y, mode);
                }
                break;
            }
        }
        return Layout.symbolAdvance(frames[0]);
    }
    
    /**
     * Fills the two ten-entry tables that buildDigits indexes by digit value; it must run before
     * buildDigits is first called.
     */
    public static void initDigits() {
        digitFrames = new short[10];
        FontRenderer.digitFrames[0] = 95;
        FontRenderer.digitFrames[1] = 96;
        FontRenderer.digitFrames[2] = 97;
        FontRenderer.digitFrames[3] = 98;
        FontRenderer.digitFrames[4] = 99;
        FontRenderer.digitFrames[5] = 100;
        FontRenderer.digitFrames[6] = 101;
        FontRenderer.digitFrames[7] = 102;
        FontRenderer.digitFrames[8] = 103;
        FontRenderer.digitFrames[9] = 104;
        negativeDigitFrames = new short[10];
        FontRenderer.negativeDigitFrames[0] = 147;
        FontRenderer.negativeDigitFrames[1] = 148;
        FontRenderer.negativeDigitFrames[2] = 149;
        FontRenderer.negativeDigitFrames[3] = 150;
        FontRenderer.negativeDigitFrames[4] = 151;
        FontRenderer.negativeDigitFrames[5] = 152;
        FontRenderer.negativeDigitFrames[6] = 153;
        FontRenderer.negativeDigitFrames[7] = 154;
        FontRenderer.negativeDigitFrames[8] = 155;
        FontRenderer.negativeDigitFrames[9] = 156;
    }
    
    /**
     * Example: value 42 with withPrefix true writes digitTable[2] to scratch[9] and digitTable[4]
     * to scratch[8], which leaves pos at 7. That gives two digits and a result of {146,
     * digitTable[4], digitTable[2]}.
     */
    public static short[] buildDigits(final int value, final boolean withPrefix) {
        final short[] scratch = new short[10];
        int pos = 9;
        final short[] digitTable;
        int prefix;
        // Negative values use negativeDigitFrames and prefix 159; others use digitFrames and
        // prefix 146. The prefix is added only when withPrefix is true.
        if (value < 0) {
            digitTable = FontRenderer.negativeDigitFrames;
            prefix = 159;
        }
        else {
            digitTable = FontRenderer.digitFrames;
            prefix = 146;
        }
        int rest = Math.abs(value);
        do {
            scratch[pos--] = digitTable[rest % 10];
        } while ((rest /= 10) > 0);
        // 9 - pos is the number of digits written from the back of the scratch array.
        final short[] frames = new short[9 - pos + (withPrefix ? 2 : 1)];
        System.arraycopy(scratch, pos + 1, frames, withPrefix ? 1 : 0, 9 - pos);
        if (withPrefix) {
            frames[0] = (short)prefix;
        }
        return frames;
    }
    
    /**
     * Breaks string textIndex into [start, length] lines that fit in width maxWidth for font font.
     * Bytes -1 and -2 mark break points. A -2 seen before the next -1, or with no -1 after it,
     * forces a break on the next pass.
     */
    public static Vector layoutLines(final int textIndex, final int maxWidth, final int font) {
        final Vector lines = new Vector();
        boolean forceBreak = false;
        int lineStart = 0;
        // Searching starts at byte 1, so a break byte at position 0 never ends a line.
        int i = 1;
        while (true) {
            final int nextBreak = findByte(textIndex, -1, i);
            final int nextForcedBreak = findByte(textIndex, -2, i);
            int breakAt = getLength(textIndex);
            if (nextForcedBreak > 0) {
                breakAt = nextBreak > 0 ? Math.min(nextBreak, nextForcedBreak) : nextForcedBreak;
            }
            else if (nextBreak > 0) {
                breakAt = nextBreak;
            }
            // On the first pass of a new line, the candidate end i jumps straight to the first
            // break, so every line reaches at least one break.
            if (i == lineStart + 1) {
                i = breakAt;
            }
            // If the text up to the next break is too wide, the line ends at the last accepted
            // break i. Example: breaks at 3 and 7, and 0..6 too wide, emit [0, 4] (the break byte
            // included), and the next line starts at 4.
            if (forceBreak || measureRange(font, textIndex, lineStart, breakAt - 1) > maxWidth) {
                lines.addElement(new int[] { lineStart, i - lineStart });
                lineStart = i;
                ++i;
                if (forceBreak) {
                    i = breakAt + 1;
                }
                forceBreak = false;
            }
            else {
                // The text fits, so the break is accepted and the search continues past it.
                i = breakAt + 1;
            }
            // When no further break exists, whatever follows lineStart becomes the last line, and
            // an empty remainder adds nothing.
            if (breakAt == getLength(textIndex)) {
                if (breakAt - lineStart > 0) {
                    lines.addElement(new int[] { lineStart, breakAt - lineStart });
                }
                return lines;
            }
            // A -2 that comes before the next -1, or with no -1 after it, sets forceBreak. The
            // next pass then ends the line whatever its width.
            if (nextForcedBreak <= 0 || nextBreak > 0 && nextForcedBreak >= nextBreak) {
                continue;
            }
            forceBreak = true;
        }
    }
    
    /**
     * pos is relative to the string start. The comparison widens the byte to int, so values -1 and
     * -2 match those bytes, and the result is also relative.
     */
    private static int findByte(final int textIndex, final int value, int pos) {
        for (pos += FontRenderer.offsets[textIndex]; pos < FontRenderer.offsets[textIndex + 1]; ++pos) {
            if (FontRenderer.glyphData[pos] == value) {
                return pos - FontRenderer.offsets[textIndex];
            }
        }
        return -1;
    }
    
    /**
     * Unlike drawBytes, this takes MIDP Graphics anchor flags and measures with measureWithPad, so
     * each glyph counts one extra pixel.
     */
    private static void drawAnchored(final int font, final byte[] text, final int start, final int end, final int x, int y, int anchor) {
        final int left = x + anchorOffsetX(measureWithPad(font, text, start, end), anchor);
        final int top = y + anchorOffsetY(getLineHeight(font), anchor);
        int penX = left;
        for (int k = start; k < end; ++k) {
            penX += drawGlyph(font, text[k], penX, top);
        }
    }
    
    private static void drawTextRange(final Graphics graphics, final int font, final int textIndex, final int start, final int length, final int x, final int y, final int anchor) {
        // Turns a string-relative [start, start + length) range into absolute glyphData indices.
        drawAnchored(font, FontRenderer.glyphData, FontRenderer.offsets[textIndex] + start, FontRenderer.offsets[textIndex] + start + length, x, y, anchor);
    }
    
    private static void drawTextLine(final int textIndex, final int start, final int length, final int x, final int y, final int anchor, final int font, final Graphics graphics) {
        drawTextRange(graphics, font, textIndex, start, length, x, y, anchor);
    }
    
    public static final void drawList(final int textIndex, final int x, final int y, final int anchor, final int font, final Graphics graphics, final int firstLine, final int maxLines, final Vector lines) {
        // Line records are the {start, length} pairs that layoutLines produces.
        final int lineCount = (maxLines == -1) ? lines.size() : maxLines;
        int lineX = x;
        int lineY = y;
        int top;
        // Graphics.BOTTOM places the block's bottom at y; Graphics.VCENTER centres it vertically
        // on y.
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            // The block height uses every line in the vector, even when firstLine and maxLines
            // draw fewer. Example: 5 lines of height 10 anchored at the bottom start 50 pixels
            // above y.
            top = y - lines.size() * getLineHeight(font);
        }
        else {
            top = lineY;
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                top = y - lines.size() * getLineHeight(font) / 2;
            }
        }
        lineY = top;
        // Shows at most maxLines lines from line firstLine onwards; -1 means all lines. The count
        // is capped at the vector's size.
        for (int end = firstLine + lineCount, i = firstLine; i < ((end > lines.size()) ? lines.size() : end); ++i) {
            final int[] line = (int[])lines.elementAt(i);
            // The same anchor is passed to each line, so each line is also shifted by its own
            // width and, for VCENTER or BOTTOM, within its own line height.
            drawTextLine(textIndex, line[0], line[1], lineX, lineY, anchor, font, graphics);
            lineY += getLineHeight(font);
        }
    }
    
    /**
     * Adds one pixel per glyph on top of the advance: three glyphs that each advance 6 measure 21.
     */
    private static int measureWithPad(final int font, final byte[] text, final int start, final int end) {
        int width = 0;
        for (int i = start; i < end; ++i) {
            width += getAdvance(font, text[i]) + 1;
        }
        return width;
    }
    
    /**
     * Padded width of the whole of string textIndex, matching how drawAnchored measures.
     */
    public static final int getWidthOf(final int font, final int textIndex) {
        return measureWithPad(font, FontRenderer.glyphData, FontRenderer.offsets[textIndex], FontRenderer.offsets[textIndex + 1]);
    }
    
    /**
     * start and end are relative to the string, and end is exclusive.
     */
    private static int measureRange(final int font, final int textIndex, final int start, final int end) {
        return measureWithPad(font, FontRenderer.glyphData, FontRenderer.offsets[textIndex] + start, FontRenderer.offsets[textIndex] + end);
    }
    
    private static int anchorOffsetX(final int width, final int anchor) {
        // HCENTER is tested first, so if both flags are set the text is centred.
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            return -(width >>> 1);
        }
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            return -width;
        }
        return 0;
    }
    
    private static int anchorOffsetY(final int height, final int anchor) {
        // VCENTER wins over BOTTOM in the same way, and with neither set the offset is 0 (top).
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            return -(height >>> 1);
        }
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            return -height;
        }
        return 0;
    }
}
