/*
 * Screen that runs the game. Each render steps the game data, updates and draws the 3D world only
 * when GameWorld.state is in a fixed set, draws the HUD and then requests another repaint. Frames
 * therefore follow one another for as long as this screen is current.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameScene implements Connector {
    public byte gameSpeed;

    static {
        new ArithmeticException();
    }

    public GameScene() {
        new Random();
        new Ticker(true, 10L);
        new Ticker(true, false, 100L);
        new Ticker(false, 100L);
        this.gameSpeed = 8;
    }

    public final void enter() {
    }

    /**
     * Unloads the world objects and reloads the layout, then returns to the main menu with code 1.
     * CarouselScreen.canEnter handles code 1 by playing track 0 and choosing its item set.
     */
    public static void startGame() {
        GameWorld.unloadObjects();
        Layout.load();
        Main.instance.execute(GameConfig.mainMenu, (byte)1);
        Main.instance.callRepaint();
    }

    public final void render(Graphics g) {
        updateGame();
        Main.instance.callRepaint();
    }

    public final void keyPressed(int key) {
    }

    public final boolean canEnter(byte param) {
        return true;
    }

    private static void updateGame() {
        // While paused nothing is updated or drawn, yet render keeps requesting repaints.
        if (!GameCanvas.paused) {
            try {
                GameData.update();
                if (GameWorld.state == 2 || GameWorld.state == 1 || GameWorld.state == 0 || GameWorld.state == -2 || GameWorld.state == 13 || GameWorld.state == 11 || GameWorld.state == 4) {
                    GameWorld.updateFrame();
                    GameWorld.render(GameCanvas.graphics);
                }

                GameHud.render();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
