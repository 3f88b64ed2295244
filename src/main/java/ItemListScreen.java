/*
 * Page that shows a scrollable text inside the shared text area, with a scroll bar at its right.
 * Text 31 is drawn as eight fixed lines centred on the screen instead. scrollOffset is the y of
 * the first line. It starts at topY, never rises above topY, and each scroll step is one line
 * height.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text or list page; textIds row 3 gives the text id for each entry index.
 */
public final class ItemListScreen extends BaseScreen {
    public short textId;
    private static final short[] ABOUT_LINE_IDS = new short[] {392, 393, 379, 380, 381, 382, 383, 384};
    public int scrollOffset;
    public int lineCount;
    public Vector lines;

    public ItemListScreen() {
        // Column 0 is all zeros and columns 1 to 3 are the entries. For example, index 1 shows
        // title 24 and text 30, and index 2 shows title 25 and text 31.
        super.textIds = new short[][]{
                {0, 24, 25, 17},
                {0, 0, 0, 0},
                {0, 1, 1, 1},
                {0, 30, 31, 35}
        };
        this.scrollOffset = topY;
        this.lineCount = 0;
        this.lines = new Vector();
    }

    public final void enter() {
        // Index 0 goes back to carouselScreen and the other indexes go to mainMenu.
        // Main.createMainObjects sets both fields to the same carousel object.
        this.menuScenes = new Connector[]{GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.mainMenu, GameConfig.mainMenu};
    }

    public final boolean canEnter(byte index) {
        super.canEnter(index);
        this.textId = super.textIds[3][index];
        super.backgroundId = 44;
        // Every entry starts at the top with no lines counted.
        this.lineCount = 0;
        this.scrollOffset = topY;
        return true;
    }

    private static void drawAboutLines() {
        for(byte i = 0; i < 8; ++i) {
            // Centres the line: half the screen width minus half the line's width.
            int x = CarouselScreen.width / 2 - FontRenderer.getWidthOf(1, ABOUT_LINE_IDS[i]) / 2;
            FontRenderer.drawSequence(1, ABOUT_LINE_IDS[i], x, topY + GameConfig.fontSize * i, 0);
        }

    }

    public final void render(Graphics g) {
        clipX = 0;
        clipY = 0;
        clipWidth = CarouselScreen.width;
        clipHeight = CarouselScreen.height;
        super.render(g);
        // Text 31 (About) draws the fixed list of eight line ids instead of laid-out text.
        if (this.textId == 31) {
            drawAboutLines();
        } else {
            // Lines are laid out again on every render, at the 120-pixel width of the clip below.
            this.lines = FontRenderer.layoutLines(this.textId, areaWidth + 15, 1);
            this.lineCount = 0;
            g.setClip(leftX, topY, areaWidth + 15, areaHeight);
            g.setColor(8421504);
            this.lineCount = this.lines.size();
            FontRenderer.drawList(this.textId, leftX + 5, this.scrollOffset, 0, 1, GameCanvas.graphics, 0, -1, this.lines);
            g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
            this.drawScrollBar();
        }
    }

    private void drawScrollBar() {
        // Total scroll range in pixels, at least one line, so text that fits fills the bar.
        int totalHeight = Math.max(FontRenderer.getLineHeight(1), (this.lineCount + 1) * FontRenderer.getLineHeight(1) - areaHeight);
        // scrolled is how far the text has moved up from topY.
        int scrolled = ArrayUtil.nonNegative(topY - this.scrollOffset);
        int barX = leftX + areaWidth + 10;
        int[] rect = Layout.position(44, 4, 0);
        int barY = rect[1] + 5;
        GameCanvas.graphics.setColor(8421504);
        GameCanvas.graphics.drawRect(barX, barY, 5, 148);
        // The bar's height scales one line to the 148-pixel track. With a line height of 15 and 12
        // lines, totalHeight is 13 * 15 - 125 = 70 and the bar is 148 * 15 / 70 = 31 pixels. After
        // two steps down (scrolled 30), the bar sits 117 * 30 / 70 = 50 pixels below barY.
        int barHeight = 148 * FontRenderer.getLineHeight(1) / totalHeight;
        int y = barY + (148 - barHeight) * scrolled / totalHeight;
        int remaining = ArrayUtil.nonNegative(totalHeight - scrolled);
        if (remaining < FontRenderer.getLineHeight(1)) {
            y += totalHeight - scrolled;
        }

        GameCanvas.graphics.fillRect(barX, y, 5, barHeight);
    }

    public final void keyPressed(int key) {
        switch (key) {
            case 1:
                // Scrolling up stops once the first line is back at topY.
                if (this.scrollOffset < topY) {
                    this.scrollOffset += FontRenderer.getLineHeight(1);
                }

                Main.instance.callRepaint();
                return;
            case 3:
                // Key 3 leaves through menuScenes for the current index, always with code 1.
                Main.instance.execute(this.menuScenes[this.currentIndex], (byte)1);
            case 2:
            case 4:
            case 5:
            default:
                break;
            case 6:
                // Scrolls down only while text still runs past topY + areaHeight.
                if (this.scrollOffset + this.lineCount * FontRenderer.getLineHeight(1) > topY + areaHeight) {
                    this.scrollOffset -= FontRenderer.getLineHeight(1);
                }

                Main.instance.callRepaint();
        }

    }
}
