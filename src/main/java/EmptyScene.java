/*
 * Screen that draws backdrop 50 with a centred placeholder string, ignores every key but 3 and
 * accepts any entry code.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Placeholder screen; key 3 goes to GameConfig.menuScreen with parameter 2.
 */
public final class EmptyScene implements Connector {
    public EmptyScene(ScreenManager menu) {
    }

    public final void enter() {
    }

    public final void render(Graphics g) {
        Layout.drawBackdrop(g, 50, 0, 0);
        g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
        // Anchor 17 is Graphics.HCENTER | TOP, so the top centre of the string sits at the
        // screen's midpoint.
        g.drawString("Empty scene", CarouselScreen.width / 2, CarouselScreen.height / 2, 17);
    }

    public final void keyPressed(int key) {
        switch (key) {
            case 1:
            case 2:
            case 4:
            case 5:
            default:
                break;
            case 3:
                Main.instance.execute(GameConfig.menuScreen, (byte)2);
        }

        // A repaint is requested for every key, handled or not.
        Main.instance.callRepaint();
    }

    public final boolean canEnter(byte param) {
        return true;
    }
}
