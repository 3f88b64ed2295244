import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
    public static short[] offsets;
    public static byte[] glyphData;
    public static final byte[][] srcX;
    public static final byte[][] srcY;
    public static final byte[][] srcWidth;
    public static final byte[] lineHeight;
    public static final byte[] spacing;
    public static final byte[] advance;
    public static final Image[] images;
    private static final int[] shiftTable;
    public static short[] normalDiamondIdx;
    public static short[] digitLeftMode;
    
    static {
        srcX = new byte[2][];
        srcY = new byte[2][];
        srcWidth = new byte[2][];
        lineHeight = new byte[2];
        spacing = new byte[2];
        advance = new byte[2];
        images = new Image[2];
        shiftTable = new int[] {31, 1, 0};
    }
    
    // Rebuilds a PNG file (signature, stored chunks, IEND) and decodes it.
    private static Image loadImage(final DataInputStream dataInputStream) throws Exception {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream out = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        // These two words are the fixed 8-byte PNG signature. The stream stores only the chunk
        // bodies, so the file is rebuilt before decoding.
        out.writeInt(-1991225785);
        out.writeInt(218765834);
        copyChunk(dataInputStream, out, 1229472850);
        copyChunk(dataInputStream, out, 1347179589);
        copyChunk(dataInputStream, out, 1951551059);
        copyChunk(dataInputStream, out, 1229209940);
        // IEND chunk: zero length, its type, then its fixed CRC.
        out.writeInt(0);
        out.writeInt(1229278788);
        out.writeInt(-1371381630);
        // The rebuilt file and the decoded image are both held at this point, so memory is
        // collected first.
        System.gc();
        return Image.createImage(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
    }
    
    public static final void loadTables(final DataInputStream dataInputStream) throws Exception {
        offsets = readShorts(dataInputStream, dataInputStream.readUnsignedShort());
        glyphData = readBytes(dataInputStream, dataInputStream.readUnsignedShort());
    }
    
    public static final void loadFont(final DataInputStream dataInputStream, final int n) throws Exception {
        // Each font slot is loaded only once; a second call leaves the stream unread.
        if (images[n] == null) {
            // One count gives the length of all three per-glyph tables, so they always stay
            // parallel.
            final int readUnsignedByte = dataInputStream.readUnsignedByte();
            srcX[n] = readBytes(dataInputStream, readUnsignedByte);
            srcY[n] = readBytes(dataInputStream, readUnsignedByte);
            srcWidth[n] = readBytes(dataInputStream, readUnsignedByte);
            lineHeight[n] = dataInputStream.readByte();
            spacing[n] = dataInputStream.readByte();
            advance[n] = dataInputStream.readByte();
            images[n] = loadImage(dataInputStream);
        }
    }
    
    /**
     * The mode picks a shift of 0, 1 or 31: 1 halves the size (centre), 0 takes it whole (right or
     * bottom), and 31 leaves 0 or 1, so no real shift.
     */
    private static int shiftOffset(final int n, final int n2) {
        return -(n2 >>> FontRenderer.shiftTable[n]);
    }
    
    /**
     * Writes the digits most significant first and returns how many there are; 0 yields one digit.
     * For 305 the array starts 3,0,5 and 3 is returned.
     */
    private static int encodeDecimal(final byte[] array, int n) {
        int n2 = 0;
        // The length is counted first so the digits can be written from the back. A negative value
        // yields negative digit bytes, which draw as blanks.
        int n3 = n;
        do {
            ++n2;
        } while ((n3 /= 10) != 0);
        for (int i = n2; i > 0; ) {
            array[--i] = (byte)(n % 10);
            n /= 10;
        }
        return n2;
    }
    
    private static int drawGlyph(final int n, int n2, final int n3, final int n4) {
        // Glyph bytes from -128 to -13 are remapped to 128..243 so they index the font tables as
        // unsigned; -1 to -12 stay negative as control codes.
        if (n2 <= -13) {
            n2 &= 0xFF;
        }
        // A negative code draws nothing but still advances by the font's spacing, so it acts as a
        // blank of fixed width.
        if (n2 >= 0) {
            GameCanvas.graphics.drawRegion(FontRenderer.images[n], FontRenderer.srcX[n][n2], FontRenderer.srcY[n][n2], FontRenderer.srcWidth[n][n2], FontRenderer.lineHeight[n], 0, n3, n4, 20);
        }
        return getAdvance(n, n2);
    }
    
    private static int measurePadded(final int font, final byte[] label, final int start, final int end) {
        // The trailing advance after the last glyph is dropped, so centring and right alignment
        // use the visible width only.
        return measureBytes(font, label, start, end) - FontRenderer.advance[font];
    }
    
    public static final int getLineHeight(final int n) {
        return FontRenderer.lineHeight[n];
    }
    
    public static final void drawSequence(final int n, final int n2, final int n3, final int n4, final int n5) {
        drawBytes(n, FontRenderer.glyphData, FontRenderer.offsets[n2], FontRenderer.offsets[n2 + 1], n3, n4, n5);
    }
    
    public static final void drawBytes(final int n, final byte[] array, int n2, final int n3, int n4, int n5, final int n6) {
        // The low two bits select the horizontal shift; the bits above them, through n6 >>> 2,
        // select the vertical shift.
        if ((n6 & 0x3) != 0x0) {
            n4 += shiftOffset(n6 & 0x3, measurePadded(n, array, n2, n3));
        }
        if (n6 > 3) {
            n5 += shiftOffset(n6 >>> 2, getLineHeight(n));
        }
        int n7 = n4;
        for (int n8 = n2; n8 < n3; ++n8) {
            n7 += drawGlyph(n, array[n8], n7, n5);
        }
    }
    
    public static final void drawBytesSkipping(final int n, final byte[] array, int n2, final int n3, int n4, int n5, final int n6) {
        if ((n6 & 0x3) != 0x0) {
            n4 += shiftOffset(n6 & 0x3, measurePadded(n, array, n2, n3));
        }
        if (n6 > 3) {
            n5 += shiftOffset(n6 >>> 2, getLineHeight(n));
        }
        int n7 = n4;
        for (int n8 = n2; n8 < n3; ++n8) {
            // A -1 byte is drawn as glyph 63 instead of being skipped as a blank.
            n7 += drawGlyph(n, (array[n8] == -1) ? 63 : array[n8], n7, n5);
        }
    }
    
    public static final void drawDecimal(final int n, final int digit, final int n2, final int n3, final int n4) {
        // Ten bytes hold any non-negative int.
        final byte[] array = new byte[10];
        drawBytes(n, array, 0, encodeDecimal(array, digit), n2, n3, n4);
    }
    
    private static short[] readShorts(final DataInputStream dataInputStream, final int n) throws Exception {
        final short[] array = new short[n];
        for (int i = 0; i < n; ++i) {
            array[i] = dataInputStream.readShort();
        }
        return array;
    }
    
    private static byte[] readBytes(final DataInputStream dataInputStream, final int n) throws Exception {
        final byte[] array = new byte[n];
        dataInputStream.readFully(array);
        return array;
    }
    
    // A length of -1 marks an absent chunk; the 4 extra bytes read are the chunk's CRC.
    private static final void copyChunk(final DataInputStream dataInputStream, final DataOutputStream dataOutputStream, final int n) throws Exception {
        final short short1;
        if ((short1 = dataInputStream.readShort()) == -1) {
            return;
        }
        // The 4 extra bytes are the CRC that follows the chunk data.
        final byte[] array = new byte[short1 + 4];
        dataInputStream.readFully(array);
        dataOutputStream.writeInt(short1);
        dataOutputStream.writeInt(n);
        dataOutputStream.write(array);
    }
    
    public static final int getAdvance(final int n, int n2) {
        if (n2 <= -13) {
            n2 &= 0xFF;
        }
        // Negative codes take the font's space width; all others take their own glyph width. The
        // font's advance is added to either.
        return ((n2 < 0) ? FontRenderer.spacing[n] : FontRenderer.srcWidth[n][n2]) + FontRenderer.advance[n];
    }
    
    public static final int measureBytes(final int n, final byte[] array, final int n2, final int n3) {
        int n4 = 0;
        for (int i = n2; i < n3; ++i) {
            n4 += getAdvance(n, array[i]);
        }
        return n4;
    }
    
    public static int fitLength(final int n, final byte[] array, final int n2, final int n3) {
        try {
            int n4 = 0;
            int n5;
            // Stops at the first glyph whose running width reaches n3 and returns the index before
            // it. If the end is passed first, the exception falls to the catch and the whole array
            // fits.
            for (n5 = n2; (n4 += getAdvance(n, array[n5])) < n3; ++n5) {}
            return n5 - 1;
        }
        catch (Exception ex) {
            return array.length - 1;
        }
    }
    
    public static final int getWidth(final int n) {
        // Entry n in offsets is where string n starts in glyphData, and entry n+1 is where it
        // ends.
        return FontRenderer.offsets[n + 1] - FontRenderer.offsets[n];
    }
    
    public static byte charAt(final int n, final int n2) {
        return FontRenderer.glyphData[FontRenderer.offsets[n] + n2];
    }
    
    public static int indexOfByte(final int n, final byte b, final int n2) {
        final int n3 = FontRenderer.offsets[n];
        // Searches backwards from position n2 and stops before index 0, so a match at the first
        // byte is never found.
        if (FontRenderer.offsets[n + 1] > n3 + n2) {
            int n4 = n3 + n2;
            while (true) {
                if (n4 <= n3) {
                    return -1;
                }
                if (b == FontRenderer.glyphData[n4]) {
                    break;
                }
                --n4;
            }
            return n4 - n3;
        }
        return -1;
    }
    
    public static int lastIndexOfByte(final byte[] array, final byte b, int i) {
        // Index 0 is never checked.
        while (i > 0) {
            if (b == array[i]) {
                return i;
            }
            --i;
        }
        return -1;
    }
    
    public static byte[] getBytes(final int n) {
        if (n == -1) {
            return null;
        }
        final int n2 = FontRenderer.offsets[n];
        final byte[] array = new byte[FontRenderer.offsets[n + 1] - n2];
        for (int i = 0; i < array.length; ++i) {
            array[i] = FontRenderer.glyphData[n2 + i];
        }
        return array;
    }
    
    public static byte[] concat(final byte[] array, final byte[] array2) {
        final byte[] array3 = new byte[array.length + array2.length];
        for (int i = 0; i < array.length; ++i) {
            array3[i] = array[i];
        }
        for (int j = array.length; j < array3.length; ++j) {
            array3[j] = array2[j - array.length];
        }
        return array3;
    }
    
    public static byte[] toDecimalBytes(final int n) {
        final byte[] array;
        final int encodeDecimal = encodeDecimal(array = new byte[10], n);
        final byte[] array2 = new byte[encodeDecimal];
        System.arraycopy(array, 0, array2, 0, encodeDecimal);
        return array2;
    }
    
    public static byte[] toDecimalBytesPadded(final int n) {
        final byte[] array;
        final int encodeDecimal;
        // One digit becomes three bytes: 0, -1, digit. For n=7 that gives {0,-1,7}. Longer numbers
        // get -1 before their last digit: 42 gives {4,-1,2}.
        final byte[] array2 = new byte[(encodeDecimal = encodeDecimal(array = new byte[10], n)) + ((encodeDecimal == 1) ? 2 : 1)];
        System.arraycopy(array, 0, array2, 0, encodeDecimal);
        if (encodeDecimal == 1) {
            array2[encodeDecimal + 1] = array2[0];
            array2[encodeDecimal] = -1;
            array2[encodeDecimal - 1] = 0;
        }
        else {
            array2[encodeDecimal] = array2[encodeDecimal - 1];
            array2[encodeDecimal - 1] = -1;
        }
        return array2;
    }
    
    public static int drawLines(final short[] array, int i, int n, final int n2) {
        switch (n2) {
            case 3: {
                int n3 = 0;
                for (int j = 0; j < array.length; ++j) {
                    n3 += Layout.symbolWidth(array[j]);
                }
                // Mode 3 centres the whole row on i, with a 1-pixel gap between symbols.
                final int n4 = i - n3 / 2;
                Layout.drawSymbol(GameCanvas.graphics, array[0], n4, n, n2);
                i = n4;
                for (int n5 = 1; n5 < array.length; ++n5) {
                    i += Layout.symbolWidth(array[n5 - 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, array[n5], i, n, n2);
                }
                break;
            }
            case 6: {
                Layout.drawSymbol(GameCanvas.graphics, array[0], i, n, n2);
                for (int n6 = 1; n6 < array.length; ++n6) {
                    i += Layout.symbolWidth(array[n6 - 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, array[n6], i, n, n2);
                }
                break;
            }
            // Mode 10 aligns the right end at i by walking back from the last symbol.
            case 10: {
                Layout.drawSymbol(GameCanvas.graphics, array[array.length - 1], i, n, n2);
                for (int k = array.length - 2; k >= 0; --k) {
                    i -= Layout.symbolWidth(array[k + 1]) + 1;
                    Layout.drawSymbol(GameCanvas.graphics, array[k], i, n, n2);
                }
                break;
            }
        }
        // Returns the advance of the first symbol only, not the total width.
        return Layout.symbolAdvance(array[0]);
    }
    
    public static void initDigits() {
        digitLeftMode = new short[10];
        FontRenderer.digitLeftMode[0] = 95;
        FontRenderer.digitLeftMode[1] = 96;
        FontRenderer.digitLeftMode[2] = 97;
        FontRenderer.digitLeftMode[3] = 98;
        FontRenderer.digitLeftMode[4] = 99;
        FontRenderer.digitLeftMode[5] = 100;
        FontRenderer.digitLeftMode[6] = 101;
        FontRenderer.digitLeftMode[7] = 102;
        FontRenderer.digitLeftMode[8] = 103;
        FontRenderer.digitLeftMode[9] = 104;
        normalDiamondIdx = new short[10];
        FontRenderer.normalDiamondIdx[0] = 147;
        FontRenderer.normalDiamondIdx[1] = 148;
        FontRenderer.normalDiamondIdx[2] = 149;
        FontRenderer.normalDiamondIdx[3] = 150;
        FontRenderer.normalDiamondIdx[4] = 151;
        FontRenderer.normalDiamondIdx[5] = 152;
        FontRenderer.normalDiamondIdx[6] = 153;
        FontRenderer.normalDiamondIdx[7] = 154;
        FontRenderer.normalDiamondIdx[8] = 155;
        FontRenderer.normalDiamondIdx[9] = 156;
    }
    
    public static short[] buildDigits(final int n, final boolean b) {
        final short[] array = new short[10];
        int n2 = 9;
        final short[] array2;
        int n3;
        // Negative values use the second symbol table and prefix 159; others use the first table
        // and prefix 146. The prefix is added only when b is true.
        if (n < 0) {
            array2 = FontRenderer.normalDiamondIdx;
            n3 = 159;
        }
        else {
            array2 = FontRenderer.digitLeftMode;
            n3 = 146;
        }
        int n4 = Math.abs(n);
        do {
            array[n2--] = array2[n4 % 10];
        } while ((n4 /= 10) > 0);
        // 9 - n2 is the number of digits written from the back of the scratch array.
        final short[] array3 = new short[9 - n2 + (b ? 2 : 1)];
        System.arraycopy(array, n2 + 1, array3, b ? 1 : 0, 9 - n2);
        if (b) {
            array3[0] = (short)n3;
        }
        return array3;
    }
    
    /**
     * Breaks string n into [start, length] lines that fit in width n2 for font n3. Bytes -1 and -2
     * mark break points. A -2 seen before the next -1, or with no -1 after it, forces a break on the
     * next pass.
     */
    public static Vector layoutLines(final int n, final int n2, final int n3) {
        final Vector vector = new Vector();
        boolean b = false;
        int n4 = 0;
        int i = 1;
        while (true) {
            final int byte1 = findByte(n, -1, i);
            final int byte2 = findByte(n, -2, i);
            int width = getWidth(n);
            if (byte2 > 0) {
                width = byte1 > 0 ? Math.min(byte1, byte2) : byte2;
            }
            else if (byte1 > 0) {
                width = byte1;
            }
            // Right after a line starts, the candidate end jumps to the next break point.
            if (i == n4 + 1) {
                i = width;
            }
            if (b || measureRange(n3, n, n4, width - 1) > n2) {
                vector.addElement(new int[] { n4, i - n4 });
                n4 = i;
                ++i;
                if (b) {
                    i = width + 1;
                }
                b = false;
            }
            else {
                i = width + 1;
            }
            if (width == getWidth(n)) {
                if (width - n4 > 0) {
                    vector.addElement(new int[] { n4, width - n4 });
                }
                return vector;
            }
            if (byte2 <= 0 || byte1 > 0 && byte2 >= byte1) {
                continue;
            }
            b = true;
        }
    }
    
    private static int findByte(final int n, final int n2, int n3) {
        for (n3 += FontRenderer.offsets[n]; n3 < FontRenderer.offsets[n + 1]; ++n3) {
            if (FontRenderer.glyphData[n3] == n2) {
                return n3 - FontRenderer.offsets[n];
            }
        }
        return -1;
    }
    
    private static void drawPadded(final int n, final byte[] array, final int n2, final int n3, final int n4, int i, int n5) {
        final int n6 = n4 + paddingBefore(measureWithPad(n, array, n2, n3), n5);
        n5 = i + paddingAfter(getLineHeight(n), n5);
        i = n6;
        for (int k = n2; k < n3; ++k) {
            i += drawGlyph(n, array[k], i, n5);
        }
    }
    
    private static void drawCharAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        drawPadded(n, FontRenderer.glyphData, FontRenderer.offsets[n2] + n3, FontRenderer.offsets[n2] + n3 + n4, n5, n6, n7);
    }
    
    private static void drawCharTo(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final Graphics graphics) {
        drawCharAt(graphics, n7, n, n2, n3, n4, n5, n6);
    }
    
    public static final void drawList(final int textIndex, final int n, final int n2, final int anchor, final int fontParam, final Graphics graphics, final int n3, final int n4, final Vector vector) {
        final int n5 = (n4 == -1) ? vector.size() : n4;
        int n6 = n;
        int n7 = n2;
        int n8;
        // Bit 0x20 places the block's bottom at n2; bit 0x2 centres it vertically on n2.
        if ((anchor & 0x20) == 0x20) {
            n8 = n2 - vector.size() * getLineHeight(fontParam);
        }
        else {
            n8 = n7;
            if ((anchor & 0x2) == 0x2) {
                n8 = n2 - vector.size() * getLineHeight(fontParam) / 2;
            }
        }
        n7 = n8;
        // Shows at most n4 lines from line n3 onwards; -1 means all lines. The count is capped at
        // the vector's size.
        for (int n10 = n3 + n5, i = n3; i < ((n10 > vector.size()) ? vector.size() : n10); ++i) {
            final int[] array = (int[])vector.elementAt(i);
            drawCharTo(textIndex, array[0], array[1], n6, n7, anchor, fontParam, graphics);
            n7 += getLineHeight(fontParam);
        }
    }
    
    private static int measureWithPad(final int n, final byte[] array, final int n2, final int n3) {
        int n4 = 0;
        for (int i = n2; i < n3; ++i) {
            // Each glyph counts one extra pixel, so these widths exceed measureBytes by one per
            // glyph.
            n4 += getAdvance(n, array[i]) + 1;
        }
        return n4;
    }
    
    public static final int getWidthOf(final int n, final int n2) {
        return measureWithPad(n, FontRenderer.glyphData, FontRenderer.offsets[n2], FontRenderer.offsets[n2 + 1]);
    }
    
    private static int measureRange(final int n, final int n2, final int n3, final int n4) {
        return measureWithPad(n, FontRenderer.glyphData, FontRenderer.offsets[n2] + n3, FontRenderer.offsets[n2] + n4);
    }
    
    private static int paddingBefore(final int n, final int n2) {
        if ((n2 & 0x1) == 0x1) {
            return -(n >>> 1);
        }
        if ((n2 & 0x8) == 0x8) {
            return -n;
        }
        return 0;
    }
    
    private static int paddingAfter(final int n, final int n2) {
        if ((n2 & 0x2) == 0x2) {
            return -(n >>> 1);
        }
        if ((n2 & 0x20) == 0x20) {
            return -n;
        }
        return 0;
    }
}
