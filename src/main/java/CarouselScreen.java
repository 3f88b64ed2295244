import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main menu that shows one entry label at a time over a fixed picture and slides labels sideways
 * when the selection changes. canEnter takes an action code: some codes act at once (quit, resume
 * the game, open the site) and return false so that no switch happens. The other codes pick the
 * full or the short item set, depending on whether any player exists. Pressing select passes the
 * screen and code at the current position to Main.execute.
 */
public final class CarouselScreen implements Connector {
    private int previousIndex;
    private int itemCount;
    /**
     * The lowest selectable position. Index 0 of either item set is never reached, because
     * wrapping in both directions stops at this value.
     */
    public int firstIndex = 1;
    public int selectedIndex;
    /**
     * 2 slides left, 3 slides right, 4 draws the still menu, and 5 builds a logo screen and goes
     * back to 4.
     */
    private int state;
    private Connector[] items;
    private byte[] itemActions;
    /**
     * selectedX and previousX are the x positions of the new and the previous label while a slide
     * runs; previousX rests at GameConfig.centerX between slides.
     */
    private int selectedX;
    private int previousX;
    public static int width = 176;
    public static int height = 220;
    /**
     * One code per position in the matching item array, passed to that screen's canEnter. For
     * example, position 6 sends 15 to this screen, which opens GameConfig.siteUrl and ends the
     * app.
     */
    private static final byte[] MAIN_ACTIONS = new byte[]{4, 9, 10, 1, 1, 2, 15, 3};
    private static Connector[] mainItems;
    /**
     * The short set leaves out the full set's third entry. From index 2 on, each screen and code
     * therefore sits one position earlier.
     */
    private static final byte[] SIMPLE_ACTIONS = new byte[]{4, 9, 1, 1, 2, 15, 3};
    private static Connector[] simpleItems;

    public CarouselScreen() {
        this.selectedIndex = this.firstIndex;
        this.state = -1;
        this.previousX = GameConfig.centerX;
        delay(50L);
        this.itemActions = MAIN_ACTIONS;
        this.state = 4;
    }

    public final void enter() {
        // Both item sets read screens from GameConfig, so this must run after
        // Main.createMainObjects has assigned them. itemCount stays 0 until canEnter calls
        // setItems.
        simpleItems = new Connector[]{GameConfig.logoScreen, GameConfig.logoScreen, GameConfig.optionsScreen, GameConfig.itemListScreen, GameConfig.itemListScreen, this, GameConfig.infoScreen};
        mainItems = new Connector[]{GameConfig.logoScreen, GameConfig.logoScreen, GameConfig.logoScreen, GameConfig.optionsScreen, GameConfig.itemListScreen, GameConfig.itemListScreen, this, GameConfig.infoScreen};
        this.items = mainItems;
    }

    public final void render(Graphics g) {
        switch (this.state) {
            case 2:
                this.slideLeft(g);
                return;
            case 3:
                this.slideRight(g);
                break;
            case 4:
                this.drawStatic(g);
                return;
            case 5:
                new LogoScreen(Layout.images[0]);
                this.state = 4;
            default:
        }
    }

    public final void keyPressed(int key) {
        GameCanvas.instance.mapGameAction(key);
        switch (key) {
            // 52, 53 and 54 are the MIDP codes for keys 4, 5 and 6, handled like the negative
            // codes beside them. In the full set, position 4 calls Main.execute(itemListScreen,
            // 1).
            case -5:
            case 53:
                Main.instance.execute(this.items[this.selectedIndex], this.itemActions[this.selectedIndex]);
                break;
            case -4:
            case 54:
                this.selectNext();
                break;
            case -3:
            case 52:
                this.selectPrevious();
        }

        // Every key triggers a repaint, which also draws the first frame of any slide just
        // started.
        Main.instance.callRepaint();
    }

    public final boolean canEnter(byte code) {
        switch (code) {
            case 0:
                return false;
            case 1:
                // Code 1 plays track 0 and then, like any code not handled above, goes on to
                // choose the item set.
                Audio.playTrack(0);
                break;
            case 10:
                try {
                    // Code 10 ends the app; returning false keeps Main.execute from switching to
                    // this screen.
                    Main.instance.destroyApp(false);
                } catch (MIDletStateChangeException e) {
                    e.printStackTrace();
                }

                return false;
            case 14:
                // Returning true would make Main.execute set the canvas back to this menu and undo
                // resumeGame.
                Main.instance.resumeGame();
                return false;
            case 15:
                try {
                    // Asks the platform to open GameConfig.siteUrl and then ends the app.
                    // resumeGame runs afterwards whether or not an exception was printed.
                    Main.instance.platformRequest(GameConfig.siteUrl);
                    Main.instance.destroyApp(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Main.instance.resumeGame();
                return false;
        }

        // The menu with more entries and mainLabelIds is used only when at least one player exists.
        this.setItems(Main.instance.numberOfPlayers > 0);
        // Code 16 also clears the sound setting and the layout, then reloads the options screen's
        // settings.
        if (code == 16) {
            Audio.soundSetting = 0;
            Layout.reset();
            ((OptionsScreen)GameConfig.optionsScreen).loadSettings();
        }

        return true;
    }

    private void selectNext() {
        if (this.state != 2) {
            this.previousIndex = this.selectedIndex;
            // Wraps from the last position to firstIndex, so with 8 items position 7 goes to 1.
            this.selectedIndex = this.selectedIndex == this.itemCount - 1 ? this.firstIndex : this.selectedIndex + 1;
            if (this.state == 3) {
                // swap selectedX and previousX to reverse a running slide
                this.previousX += this.selectedX;
                this.selectedX = this.previousX - this.selectedX;
                this.previousX -= this.selectedX;
            } else {
                // The new label starts one screen width right of the resting label, at centerX +
                // 176.
                this.selectedX = width + this.previousX;
            }

            this.state = 2;
        }
    }

    private void selectPrevious() {
        if (this.state != 3) {
            this.previousIndex = this.selectedIndex;
            // From firstIndex this sets itemCount, so the decrement below lands on the last
            // position: with 8 items, 1 becomes 7.
            this.selectedIndex = this.selectedIndex == this.firstIndex ? this.itemCount : this.selectedIndex;
            --this.selectedIndex;
            if (this.state == 2) {
                // swap selectedX and previousX to reverse a running slide
                this.previousX += this.selectedX;
                this.selectedX = this.previousX - this.selectedX;
                this.previousX -= this.selectedX;
            } else {
                // The new label starts one screen width left of the resting label.
                this.selectedX = -width + this.previousX;
            }

            this.state = 3;
        }
    }

    private void drawStatic(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        // Anchor 3 is Graphics.HCENTER | VCENTER, so the picture is centred on the screen.
        g.drawImage(Layout.images[2], width >> 1, height >> 1, 3);
        g.setColor(15637809);
        // setItems points GameConfig.menuLabelIds at the label table of the current item set.
        FontRenderer.drawSequence(0, GameConfig.menuLabelIds[this.selectedIndex], GameConfig.centerX, GameConfig.bottomY, 9);
    }

    private void slideLeft(Graphics g) {
        // Both labels move 20 pixels per frame. Starting from centerX + 176, the new label needs 9
        // frames and ends at centerX - 4.
        this.selectedX -= 20;
        this.previousX -= 20;
        delay(1L);
        // Only the footer band is repainted during a slide: the picture and then both labels are
        // drawn inside this clip.
        g.setClip(0, GameConfig.footerY, width, GameConfig.footerHeight);
        g.drawImage(Layout.images[2], width >> 1, height >> 1, 3);
        g.setColor(15637809);
        FontRenderer.drawSequence(0, GameConfig.menuLabelIds[this.selectedIndex], this.selectedX, GameConfig.bottomY, 9);
        FontRenderer.drawSequence(0, GameConfig.menuLabelIds[this.previousIndex], this.previousX, GameConfig.bottomY, 9);
        g.setClip(0, 0, width, height);
        // Once the new label passes the centre, the slide stops and previousX returns to rest;
        // until then, each frame requests the next one.
        if (this.selectedX < GameConfig.centerX) {
            this.previousX = GameConfig.centerX;
            this.state = 4;
        } else {
            Main.instance.callRepaint();
        }

    }

    private void slideRight(Graphics g) {
        // Mirror of slideLeft: both labels move 20 pixels right until the new one passes the
        // centre.
        this.selectedX += 20;
        this.previousX += 20;
        delay(1L);
        g.setClip(0, GameConfig.footerY, width, GameConfig.footerHeight);
        g.drawImage(Layout.images[2], width >> 1, height >> 1, 3);
        g.setColor(15637809);
        FontRenderer.drawSequence(0, GameConfig.menuLabelIds[this.selectedIndex], this.selectedX, GameConfig.bottomY, 9);
        FontRenderer.drawSequence(0, GameConfig.menuLabelIds[this.previousIndex], this.previousX, GameConfig.bottomY, 9);
        g.setClip(0, 0, width, height);
        if (this.selectedX > GameConfig.centerX) {
            this.previousX = GameConfig.centerX;
            this.state = 4;
        } else {
            Main.instance.callRepaint();
        }

    }

    // busy-waits for the given number of milliseconds
    private static void delay(long ms) {
        long start = System.currentTimeMillis();

        // Spins on the clock instead of sleeping, so the calling thread, including one inside
        // render, does nothing else meanwhile.
        while(System.currentTimeMillis() < start + ms) {
        }

    }

    private void setItems(boolean hasPlayers) {
        if (hasPlayers) {
            this.items = mainItems;
            this.itemActions = MAIN_ACTIONS;
            GameConfig.menuLabelIds = GameConfig.mainLabelIds;
            // itemCount follows the chosen array (8 or 7) and bounds the wrap in selectNext and
            // selectPrevious.
            this.itemCount = this.items.length;
        } else {
            this.items = simpleItems;
            this.itemActions = SIMPLE_ACTIONS;
            GameConfig.menuLabelIds = GameConfig.simpleLabelIds;
            this.itemCount = this.items.length;
        }

    }
}
