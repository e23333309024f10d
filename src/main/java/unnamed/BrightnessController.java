package unnamed;

import android.os.Handler;

public final class BrightnessController {
   public MusicPlayer[] bitmaps = null;
   public short brightness;

   /**
    * Registers itself as the context instance before the bank is created.
    */
   public BrightnessController() {
      this.brightness = 255;
      new Handler();
      GameContext.getInstance().audio = this;
      this.bitmaps = MusicPlayer.create(1);
   }

   public static BrightnessController instance() {
      if (GameContext.getInstance().audio == null) {
         GameContext.getInstance().audio = new BrightnessController();
      }

      return GameContext.getInstance().audio;
   }

   /**
    * Clamps to 0..255.
    */
   private void setBrightness(short value) {
      this.brightness = value > 255 ? 255 : value;
      if (this.brightness < 0) {
         this.brightness = 0;
      }

   }

   public final MusicPlayer getBitmap(int index) {
      return this.bitmaps[index];
   }

   /**
    * Each step is 255/5 = 51, so five steps go from 0 to 255.
    */
   public static void brighten() {
      BrightnessController controller = GameContext.getInstance().audio;
      controller.setBrightness((short)(controller.brightness + 255 / 5));
   }

   public static void dim() {
      BrightnessController controller = GameContext.getInstance().audio;
      controller.setBrightness((short)(controller.brightness - 255 / 5));
   }

   public final void updateAll() {
      for(int i = 0; i < 1; ++i) {
         this.bitmaps[i].pauseIfPlaying();
      }

   }

   public final void drawAll() {
      for(int i = 0; i < 1; ++i) {
         if (this.bitmaps[i].isPaused()) {
            this.bitmaps[i].play();
         }
      }

   }
}
