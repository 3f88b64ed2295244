/**
 * Holds up to three player names, and each one's kept game (Layout writes and reads it);
 * numberOfPlayers is the count in use.
 */
public final class PlayerListScreen extends MenuScreen {
    public byte[][] playerNames = new byte[3][];
    public byte[][] playerGames = new byte[3][];

    public PlayerListScreen() {
        // Three item slots, one for each possible player.
        super.itemIds = new int[3];
    }

    public final boolean canEnter(byte index) {
        // The base entry runs first; itemCount is then replaced by the live player count, so only
        // filled names are listed.
        super.canEnter(index);
        super.itemCount = Main.instance.numberOfPlayers;
        return true;
    }

    public final void drawItem(int index) {
        // Row index is drawn at topY + menuRowHeight * index + 3, so row 0 sits 3 pixels below
        // topY.
        FontRenderer.drawBytes(0, this.playerNames[index], 0, this.playerNames[index].length, GameConfig.menuTextX + 2, topY + GameConfig.menuRowHeight * index + 3, 0);
    }

    public final void addPlayer(byte[] name) {
        // The name goes into slot numberOfPlayers before the count rises, so callers add only
        // while fewer than three names exist. The count is then clamped to 3.
        this.playerNames[Main.instance.numberOfPlayers] = name;
        ++Main.instance.numberOfPlayers;
        if (Main.instance.numberOfPlayers > 3) {
            Main.instance.numberOfPlayers = 3;
        }

        super.itemCount = Main.instance.numberOfPlayers;
        // visibleRows is the smaller of the player count and the number of rows that fit in
        // areaHeight.
        this.visibleRows = (byte)Math.min(areaHeight / GameConfig.menuRowHeight, super.itemCount);
    }

    public final void removePlayer(byte index) {
        // Moves later names and games up one slot; the last slot keeps a stale copy past the count.
        if (index < Main.instance.numberOfPlayers - 1) {
            System.arraycopy(this.playerNames, index + 1, this.playerNames, index, Main.instance.numberOfPlayers - index - 1);
            System.arraycopy(this.playerGames, index + 1, this.playerGames, index, Main.instance.numberOfPlayers - index - 1);
        }

        --Main.instance.numberOfPlayers;
        super.itemCount = Main.instance.numberOfPlayers;
        this.visibleRows = (byte)Math.min(areaHeight / GameConfig.menuRowHeight, super.itemCount);
        // Clears the chosen player, because the indexes after the removed slot have shifted.
        Main.instance.currentPlayer = -1;
    }

    public final void keyPressed(int key) {
        switch (key) {
            case 3:
            case 8:
                // Keys 3 and 8 make the highlighted row the current player and load its objects.
                // Code 14 then makes CarouselScreen.canEnter resume the game scene and refuse the
                // switch.
                Main.instance.currentPlayer = (byte)super.cursorIndex;
                Layout.initObjects();
                synchronized (this) {
                }

                Main.instance.execute(GameConfig.mainMenu, (byte)14);
                return;
            case 4:
                synchronized (this) {
                }

                // Key 4 goes back with code 1, which plays track 0 and shows the carousel.
                Main.instance.execute(GameConfig.mainMenu, (byte)1);
                Main.instance.callRepaint();
                return;
            default:
                super.keyPressed(key);
                return;
        }
    }
}
