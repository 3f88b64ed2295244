/*
 * MIDlet that owns the canvas and every screen and routes between them. The constructor builds the
 * logo, player list, options and game screens, shows the canvas and opens the logo with code 0.
 * createMainObjects builds the remaining screens, publishes each in GameConfig and only then calls
 * every enter method. execute, back and redirect change the canvas's current screen, and the
 * player getters read names held by the player list screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Main extends MIDlet {
    public static Main instance;
    public static Display mainDisplay;
    public Connector mainMenu;
    public Connector logo;
    public Connector game;
    public Connector gameMenu;
    private GameCanvas canvas;
    private BaseScreen infoScreen;
    private BaseScreen settingsScreen;
    private BaseScreen listScreen;
    private BaseScreen menuScreen;
    private BaseScreen optionsScreen;
    private BaseScreen playerList;
    public byte currentPlayer;
    public byte numberOfPlayers;
    public static final byte START_APPLICATION = 1;
    public static Connector previousScene;
    public static byte previousParam;
    public static int cnt;

    public Main() {
        // -1 means no player is chosen, and getCurrentPlayerName then returns an empty string.
        this.currentPlayer = (byte)-1;
        // Assigned before anything else, so code reached from the rest of the constructor can use
        // Main.instance.
        instance = this;
        mainDisplay = Display.getDisplay(this);
        this.canvas = new GameCanvas();
        this.logo = new LogoScreen(Layout.images[0]);
        GameConfig.logoScreen = this.logo;
        this.playerList = new PlayerListScreen();
        GameConfig.playerListScreen = this.playerList;
        this.optionsScreen = new OptionsScreen();
        GameConfig.optionsScreen = this.optionsScreen;
        new Intro();
        this.game = new GameScene();
        mainDisplay.setCurrent(this.canvas);
        this.execute(this.logo, (byte)0);
        this.callRepaint();
    }

    public void createMainObjects() {
        this.infoScreen = new InfoScreen();
        GameConfig.infoScreen = this.infoScreen;
        this.settingsScreen = new SettingsScreen();
        GameConfig.settingsScreen = this.settingsScreen;
        this.listScreen = new ItemListScreen();
        GameConfig.itemListScreen = this.listScreen;
        this.menuScreen = new MenuScreen();
        GameConfig.menuScreen = this.menuScreen;
        this.gameMenu = new ScreenManager();
        GameConfig.screenManager = this.gameMenu;
        this.mainMenu = new CarouselScreen();
        GameConfig.mainMenu = this.mainMenu;
        GameConfig.carouselScreen = this.mainMenu;
        // enter runs only after every GameConfig field above is set, because these methods read
        // those fields. CarouselScreen.enter reads the logo, options, item list and info screens,
        // and ItemListScreen.enter reads the carousel.
        this.logo.enter();
        this.infoScreen.enter();
        this.settingsScreen.enter();
        this.listScreen.enter();
        this.menuScreen.enter();
        this.optionsScreen.enter();
        this.gameMenu.enter();
        this.mainMenu.enter();
    }

    public void startApp() throws MIDletStateChangeException {
        // Repaints only when coming back from a pause, then clears every pause flag.
        if (GameCanvas.paused) {
            instance.callRepaint();
        }

        GameCanvas.paused = false;
        GameCanvas.hidden = false;
        GameWorld.paused = false;
    }

    public void pauseApp() {
        // hidden makes repeated pause notices act only once; startApp clears it again.
        if (!GameCanvas.hidden) {
            GameCanvas.paused = true;
            GameWorld.paused = true;
            Audio.pause();
            GameCanvas.hidden = true;
            InputState.reset();
        }

    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Layout.reset();
        this.notifyDestroyed();
    }

    public void execute(Connector scene, byte param) {
        // The scene and code are stored before canEnter runs, so back() repeats this call even
        // when the scene refused it.
        previousScene = scene;
        previousParam = param;
        // The canvas switches only on true. A refusing scene, such as CarouselScreen with code 14,
        // may already have set the current screen itself.
        if (scene.canEnter(param)) {
            this.canvas.currentScreen = scene;
            this.canvas.repaint();
            System.gc();
        }

    }

    public void back() {
        this.execute(previousScene, previousParam);
    }

    public void resumeGame() {
        // Only sets the current screen; no repaint is requested here.
        this.canvas.currentScreen = this.game;
    }

    public void redirect(Connector scene, byte param) {
        // Unlike execute, this ignores the canEnter result and leaves previousScene unchanged.
        scene.canEnter(param);
        this.canvas.currentScreen = scene;
        this.canvas.repaint();
        System.gc();
    }

    public void registerNewPlayer(byte[] name, byte length) {
        // length must lie between 0 and name.length, or the allocation or the copy throws. Only
        // the first length bytes are kept.
        byte[] newName = new byte[length];
        System.arraycopy(name, 0, newName, 0, length);
        ((PlayerListScreen)this.playerList).addPlayer(newName);
    }

    public String getCurrentPlayerName() {
        if (this.currentPlayer == (byte)-1) {
            return "";
        } else {
            byte[] bName = ((PlayerListScreen)this.playerList).playerNames[this.currentPlayer];
            char[] cName = new char[bName.length];

            for(int i = 0; i < bName.length; ++i) {
                cName[i] = (char)bName[i];
            }

            return new String(cName);
        }
    }

    public String getPlayerName(int index) {
        // Index -1 gives an empty string; any other index must name a filled slot of playerNames.
        if (index == -1) {
            return "";
        } else {
            byte[] bName = ((PlayerListScreen)this.playerList).playerNames[index];
            char[] cName = new char[bName.length];

            for(int i = 0; i < bName.length; ++i) {
                cName[i] = (char)bName[i];
            }

            return new String(cName);
        }
    }

    public byte[][] getPlayersList() {
        // Returns the screen's own array rather than a copy, so changes made through it reach the
        // screen.
        return ((PlayerListScreen)this.playerList).playerNames;
    }

    public void printPlayers() {
    }

    public void callRepaint() {
        this.canvas.repaint();
    }

    public void callStrongRepaint() {
        // Clears canvas.painted, requests a repaint and then yields until the flag reads true
        // again, so the caller blocks until it is set.
        this.canvas.painted = false;
        this.canvas.repaint();

        while(!this.canvas.painted) {
            Thread.yield();
        }

    }
}
