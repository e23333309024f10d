/*
 * Runs one timed on-screen phase for a PlayScene. acquire takes the tile, load builds the sprites
 * once isLoaded is true, and start shows them, registers for onChange and moves state to 2 through
 * begin. While state is 2, onChange counts remaining down by each delta; reaching zero calls
 * finish, which stores the exit code and calls stop to hide, unregister, set state 0 and report
 * the code to the owner. dispose frees the animator and tile.
 */
package unnamed;

public class TimedEffect extends EventListener {
   public PlayScene owner;
   public WidgetHandle startBox;
   public WidgetHandle endBox;
   public NinePatchRenderer animator;
   public Group backgroundSprite;
   public Group foregroundSprite;
   public AnimationSlots settings;
   public TileHandle resource;
   public int state;
   public int exitCode;
   public int duration;
   public int remaining;
   public int index;

   public TimedEffect(PlayScene owner, WidgetHandle startBox, WidgetHandle endBox) {
      this.owner = owner;
      this.startBox = startBox;
      this.endBox = endBox;
      this.index = -1;
      this.settings = GameMain.instance().getItems();
      this.state = 0;
      this.exitCode = 0;
   }

   public void onStart() {
   }

   /**
    * Runs after load; each screen puts its parts into the foreground here.
    */
   public void update() {
   }

   public void close() {
      this.reset();
   }

   public void begin() {
      this.state = 2;
   }

   /**
    * State 3 lasts only until stop, called next, sets it to 0.
    */
   public void finish(int exitCode) {
      this.onStart();
      GameMain.instance().repaint();
      this.exitCode = exitCode;
      this.state = 3;
      this.stop();
   }

   /**
    * Acts only once load has set the background; it hides and unregisters without changing state.
    */
   public final void reset() {
      if (this.backgroundSprite != null) {
         this.backgroundSprite.setVisible(false);
         this.onStart();
         this.unregister();
      }

   }

   public void acquire() {
      this.resource = TileCache.acquireTile(65538);
   }

   public void load() {
      StreamReader reader = this.resource.reader;
      this.foregroundSprite = Group.asGroup(reader.getObject(0));
      // index must be set before load; object 1 + index becomes the background.
      this.backgroundSprite = Group.asGroup(reader.getObject(1 + this.index));
      FrameTable frames = FrameTable.asFrameTable(reader.getObject(3));
      this.animator = new NinePatchRenderer(this.backgroundSprite, frames);
   }

   public void start(boolean resumeRequested) {
      this.foregroundSprite.attachToStage();
      this.backgroundSprite.setVisible(true);
      GameMain.instance().repaint();
      // A duration of 0 leaves remaining at 0, so onChange never ends the phase.
      this.remaining = this.duration;
      this.register();
      // State 1 is replaced by 2 straight away through begin, unless begin is overridden.
      this.state = 1;
      this.begin();
   }

   public boolean isFinished() {
      return false;
   }

   public void stop() {
      this.backgroundSprite.setVisible(false);
      this.unregister();
      this.state = 0;
      this.owner.getRootLayer().repaint();
      this.owner.onPhaseDone(this.exitCode);
   }

   /**
    * The animator and tile are nulled after release, so a second call skips them.
    */
   public void dispose() {
      if (this.animator != null) {
         this.animator.release();
         this.animator = null;
      }

      if (this.foregroundSprite != null) {
         this.attachSprite((Group)null);
      }

      if (this.resource != null) {
         TileCache.releaseTile(this.resource);
         this.resource = null;
      }

      this.unregister();
   }

   public final void attachSprite(Group sprite) {
      this.foregroundSprite.setContainer(sprite);
   }

   public boolean isLoaded() {
      return this.resource != null && this.resource.isLoaded();
   }

   /**
    * time is not used. With duration 1000 and deltas of 16, remaining reaches -8 on the 63rd call,
    * which ends the phase with exit code 0.
    */
   @Override
   public void onChange(int time, int delta) {
      if (this.state == 2 && this.remaining > 0) {
         this.remaining -= delta;
         if (this.remaining <= 0) {
            this.finish(0);
         }
      }

   }
}
