/*
 * Holds eight sub-screens in a fixed array and shows one at a time. canEnter(state) selects
 * states[state] for a state from 0 to 7 and passes it the same index. render clears the screen to
 * black, then delegates drawing and key handling to the selected state. currentState starts null,
 * so canEnter must run before render or keyPressed.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenManager
implements Connector {
    public Connector currentState;
    public Connector[] states = new Connector[8];
    public ListView titleArea;
    public ListView menuArea;
    public ScrollText textScroller;

    private void initLayout() {
        // Each rectangle comes from two points of layout table 0x31: 0xE/0xF give the title area,
        // shifted 2 pixels down, and 0/1 give the menu area.
        int leftX = Layout.layoutX(0x31, 0xE);
        int topY = Layout.layoutY(0x31, 0xE);
        int rightX = Layout.layoutX(0x31, 0xF);
        int bottomY = Layout.layoutY(0x31, 0xF);
        this.titleArea = new ListView(leftX, topY + 2, rightX - leftX, bottomY - topY);
        leftX = Layout.layoutX(0x31, 0);
        topY = Layout.layoutY(0x31, 0);
        rightX = Layout.layoutX(0x31, 1);
        bottomY = Layout.layoutY(0x31, 1);
        this.menuArea = new ListView(leftX, topY, rightX - leftX, bottomY - topY);
        this.textScroller = new ScrollText();
        // Eight label lines for ScrollText.layoutText, paired by index with the suffix rows below.
        this.textScroller.textLines = new byte[][]{FontRenderer.getBytes(68), FontRenderer.getBytes(69), FontRenderer.getBytes(70), FontRenderer.getBytes(71), FontRenderer.getBytes(72), FontRenderer.getBytes(73), FontRenderer.getBytes(74), FontRenderer.getBytes(75)};
        int styleOffset = FontRenderer.offsets[60];
        // One byte taken from text 60 at offset 18 serves as the suffix of label row 2.
        byte[] styleBytes = new byte[]{FontRenderer.glyphData[styleOffset + 18]};
        this.textScroller.valueSuffixes = new byte[][]{FontRenderer.getBytes(76), FontRenderer.getBytes(76), styleBytes, FontRenderer.getBytes(76), FontRenderer.getBytes(76), FontRenderer.getBytes(76), FontRenderer.getBytes(63), FontRenderer.getBytes(63)};
    }

    public ScreenManager() {
        this.states[0] = new EmptyScene(this);
        this.states[1] = new EmptyScene(this);
        this.states[2] = new EmptyScene(this);
        this.states[3] = new LevelSelectScreen(this);
        this.states[4] = new EmptyScene(this);
        this.states[5] = new SelectorScreen(this);
        this.states[6] = new GameScreen(this);
        this.states[7] = new StageMenuScreen(this);
        this.initLayout();
    }

    public final void enter() {
        for (int i = 0; i < this.states.length; ++i) {
            // Every sub-state is prepared once here, not on each switch.
            this.states[i].enter();
        }
    }

    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, CarouselScreen.width, CarouselScreen.height);
        this.currentState.render(graphics);
    }

    public final void keyPressed(int keyCode) {
        this.currentState.keyPressed(keyCode);
    }

    public final boolean canEnter(byte state) {
        this.currentState = this.states[state];
        this.currentState.canEnter(state);
        return true;
    }
}
