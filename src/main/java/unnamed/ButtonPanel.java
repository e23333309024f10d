/*
 * Menu screen that builds two nine-patch renderers from its data block when the dialog loads,
 * shows a text label from that block each time it is entered, and turns event -125 on either of
 * two toggle cells into a button code. cleanup releases both renderers before the base cleanup
 * runs.
 */
package unnamed;

public final class ButtonPanel extends MenuScreen {
   public NinePatchRenderer leftPatch;
   public NinePatchRenderer rightPatch;
   public ToggleCell leftButton;
   public ToggleCell rightButton;

   public ButtonPanel(int code, int resId) {
      super(code, resId);
   }

   private void bindLabel() {
      // Object 5 of the data block is read again on every entry and shown on the panel.
      ByteString label = ByteString.cast(this.dataBlock.getObject(5));
      TextCardLayout.showText(this.panel, label);
   }

   @Override
   public final void cleanup() {
      if(this.rightPatch != null) {
         this.rightPatch.release();
         this.rightPatch = null;
      }

      if(this.leftPatch != null) {
         this.leftPatch.release();
         this.leftPatch = null;
      }

      super.cleanup();
   }

   @Override
   public final boolean canHandle(Element element, int event, int action) {
      boolean handled = false;
      // Only event -125 on leftButton or rightButton is claimed here: left maps to code 3, right
      // to 4, and any other element gets 0, which falls through to the base class.
      if(event == -125) {
         byte button;
         if(element == this.leftButton) {
            button = 3;
         } else if(element == this.rightButton) {
            button = 4;
         } else {
            button = 0;
         }

         if(button != 0) {
            // The event counts as handled even when action is 1, but only other actions pass the
            // code to isKeyAllowed, whose return value is not used.
            if(action != 1) {
               this.isKeyAllowed(button);
            }

            handled = true;
         }
      }

      return handled || super.canHandle(element, event, action);
   }

   @Override
   public final void loadDialog() {
      super.loadDialog();
      StreamReader reader = this.dataBlock;
      // Objects 6 and 7 build the right renderer and 8 and 9 the left one; only the right one is
      // moved to the back.
      this.rightPatch = new NinePatchRenderer(Group.asGroup(reader.getObject(6)), FrameTable.asFrameTable(reader.getObject(7)));
      this.rightPatch.moveToBack();
      this.leftPatch = new NinePatchRenderer(Group.asGroup(reader.getObject(8)), FrameTable.asFrameTable(reader.getObject(9)));
   }

   @Override
   public final void enter() {
      super.enter();
      this.bindLabel();
   }
}
