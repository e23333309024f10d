/*
 * Wraps a ToggleCell whose first child is a wrapped text field, and sets its slot, text, corner
 * position and highlight.
 */
package unnamed;

public final class WidgetHandle {
   public ToggleCell toggle;

   public final WrappedTextField text() {
      return (WrappedTextField)this.toggle.childAt(0);
   }

   public final void setSlot(int slot) {
      // Slot 0 hides and disables the cell, and any other slot enables it. The slot is stored as a
      // byte, so 300 becomes 44.
      this.setEnabledState(slot != 0);
      this.toggle.slotNumber = (short)((byte)slot);
   }

   public final void setText(ByteString value) {
      this.text().setText(value);
   }

   public final void setPosition(short x, short y) {
      // The given point is the bottom-right corner, so a 40 by 20 cell set to 100, 50 lands at 60,
      // 30.
      this.toggle.setLocation((short)(x - this.toggle.width), (short)(y - this.toggle.height));
   }

   public final void setEnabledState(boolean enabled) {
      this.toggle.setInteractable(enabled);
      this.toggle.setVisible(enabled);
   }

   public final void release() {
      this.toggle = null;
   }

   public final void setHighlighted(boolean highlighted) {
      // Does nothing after release or when the cell is not active.
      if(this.toggle != null && this.toggle.active) {
         this.toggle.raise(highlighted);
      }

   }
}
