import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text panel: a header measured by textId, numbered lines from lineBuffer, then a word block that
 * auto-scrolls once taller than the clip.
 */
public final class ScrollText
implements Connector {
    public int x;
    public int y;
    public int width;
    public int bottom;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    public int yOffset;
    public int lineIndex;
    public int lineHeight;
    public int textExtent;
    public int textId;
    public byte[] lineBuffer;
    public int wordsId;
    public byte[][] textLines;
    public byte[][] textFonts;
    /**
     * Scroll state is static, so every ScrollText shares one scroll position and timer.
     */
    private static int scrollPos;
    private static int timerStart;
    public static int lastStep;
    public static Vector wordsCache;

    public final void enter() {
        this.textId = -1;
        this.lineBuffer = null;
        this.wordsId = -1;
    }

    public static void resetTimer() {
        scrollPos = 0;
        timerStart = (int)System.currentTimeMillis();
        lastStep = 0;
    }

    public final void render(Graphics graphics) {
        this.clipY = this.width + this.measureLines(0, this.textId);
        this.clipHeight = this.bottom - this.clipY;
        int totalHeight = this.layoutText(this.lineBuffer);
        int wordHeight = this.drawWords(1, this.wordsId, totalHeight, true)[0];
        this.textExtent = wordHeight;
        if (wordHeight >= this.clipHeight) {
            int elapsed = (int)(System.currentTimeMillis() - (long)timerStart);
            // Scrolling starts 3 s after reset and moves a quarter line every 200 ms.
            if (elapsed >= 3000 && elapsed - lastStep >= 200) {
                lastStep = elapsed;
                scrollPos += this.lineHeight / 4;
                // Rewinds once the block's end has scrolled past the clip's middle.
                if (totalHeight - scrollPos + this.textExtent < totalHeight + this.clipHeight / 2) {
                    ScrollText.resetTimer();
                }
            }
        }
        Main.instance.callRepaint();
    }

    public final void keyPressed(int keyCode) {
    }

    public final boolean canEnter(byte state) {
        return true;
    }

    public final void setPosition(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
        this.bottom = y + height;
    }

    private int layoutText(byte[] textData) {
        if (textData == null) {
            return 0;
        }
        int adv = FontRenderer.getLineHeight(1) + 0;
        int pos = 0;
        for (int i = 0; i < textData.length; ++i) {
            // -1 entries are skipped and take no height.
            if (textData[i] == -1) continue;
            int[] linePart = this.drawLines(1, this.textLines[i], pos, true);
            int nextPos = pos + linePart[0];
            byte[] mergedLabel = FontRenderer.concat(FontRenderer.toDecimalBytes(textData[i]), this.textFonts[i]);
            int labelWidth = FontRenderer.measureBytes(1, mergedLabel, 0, mergedLabel.length);
            // A label that does not fit beside the last line moves down one line.
            if (this.clipWidth - linePart[1] <= labelWidth) {
                nextPos += adv;
            }
            this.drawLines(1, mergedLabel, nextPos, false);
            pos = nextPos + adv;
        }
        return pos + adv;
    }

    private int[] drawLines(int mode, byte[] text, int posY, boolean clearBg) {
        if (text == null) {
            return new int[]{0, 0};
        }
        this.lineHeight = FontRenderer.getLineHeight(mode) + 0;
        GameCanvas.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int startIdx = 0;
        this.lineIndex = 0;
        byte delim = FontRenderer.charAt(63, 0);
        int breakHeight = 0;
        while (true) {
            int currentY = this.clipY + posY + this.lineIndex * this.lineHeight + this.yOffset;
            int endIdx = FontRenderer.fitLength(mode, text, startIdx, this.clipWidth);
            // A break falls on the last delimiter unless that would leave the line empty.
            if (text[endIdx] != delim && endIdx < text.length - 1) {
                int found = FontRenderer.lastIndexOfByte(text, delim, endIdx);
                if (found != -1 && found != startIdx) {
                    endIdx = found;
                }
            }
            FontRenderer.drawBytes(mode, text, startIdx, endIdx + 1, clearBg ? this.clipX : this.clipX + this.clipWidth, currentY, clearBg ? 0 : 10);
            if (endIdx == text.length - 1) {
                breakHeight = FontRenderer.measureBytes(mode, text, startIdx, endIdx);
            }
            ++this.lineIndex;
            // Next line starts at the delimiter, so it is drawn again at the line start.
            startIdx = endIdx;
            if (endIdx >= text.length - 1) break;
        }
        return new int[]{this.lineHeight * this.lineIndex, breakHeight};
    }

    private int[] drawWords(int mode, int wordsId, int posY, boolean clearBg) {
        if (wordsId == -1) {
            return new int[]{0, 0};
        }
        wordsCache = FontRenderer.layoutLines(wordsId, this.clipWidth, mode);
        this.lineHeight = FontRenderer.getLineHeight(mode) + 0;
        GameCanvas.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int lineWidth = 0;
        this.lineIndex = 0;
        int currentY = this.clipY + posY + this.lineIndex * this.lineHeight + this.yOffset;
        FontRenderer.drawList(wordsId, clearBg ? this.clipX : this.clipX + this.clipWidth, currentY - scrollPos, 0, mode, GameCanvas.graphics, 0, -1, wordsCache);
        return new int[]{FontRenderer.getLineHeight(mode) * wordsCache.size(), lineWidth};
    }

    private int measureLines(int mode, int textId) {
        if (textId == -1) {
            return 0;
        }
        byte[] text = FontRenderer.getBytes(textId);
        byte delim = FontRenderer.charAt(63, 0);
        int startIdx = 0;
        int lineIdx = 0;
        while (true) {
            // Wrap width is y - x here, not clipWidth.
            int endIdx = FontRenderer.fitLength(mode, text, startIdx, this.y - this.x);
            if (text[endIdx] != delim && endIdx < text.length - 1) {
                int found = FontRenderer.indexOfByte(textId, delim, endIdx);
                if (found != -1) {
                    endIdx = found;
                }
            }
            FontRenderer.drawBytes(mode, text, startIdx, endIdx + 1, this.x, this.width + lineIdx * (FontRenderer.getLineHeight(mode) + 0), 0);
            ++lineIdx;
            startIdx = endIdx;
            if (endIdx >= text.length - 1) break;
        }
        return lineIdx * (FontRenderer.getLineHeight(mode) + 0);
    }

    static {
        wordsCache = new Vector();
    }
}
