import javax.microedition.lcdui.Graphics;

public final class LevelSelectScreen implements Connector
{
	public ScrollText textScroller;
	public ListView list;
	public ScreenManager owner;

	public LevelSelectScreen(ScreenManager owner)
	{
		this.owner = owner;
	}

	public void enter()
	{
	}

	public static short itemTextId(short itemId)
	{
		// Maps an item id to the id of its text: ids count from 100 and texts from 310, so 100
		// gives 310 and 105 gives 315.
		return (short)(311 + (itemId - 100) - 1);
	}

	public void render(Graphics g)
	{
		Layout.drawPanel(g, 38, 0, 0);

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
		GameHud.drawButton(0, 1, 6, true);
		Layout.drawPanel(GameCanvas.graphics, 78, 0, 0);
		Layout.drawPanel(GameCanvas.graphics, 80, 0, 0);

		// The weight text is the padded weight carried, glyph 65, then the limit in tenths divided
		// by 10 and glyph 64, e.g. maxWeight 125 shows 12.
		byte[] headerWeight = FontRenderer.concat(FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.weight), FontRenderer.getBytes(65)), FontRenderer.concat(FontRenderer.toDecimalBytes(GameData.maxWeight / 10), FontRenderer.getBytes(64)));
		FontRenderer.drawBytesSkipping(1, headerWeight, 0, headerWeight.length, Layout.slotX(39, 20), Layout.slotY(39, 20), 5);

		byte[] itemWeight = FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.getWeight(GameData.inventory[ListView.selectedIndex])), FontRenderer.getBytes(64));
		FontRenderer.drawBytesSkipping(1, itemWeight, 0, itemWeight.length, Layout.slotX(39, 19), Layout.slotY(39, 19), 5);

		short[] moneyText = FontRenderer.buildDigits(GameData.money, false);
		// The last digit cell is overwritten with symbol 106 as a suffix.
		moneyText[moneyText.length - 1] = 106;
		FontRenderer.drawSymbolRow(moneyText, Layout.slotX(39, 21), Layout.slotY(39, 21), 3);

		GameHud.drawHealthBar(true);

		// Level 116 always shows button 373 even when unlocked.
		if (GameData.isEquipped(GameData.inventory[ListView.selectedIndex]) && GameData.inventory[ListView.selectedIndex] != 116)
		{
			GameHud.drawButton(1, 0, 374, true);
		}
		else
		{
			GameHud.drawButton(1, 0, 373, true);
		}


		owner.textScroller.textId = itemTextId(GameData.inventory[ListView.selectedIndex]);
		owner.textScroller.render(g);

		ListView.mode = 1;
		owner.titleArea.render(g);
		owner.titleArea.paint(g);
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 4:
			case 8:

				// Confirming a locked level unlocks it instead of starting it; either way the list
				// is re-entered in mode 1.
				if (GameData.isEquipped(GameData.inventory[ListView.selectedIndex]))
				{
					GameData.unequipItem(GameData.inventory[ListView.selectedIndex]);
				}
				else
				{
					GameData.useItem(GameData.inventory[ListView.selectedIndex]);
				}

				owner.titleArea.canEnter((byte)1);

				break;

			case 2:
				list.keyPressed(2);
				break;

			case 5:
				list.keyPressed(5);

				break;

			case 3:
				Main.instance.execute(GameConfig.menuScreen, (byte)2);
				break;
		}

		Main.instance.callRepaint();
	}

	/**
	 * Rebinds the shared text scroller and list to this screen's slot-39 layout; must run before
	 * render, which reads list and the scroller.
	 */
	public boolean canEnter(byte transitionType)
	{
		textScroller = owner.textScroller;
		textScroller.enter();

		int tx1 = Layout.slotX(39, 15);
		int tx2 = Layout.slotX(39, 16);
		int ty1 = Layout.slotY(39, 15);
		int ty2 = Layout.slotY(39, 18);

		textScroller.setPosition(tx1, tx2, ty1);

		int i = Layout.slotX(39, 17);
		int j = Layout.slotX(39, 18);
		// Width and height are slot differences, so slots 17 and 18 must lie right of 15 and below
		// it.
		textScroller.setBounds(i, ty1, j - i, ty2 - ty1);

		list = owner.titleArea;
		list.canEnter((byte)1);

		return true;
	}
}
