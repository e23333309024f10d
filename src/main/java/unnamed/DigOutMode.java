/*
 * Runs a board mode in which targetCount pieces of cell type 10 are spawned between two rows, and
 * each must get a path from its base cell to row 39 of one chosen column. loadResources reads the
 * row range and count from the level's record, initGame spawns the pieces and picks the column,
 * and attachScreen puts two icons over that column. onStart checks the board and sets completed,
 * which updateGameOver copies into gameOver.
 */
package unnamed;

public final class DigOutMode extends PlayerField {
   public ColorRect leftIcon = null;
   public ColorRect rightIcon = null;
   public int garbageLastRow = -1;
   public int garbageFirstRow = -1;
   public int targetCount = -1;
   public short columnIndex;
   public int timeLeft;
   public boolean completed;

   public DigOutMode() {
      this.resourceId = 917532;
      this.rankMode = 2;
   }

   private void releaseIcons() {
      if (this.leftIcon != null) {
         this.leftIcon.setContainer((Group)null);
         this.leftIcon = null;
      }

      if (this.rightIcon != null) {
         this.rightIcon.setContainer((Group)null);
         this.rightIcon = null;
      }

   }

   /**
    * Marks a type-10 piece cleared the first time findPath reaches the target from its base, and
    * counts it then and on every later pass; any other piece already flagged cleared also counts.
    * Returns true only when the count equals targetCount exactly.
    */
   private boolean checkAllMatched() {
      Piece piece = (Walker)this.board.blockPieces.first();
      int matched = 0;

      while(piece != null) {
         if (piece.getCellType() == 10 && !piece.cleared) {
            int x = piece.baseX;
            int y = piece.baseY;
            if (PlayField.isReachable(this.board.findPath(x, y, this.columnIndex, 39))) {
               piece.cleared = true;
               ++matched;
            }
         } else if (piece.cleared) {
            ++matched;
         }

         piece = (Walker)piece.sibling;
      }

      return matched == this.targetCount;
   }

   @Override
   public final int getKind() {
      return 3;
   }

   @Override
   public final byte getScoreboardMode() {
      return 8;
   }

   @Override
   public final boolean clearsFullRows() {
      return false;
   }

   @Override
   public final boolean canDropFurther() {
      return false;
   }

   @Override
   public final void loadResources() {
      super.loadResources();
      StreamReader reader = this.resource.reader;
      this.loadLevelData(7);
      // Each level has a record of 7 ints, of which entries 4 to 6 are read; for levelIndex 2
      // these are 18, 19 and 20.
      this.garbageLastRow = reader.getInt(4 + this.levelIndex * 7);
      this.garbageFirstRow = reader.getInt(5 + this.levelIndex * 7);
      this.targetCount = reader.getInt(6 + this.levelIndex * 7);
      this.leftIcon = ColorRect.asColorRect(reader.getObject(36));
      this.rightIcon = ColorRect.asColorRect(reader.getObject(35));
   }

   @Override
   public final void attachScreen(PlayScene owner) {
      super.attachScreen(owner);
      // 16 pixels per column from x 80: column 3 gives 128 for the left icon and 127 for the
      // right.
      int xPos = this.columnIndex * 16 + 80;
      this.leftIcon.setLocation((short)xPos, this.leftIcon.m_y);
      this.rightIcon.setLocation((short)(xPos - 1), this.rightIcon.m_y);
      this.renderQueue.attachSlot(this.rightIcon, (byte)8);
      this.renderQueue.attachSlot(this.leftIcon, (byte)8);
   }

   @Override
   public final boolean isFinished() {
      return true;
   }

   @Override
   public final int getSecondRuleIcon() {
      return 4;
   }

   @Override
   public final int getRuleCount() {
      return 2;
   }

   @Override
   public final int getRuleTextId() {
      return 104;
   }

   @Override
   public final int getGoalTextId() {
      return 47;
   }

   @Override
   public final int getHintTextId() {
      return 48;
   }

   @Override
   public final int getNameTextId() {
      return 46;
   }

   @Override
   public final int getRuleIcon() {
      return 2;
   }

   @Override
   public final int getSecondRuleTextId() {
      return 106;
   }

   @Override
   public final void cleanup() {
      // The icons are detached from their container before the base cleanup runs.
      this.releaseIcons();
      super.cleanup();
   }

   @Override
   public final void initGame() {
      super.initGame();
      this.spawnGarbage(this.garbageFirstRow, this.garbageLastRow, this.targetCount, (byte)10);
      this.columnIndex = RandomUtil.randomShortRange((short)0, (short)9);
   }

   @Override
   public final void onSettle() {
      super.onSettle();
      // The feat is marked only when the game has ended with timeLeft at 20 or less.
      if (this.gameOver && this.timeLeft <= 20) {
         this.scoreboard.markModeFeat();
      }

   }

   @Override
   public final void loadSprites() {
      super.loadSprites();
   }

   @Override
   public final void updateGameOver() {
      this.gameOver = this.completed;
   }

   @Override
   public final void onStart() {
      if (this.checkAllMatched()) {
         this.completed = true;
      }

   }
}
