package unnamed;

/**
 * Layout differs with game.isFinalStage(): bindTo parents the list and buy button under backButton, and
 * resetLayout detaches them again.
 */
public final class ShopScreen extends ViewController {
   public Group backButton;
   public Group cancelButton;
   public WrappedTextField valueText;
   public PaletteEntity listPanel;
   public WrappedTextField buyButton;

   public ShopScreen() {
      this.resId = 2326599;
   }

   @Override
   public final void resetLayout() {
      if (super.game != null && super.game.isFinalStage()) {
         // resetLayout shrinks both buttons from the 92 set in bindTo to 65 and moves backButton down
         // to 27.
         this.backButton.setSize(this.backButton.width, (short)65);
         this.cancelButton.setSize(this.cancelButton.width, (short)65);
         this.backButton.setLocation(this.backButton.m_x, (short)27);
         this.listPanel.setContainer(null);
         this.buyButton.setContainer(null);
      }

   }

   @Override
   public final void bindTo(GameplayScreen2 screen) {
      super.textResId = super.game.getGoalLabelTextId();
      this.valueText = WrappedTextField.asWrappedTextField(super.resources.getObject(6));
      if (super.game.isFinalStage()) {
         // Each field is cleared before reassignment so a failed cast leaves it null rather than
         // holding the previous screen's object.
         this.backButton = null;
         this.backButton = Group.asGroup(super.resources.getObject(7));
         this.backButton.setSize(this.backButton.width, (short)92);
         this.cancelButton = null;
         this.cancelButton = Group.asGroup(super.resources.getObject(2));
         this.cancelButton.setSize(this.cancelButton.width, (short)92);
         this.listPanel = null;
         this.listPanel = PaletteEntity.asPaletteEntity(super.resources.getObject(9));
         this.listPanel.setContainer(this.backButton);
         this.buyButton = null;
         this.buyButton = WrappedTextField.asWrappedTextField(super.resources.getObject(10));
         this.buyButton.setText(new ByteString(super.game.getHoldIndex()));
         this.buyButton.setContainer(this.backButton);
         this.backButton.setLocation(this.backButton.m_x, (short)0);
      }

      // The value must be set before super.bindTo so the base sees the value text filled.
      this.refreshValue();
      super.bindTo(screen);
   }

   public final void refreshValue() {
      this.valueText.setText(new ByteString(super.game.getLinesLeft()));
   }
}
