/*
 * Shows a vertical list menu whose contents depend on the state byte passed to canEnter. State 3
 * lists journal entries wrapped into several lines. States 1 and 2 take ids, actions and params
 * from static tables paired by index. enter() must run before canEnter for those states, because
 * it builds the action tables. render redraws either the whole list or only the animated cursor
 * column. keyPressed moves the cursor with scrolling and wrap-around, skips blank rows and runs
 * the selected row's action through Main.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseScreen {
    /**
     * Per-state tables are indexed by the canEnter state; entries 0 and 3 are null, so those
     * states must not take the table path.
     */
    public static int[] menuIdsA;
    public static byte[] menuParamsA;
    public static int[] pauseIds;
    public static byte[] pauseParams;
    public static int[][] idsByState;
    public static byte[][] paramsByState;
    public static Connector[] actionsA;
    public static Connector[] pauseActions;
    public static Connector[][] actionsByState;
    public Graphics graphics;
    public int itemCount;
    public Connector[] itemActions;
    public int[] itemIds;
    public byte[] itemParams;
    public int cursorIndex;
    public int scrollOffset;
    /**
     * Index of the topmost row currently scrolled into view; visibleRows is how many rows fit in
     * the area.
     */
    public byte firstVisible;
    public byte visibleRows;
    /**
     * 4 means redraw background and every item, 5 means redraw only the cursor column.
     */
    public byte drawPhase;
    /**
     * Journal layout: itemOffsets holds the cumulative extra height of entries up to each index,
     * itemExtents the extra height of each entry alone, and itemLists the wrapped lines.
     */
    private int[] itemOffsets;
    private int[] itemExtents;
    private Vector[] itemLists;
    /**
     * Drives the cursor animation; its tick value picks the frame in drawCursor.
     */
    private Ticker timer;
    private int totalWidth;
    private int totalItems;

    public MenuScreen() {
        super.textIds = new short[][]{{0, 23, 37, 367, 41}, {0, 6, 0, 0, 7}, {0, 10, 10, 6, 11}};
        super.menuParams = new byte[]{0, 1, 0, 2, 0};
        this.firstVisible = 0;
        // itemCount is still 0 here, so visibleRows starts at 0; canEnter recomputes it once the
        // list is known.
        this.visibleRows = (byte) Math.min(BaseScreen.areaHeight / GameConfig.menuRowHeight, this.itemCount);
        this.timer = new Ticker(true, 100L);
        Main.instance.callRepaint();
    }

    public final void enter() {
        actionsA = new Connector[]{GameConfig.carouselScreen, GameConfig.carouselScreen};
        pauseActions = new Connector[]{GameConfig.mainMenu, GameConfig.mainMenu, GameConfig.carouselScreen, GameConfig.screenManager, GameConfig.screenManager, GameConfig.mainMenu, GameConfig.menuScreen};
        actionsByState = new Connector[][]{null, actionsA, pauseActions, null};
        super.menuScenes = new Connector[]{GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.carouselScreen, GameConfig.menuScreen, GameConfig.carouselScreen};
    }

    /**
     * State 3 loads the journal, and PlayerListScreen subclasses keep the items they set
     * themselves; any other state reads the static tables.
     */
    public boolean canEnter(byte param) {
        super.canEnter(param);
        if (param == 3) {
            this.itemCount = GameData.journalCount;
            this.itemIds = GameData.journalTextIds;
            this.initLayout();
        } else if (!(this instanceof PlayerListScreen)) {
            this.itemIds = idsByState[param];
            this.itemActions = actionsByState[param];
            this.itemParams = paramsByState[param];
            this.itemCount = this.itemIds.length;
        }
        super.backgroundId = 44;
        this.cursorIndex = 0;
        this.firstVisible = 0;
        // Journal rows reserve three extra text lines each; with areaHeight 200, row height 20 and
        // line height 10 that gives 200 / 50 = 4 rows, capped by itemCount.
        int extraHeight = param == 3 ? FontRenderer.getLineHeight(0) * 3 : 0;
        this.visibleRows = (byte) Math.min(BaseScreen.areaHeight / (GameConfig.menuRowHeight + extraHeight), this.itemCount);
        this.scrollOffset = 0;
        // Forces a full redraw on the first render after entering.
        this.drawPhase = 4;
        this.timer.reset();
        synchronized (this) {
            // Wakes any thread waiting on this screen's monitor once the new list is in place.
            this.notifyAll();
        }
        GameConfig.menuTextX = Layout.layoutX(0x2D, 0);
        return true;
    }

    /**
     * Wraps each journal text at width 80. A one-line entry adds no extra height because the row
     * height already covers one line. Example with line height 10 and entries wrapping to 2, 1 and
     * 3 lines: extents are 10, 0 and 20, and offsets are 10, 10 and 30.
     */
    private void initLayout() {
        this.totalWidth = 0;
        this.totalItems = 0;
        this.itemOffsets = new int[GameData.journalCount];
        this.itemExtents = new int[GameData.journalCount];
        this.itemLists = new Vector[GameData.journalCount];
        for (byte i = 0; i < GameData.journalCount; ++i) {
            this.itemLists[i] = FontRenderer.layoutLines(this.itemIds[i], 80, 0);
            if (i > 0) {
                this.itemOffsets[i] = this.itemOffsets[i - 1] + FontRenderer.getLineHeight(0) * (this.itemLists[i].size() - 1);
            } else {
                this.itemOffsets[i] = FontRenderer.getLineHeight(0) * (this.itemLists[i].size() - 1);
            }
            this.itemExtents[i] = FontRenderer.getLineHeight(0) * (this.itemLists[i].size() - 1);
            this.totalWidth += this.itemOffsets[i];
            this.totalItems += this.itemLists[i].size();
        }
    }

    /**
     * Row y is topY + scrollOffset + rowHeight * index + 3; journal rows are further pushed down
     * by the cumulative extra height of the entries before them.
     */
    public void drawItem(int index) {
        if (currentIndex == 3) {
            int extraHeight = 0;
            if (index > 0) {
                extraHeight = itemOffsets[index - 1];
            }
            FontRenderer.drawList(itemIds[index], GameConfig.menuTextX + 2, BaseScreen.topY + this.scrollOffset + GameConfig.menuRowHeight * index + 3 + extraHeight, 0, 0, GameCanvas.graphics, 0, -1, itemLists[index]);
        } else {
            int selected = 0;
            // Style 1 marks the pause rows that select ignores: the map (5) while no new area is
            // known and the journal (6) while it is empty.
            if (currentIndex == 2 && (index == 5 && !GameData.newAreaKnown || index == 6 && GameData.journalCount == 0)) {
                selected = 1;
            }
            FontRenderer.drawSequence(selected, itemIds[index], GameConfig.menuTextX + 2, BaseScreen.topY + this.scrollOffset + GameConfig.menuRowHeight * index + 3, 0);
        }
    }

    /**
     * Draws the cursor level with cursorIndex, centred by half the width of frame 132 just left of
     * menuTextX; anchor 17 is HCENTER | TOP.
     */
    public final void drawCursor() {
        if (this.itemCount == 0) {
            return;
        }
        int frame = 0;
        int tick = this.timer.tick();
        // Ticks 0 to 6 show frames 132 to 138, and tick 6 resets the timer so the cycle restarts;
        // any other tick leaves frame 0.
        switch (tick) {
            case 0: {
                frame = 132;
                break;
            }
            case 1: {
                frame = 133;
                break;
            }
            case 2: {
                frame = 134;
                break;
            }
            case 3: {
                frame = 135;
                break;
            }
            case 4: {
                frame = 136;
                break;
            }
            case 5: {
                frame = 137;
                break;
            }
            case 6: {
                frame = 138;
                this.timer.reset();
                break;
            }
        }
        int extraHeight = 0;
        if (currentIndex == 3) {
            if (cursorIndex > 0) {
                extraHeight = itemOffsets[cursorIndex - 1];
            }
        } else {
            extraHeight = 0;
        }
        Layout.drawText(this.graphics, frame, GameConfig.menuTextX - 2 - (Layout.textWidth(132) >> 1), BaseScreen.topY + this.scrollOffset + this.cursorIndex * GameConfig.menuRowHeight + 3 + extraHeight, 17);
    }

    public final void render(Graphics graphics) {
        this.graphics = graphics;
        // Phase 4 redraws the full background and items and then falls through to phase 5; phase 5
        // redraws only the cursor strip left of menuTextX.
        switch (this.drawPhase) {
            case 4: {
                // The full-screen clip lets super.render repaint the whole background.
                BaseScreen.clipX = 0;
                BaseScreen.clipY = 0;
                BaseScreen.clipWidth = CarouselScreen.width;
                BaseScreen.clipHeight = CarouselScreen.height;
                super.render(graphics);
                if (this.currentIndex == 4) {
                    GameHud.drawButton(1, 0, 6, false);
                }
                graphics.setColor(8421504);
                graphics.setClip(BaseScreen.leftX, BaseScreen.topY, BaseScreen.areaWidth, BaseScreen.areaHeight);
                for (int i = 0; i < this.itemCount; ++i) {
                    this.drawItem(i);
                }
                this.drawPhase = 5;
            }
            case 5: {
                // Narrowing the clip to the strip left of menuTextX makes super.render erase only
                // the old cursor before the new frame is drawn.
                BaseScreen.clipX = BaseScreen.leftX;
                BaseScreen.clipY = BaseScreen.topY;
                BaseScreen.clipWidth = GameConfig.menuTextX - BaseScreen.leftX;
                BaseScreen.clipHeight = BaseScreen.areaHeight;
                super.render(graphics);
                this.drawCursor();
            }
            default: {
                // Reached from every phase, so the screen keeps repainting and the cursor keeps
                // animating.
                Main.instance.callRepaint();
            }
        }
    }

    /**
     * Codes follow Canvas constants: 1/50 are UP and the 2 key, 6/56 are DOWN and the 8 key,
     * 3/8/53 select (8 is FIRE, 53 the 5 key), and 4 is back.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50: {
                if (this.cursorIndex != 0) {
                    --this.cursorIndex;
                    int offset = 0;
                    if (currentIndex == 3) {
                        offset = itemExtents[cursorIndex];
                    }
                    // Moving above the first visible row scrolls the list down by one row plus
                    // that journal entry's extra height.
                    if (this.cursorIndex < this.firstVisible) {
                        --this.firstVisible;
                        this.scrollOffset += GameConfig.menuRowHeight + offset;
                        this.drawPhase = 4;
                    }
                    // Pause row 2 has id 0 and is blank, so moving up from row 3 lands on row 1.
                    if (currentIndex == 2 && cursorIndex == 2) {
                        cursorIndex--;
                    }
                    if (this.currentIndex == 3) {
                        this.cursorIndex = Math.min(GameData.journalCount - 1, this.cursorIndex);
                    }
                } else {
                    // Wraps to the last row. For example, with 7 items and 4 visible rows, cursor
                    // 6 gives firstVisible 2 and scrollOffset -2 * rowHeight, plus journal
                    // offsets.
                    this.cursorIndex = this.itemCount - 1;
                    if (this.currentIndex == 3) {
                        this.cursorIndex = Math.min(GameData.journalCount - 1, this.cursorIndex);
                    }
                    this.firstVisible = (byte) Math.max(this.cursorIndex - this.visibleRows, 0);
                    // World rows above it are pushed down by their own extra lines (itemOffsets).
                    int extraHeight = currentIndex == 3 && this.firstVisible > 0 ? itemOffsets[this.firstVisible - 1] : 0;
                    this.scrollOffset = -(this.firstVisible * GameConfig.menuRowHeight + extraHeight);
                    this.drawPhase = 4;
                }
                Main.instance.callRepaint();
                return;
            }
            case 6:
            case 56: {
                if (this.cursorIndex != this.itemCount - 1) {
                    int adjust = 0;
                    if (currentIndex == 3) {
                        adjust = 1;
                    }
                    // In the journal the list scrolls one row earlier, because its rows are taller
                    // than the rows counted in visibleRows.
                    if (this.cursorIndex == this.firstVisible + this.visibleRows - adjust) {
                        ++this.firstVisible;
                        int extraHeight = 0;
                        if (currentIndex == 3) {
                            extraHeight = itemExtents[firstVisible - 1];
                        }
                        this.scrollOffset -= GameConfig.menuRowHeight + extraHeight;
                        this.drawPhase = 4;
                    }
                    ++this.cursorIndex;
                    // Skips the blank pause row 2 when moving down.
                    if (currentIndex == 2 && cursorIndex == 2) {
                        cursorIndex++;
                    }
                    if (this.currentIndex == 3) {
                        this.cursorIndex = Math.min(GameData.journalCount - 1, this.cursorIndex);
                    }
                } else {
                    // Wrapping to the top also resets scrolling to the start.
                    this.cursorIndex = 0;
                    this.firstVisible = (byte) this.cursorIndex;
                    this.scrollOffset = 0;
                    this.drawPhase = 4;
                }
                Main.instance.callRepaint();
                return;
            }
            case 3:
            case 8:
            case 53: {
                // Rows with id 0 are blank and cannot be selected.
                if (this.itemIds[this.cursorIndex] == 0) {
                    return;
                }
                // waits until no other thread holds this screen's monitor
                synchronized (this) {
                }
                // Selecting a journal entry runs menuScenes[3] with param 2, which returns to the
                // pause list.
                if (currentIndex == 3) {
                    Main.instance.execute(super.menuScenes[currentIndex], super.menuParams[currentIndex]);
                    return;
                }
                // Pause row 1 unloads the world objects and shows layout screen 2 before its own
                // action runs.
                if (this.currentIndex == 2 && this.cursorIndex == 1) {
                    GameWorld.unloadObjects();
                    Layout.showScreen(2);
                }
                switch (this.cursorIndex) {
                    case 0: {
                        // Clears the world pause before resuming through pauseActions[0].
                        GameWorld.paused = false;
                        Main.instance.execute(this.itemActions[this.cursorIndex], this.itemParams[this.cursorIndex]);
                        Layout.resetState();
                        return;
                    }
                    case 5: {
                        // The map opens only once a new area is known, and openMap runs before
                        // switching screens.
                        if (!GameData.newAreaKnown) {
                            return;
                        }
                        GameData.openMap();
                        Main.instance.execute(this.itemActions[this.cursorIndex], this.itemParams[this.cursorIndex]);
                        return;
                    }
                    case 6: {
                        if (GameData.journalCount == 0) {
                            return;
                        }
                        Main.instance.execute(this.itemActions[this.cursorIndex], this.itemParams[this.cursorIndex]);
                        return;
                    }
                    default: {
                        Main.instance.execute(this.itemActions[this.cursorIndex], this.itemParams[this.cursorIndex]);
                        Main.instance.callRepaint();
                        return;
                    }
                }
            }
            case 4: {
                // Back is ignored while the journal is shown.
                if (this.currentIndex == 3) {
                    return;
                }
                // waits until no other thread holds this screen's monitor
                synchronized (this) {
                }
                // Back runs the state's entry in menuScenes with its menuParams; state 2, for
                // example, goes to the carousel with param 0.
                Main.instance.execute(super.menuScenes[currentIndex], super.menuParams[currentIndex]);
                return;
            }
        }
    }

    static {
        // Parallel id and param arrays for state 1 and state 2; null rows in the by-state tables
        // stand for states 0 and 3.
        menuIdsA = new int[]{42, 43, 44};
        menuParamsA = new byte[]{0, 0};
        // The ids and params stay paired by index with pauseActions.
        pauseIds = new int[]{57, 58, 0, 50, 51, 56, 367};
        pauseParams = new byte[]{14, 1, 0, 3, 5, 14, 3};
        idsByState = new int[][]{null, menuIdsA, pauseIds, null};
        paramsByState = new byte[][]{null, menuParamsA, pauseParams, null};
    }
}
