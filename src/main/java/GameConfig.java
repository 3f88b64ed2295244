/*
 * Holds the game's shared static settings: the main-menu label id sets, the SiteURL application
 * property, layout metrics, and the Connector fields through which screens reach each other. The
 * static initializer computes the final metrics once, from a fixed font size and from
 * CarouselScreen.width and height as they stand when this class is first initialized, so those
 * must already hold the screen size. Reading siteUrl casts Main.instance to MIDlet during
 * initialization, so Main.instance must be set before first use.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public final class GameConfig
{
	/**
	 * The main menu's label ids; simpleLabelIds is mainLabelIds without id 22 (Continue).
	 */
	public static final short[] simpleLabelIds = new short[] {20, 21, 23, 24, 25, 26, 27};
	public static final short[] mainLabelIds = new short[] {20, 21, 22, 23, 24, 25, 26, 27};
	public static short[] menuLabelIds;
	public static int fontSize;
	public static final String siteUrl = ((MIDlet)Main.instance).getAppProperty("SiteURL");
	public static int lineHeight;
	public static int charWidth;
	public static final int footerHeight;
	public static final int footerY;
	public static final int centerX;
	public static final int bottomY;
	public static int titleX;
	public static int titleY;
	public static int rightLabelX;
	public static int rightLabelY;
	public static int leftLabelX;
	public static int leftLabelY;
	public static int menuTextX = 60;
	public static final int menuRowHeight;
	public static Connector infoScreen;
	public static Connector itemListScreen;
	public static Connector menuScreen;
	public static Connector optionsScreen;
	public static Connector playerListScreen;
	public static Connector screenManager;
	public static Connector logoScreen;
	public static Connector mainMenu;
	public static Connector carouselScreen;
	public static Connector settingsScreen;
	public static int currentScreen;
	public static int soundFlag;

	static
	{
		// Font size is fixed at 15 rather than taken from systemFont. Derived: lineHeight 17,
		// footerHeight 19, menuRowHeight 21.
		Font systemFont = Font.getFont(0, 1, 8);
		fontSize = 15;
		lineHeight = fontSize - 1 + 3;
		footerHeight = fontSize + 1 + 3;
		// The footer strip sits at the bottom edge, e.g. height 320 gives footerY 301.
		footerY = CarouselScreen.height - footerHeight;
		centerX = CarouselScreen.width >> 1;
		bottomY = CarouselScreen.height - 3;

		menuRowHeight = fontSize + 6;
	}
}
