/*
 * An upgrade screen with three choices. Keys 6 and 1 cycle selected through 0 to 2, key 4 calls
 * GameData.upgrade(selected), and key 3 returns to menuScreen. render reads GameData on every
 * paint: the experience text, three purchase counts with the chosen one highlighted, five stat
 * values, the points left, the weight limit and a three-band level bar. canEnter does no setup, so
 * selected keeps its value between visits.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectorScreen implements Connector
{
	/**
	 * Ranges 0 to 2; keyPressed wraps it at both ends.
	 */
	public byte selected;

	public SelectorScreen(ScreenManager owner)
	{
	}

	public void enter() {}

	public void render(Graphics g) {
		Layout.drawPanel(g, 42, 0, 0);

		g.setClip(0, 0, CarouselScreen.width, CarouselScreen.height);
		Layout.drawPanel(GameCanvas.graphics, 87, 0, 0);
		Layout.drawPanel(GameCanvas.graphics, 86, 0, 0);

		// Progress is shown as text here; the level it has reached is the three-band bar further down.
		byte[] progressText = FontRenderer.concat(FontRenderer.getBytes(39), FontRenderer.toDecimalBytes(GameData.experience));
		FontRenderer.drawBytes(0, progressText, 0, progressText.length, Layout.slotX(43, 0), Layout.slotY(43, 0), 4);
		// The counts are GameData.purchaseCounts 0 to 2; the labels are the stat values from
		// buildValueCodes.
		byte[] trophyCounts = buildStarBytes();
		short[] trophyLabels = buildValueCodes();

		// Font 0 draws the chosen entry and font 1 the others; the same rule applies to each of
		// the three entries.
		FontRenderer.drawSequence((selected == 0) ? 0 : 1, 68, Layout.slotX(43, 2), Layout.slotY(43, 2), 4);
		int firstX = Layout.slotX(43, 3);
		int firstY = Layout.slotY(43, 3);
		byte[] firstCount = FontRenderer.toDecimalBytes(trophyCounts[0]);
		FontRenderer.drawBytes(selected == 0 ? 0 : 1, firstCount, 0, firstCount.length, firstX, firstY, 6);
		if (selected == 0)
		{
			// The chosen entry also gets glyph 67, 10 pixels right of its count.
			FontRenderer.drawSequence(0, 67, firstX + 10, firstY, 5);
		}
		FontRenderer.drawSequence((selected == 1) ? 0 : 1, 74, Layout.slotX(43, 4), Layout.slotY(43, 4), 4);
		int secondX = Layout.slotX(43, 5);
		int secondY = Layout.slotY(43, 5);
		byte[] secondCount = FontRenderer.toDecimalBytes(trophyCounts[1]);
		FontRenderer.drawBytes(selected == 1 ? 0 : 1, secondCount, 0, secondCount.length, secondX, secondY, 6);
		if (selected == 1)
		{
			FontRenderer.drawSequence(0, 67, secondX + 10, secondY, 5);
		}
		FontRenderer.drawSequence((selected == 2) ? 0 : 1, 75, Layout.slotX(43, 6), Layout.slotY(43, 6), 4);
		int thirdX = Layout.slotX(43, 7);
		int thirdY = Layout.slotY(43, 7);
		byte[] thirdCount = FontRenderer.toDecimalBytes(trophyCounts[2]);
		FontRenderer.drawBytes(selected == 2 ? 0 : 1, thirdCount, 0, thirdCount.length, thirdX, thirdY, 6);
		if (selected == 2)
		{
			FontRenderer.drawSequence(0, 67, thirdX + 10, thirdY, 5);
		}

		short[] optionsText = FontRenderer.buildDigits(trophyLabels[0], true);
		// buildDigits leaves a last slot, which is replaced by a suffix symbol that differs for
		// negative values.
		optionsText[optionsText.length - 1] = trophyLabels[0] < 0 ? (short)157 : 105;
		FontRenderer.drawSymbolRow(optionsText, Layout.slotX(43, 14), Layout.slotY(43, 14), 10);

		optionsText = FontRenderer.buildDigits(trophyLabels[1], true);
		// The second value, maxHealth, always gets suffix -2, whatever its sign.
		optionsText[optionsText.length - 1] = -2;
		FontRenderer.drawSymbolRow(optionsText, Layout.slotX(43, 15), Layout.slotY(43, 15), 10);

		optionsText = FontRenderer.buildDigits(trophyLabels[2], true);
		optionsText[optionsText.length - 1] = trophyLabels[2] < 0 ? (short)157 : 105;
		FontRenderer.drawSymbolRow(optionsText, Layout.slotX(43, 16), Layout.slotY(43, 16), 10);

		optionsText = FontRenderer.buildDigits(trophyLabels[3], true);
		optionsText[optionsText.length - 1] = trophyLabels[3] < 0 ? (short)157 : 105;
		FontRenderer.drawSymbolRow(optionsText, Layout.slotX(43, 17), Layout.slotY(43, 17), 10);

		optionsText = FontRenderer.buildDigits(trophyLabels[4], true);
		optionsText[optionsText.length - 1] = trophyLabels[4] < 0 ? (short)157 : 105;
		FontRenderer.drawSymbolRow(optionsText, Layout.slotX(43, 18), Layout.slotY(43, 18), 10);

		// Index 4 of the star bytes is playerLevel minus the three star counts; index 3 is always 0
		// and unused here.
		byte[] trophyTotal = FontRenderer.concat(FontRenderer.getBytes(77), FontRenderer.toDecimalBytes(trophyCounts[4]));
		FontRenderer.drawBytes(1, trophyTotal, 0, trophyTotal.length, Layout.slotX(43, 12), Layout.slotY(43, 12), 4);

		// The limit is stored in tenths, e.g. 200 shows 20.
		byte[] weightLimitText = FontRenderer.concat(FontRenderer.toDecimalBytes(GameData.maxWeight / 10), FontRenderer.getBytes(64));
		FontRenderer.drawBytes(0, weightLimitText, 0, weightLimitText.length, Layout.slotX(43, 13), Layout.slotY(43, 13), 5);

		// The bar spans the combined widths of slots 8 to 10. Its height h is a third of slot 8's
		// height minus 1, and it starts h plus 1 below slot 8's top, e.g. height 30 gives h 9, a
		// 10-pixel offset and 3-pixel bands.
		int w = Layout.slotBox(42, 5, 8)[2] + Layout.slotBox(42, 5, 9)[2] + Layout.slotBox(42, 5, 10)[2];
		int h = Layout.slotBox(42, 5, 8)[3] / 3 - 1;

		int x = Layout.slotBox(42, 5, 8)[0];
		int y = Layout.slotBox(42, 5, 8)[1] + h + 1;

		int fillBase = 1594115;
		int fillAccent = 2670136;

		GameCanvas.graphics.setColor(fillBase);
		// Filled length scales with playerLevel out of 10, e.g. w 90 and playerLevel 4 fill 36 pixels;
		// playerLevel above 10 overdraws past w.
		GameCanvas.graphics.fillRect(x, y, w * GameData.playerLevel / 10, h / 3);
		GameCanvas.graphics.setColor(fillAccent);
		// Three bands of height h/3 are stacked at y, y+h/3 and y+2h/3, with the accent colour in
		// the middle.
		GameCanvas.graphics.fillRect(x, y + h / 3, w * GameData.playerLevel / 10, h / 3);
		GameCanvas.graphics.setColor(fillBase);
		GameCanvas.graphics.fillRect(x, y + 2 * h / 3, w * GameData.playerLevel / 10, h / 3);

		GameHud.drawButton(1, 0, 391, true);
		GameHud.drawButton(0, 1, 6, true);
	}

	public void keyPressed(int keyCode)
	{
		switch (keyCode)
		{
			case 6:
				// Wraps forward, so 2 goes to 0.
				selected++;
				if (selected > 2)
				{
					selected = 0;
				}
				break;

			case 1:
				// selected is a byte, so 0 becomes -1 and wraps to 2.
				selected--;
				if (selected == -1)
				{
					selected = 2;
				}
				break;

			case 4:
				GameData.upgrade(selected);
				break;

			case 3:
				Main.instance.execute(GameConfig.menuScreen, (byte)2);
				break;
		}

		Main.instance.callRepaint();
	}

	public boolean canEnter(byte transitionType) {
		return true;
	}

	private static byte[] buildStarBytes()
	{
		// The sum is narrowed to a byte, and the points left are playerLevel minus this sum, e.g.
		// level 7 with counts 1, 2, 1 leaves 3.
		byte remainingStars = (byte)(GameData.purchaseCounts[0] + GameData.purchaseCounts[1] + GameData.purchaseCounts[2]);

		return new byte[] {GameData.purchaseCounts[0], GameData.purchaseCounts[1], GameData.purchaseCounts[2], 0, (byte)(GameData.playerLevel - remainingStars), (byte)GameData.experience};
	}

	private static short[] buildValueCodes()
	{
		// The order matches slots 14 to 18 in render, so index 1, maxHealth, is the one drawn with
		// the fixed suffix.
		return new short[] { GameData.successChance, GameData.maxHealth, GameData.armorA, GameData.armorB, GameData.armorC };
	}
}
