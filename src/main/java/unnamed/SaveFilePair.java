package unnamed;

/**
 * Holds two save handlers on files with suffixes 1 and 2, and restores from the one with the
 * higher counter.
 */
public final class SaveFilePair {
   public SaveDataHandler current;
   public SaveDataHandler next;

   public SaveFilePair() {
      // Two save handlers share one directory prefix and are told apart by suffix 1 or 2. Each
      // holds three buffers: slot 0 is settings, slot 1 grid, slot 2 score.
      ByteString base = new ByteString(GameRoot.getDataDirectory().append(ByteStrings.toByteString("a")));
      this.current = new SaveDataHandler(base.append(new ByteString(1)), this.createBuffers(), 3);
      this.next = new SaveDataHandler(base.append(new ByteString(2)), this.createBuffers(), 3);
   }

   private void applySlot(int slot) {
      SaveDataHandler handler = this.current;
      GameMain game = GameMain.instance();
      switch(slot) {
      case 0:
         game.getPersistentState().load(handler.getItem(0));
         break;
      case 1:
         game.getProgress().readFrom(handler.getItem(1));
         break;
      case 2:
         game.getSaveState().readFrom(handler.getItem(2));
      }

   }

   private void applyAll() {
      // Slots 0 to 2 map to the three buffers made in createBuffers.
      for(int slot = 0; slot < 3; ++slot) {
         this.applySlot(slot);
      }

   }

   /**
    * Writes its game object into the slot's buffer; applySlot instead restores the game object from
    * the same buffer.
    */
   public final void saveSlot(int slot) {
      SaveDataHandler handler = this.current;
      GameMain game = GameMain.instance();
      switch(slot) {
      case 0:
         game.getPersistentState().save(handler.getItem(0));
         break;
      case 1:
         game.getProgress().writeTo(handler.getItem(1));
         break;
      case 2:
         game.getSaveState().writeTo(handler.getItem(2));
      }

   }

   private SaveBuffer[] createBuffers() {
      SaveBuffer[] buffers = new SaveBuffer[3];
      // Buffer sizes per slot: 18 for settings, 180 for grid, 10 for score.
      buffers[1] = new SaveBuffer(180);
      buffers[2] = new SaveBuffer(10);
      buffers[0] = new SaveBuffer(18);
      return buffers;
   }

   public final SaveBuffer getItem(int slot) {
      return this.current.getItem(slot);
   }

   public final boolean isReady() {
      // Only the current handler is asked, using op 1.
      return this.current.handleOp(1);
   }

   /**
    * Both handlers run op 0 first. Afterwards current is the one with the higher counter, or the
    * existing current on a tie, and next is null. Calling advance again would therefore fail, and
    * it always returns 3.
    */
   public final int advance() {
      this.current.handleOp(0);
      this.next.handleOp(0);
      // Keep the handler with the higher counter and hand it the other's file name
      if(this.next.counter > this.current.counter) {
         // Example: with counters 5 and 7, next (7) is kept and takes current's file name.
         this.next.setFileName(this.current.fileName);
         this.current = null;
         this.current = this.next;
         this.next = null;
      } else {
         this.current.setFileName(this.next.fileName);
         this.next = null;
      }

      // applyAll reads from current, so it must run after the swap.
      this.applyAll();
      return 3;
   }

   public final void syncAll() {
      for(int slot = 0; slot < 3; ++slot) {
         // This only writes the game objects into current's buffers and runs no handler op.
         this.saveSlot(slot);
      }

   }

   public final void markAllEmpty() {
      // Only current is marked; next may already be null after advance.
      this.current.markAllEmpty();
   }
}
