/*
 * Shows a horizontally scrolling row of item icons taken from one of three GameData lists, chosen
 * by the static mode: 1, 3 and 5 use the inventory, 4 the pickup items and 6 the trader items.
 * canEnter resets scrolling and sums the row's total width; keyPressed moves the selection and
 * adjusts scrollOffset so the selected icon stays in view; render draws the clipped row and paint
 * outlines the selected icon. Selection and counts live partly in static fields shared by all
 * instances, and the selection's pixel offset lives per instance. Mode 1 also draws seven
 * equipment slots and outlines those that hold the selected item.
 */
import javax.microedition.lcdui.Graphics;

public final class ListView implements Connector {
    private int marginLeft;
    private int marginTop;
    private int viewWidth;
    private int viewHeight;
    /**
     * Pixel offset of the selected icon's left edge from the start of the row, before scrolling.
     */
    private int selectionX;
    /**
     * Zero or negative horizontal shift of the whole row; the icon at row offset s is drawn at
     * marginLeft + s + scrollOffset.
     */
    private int scrollOffset;
    public ListView parent;
    /**
     * Seven slot rectangles stored as pairs: entries 2i and 2i+1 are the top-left and bottom-right
     * corners of slot i.
     */
    private int[] itemX;
    private int[] itemY;
    public int itemCount;
    /**
     * Item count and selection for the pickup and trader lists (modes 4 and 6); selectedIndex and
     * itemCount serve the inventory modes.
     */
    public static int subItemCount;
    public static int selectedIndex;
    public static int selectedSubIndex;
    public int totalWidth;
    public static int mode;

    /**
     * The default field values set first are all replaced by the arguments, so only the 14-entry
     * position arrays keep their initial setup.
     */
    public ListView(final int marginLeft, final int marginTop, final int viewWidth, final int viewHeight) {
        this.marginLeft = 10;
        this.marginTop = 10;
        this.viewWidth = CarouselScreen.width - 2 * this.marginLeft;
        this.viewHeight = 30;
        this.itemX = new int[14];
        this.itemY = new int[14];
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    private void initItemPositions() {
        for (int i = 0; i < 14; ++i) {
            this.itemX[i] = Layout.layoutX(39, i);
            this.itemY[i] = Layout.layoutY(39, i);
        }
    }

    private void drawFrame(final Graphics graphics) {
        graphics.setClip(0, 0, GameHud.screenWidth, GameHud.screenHeight);
        for (int i = 0; i < 7; ++i) {
            // A slot holding -1 is empty and is skipped.
            if (GameData.equippedSlots[i] != -1) {
                Layout.drawItem(graphics, keyToIndex(GameData.equippedSlots[i]), this.itemX[i * 2], this.itemY[i * 2]);
            }
        }
    }

    private void drawHighlight(final Graphics graphics, final int selected) {
        final int color = 15637809;
        graphics.setClip(0, 0, GameHud.screenWidth, GameHud.screenHeight);
        graphics.setColor(color);
        graphics.setStrokeStyle(0);
        for (int i = 0; i < 7; ++i) {
            // Compares item keys, so every slot holding the same key as the selected inventory
            // entry is outlined.
            if (GameData.inventory[selected] == GameData.equippedSlots[i]) {
                final int left = this.itemX[i * 2];
                final int top = this.itemY[i * 2];
                graphics.drawRect(left, top, this.itemX[i * 2 + 1] - left, this.itemY[i * 2 + 1] - top);
            }
        }
    }

    private void drawItems(final Graphics graphics) {
        int rowX = 0;
        int i = 0;
        switch (mode) {
        // Mode 1 draws the slots, widens the clip to the full height past marginLeft, and then
        // falls through into the same row drawing as modes 3 and 5.
        case 1:
            drawFrame(graphics);
            graphics.setClip(this.marginLeft, 0, GameHud.screenWidth, GameHud.screenHeight);
        case 3:
        case 5:
            while (true) {
                Layout.drawItem(graphics, keyToIndex(GameData.inventory[i]), this.marginLeft + rowX + this.scrollOffset, this.marginTop);
                rowX += Layout.itemWidth(keyToIndex(GameData.inventory[i++]));
                if (i >= this.itemCount) {
                    break;
                }
                // Drawing stops once the next icon would start at or beyond the view's right edge,
                // so icons wholly off the right are skipped.
                if (rowX + this.scrollOffset >= this.viewWidth) {
                    return;
                }
            }
            break;
        case 4:
            // The loop condition guards an empty list; otherwise the loop ends only through the
            // returns below.
            while (GameData.pickupItems.length != 0) {
                Layout.drawItem(graphics, keyToIndex(GameData.pickupItems[i]), this.marginLeft + rowX + this.scrollOffset, this.marginTop);
                rowX += Layout.itemWidth(keyToIndex(GameData.pickupItems[i++]));
                if (i >= subItemCount) {
                    return;
                }
                if (rowX + this.scrollOffset >= this.viewWidth) {
                    return;
                }
            }
            break;
        case 6:
            while (GameData.traderItems.length != 0) {
                Layout.drawItem(graphics, keyToIndex(GameData.traderItems[i]), this.marginLeft + rowX + this.scrollOffset, this.marginTop);
                rowX += Layout.itemWidth(keyToIndex(GameData.traderItems[i++]));
                if (i >= subItemCount) {
                    return;
                }
                if (rowX + this.scrollOffset >= this.viewWidth) {
                    return;
                }
            }
            return;
        }
    }

    public final void paint(final Graphics graphics) {
        int selectedIndex = ListView.selectedIndex;
        short[] items = GameData.inventory;
        switch (mode) {
        case 1:
        case 3:
        case 5:
            items = GameData.inventory;
            selectedIndex = ListView.selectedIndex;
            break;
        case 4:
            items = GameData.pickupItems;
            selectedIndex = ListView.selectedSubIndex;
            break;
        case 6:
            items = GameData.traderItems;
            selectedIndex = ListView.selectedSubIndex;
            break;
        }
        // Mode 1 keeps the first colour unless the selected item is equipped; the other list modes
        // always use the second.
        int color = 1106120;
        if (mode == 1 && GameData.isEquipped(GameData.inventory[selectedIndex])) {
            color = 15637809;
            drawHighlight(graphics, selectedIndex);
        }
        if (mode == 5 || mode == 6 || mode == 3 || mode == 4) {
            color = 15637809;
        }
        graphics.setColor(color);
        graphics.setStrokeStyle(0);
        final int itemWidth = Layout.itemWidth(keyToIndex(items[selectedIndex]));
        // Box height is the smaller of the item's own height and a fixed cap taken from Layout, so
        // tall icons get a shorter outline.
        final int boxHeight = Math.min(Layout.itemHeight(keyToIndex(items[selectedIndex])), Layout.itemHeight(33) - 10);
        graphics.setClip(this.marginLeft, 0, GameHud.screenWidth, GameHud.screenHeight);
        graphics.drawRect(this.marginLeft + this.selectionX + this.scrollOffset, this.marginTop, itemWidth, boxHeight);
    }

    /**
     * Maps item keys to Layout frame indices; any key not listed gives -2.
     */
    private static int keyToIndex(final short key) {
        switch (key) {
            case 101: {
                return 64;
            }
            case 102: {
                return 65;
            }
            case 103: {
                return 66;
            }
            default: {
                return -2;
            }
            case 126: {
                return 74;
            }
            case 125: {
                return 73;
            }
            case 124: {
                return 72;
            }
            case 106: {
                return 67;
            }
            case 104: {
                return 75;
            }
            case 107: {
                return 55;
            }
            case 108: {
                return 56;
            }
            case 109: {
                return 57;
            }
            case 110: {
                return 58;
            }
            case 111: {
                return 59;
            }
            case 112: {
                return 60;
            }
            case 114: {
                return 61;
            }
            case 113: {
                return 62;
            }
            case 115: {
                return 63;
            }
            case 116: {
                return 51;
            }
            case 117: {
                return 52;
            }
            case 118: {
                return 53;
            }
            case 119: {
                return 54;
            }
            case 120: {
                return 68;
            }
            case 121: {
                return 69;
            }
            case 122: {
                return 70;
            }
            case 123: {
                return 71;
            }
        }
    }

    public final void keyPressed(int key) {
        int selected = 0;
        int count = 0;
        short[] items = GameData.inventory;
        // The pair (selected, count) is copied from the statics for the current mode, changed by
        // the key, and written back by the last switch.
        ScrollText.resetTimer();
        switch (mode) {
            case 1:
            case 3:
            case 5: {
                selected = ListView.selectedIndex;
                count = this.itemCount;
                items = GameData.inventory;
                break;
            }
            case 4: {
                selected = ListView.selectedSubIndex;
                count = ListView.subItemCount;
                items = GameData.pickupItems;
                break;
            }
            case 6: {
                selected = ListView.selectedSubIndex;
                count = ListView.subItemCount;
                items = GameData.traderItems;
                break;
            }
        }
        switch (key) {
            case 2: {
                // Stepping back from the first icon wraps to the last. selectionX becomes
                // totalWidth minus the last width, and a row wider than the view scrolls so its
                // right end meets the view's right edge.
                if (--selected < 0) {
                    selected = count - 1;
                    if (count - 1 > 0) {
                        this.selectionX = this.totalWidth - Layout.itemWidth(keyToIndex(items[count - 1]));
                        this.scrollOffset = ((this.totalWidth < this.viewWidth) ? 0 : (this.viewWidth - this.totalWidth));
                    }
                    break;
                }
                // The new selection's width is subtracted, and if its left edge is now left of the
                // visible area the row scrolls right to show it.
                this.selectionX -= Layout.itemWidth(keyToIndex(items[selected]));
                if (-this.scrollOffset > this.selectionX) {
                    this.scrollOffset = -this.selectionX;
                    break;
                }
                break;
            }
            case 5: {
                // Moves selectionX past the icon being left before advancing; passing the end
                // wraps to the first icon and clears both offsets.
                if (selected < items.length) {
                    this.selectionX += Layout.itemWidth(keyToIndex(items[selected]));
                }
                if (++selected >= count) {
                    selected = 0;
                    this.scrollOffset = 0;
                    this.selectionX = 0;
                    break;
                }
                if (selected < items.length && -this.scrollOffset + this.viewWidth < this.selectionX + Layout.itemWidth(keyToIndex(items[selected]))) {
                    // Example: viewWidth 100, selectionX 90 and an icon 20 wide: 110 exceeds 100,
                    // so scrollOffset becomes -90 - 20 + 100 = -10 and the icon's right edge meets
                    // the view edge.
                    this.scrollOffset = -this.selectionX - Layout.itemWidth(keyToIndex(items[selected])) + this.viewWidth;
                    break;
                }
                break;
            }
            case 3: {
                // Mode 1 returns through Main; the other modes run the main-menu command and
                // schedule a GameWorld state change.
                if (mode == 1) {
                    Main.instance.back();
                    break;
                }
                Main.instance.execute(GameConfig.mainMenu, (byte)14);
                GameWorld.setStateDelayed((short)2, (short)0);
                break;
            }
        }
        switch (mode) {
            case 1:
            case 3:
            case 5: {
                ListView.selectedIndex = selected;
                this.itemCount = count;
                break;
            }
            case 4:
            case 6: {
                ListView.selectedSubIndex = selected;
                ListView.subItemCount = count;
                break;
            }
        }
        Main.instance.callRepaint();
    }

    /**
     * Resets the row for listMode and always returns true; an exception while counting is printed
     * and the row keeps whatever was counted so far.
     */
    public final boolean canEnter(final byte listMode) {
        int i = 0;
        ScrollText.resetTimer();
        System.gc();
        this.scrollOffset = 0;
        this.selectionX = 0;
        // totalWidth holds the summed item widths of the row, which are used for scrolling.
        this.totalWidth = 0;
        try {
            switch (listMode) {
                case 1: {
                    // Mode 1 computes the slot positions and falls through to the inventory
                    // counting below.
                    this.initItemPositions();
                }
                case 3:
                case 5: {
                    ListView.selectedIndex = 0;
                    this.itemCount = 0;
                    // itemCount ends equal to GameData.inventoryCount, and totalWidth holds the
                    // summed icon widths used by the wrap-around scroll in keyPressed.
                    for (i = 0; i < GameData.inventoryCount; ++i) {
                        ++this.itemCount;
                        this.totalWidth += Layout.itemWidth(keyToIndex(GameData.inventory[i]));
                    }
                    break;
                }
                case 4: {
                    ListView.subItemCount = 0;
                    ListView.selectedSubIndex = 0;
                    while (i < GameData.pickupItems.length) {
                        ++ListView.subItemCount;
                        this.totalWidth += Layout.itemWidth(keyToIndex(GameData.pickupItems[i++]));
                    }
                    break;
                }
                case 6: {
                    ListView.subItemCount = 0;
                    ListView.selectedSubIndex = 0;
                    while (i < GameData.traderItems.length) {
                        ++ListView.subItemCount;
                        this.totalWidth += Layout.itemWidth(keyToIndex(GameData.traderItems[i++]));
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Main.instance.callRepaint();
        return true;
    }

    public final void enter() {
    }

    public final void render(final Graphics graphics) {
        // Clips to the view rectangle; in mode 1 drawItems later replaces this clip with a wider
        // one.
        graphics.setClip(this.marginLeft, this.marginTop, this.viewWidth, this.viewHeight);
        this.drawItems(graphics);
    }
}
