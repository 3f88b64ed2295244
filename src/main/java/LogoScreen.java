/*
 * Runs the splash and loading screens and acts as a router. canEnter picks a state, a preparation
 * action, a target screen and its argument from four parallel tables indexed by the same entry
 * index. render then calls finish, which runs the matching preparation and hands control to the
 * target through Main.instance.execute. State 1 loads all game resources behind the splash image,
 * and state 2 shows a loading text before switching screens.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen implements Connector {
  public static final byte[] stateTable = {1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};

  public static final byte[] actionCodes = {0, 3, 6, 4, 7, 5, 5, 9, 10, 11, 12};

  public static Connector[] targets;

  public static final byte[] targetArgs = {1, 2, 2, 1, 14, 14, 1, 14, 14, 1, 4};

  private Image splashImage;

  private byte state;

  private byte action;

  private Connector target;

  private byte targetArg;

  private Ticker loadTimer;

  public byte frameCount;


  public LogoScreen(Image splashImage) {
    state = 1;
    loadTimer = new Ticker(false, 3000L);
    this.splashImage = splashImage;
  }

  /**
   * Entry 0 keeps the previous target; e.g. entry 4 gives state 2, action 7, carouselScreen and
   * argument 14. Action 7 matches no case in prepareTarget, so only loadState is reset.
   */
  public boolean canEnter(byte index) {
    this.state = stateTable[index];
    this.action = actionCodes[index];
    if (index != 0) {
      this.target = targets[index];
      this.targetArg = targetArgs[index];
    }

    return true;
  }

  public void enter() {
     // Filled on enter because the GameConfig screens it refers to may not exist when this class
     // loads.
     targets = new Connector[]{GameConfig.carouselScreen, GameConfig.menuScreen, GameConfig.menuScreen, GameConfig.mainMenu, GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.optionsScreen, GameConfig.mainMenu, GameConfig.mainMenu, GameConfig.settingsScreen, GameConfig.playerListScreen};
  }

  public void render(Graphics g) {
    switch (this.state) {
      case 1:
        // The first frame only draws the splash and asks for a repaint, so the image is on screen
        // before the slow load in finish starts on the second frame.
        g.drawImage(this.splashImage, 0, 0, 0);
        ++this.frameCount;
        if (this.frameCount > 1) {
          this.finish();
          return;
        }

        Main.instance.callRepaint();
        return;

      case 2:
        // Clears to black and draws text sequence 41 near the centre before the preparation runs,
        // so it stays visible during the work.
        g.setColor(0);
        g.fillRect(0, 0, CarouselScreen.width, CarouselScreen.height);
        FontRenderer.drawSequence(0, 41, CarouselScreen.width / 2 - 20, CarouselScreen.height / 2 - FontRenderer.getLineHeight(0) / 2, 0);
        this.finish();
        Main.instance.callRepaint();
        return;

      default:
        return;
    }
  }

  public void keyPressed(int keyCode) {
  }

  private void finish() {
    switch (this.state) {
      case 1:
        this.loadResources();
        // The splash is no longer needed once loading ends, so its layout slot is freed before
        // collecting.
        Layout.images[0] = null;
        System.gc();
        // A soundSetting of 1 opens infoScreen with argument 4; any other value goes straight to
        // mainMenu with argument 1.
        if (Audio.soundSetting == 1) {
          Main.instance.execute(GameConfig.infoScreen, (byte) 4);
          return;
        }

        Main.instance.execute(GameConfig.mainMenu, (byte) 1);
        return;

      case 2:
        this.prepareTarget();
        Main.instance.execute(this.target, this.targetArg);
      default:
    }
  }

  private void prepareTarget() {
    switch (this.action) {
      case 4:
        Layout.initMenu();
        break;
      case 5:
        Layout.reloadData();
        break;
      case 8:
        Layout.prepareStage();
        break;
      // Starts a fresh game.
      case 11:
        GameWorld.changeState((short) -2);
        GameWorld.startNewGame();
        // The fresh game is nobody's until its name is confirmed, so no kept game is written over.
        Main.instance.currentPlayer = -1;
        break;
      // Resets layout, stage data and stage objects together; this case then falls into default.
      case 12:
        Layout.resetGame();
        StageData.reset();
        StageObjects.reset();
      default:
    }

    // Runs after every action, including ones with no case.
    Layout.loadState = 0;
  }

  private void loadResources() {
    Layout.loadState = 1;
    if (Layout.loadState == 1) {
      Audio.loadPlayers();

      try {
        // Fonts and tables are read inside one try; an exception is printed and the object setup
        // below still runs.
        FontRenderer.loadFont(Layout.resources, 0);
        FontRenderer.loadFont(Layout.resources, 1);
        FontRenderer.loadTables(Layout.resources);
        Layout.readData(Layout.resources);
        GameConfig.lineHeight = FontRenderer.getLineHeight(1);
        // The character cell size comes from font 1, using the advance of glyph 10; SettingsScreen
        // sizes its cursor box from these values.
        GameConfig.charWidth = FontRenderer.getAdvance(1, 10);
      } catch (Exception e) {
        e.printStackTrace();
      }

      FontRenderer.initDigits();
      Main.instance.createMainObjects();
      Layout.initScreens();
      Layout.initObjects();
    }

    Main.instance.callRepaint();

    // Keep the splash visible until the timer runs out
    while (this.loadTimer.remaining() != 0) {
      Thread.yield();
    }

    // Dropping the splash reference lets the image be collected; loadState 8 marks the load as
    // done.
    this.splashImage = null;
    Layout.progress = 0;
    Layout.loadState = 8;
  }
}
