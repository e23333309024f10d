/*
 * Builds a dialog scene that follows the render surface. On enter it sizes the dialog to the
 * surface bounds, fills a wrapped text field from the data block entry that textEntry picks,
 * centres the first child of one group, lays out a card list and pins a panel near the bottom.
 * loadDialog builds a nine-patch renderer from entries 7 and 8 and moves it behind the rest.
 * cleanup releases that renderer before the base cleanup runs.
 */
package unnamed;

/**
 * Scene whose textEntry picks which data block entry supplies the displayed text.
 */
public final class BattleScene extends Scene {
   public int textEntry;
   public NinePatchRenderer battleMenu;

   public BattleScene(int textEntry) {
      super(27, 3014748);
      this.textEntry = textEntry;
      this.flags = 2;
   }

   @Override
   public final void cleanup() {
      if (this.battleMenu != null) {
         // Setting the field to null after the release means a second cleanup skips the release
         // instead of repeating it.
         this.battleMenu.release();
         this.battleMenu = null;
      }

      super.cleanup();
   }

   @Override
   public final void enter() {
      super.enter();
      short[] bounds = RenderSurfaceHolder.getSurface().bounds;
      super.dialog.setBoundsFrom(bounds);
      CardList list = CardList.asCardList(super.dataBlock.getObject(3));
      Group group = Group.asGroup(super.dataBlock.getObject(5));
      WrappedTextField.asWrappedTextField(super.dataBlock.getObject(4))
              .setText(ByteString.cast(super.dataBlock.getObject(this.textEntry)));
      group.childAt(0).centerOn(RectUtil.getX(bounds), RectUtil.getY(bounds),
              RectUtil.getWidth(bounds), RectUtil.getHeight(bounds));
      list.layout();
      super.keyBufferB.setPosition(RectUtil.getWidth(bounds), RectUtil.getHeight(bounds));
      Element panel = ToggleCell.asToggleCell(super.dataBlock.getObject(6));
      // The panel is centred across the surface, with its bottom edge 12 above the surface bottom.
      // For example, a 240x320 surface and a 100x40 panel give x = 70 and y = 320 - 40 - 12 = 268.
      panel.setLocation((short)((RectUtil.getWidth(bounds) - panel.width) / 2),
              (short)(RectUtil.getHeight(bounds) - panel.height - 12));
   }

   @Override
   public final void loadDialog() {
      super.loadDialog();
      this.battleMenu = new NinePatchRenderer(Group.asGroup(super.dataBlock.getObject(7)),
              FrameTable.asFrameTable(super.dataBlock.getObject(8)));
      this.battleMenu.moveToBack();
   }

   @Override
   public final void onStart() {
      GameMain.instance().getResources().setMode((byte)-1);
   }
}
