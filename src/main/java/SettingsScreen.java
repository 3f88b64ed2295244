/*
 * Name-entry screen built on InfoScreen. A five-column grid shows the glyphs of font sequence 60,
 * and the arrow keys move cursorIndex over it. Fire or 5 appends the glyph under the cursor to
 * name, up to 8 bytes. The soft keys either delete a character or confirm, and confirming
 * registers the name as a new player. Every handled key ends in a repaint, and render redraws the
 * grid, the cursor box and the name entered so far.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SettingsScreen extends InfoScreen {
    public static final int rowHeight;

    // Entered name characters
    public byte[] name = new byte[8];
    public int nameLength; // number of characters entered
    public byte cursorIndex; // current cursor into table

    static {
        // Set once at class load, so GameConfig.fontSize must hold its value by then.
        rowHeight = GameConfig.fontSize + 4;
    }

    public boolean canEnter(byte index) {
        // With three players stored, the record store is deleted and player 0 removed to free a
        // slot before a new name is taken.
        if (Main.instance.numberOfPlayers == 3) {
            try {
                RecordStore.deleteRecordStore("qpmrsp");
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            ((PlayerListScreen) GameConfig.playerListScreen).removePlayer((byte) 0);
            Layout.reloadData();
        }

        super.canEnter(index);
        // Only the length is reset; old bytes in name and cursorIndex carry over.
        this.nameLength = 0;
        return true;
    }

    public void render(Graphics g) {
        // Draw the parent screen
        super.render(g);

        // Draw entered characters at top
        FontRenderer.drawBytes(0, this.name, 0, this.nameLength,
                BaseScreen.leftX + (BaseScreen.areaWidth >> 1), BaseScreen.topY, 9);

        // Clear the big menu area
        g.setColor(0);
        // Blanks the middle half of the screen in each direction before the grid is drawn.
        g.fillRect(CarouselScreen.width / 4, CarouselScreen.height / 4 - 5,
                      2 * CarouselScreen.width / 4, 2 * CarouselScreen.height / 4 + 5);

        // Draw the 5-column character grid
        int j, i, x, y;
        i = FontRenderer.offsets[60];

        for (x = 0; x < FontRenderer.getLength(60); x++) {
            // Despite its name, y holds the horizontal position and j the vertical one. Glyph x
            // goes to column x % 5 and row x / 5, so glyph 7 lands in column 2, row 1.
            y = BaseScreen.leftX + (x % 5) * (BaseScreen.areaWidth / 5) + 3;
            j = BaseScreen.topY + (x / 5) * rowHeight + 3;
            FontRenderer.drawBytes(0, FontRenderer.glyphData, i + x, i + x + 1, y, j, 0);
        }

        // Draw selection cursor (highlight rectangle)
        g.setColor(8421504);
        // The box starts at the cell origin, 3 px up and left of the glyph, and its +6 size frames
        // the glyph on each side.
        x = BaseScreen.leftX + (this.cursorIndex % 5) * (BaseScreen.areaWidth / 5);
        y = BaseScreen.topY + (this.cursorIndex / 5) * rowHeight;
        g.drawRect(x, y, GameConfig.charWidth + 6, GameConfig.lineHeight + 6);
    }

    public void keyPressed(int keyCode) {
        int i;

        switch (keyCode) {
            case -7:
                // Confirm: register the entered name as a new player
                Main.instance.printPlayers();
                Main.instance.registerNewPlayer(this.name, (byte) this.nameLength);
                // The new player was appended, so the last index selects it. Logo entry 5 then
                // reloads layout data and opens mainMenu with argument 14.
                Main.instance.currentPlayer = (byte) (Main.instance.numberOfPlayers - 1);
                Main.instance.execute(GameConfig.logoScreen, (byte) 5);
                break;

            case -6:
                i = this.nameLength;
                // The left soft key deletes the last character, or leaves for mainMenu when the
                // name is empty.
                if (i > 0) {
                    this.nameLength = Math.max(0, i - 1);
                } else {
                    Main.instance.execute(GameConfig.mainMenu, (byte) 1);
                }
                break;

            case -5:
            case 53:
                // Fire button or (5) - only allow up to 8 characters
                if (this.nameLength >= 8) {
                    return;
                } else {
                    int offset = FontRenderer.offsets[60];
                    // Index cursorIndex within sequence 60 is the same glyph the grid draws under
                    // the cursor.
                    int ch = FontRenderer.glyphData[offset + this.cursorIndex] & 255;
                    this.name[this.nameLength++] = (byte) ch;
                }
                break;

            case -4:
                // Right
                if (this.cursorIndex < FontRenderer.getLength(60) - 1) {
                    this.cursorIndex = (byte) (this.cursorIndex + 1);
                }
                break;

            case -3:
                // Left
                if (this.cursorIndex > 0) {
                    this.cursorIndex = (byte) (this.cursorIndex - 1);
                }
                break;

            case -2:
                // Down row
                if (this.cursorIndex / 5 < FontRenderer.getLength(60) / 5) {
                    this.cursorIndex = (byte) (this.cursorIndex + 5);
                }
                if (this.cursorIndex >= FontRenderer.getLength(60)) {
                    this.cursorIndex = (byte) (this.cursorIndex - 5);
                }
                break;

            case -1:
                // Up row
                if (this.cursorIndex / 5 > 0) {
                    this.cursorIndex = (byte) (this.cursorIndex - 5);
                }
                break;
        }

        Main.instance.callRepaint();
    }
}
