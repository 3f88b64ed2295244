/*
 * Draws a text panel in three layers. The header at headerLeft/headerTop is drawn first, and its
 * height moves the clip top down. Numbered value lines follow, then the word block, which alone
 * moves by the static scrollPos. setPosition and setBounds must be called before render, and enter
 * clears all three contents. The scroll state is static and shared by every instance; resetTimer
 * restarts it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text panel: a header measured by textId, numbered lines from lineValues, then a word block that
 * auto-scrolls once taller than the clip.
 */
public final class ScrollText
implements Connector {
    public int headerLeft;
    public int headerRight;
    public int headerTop;
    public int bottom;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    /**
     * Added to the y of every numbered line and the word block.
     */
    public int yOffset;
    /**
     * Set by the most recent drawLines or drawWords call.
     */
    public int lineIndex;
    public int lineHeight;
    public int textExtent;
    public int textId;
    public byte[] lineValues;
    public int wordsId;
    public byte[][] textLines;
    public byte[][] valueSuffixes;
    /**
     * Pixels the word block is shifted up by; it only grows inside render.
     */
    private static int scrollPos;
    private static int timerStart;
    public static int lastStep;
    public static Vector wordsCache;

    public final void enter() {
        this.textId = -1;
        this.lineValues = null;
        this.wordsId = -1;
    }

    public static void resetTimer() {
        scrollPos = 0;
        timerStart = (int)System.currentTimeMillis();
        lastStep = 0;
    }

    public final void render(Graphics graphics) {
        // bottom stays where setBounds put it, so a taller header shrinks clipHeight rather than
        // moving the panel's lower edge.
        this.clipY = this.headerTop + this.measureLines(0, this.textId);
        this.clipHeight = this.bottom - this.clipY;
        int linesHeight = this.layoutText(this.lineValues);
        int wordHeight = this.drawWords(1, this.wordsId, linesHeight, true)[0];
        this.textExtent = wordHeight;
        // Scrolling starts 3 s after resetTimer and steps every 200 ms by a quarter line; with
        // lineHeight 12 that is 3 pixels per step.
        if (wordHeight >= this.clipHeight) {
            int elapsed = (int)(System.currentTimeMillis() - (long)timerStart);
            if (elapsed >= 3000 && elapsed - lastStep >= 200) {
                lastStep = elapsed;
                scrollPos += this.lineHeight / 4;
                // Simplifies to scrollPos > textExtent - clipHeight / 2; with extent 100 and clip
                // height 60, the scroll restarts once scrollPos passes 70.
                if (linesHeight - scrollPos + this.textExtent < linesHeight + this.clipHeight / 2) {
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

    public final void setPosition(int left, int right, int top) {
        this.headerLeft = left;
        this.headerRight = right;
        this.headerTop = top;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
        this.bottom = y + height;
    }

    /**
     * Each value not equal to -1 draws its label line left aligned, then its decimal value plus
     * suffix at the right edge. A value of -1 takes no space. The value drops one line when the
     * free width after the label is not more than the value's width. Returns the total height plus
     * one spare line.
     */
    private int layoutText(byte[] textData) {
        if (textData == null) {
            return 0;
        }
        int adv = FontRenderer.getLineHeight(1) + 0;
        int pos = 0;
        for (int i = 0; i < textData.length; ++i) {
            if (textData[i] == -1) continue;
            int[] linePart = this.drawLines(1, this.textLines[i], pos, true);
            int nextPos = pos + linePart[0];
            byte[] mergedLabel = FontRenderer.concat(FontRenderer.toDecimalBytes(textData[i]), this.valueSuffixes[i]);
            int labelWidth = FontRenderer.measureBytes(1, mergedLabel, 0, mergedLabel.length);
            if (this.clipWidth - linePart[1] <= labelWidth) {
                nextPos += adv;
            }
            this.drawLines(1, mergedLabel, nextPos, false);
            pos = nextPos + adv;
        }
        return pos + adv;
    }

    /**
     * Wraps text at clipWidth and returns the drawn height and the width of the final line;
     * alignLeft false draws each piece at the clip's right edge.
     */
    private int[] drawLines(int font, byte[] text, int posY, boolean alignLeft) {
        if (text == null) {
            return new int[]{0, 0};
        }
        this.lineHeight = FontRenderer.getLineHeight(font) + 0;
        GameCanvas.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int startIdx = 0;
        this.lineIndex = 0;
        byte delim = FontRenderer.charAt(63, 0);
        int lastLineWidth = 0;
        while (true) {
            int currentY = this.clipY + posY + this.lineIndex * this.lineHeight + this.yOffset;
            // When the break falls inside a word, the line is cut back to the last delimiter
            // (character 0 of text 63).
            int endIdx = FontRenderer.lastFittingIndex(font, text, startIdx, this.clipWidth);
            if (text[endIdx] != delim && endIdx < text.length - 1) {
                int found = FontRenderer.lastIndexOfByte(text, delim, endIdx);
                // Ignoring a delimiter at startIdx keeps each line moving forward; otherwise the
                // word is cut at the fitting index.
                if (found != -1 && found != startIdx) {
                    endIdx = found;
                }
            }
            FontRenderer.drawBytes(font, text, startIdx, endIdx + 1, alignLeft ? this.clipX : this.clipX + this.clipWidth, currentY, alignLeft ? 0 : 10);
            if (endIdx == text.length - 1) {
                lastLineWidth = FontRenderer.measureBytes(font, text, startIdx, endIdx);
            }
            ++this.lineIndex;
            startIdx = endIdx;
            if (endIdx >= text.length - 1) break;
        }
        return new int[]{this.lineHeight * this.lineIndex, lastLineWidth};
    }

    /**
     * Lays the text out at clipWidth into the shared wordsCache, draws it scrollPos pixels higher,
     * and returns its height (lines * lineHeight); the second value is always 0.
     */
    private int[] drawWords(int font, int wordsId, int posY, boolean alignLeft) {
        if (wordsId == -1) {
            return new int[]{0, 0};
        }
        wordsCache = FontRenderer.layoutLines(wordsId, this.clipWidth, font);
        this.lineHeight = FontRenderer.getLineHeight(font) + 0;
        GameCanvas.graphics.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        int lineWidth = 0;
        this.lineIndex = 0;
        int currentY = this.clipY + posY + this.lineIndex * this.lineHeight + this.yOffset;
        FontRenderer.drawList(wordsId, alignLeft ? this.clipX : this.clipX + this.clipWidth, currentY - scrollPos, 0, font, GameCanvas.graphics, 0, -1, wordsCache);
        return new int[]{FontRenderer.getLineHeight(font) * wordsCache.size(), lineWidth};
    }

    /**
     * Draws the header at headerLeft/headerTop and returns its height in lines of the given font.
     */
    private int measureLines(int font, int textId) {
        if (textId == -1) {
            return 0;
        }
        byte[] text = FontRenderer.getBytes(textId);
        byte delim = FontRenderer.charAt(63, 0);
        int startIdx = 0;
        int lineIdx = 0;
        while (true) {
            // Wrap width is headerRight - headerLeft here, not clipWidth.
            int endIdx = FontRenderer.lastFittingIndex(font, text, startIdx, this.headerRight - this.headerLeft);
            if (text[endIdx] != delim && endIdx < text.length - 1) {
                int found = FontRenderer.lastIndexOfByte(textId, delim, endIdx);
                if (found != -1) {
                    endIdx = found;
                }
            }
            FontRenderer.drawBytes(font, text, startIdx, endIdx + 1, this.headerLeft, this.headerTop + lineIdx * (FontRenderer.getLineHeight(font) + 0), 0);
            ++lineIdx;
            startIdx = endIdx;
            if (endIdx >= text.length - 1) break;
        }
        return lineIdx * (FontRenderer.getLineHeight(font) + 0);
    }

    static {
        // One cache shared by every instance, replaced on each drawWords call.
        wordsCache = new Vector();
    }
}
