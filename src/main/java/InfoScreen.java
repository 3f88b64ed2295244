/*
 * An information screen driven by the inherited currentIndex. Key 4 opens menuScenes[currentIndex]
 * with menuParams[currentIndex], and key 3 opens nextScenes[currentIndex] with
 * nextParams[currentIndex]. render draws a black centred box and the text id from row 3 of
 * textIds.
 */
import javax.microedition.lcdui.Graphics;

public class InfoScreen extends BaseScreen
{
	public InfoScreen()
	{
		// Four rows of six ids, one column per currentIndex; render here reads only row 3.
		this.textIds = new short[][]
		{
			{0, 21, 18, 27, 19, 16},
			{0, 7, 4, 4, 4, 7},
			{0, 2, 3, 3, 3, 2},
			{0, 28, 33, 32, 34, 16}
		};

		// nextParams pairs with nextScenes and menuParams with menuScenes by currentIndex; all four
		// must keep the same length.
		this.nextParams = new byte[]
		{
			0, 1, 1, 10, 1, 2
		};

		this.menuParams = new byte[]
		{
			0, 1, 14, 1, 16, 2
		};
	}

	public void enter()
	{
		// Built on enter rather than in the constructor so the GameConfig screens are read once
		// set.
		this.nextScenes = new Connector[]
		{
			GameConfig.carouselScreen, GameConfig.logoScreen, GameConfig.mainMenu, GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.logoScreen
		};

		this.menuScenes = new Connector[]
		{
			GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.carouselScreen, GameConfig.mainMenu, GameConfig.mainMenu, GameConfig.menuScreen
		};
	}

	public boolean canEnter(byte state)
	{
		super.canEnter(state);
		this.backgroundId = 50;
		return true;
	}

	public void render(Graphics g)
	{
		// The inherited clip is widened to the whole screen before the base render.
		BaseScreen.clipX = 0;
		BaseScreen.clipY = 0;
		BaseScreen.clipWidth = CarouselScreen.width;
		BaseScreen.clipHeight = CarouselScreen.height;

		super.render(g);

		g.setColor(0);
		// The box covers the middle half, stretched 5 pixels up, e.g. 240x320 gives x 60, y 75,
		// width 120, height 165.
		g.fillRect(CarouselScreen.width / 4, CarouselScreen.height / 4 - 5, 2 * CarouselScreen.width / 4, 2 * CarouselScreen.height / 4 + 5);

		// A SettingsScreen subclass gets the box but no text.
		if ((this instanceof SettingsScreen))
		{
			return;
		}
		FontRenderer.drawSequence(0, this.textIds[3][currentIndex], BaseScreen.leftX + (BaseScreen.areaWidth >> 1), BaseScreen.topY + (BaseScreen.areaHeight >> 1), 9);
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 4:
				Main.instance.execute(this.menuScenes[currentIndex], this.menuParams[currentIndex]);

				break;
			case 3:
				Main.instance.execute(this.nextScenes[currentIndex], this.nextParams[currentIndex]);
		}
	}
}
