/*
 * Game mode with a limit line on a board row. While drops are allowed, the line advances one row
 * each time a countdown runs out, up to row 39. Landing, stopping and clearing lines push it back,
 * but never below minRow. loadResources reads the level values, initGame puts the line at minRow,
 * and attachScreen places the line's group and reserves sprite channel 35. A block in the line's
 * row keeps the game from ending and sets action code 7 on settle. onTickIfActive animates the
 * occupied rows from the line downward.
 */
package unnamed;

public final class LimitLineMode extends PlayerField {
   @Override
   public final int getSecondRuleTextId() {
      return 109;
   }

   @Override
   public final int getSecondRuleIcon() {
      return 7;
   }

   @Override
   public final boolean canDropFurther() {
      return false;
   }

   @Override
   public final byte getScoreboardMode() {
      return 0;
   }

   @Override
   public final boolean isTargetMode() {
      // Only the 10 columns of the line's own row are checked, and one set cell is enough.
      BoardRow rowSlots = this.board.getRow(this.row);

      for(int column = 0; column < 10; ++column) {
         if(rowSlots.isSet(column)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final boolean isEffectPlaying() {
      return this.input.isLoaded((byte)35) || super.isEffectPlaying();
   }

   @Override
   public final int getNameTextId() {
      return 70;
   }

   @Override
   public final int getGoalTextId() {
      return 71;
   }

   @Override
   public final int getHintTextId() {
      return 72;
   }

   @Override
   public final boolean supportsAnimation() {
      return true;
   }

   @Override
   public final int getRuleTextId() {
      return 102;
   }

   @Override
   public final int getRuleCount() {
      return 2;
   }

   @Override
   public final int getRuleIcon() {
      return 0;
   }

   /**
    * minRow is the floor for every pull-back and the starting row set by initGame.
    */
   public int minRow = -1;
   public int fallStep;
   public int dropStep;
   public int rowsPerLine;
   /**
    * resetTimer is the full countdown, reloaded into timer after each advance or pull-back.
    */
   public int resetTimer;
   public int timer;
   public Group group;
   /**
    * Board row index of the limit line; it also sets the group's screen y.
    */
   public int row;

   public LimitLineMode() {
      // Everything starts at -1 until loadResources fills it from level data; row is only set to
      // minRow by initGame.
      this.resetTimer = this.fallStep = (this.timer = this.row = -1);
      this.dropStep = -1;
      this.rowsPerLine = -1;
      this.resourceId = 1114146;
      this.rankMode = 1;
   }

   private void updateGroupPosition() {
      // Each row is 16 pixels, so row 19 sits at y 84 and row 25 at (25 - 20 + 1) * 16 + 84 = 180.
      this.group.setLocation((short)76, (short)((this.row - 20 + 1) * 16 + 84));
   }

   private void lowerRow(int amount) {
      // A zero or negative amount changes nothing, not even the timer. A positive amount moves the
      // line back, restarts the countdown and clamps to minRow, so row 12 lowered by 5 with minRow
      // 10 ends at 10.
      if(amount > 0) {
         this.row -= amount;
         this.timer = this.resetTimer;
         if(this.row < this.minRow) {
            this.row = this.minRow;
         }
      }

   }

   @Override
   public final void onSettle() {
      // The group is moved and game over is recomputed before the base settle runs. A block in the
      // line's row sets action code 7 first.
      this.updateGroupPosition();
      this.updateGameOver();
      if(this.isTargetMode()) {
         this.actionCode = 7;
      }

      super.onSettle();
   }

   @Override
   public final void onLanded() {
      super.onLanded();
      this.lowerRow(this.dropStep);
   }

   @Override
   public final void onRepaint() {
      // Pulls the row back by rowsPerLine for every pending line, so clearing 2 lines with rowsPerLine 3
      // lowers it by 6.
      this.lowerRow(this.rowsPerLine * this.linesPending);
      super.onRepaint();
   }

   @Override
   public final void tick(int time, int delta) {
      super.tick(time, delta);
      if(this.isDropAllowed()) {
         this.timer -= delta;
         // When the countdown reaches zero, the line advances one row and the countdown restarts
         // from full, so time past zero is not carried over.
         if(this.timer <= 0 && this.row < 39) {
            ++this.row;
            this.updateGroupPosition();
            this.timer = this.resetTimer;
         }
      }

      // Once channel 35 is visible, it is stopped and its sprites are released on this tick.
      if(this.input.isVisible((byte)35)) {
         this.input.stopSlot((byte)35);
         this.spriteBatch.clearAndRelease((byte)35);
      }

   }

   @Override
   public final void attachScreen(PlayScene screen) {
      super.attachScreen(screen);
      // The group goes into render slot 8 and is positioned from the current row before the timed
      // effect is attached to it.
      this.renderQueue.attachSlot(this.group, (byte)8);
      this.updateGroupPosition();
      GameMain game = GameMain.instance();
      game.getItems().showSlot((byte)26);
      game.getTimedEffects().activate(1, this.group, this.group);
      // Reserves channel 35 with 1950, the same value onTickIfActive passes for each sprite, and
      // 200.
      this.spriteBatch.addList((byte)35, 1950, 200);
   }

   @Override
   public final void updateGameOver() {
      super.updateGameOver();
      // A block in the line's row overrides a game over reported by the base class.
      this.gameOver = !this.isTargetMode() && this.gameOver;
   }

   @Override
   public final void onStop() {
      super.onStop();
      this.lowerRow(this.fallStep);
   }

   @Override
   public final void onTickIfActive() {
      // The tile is held only while the curve is read and the sprites are queued, then it is
      // released.
      TileHandle tile = TileCache.acquireTile(1507374);
      short[] curve = CurveTable.castShorts(tile.reader.getObject(0));
      FrameTable frames = BlockSprite.loadImage((byte)37);
      boolean found = false;

      // Walk down from the current row while rows above 20 still hold blocks
      for(int rowIndex = this.row; rowIndex >= 0; --rowIndex) {
         // Rows below 20 do nothing, though the loop still counts down through them.
         if(rowIndex >= 20) {
            boolean rowHasBlocks = false;
            BoardRow rowSlots = this.board.getRow(rowIndex);

            for(int column = 0; column < 10; ++column) {
               if(rowSlots.isSet(column)) {
                  Mover cell = rowSlots.getSlot(column);
                  // Each occupied cell is switched to sprite 37 and queued on channel 35 with the
                  // tile's curve.
                  cell.setSprite((byte)37, frames);
                  this.spriteBatch.addSpriteFromSpec((byte)35, cell.sprite, curve, 0, 1950);
                  rowHasBlocks = true;
                  found = true;
               }
            }

            if(!rowHasBlocks) {
               break;
            }
         }
      }

      TileCache.releaseTile(tile);
      // Channel 35 is shown only if at least one cell was queued.
      if(found) {
         this.input.showSlot((byte)35);
      }

      super.onTickIfActive();
   }

   @Override
   public final int getKind() {
      return 9;
   }

   @Override
   public final void initGame() {
      super.initGame();
      this.row = this.minRow;
   }

   @Override
   public final void cleanup() {
      // The group is detached from its container and the reference dropped. Then channel 35 is
      // removed and item slot 26 hidden if present, before the base cleanup.
      if(this.group != null) {
         this.group.setContainer((Group)null);
         this.group = null;
      }

      if(this.spriteBatch != null) {
         this.spriteBatch.removeList((byte)35);
      }

      if(this.input.hasSlot((byte)26)) {
         this.input.hideSlot((byte)26);
      }

      super.cleanup();
   }

   @Override
   public final void loadResources() {
      super.loadResources();
      StreamReader reader = this.resource.reader;
      this.loadLevelData(9);
      // Each level record holds 9 ints; slots 4 to 8 are minRow, fallStep, dropStep, rowsPerLine and
      // timer, so level 2 reads indices 22 to 26.
      this.minRow = reader.getInt(this.levelIndex * 9 + 4);
      this.fallStep = reader.getInt(this.levelIndex * 9 + 5);
      this.dropStep = reader.getInt(this.levelIndex * 9 + 6);
      this.rowsPerLine = reader.getInt(this.levelIndex * 9 + 7);
      // The stored speed goes through speedForLevel, and the countdown starts full.
      this.resetTimer = speedForLevel(reader.getInt(this.levelIndex * 9 + 8));
      this.timer = this.resetTimer;
      // Object 45 holds the line group, and index 46 is passed to load item slot 26.
      this.group = Group.asGroup(reader.getObject(45));
      GameMain.instance().getItems().loadSlot(reader, (byte)26, 46);
   }
}
