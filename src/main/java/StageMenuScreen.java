/*
 * A trade screen with two ListViews from the owner: titleArea shows the inventory for selling and
 * menuArea shows the trader's goods for buying. canEnter makes each list the other's parent and
 * focuses titleArea, so it must run before keys arrive. Keys 6 and 1 swap focus, keys 2 and 5
 * scroll the focused list, keys 4 and 8 buy or sell, and key 3 leaves for mainMenu. render redraws
 * everything from GameData on each paint and paints the cursor only on the focused list.
 */
import javax.microedition.lcdui.Graphics;

public final class StageMenuScreen implements Connector
{
	public ScreenManager owner;
	/**
	 * The focused area, titleArea or menuArea after canEnter; keyPressed routes scrolling through
	 * it.
	 */
	public Connector current;

	public StageMenuScreen(ScreenManager owner)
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
		// The lower list shows the trader's goods indexed by the sub-index; the upper one shows the
		// inventory by the main index.
		if (current == owner.menuArea)
		{
			itemList = GameData.traderItems;
			selectedIndex = ListView.selectedSubIndex;
		}
		else
		{
			itemList = GameData.inventory;
			selectedIndex = ListView.selectedIndex;
		}

		Layout.drawPanel(g, 48, 0, 0);

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);

		if (current instanceof ListView)
		{
			// itemTextId is applied even to an empty -1 entry, giving text id 209.
			owner.textScroller.textId = LevelSelectScreen.itemTextId(itemList[selectedIndex]);
			owner.textScroller.render(g);
		}
		else if (current instanceof ScrollText)
		{
			owner.textScroller.render(g);
		}

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
		Layout.drawPanel(g, 82, 0, 0);

		if (current == owner.titleArea)
		{
			GameHud.drawButton(1, 0, 375, true);
		}
		else
		{
			GameHud.drawButton(1, 0, 376, true);
		}

		GameHud.drawButton(0, 1, 6, true);
		FontRenderer.drawSequence(1, 309, Layout.slotX(49, 6), Layout.slotY(49, 6), 5);
		FontRenderer.drawSequence(1, 310, Layout.slotX(49, 10), Layout.slotY(49, 10), 5);

		byte[] headerWeight = FontRenderer.concat(FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.weight), FontRenderer.getBytes(65)), FontRenderer.concat(FontRenderer.toDecimalBytes(GameData.maxWeight / 10), FontRenderer.getBytes(64)));
		FontRenderer.drawBytesSkipping(1, headerWeight, 0, headerWeight.length, Layout.slotX(49, 12), Layout.slotY(49, 12), 5);

		byte[] itemWeight = FontRenderer.concat(FontRenderer.toDecimalBytesPadded(GameData.getWeight(itemList[selectedIndex])), FontRenderer.getBytes(64));
		FontRenderer.drawBytesSkipping(1, itemWeight, 0, itemWeight.length, Layout.slotX(49, 7), Layout.slotY(49, 7), 5);

		// The title list (selling) shows half the item's value, the menu list (buying) the full
		// value.
		int price = (current == owner.titleArea) ? GameData.getPrice(itemList[selectedIndex]) / 2 : GameData.getPrice(itemList[selectedIndex]);

		// The half price rounds down, e.g. 15 shows 7.
		byte[] priceText = FontRenderer.concat(FontRenderer.toDecimalBytes(price), FontRenderer.getBytes(66));
		FontRenderer.drawBytes(1, priceText, 0, priceText.length, Layout.slotX(49, 11), Layout.slotY(49, 11), 5);

		short[] moneyText = FontRenderer.buildDigits(GameData.money, false);
		moneyText[moneyText.length - 1] = 106;
		FontRenderer.drawSymbolRow(moneyText, Layout.slotX(49, 13), Layout.slotY(49, 13), 3);

		// ListView.mode is a shared static, so it is set before each list renders.
		ListView.mode = 5;
		owner.titleArea.render(g);
		if (current == owner.titleArea)
		{
			owner.titleArea.paint(g);
		}

		ListView.mode = 6;
		owner.menuArea.render(g);
		if (current == owner.menuArea)
		{
			owner.menuArea.paint(g);
		}
	}

	private void openChild()
	{
		// The two lists are each other's parent, so this toggles focus between them and restarts
		// the scroll timer for the new description.
		current = ((ListView)current).parent;
		ScrollText.resetTimer();
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 4:
			case 8:

				// -1 in the trader's list marks an empty entry and is skipped.
				if (current == owner.menuArea && GameData.traderItems[ListView.selectedSubIndex] != -1)
				{
					GameData.buyItem(GameData.traderItems[ListView.selectedSubIndex]);
					// Both lists are rebuilt, with the same modes as in canEnter, so they show the
					// changed goods and inventory.
					owner.menuArea.canEnter((byte)6);
					owner.titleArea.canEnter((byte)5);
					// Buying can leave the trader's list empty; then the screen leaves at once.
					if (GameData.traderItems.length == 0)
					{
						Layout.reset();
						Main.instance.execute(GameConfig.mainMenu, (byte)14);
						break;
					}
				}

				// Independent of the buy branch: after a buy the focus is still menuArea, so no
				// sale follows.
				if (current == owner.titleArea)
				{
					GameData.sellItem(GameData.inventory[ListView.selectedIndex]);
					owner.titleArea.canEnter((byte)5);
					owner.menuArea.canEnter((byte)6);
				}
				break;

			case 2:
			case 5:

				if (current == owner.titleArea)
				{
					// The mode must match the focused list before it handles the key.
					ListView.mode = 5;
				}
				if (current == owner.menuArea)
				{
					ListView.mode = 6;
				}
				current.keyPressed(keyCode);
				break;

			case 6:
				if (current instanceof ListView)
				{
					openChild();
				}
				else
				{
					current.keyPressed(keyCode);
				}
				break;

			case 1:
				if (current instanceof ListView)
				{
					openChild();
				}
				else
				{
					current.keyPressed(keyCode);
				}
				break;

			case 3:
				// Layout.reset runs on both exit paths before mainMenu opens.
				Layout.reset();
				Main.instance.execute(GameConfig.mainMenu, (byte)14);
				break;
		}

		Main.instance.callRepaint();
	}

	public boolean canEnter(byte transitionType)
	{
		owner.textScroller.enter();

		// The description text goes at slot 2's x and y with slot 3's x, and its scroll bounds run
		// from slot 4 to slot 5 across and from slot 2 to slot 5 down, e.g. slot x 10 and 110 give
		// width 100.
		int contentPadding = Layout.slotX(49, 2);
		int sx2 = Layout.slotX(49, 3);
		int sy1 = Layout.slotY(49, 2);
		int sy2 = Layout.slotY(49, 5);
		owner.textScroller.setPosition(contentPadding, sx2, sy1);
		int rx2 = Layout.slotX(49, 4);
		int rw = Layout.slotX(49, 5) - rx2;

		owner.textScroller.setBounds(rx2, sy1, rw, sy2 - sy1);

		owner.titleArea.canEnter((byte)5);
		// The mutual parent links are what openChild relies on to swap focus.
		owner.titleArea.parent = owner.menuArea;
		owner.menuArea.canEnter((byte)6);
		owner.menuArea.parent = owner.titleArea;

		// Focus starts on the inventory, where keys 4 and 8 sell.
		current = owner.titleArea;

		return true;
	}
}
