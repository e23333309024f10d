/*
 * Target mode that spawns targetCount garbage pieces and counts hits on them. canAcceptPiece
 * raises the owner's count and shape, and the count that reaches hitsToBreak marks the piece
 * cleared and starts a break effect. The game ends when clearedCount reaches cursorLimit.
 * loadResources reads the level values, initGame spawns the targets and allocates the sprite
 * arrays, and attachScreen, which needs those arrays, fills them and reserves channels 17, 24 and
 * 23. tick stops the hit channels once they are visible, and resets cleared pieces after the break
 * effect has shown.
 */
package unnamed;

public final class TargetsMode extends PlayerField {
   @Override
   public final boolean canDropFurther() {
      return false;
   }

   @Override
   public final byte getScoreboardMode() {
      return 9;
   }

   @Override
   public final boolean isFinished() {
      return true;
   }

   @Override
   public final boolean isEffectPlaying() {
      return this.input.isLoaded((byte)17) || this.input.isLoaded((byte)24) || this.input.isLoaded((byte)23) || super.isEffectPlaying();
   }

   @Override
   public final int getNameTextId() {
      return 50;
   }

   @Override
   public final int getGoalTextId() {
      return 51;
   }

   @Override
   public final int getHintTextId() {
      return 52;
   }

   @Override
   public final boolean supportsAnimation() {
      return true;
   }

   @Override
   public final int getRuleTextId() {
      return 104;
   }

   @Override
   public final int getRuleCount() {
      return 1;
   }

   @Override
   public final int getRuleIcon() {
      return 2;
   }

   public IndexedSprite[] leftSprites = null;
   public IndexedSprite[] rightSprites = null;
   /**
    * Set when a break effect is queued on channel 23. Cleared when channel 13 becomes visible,
    * which is when channel 23 is shown.
    */
   public boolean pending;
   public int lastRow;
   public int firstRow;
   public int targetCount;
   /**
    * cursorLimit is the number of pieces that must break.
    */
   public int cursorLimit;
   public int hitsToBreak;
   public int clearedCount;
   /**
    * Curves used for every left and right hit sprite.
    */
   public short[] leftData;
   public short[] rightData;
   /**
    * clearedCount as of the previous settle, so onSettle can count the breaks since then.
    */
   public int lastCleared;

   public TargetsMode() {
      // Level values stay at -1 until loadResources runs, and cursorLimit follows targetCount.
      this.targetCount = this.hitsToBreak = (this.firstRow = (this.lastRow = -1));
      this.cursorLimit = -1;
      this.resourceId = 950301;
      this.rankMode = 2;
   }

   private void startEffect(BlockSprite sprite) {
      // Object 42 holds the break curve. Each call adds one sprite to channel 23 and sets pending.
      short[] curve = CurveTable.castShorts(this.resource.reader.getObject(42));
      this.spriteBatch.addSpriteWithEffect((byte)23, sprite, curve, 7, 0, 500);
      this.pending = true;
   }

   private int remainingCount() {
      return RandomUtil.maxInt(0, this.cursorLimit - this.clearedCount);
   }

   private void resetMarkedPieces() {
      for(Piece piece = this.board.blockPieces.first(); piece != null; piece = piece.sibling) {
         // A cleared piece gets sprite index 0, action 18 and shape 1. It goes back to render slot
         // 1 and has the board cell at its base cleared, given as row then column. Resetting the
         // flag means each piece is handled once.
         if(piece.cleared) {
            piece.cleared = false;
            piece.getCells().sprite.setIndex(0);
            piece.getCells().setAction((byte)18);
            piece.shape = 1;
            this.renderQueue.attachSlot(piece.getCells().sprite, (byte)1);
            this.board.clearCell(piece.baseY, piece.baseX);
         }
      }

   }

   /**
    * Slots are handed out in block-piece order, so this assumes no more block pieces than
    * targetCount.
    */
   private void updatePieceSprites() {
      int slot = 0;

      for(Piece piece = this.board.blockPieces.first(); piece != null; piece = piece.sibling) {
         Element sprite = piece.getCells().sprite;
         this.renderQueue.attachSlot(this.leftSprites[slot], (byte)8);
         // A piece sprite at 10, 20 puts its left sprite at 78, 100 and its right sprite at 82,
         // 120.
         this.leftSprites[slot].setLocation((short)(sprite.m_x + 72 - 4), (short)(sprite.m_y + 84 - 4));
         this.renderQueue.attachSlot(this.rightSprites[slot], (byte)8);
         this.rightSprites[slot].setLocation((short)(sprite.m_x + 72), (short)(sprite.m_y + 100));
         ++slot;
      }

   }

   private void playSprites(int slot) {
      // Left sprites play on channel 17 for 350 and right sprites on channel 24 for 500.
      this.spriteBatch.addSpriteWithEffect((byte)17, this.leftSprites[slot], this.leftData, 7, 0, 350);
      this.spriteBatch.addSpriteWithEffect((byte)24, this.rightSprites[slot], this.rightData, 7, 0, 500);
   }

   @Override
   public final void onSettle() {
      super.onSettle();
      // Two or more breaks since the last settle earn the mode feat, for example clearedCount
      // going from 3 to 5.
      if(this.clearedCount - this.lastCleared >= 2) {
         this.scoreboard.markModeFeat();
      }

      this.lastCleared = this.clearedCount;
   }

   @Override
   public final void onRepaint() {
      // Shows the hit channels that playSprites filled.
      this.input.showSlot((byte)17);
      this.input.showSlot((byte)24);
   }

   @Override
   public final void tick(int time, int delta) {
      // Channel 17 becoming visible stops and clears both hit channels together.
      if(this.input.isVisible((byte)17)) {
         this.input.stopSlot((byte)17);
         this.input.stopSlot((byte)24);
         this.spriteBatch.clearAndRelease((byte)17);
         this.spriteBatch.clearAndRelease((byte)24);
      }

      // The break effect runs in two stages. When channel 13 is visible, channel 23 is shown. On a
      // later tick, a visible channel 23 is stopped and cleared, and the cleared pieces are reset.
      if(this.pending && this.input.isVisible((byte)13)) {
         this.pending = false;
         this.input.showSlot((byte)23);
      } else if(this.input.isVisible((byte)23)) {
         this.input.stopSlot((byte)23);
         this.spriteBatch.clearAndRelease((byte)23);
         this.resetMarkedPieces();
      }

      super.tick(time, delta);
   }

   @Override
   public final void attachScreen(PlayScene screen) {
      super.attachScreen(screen);
      // The tile supplies the left frames and curve and is released after the sprites are built.
      TileHandle tile = TileCache.acquireTile(1540143);
      StreamReader tileReader = tile.reader;
      StreamReader reader = this.resource.reader;
      // Channels are reserved with targetCount slots, one for each possible piece.
      this.spriteBatch.addList((byte)17, 650, this.targetCount);
      this.spriteBatch.addList((byte)24, 650, this.targetCount);
      this.spriteBatch.addList((byte)23, 500, this.targetCount);
      FrameTable rightFrames = FrameTable.asFrameTable(reader.getObject(41));
      this.rightData = CurveTable.castShorts(reader.getObject(40));
      FrameTable leftFrames = FrameTable.asFrameTable(tileReader.getObject(2));
      this.leftData = CurveTable.castShorts(tileReader.getObject(0));

      // One left and one right sprite per target, sharing the two frame tables.
      for(int slot = 0; slot < this.targetCount; ++slot) {
         this.leftSprites[slot] = new IndexedSprite();
         this.leftSprites[slot].setModel(leftFrames);
         this.rightSprites[slot] = new IndexedSprite();
         this.rightSprites[slot].setModel(rightFrames);
      }

      this.updatePieceSprites();
      TileCache.releaseTile(tile);
   }

   @Override
   public final boolean canAcceptPiece(Mover cell) {
      int position = 0;

      // position counts the pieces before the hit one in block-piece order, the same order
      // updatePieceSprites uses for slots, so it selects that piece's sprites.
      for(Piece piece = this.board.blockPieces.first(); piece != null; piece = piece.sibling) {
         if(piece == cell.owner) {
            break;
         }

         ++position;
      }

      Piece owner = cell.owner;
      // index holds the hit count. With hitsToBreak 3 and index 1, the new count 2 is stored and a
      // shape picked. With index 2, the count 3 breaks the piece and index is left as it was.
      int hits = owner.index + 1;
      if(hits != this.hitsToBreak) {
         owner.index = hits;
         byte effect;
         // findThreshold results 0, 1 and 2 pick shapes 27, 28 and 29, and any other result gives
         // -1.
         switch(this.findThreshold(hits)) {
         case 0:
            effect = 27;
            break;
         case 1:
            effect = 28;
            break;
         case 2:
            effect = 29;
            break;
         default:
            effect = -1;
         }

         owner.setShape(effect);
         this.playSprites(position);
      } else {
         ++this.clearedCount;
         BlockSprite sprite = owner.getCells().sprite;
         owner.setShape((byte)29);
         owner.cleared = true;
         this.playSprites(position);
         this.startEffect(sprite);
      }

      // Always false, whether the piece broke or not.
      return false;
   }

   @Override
   public final void updateGameOver() {
      // The game ends once no uncleared targets remain.
      this.gameOver = this.remainingCount() <= 0;
   }

   @Override
   public final void releaseAll() {
      this.leftSprites = null;
      this.rightSprites = null;
      super.releaseAll();
   }

   @Override
   public final int getKind() {
      return 4;
   }

   @Override
   public final void initGame() {
      super.initGame();
      // Targets are spawned between firstRow and lastRow with kind 12.
      this.spawnGarbage(this.firstRow, this.lastRow, this.targetCount, (byte)12);
      // Thresholds run up to hitsToBreak - 1, the highest count that does not break a piece.
      this.buildThresholds(this.hitsToBreak - 1, 3);
      this.leftSprites = new IndexedSprite[this.targetCount];
      this.rightSprites = new IndexedSprite[this.targetCount];
   }

   @Override
   public final void cleanup() {
      // Each sprite is detached from its container before the reference is dropped. Then the three
      // channels are removed and both curves dropped.
      for(int slot = 0; slot < this.targetCount; ++slot) {
         if(this.leftSprites[slot] != null) {
            this.leftSprites[slot].setContainer((Group)null);
            this.leftSprites[slot] = null;
         }

         if(this.rightSprites[slot] != null) {
            this.rightSprites[slot].setContainer((Group)null);
            this.rightSprites[slot] = null;
         }
      }

      if(this.spriteBatch != null) {
         this.spriteBatch.removeList((byte)17);
         this.spriteBatch.removeList((byte)24);
         this.spriteBatch.removeList((byte)23);
      }

      this.leftData = null;
      this.rightData = null;
      super.cleanup();
   }

   @Override
   public final void loadResources() {
      super.loadResources();
      StreamReader reader = this.resource.reader;
      this.loadLevelData(8);
      // Each level record holds 8 ints; slots 4 to 7 are lastRow, firstRow, targetCount and hitsToBreak.
      this.lastRow = reader.getInt(this.levelIndex * 8 + 4);
      this.firstRow = reader.getInt(this.levelIndex * 8 + 5);
      this.targetCount = reader.getInt(this.levelIndex * 8 + 6);
      this.hitsToBreak = reader.getInt(this.levelIndex * 8 + 7);
      // Every spawned target must break to end the game.
      this.cursorLimit = this.targetCount;
   }
}
