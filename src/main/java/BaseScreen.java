/*
 * Shared base for the menu screens. canEnter copies the chosen entry's title and label ids, and
 * render clears the whole screen to black, draws the backdrop and then those three labels. The
 * layout and clip fields are static, so every screen reads the same values, and a subclass such as
 * ItemListScreen sets the clip fields before it calls super.render.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Base for menu screens: textIds rows 0-2 give three label ids for each entry index.
 */
public class BaseScreen implements Connector {
    public byte backgroundId;
    public short[][] textIds;
    public Connector[] nextScenes;
    public byte[] nextParams;
    public Connector[] menuScenes;
    public byte[] menuParams;
    public short titleId;
    public short leftLabelId;
    public short rightLabelId;
    public byte currentIndex;
    public static int leftX;
    public static int topY;
    public static int areaWidth;
    public static int areaHeight;
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;

    public BaseScreen() {
        // Runs from every constructor and resets the shared text area to the same fixed values, so
        // building any screen also undoes earlier changes to them.
        initLayout();
    }

    public boolean canEnter(byte index) {
        // index must be a valid column in textIds rows 0-2, or this throws.
        this.titleId = this.textIds[0][index];
        this.leftLabelId = this.textIds[1][index];
        this.rightLabelId = this.textIds[2][index];
        this.currentIndex = index;
        return true;
    }

    public void enter() {
    }

    public void render(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.setColor(0);
        g.fillRect(0, 0, CarouselScreen.width, CarouselScreen.height);
        Layout.drawBackdrop(g, this.backgroundId, 0, 0);
        // Only the player list and options screens draw the extra HUD button.
        if (this instanceof PlayerListScreen || this instanceof OptionsScreen) {
            GameHud.drawButton(1, 0, -1, false);
        }

        g.setColor(15637809);
        FontRenderer.drawSequence(0, this.titleId, GameConfig.titleX, GameConfig.titleY, 9);
        FontRenderer.drawSequence(0, this.leftLabelId, GameConfig.leftLabelX, GameConfig.leftLabelY, 5);
        FontRenderer.drawSequence(0, this.rightLabelId, GameConfig.rightLabelX, GameConfig.rightLabelY, 5);
    }

    public void keyPressed(int key) {
    }

    private static void initLayout() {
        leftX = 35;
        topY = 45;
        areaWidth = 105;
        areaHeight = 125;
    }
}
