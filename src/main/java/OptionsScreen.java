/*
 * A three-row options menu. Rows 0 and 1 toggle sound and vibration, and row 2, marked -1, deletes
 * the "qpmrsp" record store and removes the current player. loadSettings copies the Audio settings
 * into toggles. Each toggle writes back to Audio at once.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class OptionsScreen extends MenuScreen
{
	public byte[] toggles = {1, 1, -1};

	public final boolean canEnter(byte param)
	{
		super.canEnter(param);
		// The delete row is there only while a player is chosen (the game's end leaves none).
		if (Main.instance.currentPlayer == -1 || Main.instance.numberOfPlayers == 0)
		{
			// Dropping to two rows hides the delete row.
			itemCount = 2;
		}
		return true;
	}

	public final void loadSettings()
	{
		toggles[0] = Audio.soundSetting;
		toggles[1] = Audio.vibrationSetting;
		Audio.soundEnabled = Audio.soundSetting == 1;
		Audio.vibrationEnabled = Audio.vibrationSetting == 1;
	}

	public final void keyPressed(int keyCode)
	{
		if ((keyCode == 3 || keyCode == 8) && toggles[cursorIndex] != -1)
		{
			// The value flips between 0 and 1; any value other than 0 becomes 0.
			toggles[cursorIndex] = (toggles[cursorIndex] == 0) ? (byte)1 : (byte)0;

			Audio.soundSetting = toggles[0];
			Audio.vibrationSetting = toggles[1];
			Audio.soundEnabled = Audio.soundSetting == 1;
			Audio.vibrationEnabled = Audio.vibrationSetting == 1;
			// Turning sound off also stops the track that is playing.
			if (!Audio.soundEnabled)
			{
				Audio.stopTrack();
			}

			drawPhase = 4;
		}
		else if ((keyCode == 3 || keyCode == 8) && toggles[cursorIndex] == -1)
		{
			try
			{
				RecordStore.deleteRecordStore("qpmrsp");
			}
			catch (RecordStoreException ex)
			{
				// A failed deletion is only printed; the player is still removed and the screen
				// still changes.
				ex.printStackTrace();
			}
			((PlayerListScreen)GameConfig.playerListScreen).removePlayer(Main.instance.currentPlayer);
			Main.instance.execute(GameConfig.logoScreen, (byte)6);
		}
		else if (keyCode == 4)
		{
			Main.instance.execute(GameConfig.logoScreen, (byte)3);
		}
		else
		{
			super.keyPressed(keyCode);
		}

		Main.instance.callRepaint();
	}

	public final void drawItem(int index)
	{
		super.drawItem(index);
		if (toggles[index] != -1)
		{
			// Glyph 62 for off or 61 for on, at the area's right edge in the row, e.g. index 1
			// sits at topY plus 24.
			FontRenderer.drawSequence(1, (toggles[index] == 0) ? 62 : 61, BaseScreen.leftX + BaseScreen.areaWidth, BaseScreen.topY + GameConfig.menuRowHeight * index + 3, 2);
		}
	}
}
