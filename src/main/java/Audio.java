/*
 * Loads six MIDI tracks into players and plays at most one at a time, tracking the active one in
 * currentTrack so pause and stopTrack act on it. Vibration goes through the main display. The
 * enabled flags gate sound and vibration, and every media error is swallowed.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Audio {
   public static boolean soundEnabled = true;
   public static boolean vibrationEnabled = true;
   public static byte soundSetting = 1;
   public static byte vibrationSetting = 1;
   private static final Player[] players;
   private static int currentTrack;

   static {
      int[] durations = new int[]{0, 0, 0, 250, 0};
      players = new Player[6];
      // Before any track plays the index is -1, so pause and stopTrack fail on the array access
      // and their catch turns them into no-ops.
      currentTrack = -1;
   }

   public static final void loadPlayers() {
      for (int i = 0; i < 6; i++) {
         try {
            // Track i comes from the resource "/i.mid". It is realized and prefetched before its
            // volume control is read; a failure leaves that slot null.
            players[i] = Manager.createPlayer(ArrayUtil.getResourceStream("/" + i + ".mid"), "audio/midi");
            players[i].realize();
            players[i].prefetch();
            ((VolumeControl) players[i].getControl("VolumeControl")).setLevel(80);
         } catch (Exception e) {
            players[i] = null;
         }
      }
   }

   public static final void playTrack(int trackIndex) {
      if (trackIndex < 0) {
         return;
      }

      if (soundEnabled) {
         // Stopping and rewinding the previous track first keeps at most one track sounding.
         stopTrack();

         try {
            VolumeControl volume = (VolumeControl) players[trackIndex].getControl("VolumeControl");

            // Track 5 plays at 70 while GameWorld.enemyFiring is set, and at 100 otherwise.
            if (trackIndex == 5 && GameWorld.enemyFiring) {
               volume.setLevel(70);
            } else {
               volume.setLevel(100);
            }

            players[trackIndex].start();

         } catch (Exception e) {
            // Ignore audio errors silently
         }

         // Set even when start failed, so a later stop targets this slot.
         currentTrack = trackIndex;
      }
   }

   public static void vibrate(int ms) {
      if (vibrationEnabled) {
         try {
            // A zero duration is skipped.
            if (ms != 0) {
               Main.mainDisplay.vibrate(ms);
            }
         } catch (Exception e) {
         }

      }
   }

   public static final void pause() {
      try {
         // Stops the running track where it is, without rewinding it as stopTrack does.
         players[currentTrack].stop();
      } catch (Exception e) {
      }

   }

   public static final void stopTrack() {
      try {
         players[currentTrack].stop();
         players[currentTrack].setMediaTime(0L);
      } catch (Exception e) {
      }

   }
}
