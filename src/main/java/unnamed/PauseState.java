package unnamed;

/**
 * Paints on demand: requestRefresh marks dirty, and the next update call pauses the game once and
 * clears the flag.
 */
public final class PauseState extends FieldState {
   public boolean dirty;

   public PauseState(PlayerField field, PlayField playField) {
      super(field, playField);
   }

   @Override
   public final byte getState() {
      // State code 2 identifies this state.
      return 2;
   }

   @Override
   public final void update(int time, int delta) {
      if (this.dirty) {
         this.game.onPause();
         this.dirty = false;
      }

      // The banner advances on every update, whether or not a refresh is pending.
      super.game.advanceBanner();
      // Moves to state 3 whenever a hold is available, dirty or not.
      if (super.game.isHoldAvailable()) {
         super.game.setState((byte)3);
      }

   }

   @Override
   public final void onStart() {
      // Starting pauses the game at once and drops any earlier refresh request, so the game is not
      // paused a second time.
      super.game.onPause();
      this.dirty = false;
   }

   @Override
   public final void onStop() {
      // The hold slot is reset both here and on each refresh request.
      super.game.resetHoldSlot();
   }

   public final void requestRefresh() {
      this.dirty = true;
      super.game.resetHoldSlot();
   }
}
