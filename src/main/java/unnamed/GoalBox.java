package unnamed;

/**
 * Layout differs with game.isFinalStage(): bindTo parents the extra image and value text under extraGroup, and
 * resetLayout detaches them again.
 */
public final class GoalBox extends HudBox {
   public Group extraGroup;
   public Group patchGroup;
   public WrappedTextField valueText;
   public ColorRect extraImage;
   public WrappedTextField extraValueText;

   public GoalBox() {
      this.resId = 2326599;
   }

   @Override
   public final void resetLayout() {
      // Only the final-stage layout needs undoing, because bindTo changes nothing otherwise.
      if (super.game != null && super.game.isFinalStage()) {
         // resetLayout shrinks both groups from the 92 set in bindTo to 65 and moves extraGroup down
         // to 27.
         this.extraGroup.setSize(this.extraGroup.width, (short)65);
         this.patchGroup.setSize(this.patchGroup.width, (short)65);
         this.extraGroup.setLocation(this.extraGroup.m_x, (short)27);
         this.extraImage.setContainer(null);
         this.extraValueText.setContainer(null);
      }

   }

   @Override
   public final void bindTo(PlayScene screen) {
      super.textResId = super.game.getGoalLabelTextId();
      // Entry 6 is the value text in both layouts.
      this.valueText = WrappedTextField.asWrappedTextField(super.resources.getObject(6));
      if (super.game.isFinalStage()) {
         // Each field is cleared before reassignment so a failed cast leaves it null rather than
         // holding the previous screen's object.
         this.extraGroup = null;
         this.extraGroup = Group.asGroup(super.resources.getObject(7));
         this.extraGroup.setSize(this.extraGroup.width, (short)92);
         this.patchGroup = null;
         this.patchGroup = Group.asGroup(super.resources.getObject(2));
         this.patchGroup.setSize(this.patchGroup.width, (short)92);
         this.extraImage = null;
         this.extraImage = ColorRect.asColorRect(super.resources.getObject(9));
         this.extraImage.setContainer(this.extraGroup);
         this.extraValueText = null;
         this.extraValueText = WrappedTextField.asWrappedTextField(super.resources.getObject(10));
         this.extraValueText.setText(new ByteString(super.game.getHoldIndex()));
         this.extraValueText.setContainer(this.extraGroup);
         // extraGroup sits at y 0 while bound, and resetLayout moves it to 27.
         this.extraGroup.setLocation(this.extraGroup.m_x, (short)0);
      }

      // The value must be set before super.bindTo so the base sees the value text filled.
      this.refreshValue();
      super.bindTo(screen);
   }

   public final void refreshValue() {
      // Needs valueText to have been read from entry 6 first, as bindTo does.
      this.valueText.setText(new ByteString(super.game.getLinesLeft()));
   }
}
