/*
 * Screen contract: Main.execute switches to a screen only when its canEnter returns true.
 */
import javax.microedition.lcdui.Graphics;

public interface Connector {
    void enter();

    void render(Graphics g);

    void keyPressed(int key);

    boolean canEnter(byte param);
}
