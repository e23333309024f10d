/*
 * Keeps one MusicPlayer channel and a shared volume from 0 to 255, registered as the single audio
 * object in GameContext.
 */
package unnamed;

import android.os.Handler;

public final class MusicChannels {
   public MusicPlayer[] channels = null;
   public short volume;

   public MusicChannels() {
      this.volume = 255;
      new Handler();
      // Registers itself before the channels exist, so instance() already finds this object during
      // construction.
      GameContext.getInstance().audio = this;
      this.channels = MusicPlayer.create(1);
   }

   public static MusicChannels instance() {
      // Created lazily on the first call; later calls return the stored object.
      if (GameContext.getInstance().audio == null) {
         GameContext.getInstance().audio = new MusicChannels();
      }

      return GameContext.getInstance().audio;
   }

   private void setVolume(short value) {
      // Clamps to 0..255: 240 plus 51 gives 255, and 30 minus 51 gives 0.
      this.volume = value > 255 ? 255 : value;
      if (this.volume < 0) {
         this.volume = 0;
      }

   }

   public final MusicPlayer getChannel(int index) {
      return this.channels[index];
   }

   public static void raiseVolume() {
      MusicChannels controller = GameContext.getInstance().audio;
      // Steps by 255 / 5 = 51, so five raises take the volume from 0 to 255. The audio object is
      // read directly, so instance() must have run first.
      controller.setVolume((short)(controller.volume + 255 / 5));
   }

   public static void lowerVolume() {
      MusicChannels controller = GameContext.getInstance().audio;
      controller.setVolume((short)(controller.volume - 255 / 5));
   }

   public final void pauseAll() {
      // Loops over the one channel created in the constructor.
      for(int i = 0; i < 1; ++i) {
         this.channels[i].pauseIfPlaying();
      }

   }

   public final void resumeAll() {
      for(int i = 0; i < 1; ++i) {
         // Only channels that report isPaused are played again.
         if (this.channels[i].isPaused()) {
            this.channels[i].play();
         }
      }

   }
}
