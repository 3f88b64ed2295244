import javax.microedition.lcdui.Graphics;

/**
 * The pick-up screen: the items found in a prop (GameData.pickupItems) beside the inventory. An item
 * is taken when its weight fits; once the prop is empty its trigger is cleared.
 */
public final class GameScreen implements Connector
{
	public ScreenManager owner;
	public Connector current;

	public GameScreen(ScreenManager owner)
	{
		this.owner = owner;
	}

	public void enter()
	{
	}

	public void render(Graphics g)
	{
		short[] itemList;
		int selectedIndex;
		// The lower list shows the found items indexed by the sub-index; the upper one shows the
		// inventory by the main index.
		if (current == owner.menuArea)
		{
			itemList = GameData.pickupItems;
			selectedIndex = ListView.selectedSubIndex;
		}
		else
		{
			itemList = GameData.inventory;
			selectedIndex = ListView.selectedIndex;
		}

		Layout.drawPanel(g, 48, 0, 0);

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
		owner.textScroller.textId = LevelSelectScreen.itemTextId(itemList[selectedIndex]);
		owner.textScroller.render(g);

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
		Layout.drawPanel(g, 82, 0, 0);

		if (current == owner.menuArea)
		{
			GameHud.drawButton(1, 0, 372, true);
		}

		GameHud.drawButton(0, 1, 6, true);
		FontRenderer.drawSequence(1, 309, Layout.slotX(49, 6), Layout.slotY(49, 6), 5);

		byte[] headerWeight = FontRenderer.concat(FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.weight), FontRenderer.getBytes(65)), FontRenderer.concat(FontRenderer.toDecimalBytes(GameData.maxWeight / 10), FontRenderer.getBytes(64)));
		FontRenderer.drawBytesSkipping(1, headerWeight, 0, headerWeight.length, Layout.slotX(49, 12), Layout.slotY(49, 12), 5);

		byte[] itemWeight = FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.getWeight(itemList[selectedIndex])), FontRenderer.getBytes(64));
		FontRenderer.drawBytesSkipping(1, itemWeight, 0, itemWeight.length, Layout.slotX(49, 7), Layout.slotY(49, 7), 5);

		// The mode is shared static state, so it is set before each list renders and paints.
		ListView.mode = 3;
		owner.titleArea.render(g);
		if (current == owner.titleArea)
		{
			owner.titleArea.paint(g);
		}

		ListView.mode = 4;
		owner.menuArea.render(g);
		if (current == owner.menuArea)
		{
			owner.menuArea.paint(g);
		}
	}

	/**
	 * Drops the taken entry from the found items; the others keep their order.
	 */
	private static void removeFound(int index)
	{
		short[] left = new short[GameData.pickupItems.length - 1];
		System.arraycopy(GameData.pickupItems, 0, left, 0, index);
		System.arraycopy(GameData.pickupItems, index + 1, left, index, left.length - index);
		GameData.pickupItems = left;
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 4:
			case 8:

				// The same weight addItem charges must fit under maxWeight, else the item
				// stays in the prop.
				if (current == owner.menuArea && GameData.weight + GameData.getWeight(GameData.pickupItems[ListView.selectedSubIndex]) <= GameData.maxWeight)
				{
					GameData.addItem(GameData.pickupItems[ListView.selectedSubIndex]);
					removeFound(ListView.selectedSubIndex);
					// An emptied prop fires no more, and the screen goes back to play.
					if (GameData.pickupItems.length == 0)
					{
						GameWorld.setPropTrigger(GameData.lastPropSlot, (short)0);
						Layout.reset();
						Main.instance.execute(GameConfig.mainMenu, (byte)14);
						break;
					}
					owner.menuArea.canEnter((byte)4);
					owner.titleArea.canEnter((byte)3);
				}
				break;

			case 2:
			case 5:

				if (current == owner.titleArea)
				{
					ListView.mode = 3;
				}
				if (current == owner.menuArea)
				{
					ListView.mode = 4;
				}
				current.keyPressed(keyCode);
				break;

			case 1:
			case 6:
				// The two lists name each other as parent (set in canEnter), so this swaps focus
				// between them.
				current = ((ListView)current).parent;
				ScrollText.resetTimer();
				break;

			case 3:
				Layout.reset();
				Main.instance.execute(GameConfig.mainMenu, (byte)14);
				break;
		}

		Main.instance.callRepaint();
	}

	public boolean canEnter(byte transitionType)
	{
		owner.textScroller.enter();

		int sx1 = Layout.slotX(49, 2);
		int sx2 = Layout.slotX(49, 3);
		int sy1 = Layout.slotY(49, 2);
		int sy2 = Layout.slotY(49, 5);
		owner.textScroller.setPosition(sx1, sx2, sy1);
		int rx2 = Layout.slotX(49, 4);
		int rw = Layout.slotX(49, 5) - rx2;

		owner.textScroller.setBounds(rx2, sy1, rw, sy2 - sy1);

		owner.titleArea.canEnter((byte)3);
		owner.titleArea.parent = owner.menuArea;
		owner.menuArea.canEnter((byte)4);
		owner.menuArea.parent = owner.titleArea;

		// Focus starts on the found items.
		current = owner.menuArea;

		return true;
	}
}
