/*
 * Routes the device's key events and paint calls to whichever Connector is currently in
 * currentScreen. Gameplay scenes get raw key codes through InputState. The carousel and settings
 * screens also get raw codes, and every other screen gets codes translated by mapGameAction. Each
 * paint stores its Graphics in static fields so other classes can draw through it, renders the
 * current screen and then pauses briefly. Hiding the canvas pauses the world and audio, and
 * showing it clears the pause flags and asks for a repaint.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    public static GameCanvas instance;
    public static boolean paused;
    public static boolean hidden;
    /**
     * Graphics of the latest paint call; menu and text classes draw and set clips through this
     * static rather than through a passed parameter.
     */
    public static Graphics graphics;
    public boolean painted;
    public Connector currentScreen;

    public GameCanvas() {
        this.painted = false;
        this.setFullScreenMode(true);
        instance = this;
        // One Graphics3D is created with the canvas and shared with the world through a static
        // field.
        GameWorld.graphics3D = new Graphics3D();
    }

    public final void keyPressed(int keyCode) {
        if (this.currentScreen instanceof GameScene) {
            InputState.press(keyCode, true);
            return;
        }
        // For example, the right soft key (-7) reaches these screens as 3, which MenuScreen treats
        // as select.
        if (!(this.currentScreen instanceof CarouselScreen) && !(this.currentScreen instanceof SettingsScreen)) {
            this.currentScreen.keyPressed(this.mapGameAction(keyCode));
            return;
        }
        this.currentScreen.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (this.currentScreen instanceof GameScene) {
            this.mapGameAction(keyCode);
        }
        InputState.release();
    }

    public final void paint(Graphics graphics) {
        GameCanvas.graphics = graphics;
        // The host hands each paint a new Graphics, which the text is drawn on; the HUD's drawing
        // (play, and the soft keys of the menus) takes it too, so clips hold for both.
        GameHud.g = graphics;
        this.currentScreen.render(graphics);
        this.painted = true;
        try {
            // Screens request a new repaint from their own render, so this 10 ms sleep paces that
            // redraw loop.
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps soft keys -7 to 3 and -6 to 4, and the centre key -5 to 8; any other code falls back to
     * the platform's game action.
     */
    public final int mapGameAction(int keyCode) {
        switch (keyCode) {
            case -7: {
                return 3;
            }
            case -6: {
                return 4;
            }
            case -5: {
                return 8;
            }
            default: {
                return super.getGameAction(keyCode);
            }
        }
    }

    /**
     * Only -7 and -6 are remapped here, so -5 keeps its platform mapping.
     */
    public final int getGameAction(int keyCode) {
        if (keyCode != -7 && keyCode != -6) {
            return super.getGameAction(keyCode);
        }
        return keyCode == -7 ? 3 : 4;
    }

    public final void hideNotify() {
        // The hidden flag makes repeated hide notifications do nothing, so audio is paused and
        // input released once per hide.
        if (!hidden) {
            paused = true;
            GameWorld.paused = true;
            Audio.pause();
            hidden = true;
            InputState.release();
            super.hideNotify();
        }
    }

    public final void showNotify() {
        hidden = false;
        GameWorld.paused = false;
        GameCanvas.paused = false;
        Main.instance.callRepaint();
        super.showNotify();
    }
}
