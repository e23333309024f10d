/*
 * Runs a play mode in which walker pieces, spawned by initGame, hide cells that they reach, and
 * the hidden cells are later removed with a burst animation. onPlace hides the touched cells and
 * starts a collect animation in slot 21. onPieceEvent sweeps board rows for hidden cells and hands
 * their pieces to moveCards, which swaps each hidden cell for a pooled sprite in slot 14, drops
 * the cell and lets maybeFinish act on a partly emptied piece. Slot 22 animates the active piece's
 * cells with pieceCurve. stopPieceCurve ends that animation and remaps the shape. tick clears
 * slots 14 and 21 once they become visible.
 */
package unnamed;

public final class WalkerMode extends PlayerField {
   /**
    * Read from resource entry 35 in loadResources and played by collect over 600 units.
    */
   public short[] collectCurve;
   /**
    * Holds 20 sprites created in attachScreen. spawnCount indexes the next free sprite and is
    * reset by clearPool, so at most 20 takeSlot calls can happen between clears.
    */
   public IndexedSprite[] pool = null;
   public int spawnCount;
   /**
    * Number of walkers spawned in initGame and size of the slot 21 list; it is -1 until
    * loadResources sets it.
    */
   public int limit = -1;
   public TileHandle cache;
   public short[] pieceCurve;
   /**
    * Set just before onEnter's moveCards call, which clears it in maybeFinish. moveCards calls
    * coming from onPieceEvent therefore skip the finish check.
    */
   public boolean pendingMove;
   public short[] poolCurve;
   public int speedLevel = -1;

   public WalkerMode()
   {
      resourceId = 851994;
      rankMode = 2;
   }

   private void dropCard(Mover cell, boolean piecePlaced) {
      SpriteSlots.detach(cell.sprite);
      // piecePlaced comes from piece.settled. A settled piece's cell is released through the
      // board, otherwise the cell acts on itself; in both cases its sprite is detached first.
      if (piecePlaced) {
         board.releaseCell(cell.row, cell.col, (byte)13);
      } else {
         cell.act((byte)13, false);
      }

   }

   private static void hideCell(Mover cell) {
      cell.sprite.setVisible(false);
   }

   private void collect(Walker walker) {
      BlockSprite sprite = walker.getCells().sprite;
      ClipRegionList region = input.getSlot((byte)21).target;
      // The walker sprite's earlier animation is removed, a new 600-unit one starts at the
      // region's current time, and the slot's end time is moved to match. The slot is shown only
      // if it is not already loaded, so hits close together share one run.
      region.remove(sprite.leftAnim);
      int start = region.time;
      spriteBatch.addSpriteFromSpec((byte)21, sprite, this.collectCurve, start, 600);
      input.getSlot((byte)21).endTime = start + 600;
      if (!input.isLoaded((byte)21)) {
         input.showSlot((byte)21);
      }

   }

   private void clearPool() {
      input.stopSlot((byte)14);
      spriteBatch.clearAndRelease((byte)14);
      this.spawnCount = 0;

      // All 20 pooled sprites are detached, including ones that were not used.
      for(int i = 0; i < 20; ++i) {
         this.pool[i].setContainer((Group)null);
      }

   }

   private void maybeFinish() {
      if (this.pendingMove) {
         this.pendingMove = false;
         int cells = activePiece.cellCount;
         // A piece with 1 to 3 cells left that was not hard dropped is hard dropped now. A piece
         // with no cells requests state 3. A piece with all 4 cells is left alone.
         if (!hardDropped && cells > 0 && cells < 4) {
            super.performHardDrop();
         } else if (cells == 0) {
            requestState((byte)3);
         }
      }

   }

   private void refreshCards() {
      int[] mapped = new int[1];
      byte state = activePiece.getCells().state;
      int[] offset = new int[]{Mover.offsetKey(state)};
      mapped[0] = Mover.frameFor(state);
      int[] offsetCopy = new int[]{offset[0]};
      // The curve has three samples: the offset key at 0 and 500 and the mapped frame at 250,
      // which fits the 500 period set in initGame.
      CurveTable.setSample(0, (short)0, offset, this.pieceCurve);
      CurveTable.setSample(1, (short)250, mapped, this.pieceCurve);
      CurveTable.setSample(2, (short)500, offsetCopy, this.pieceCurve);

      for(Mover cell = this.activePiece.getCells(); cell != null; cell = cell.nextNode) {
         // The length is 32767, the largest short value.
         spriteBatch.addSpriteFromSpec((byte)22, cell.sprite, this.pieceCurve, 0, 32767);
      }

      input.showSlot((byte)22);
   }

   private void ensureTimer() {
      if (!input.isLoaded((byte)14)) {
         input.showSlot((byte)14);
      }

   }

   private IndexedSprite takeSlot() {
      ++this.spawnCount;
      return this.pool[this.spawnCount - 1];
   }

   private void stopPieceCurve(Piece piece) {
      if (input.isLoaded((byte)22)) {
         input.stopSlot((byte)22);
         spriteBatch.clearAndRelease((byte)22);
         mapShape(piece);
      }

   }

   private static void mapShape(Piece piece) {
      piece.setShape(Mover.frameFor(piece.getShape()));
   }

   private void moveCards(Piece piece) {
      if (input.isLoaded((byte)22)) {
         input.stopSlot((byte)22);
         spriteBatch.clearAndRelease((byte)22);
         mapShape(this.activePiece);
      }

      Mover cell = piece.getCells();
      StreamReader reader = this.cache.reader;
      QueuedEvent event = input.getSlot((byte)14);
      int start = 0;
      // Burst frames come from cache entry frameFor(shape) + 3.
      FrameTable frames = FrameTable.asFrameTable(reader.getObject(Mover.frameFor(piece.getShape()) + 3));
      if (input.isLoaded((byte)14)) {
         // When slot 14 is already playing, new bursts start at its current time and its end is
         // pushed so at least 350 units remain. Example: time 1000 and end 1100 give extra 250, so
         // the new end is 1350.
         start = event.target.time;
         int extra = 350 - (event.endTime - start);
         if (extra > 0) {
            event.endTime += extra;
         }
      }

      while(cell != null) {
         Mover next = cell.nextNode;
         Element sprite = cell.sprite;
         if (!sprite.visible) {
            IndexedSprite slot = this.takeSlot();
            spriteBatch.addSpriteWithEffect((byte)14, slot, this.poolCurve, 7, start, 350);
            renderQueue.attachSlot(slot, (byte)7);
            // The burst sprite is placed 16 left of and 16 above the hidden cell.
            short x = (short)(sprite.m_x - 16);
            short y = (short)(sprite.m_y - 16);
            slot.setModel(frames);
            slot.setLocation(x, y);
            slot.setIndex(7);
            this.dropCard(cell, piece.settled);
            // the cell list changed, so start again from its head
            next = piece.getCells();
         }

         cell = next;
      }

      this.maybeFinish();
   }

   @Override
   public final int getSecondRuleTextId() {
      return 110;
   }

   @Override
   public final int getSecondRuleIcon() {
      return 8;
   }

   @Override
   public final void onEnter() {
      super.onEnter();
      activePiece.softDropping = false;
      this.pendingMove = true;
      this.moveCards(activePiece);
      this.ensureTimer();
   }

   @Override
   public final void onRelease() {
      super.onRelease();
      this.stopPieceCurve(activePiece);
   }

   @Override
   public final byte getScoreboardMode() {
      return 0;
   }

   @Override
   public final void tick(int time, int delta) {
      if (input.isVisible((byte)14)) {
         this.clearPool();
      }

      if (input.isVisible((byte)21)) {
         input.stopSlot((byte)21);
         spriteBatch.clearAndRelease((byte)21);
      }

      super.tick(time, delta);
   }

   @Override
   public final void attachScreen(PlayScene screen) {
      super.attachScreen(screen);
      // Reservations must precede the pool fill below, and cache must already exist from
      // initGame.
      spriteBatch.addList((byte)22, 500, 4);
      spriteBatch.addList((byte)21, 600, this.limit);
      spriteBatch.addList((byte)14, 350, 20);
      this.poolCurve = CurveTable.castShorts(this.cache.reader.getObject(0));

      for(int i = 0; i < 20; ++i) {
         this.pool[i] = new IndexedSprite();
      }
   }

   @Override
   public final void onPieceEvent(Walker walker) {
      // hitRow of -1 means no event. Rows are swept low to high whichever end the walker started
      // from.
      int last = walker.hitRow;
      if (last != -1) {
         // remaining counts moveCards calls, and each call handles every hidden cell of one piece.
         // Example: baseY 30, hitRow 25 and moveCount 2 sweep rows 25 to 30 until two pieces have
         // been handled.
         int remaining = walker.moveCount;
         int startRow = walker.baseY;
         int first;
         if (startRow > last) {
            first = last;
            last = startRow;
         } else {
            first = startRow;
         }

         for(int row = first; row <= last && remaining > 0; ++row) {
            for(int col = 0; col < 10; ++col) {
               Mover cell = board.getRow(row).getSlot(col);
               if (cell != null && !cell.sprite.visible) {
                  this.moveCards(cell.owner);
                  --remaining;
               }

               // Stops the column loop; the row loop stops on the same count.
               if (remaining == 0) {
                  break;
               }
            }
         }

         setAnimating(true);
         // In state 4 the ghost is updated to match the changed board.
         if (getStateCode() == 4) {
            super.updateGhost();
         }

         this.ensureTimer();
         this.collect(walker);
      }

   }

   @Override
   public final boolean canPlace(Walker walker, Mover cell) {
      boolean allowed;
      if (activePiece.cleared) {
         allowed = super.canPlace(walker, cell);
      } else {
         // lowest is the cell itself when the space below it is clear; otherwise it is the piece's
         // edge cell in direction (0, 1). Placement is allowed only after that cell passes row 23.
         // The curve is then stopped and cleared is set, so later calls go straight to the base
         // check.
         Mover lowest = cell.owner.isClear(cell.cellIndex, 0, 1)
                 ? cell
                 : cell.owner.edgeCell(0, 1);
         if (lowest.row > 23) {
            this.stopPieceCurve(activePiece);
            activePiece.cleared = true;
            allowed = super.canPlace(walker, cell);
         } else {
            allowed = false;
         }
      }

      return allowed;
   }

   @Override
   public final void releaseAll() {
      this.pieceCurve = null;
      this.pool = null;
      // Releases the tile acquired in initGame.
      TileCache.releaseTile(this.cache);
      super.releaseAll();
   }

   @Override
   public final void onBeforeLock() {
      super.onBeforeLock();
      this.stopPieceCurve(activePiece);
      this.refreshCards();
   }

   @Override
   public final void syncState() {
      super.syncState();
      if (getStateCode() == 4
              && activePiece.cellCount > 0
              && activePiece.edgeCell(0, 1).row <= 23) {
         this.refreshCards();
      }

   }

   @Override
   public final void onFrameStart() {
      // A collision check runs each frame only for an unsettled active piece; move, draw and
      // rotate check every time.
      if (activePiece != null && !activePiece.settled) {
         super.checkCollisions();
      }

   }

   @Override
   public final void onHoldSwapped() {
      this.stopPieceCurve(holdPiece);
      holdPiece.cleared = false;
      this.refreshCards();
   }

   @Override
   public final void onStop() {
      this.stopPieceCurve(activePiece);
      // A piece with fewer than 4 cells is settled and animated. A full piece stops through the
      // base class only if no block piece's base position matches any of its cells.
      if (activePiece.cellCount < 4) {
         activePiece.settle();
         this.setAnimating(true);
      } else {
         Piece piece = board.blockPieces.first();
         boolean overlaps = false;

         while(piece != null) {
            int x = piece.baseX;
            int y = piece.baseY;

            for(Mover cell = activePiece.getCells();
                cell != null;
                cell = cell.nextNode) {
               if (x == cell.col && y == cell.row) {
                  overlaps = true;
               }
            }

            piece = piece.sibling;
         }

         if (!overlaps) {
            super.onStop();
         }
      }

   }

   @Override
   public final void onMoved() {
      super.checkCollisions();
   }

   @Override
   public final void onAfterDraw() {
      super.checkCollisions();
   }

   @Override
   public final void onRotated() {
      super.checkCollisions();
   }

   @Override
   public final int getKind() {
      return 1;
   }

   @Override
   public final void onCellsShifted(int row, int col) {
      hideCell(board.getRow(row).getSlot(col));
   }

   @Override
   public final void onPlace(Walker walker, Mover cell) {
      // The walker's velocity is added to the cell's offsets, and any active piece cell found at
      // that offset is hidden as well.
      int x = cell.getDx() + ShortPair.getFirst(walker.velocity);
      int y = cell.getDy() + ShortPair.getSecond(walker.velocity);
      Mover neighbour = activePiece.findCell(x, y);
      if (neighbour != null) {
         hideCell(neighbour);
      }

      hideCell(cell);
      this.collect(walker);
   }

   @Override
   public final int getNameTextId() {
      return 38;
   }

   @Override
   public final int getGoalTextId() {
      return 39;
   }

   @Override
   public final int getHintTextId() {
      return 40;
   }

   @Override
   public final boolean supportsAnimation() {
      return true;
   }

   @Override
   public final void loadResources() {
      super.loadResources();
      StreamReader reader = super.resource.reader;
      this.loadLevelData(7);
      // Each level holds 7 ints: value, speed level and limit at offsets 4 to 6; level 2 reads 18,
      // 19, 20.
      super.lineQuota = reader.getInt(super.levelIndex * 7 + 4);
      this.speedLevel = reader.getInt(super.levelIndex * 7 + 5);
      this.limit = reader.getInt(super.levelIndex * 7 + 6);
      this.collectCurve = CurveTable.castShorts(reader.getObject(35));
   }

   @Override
   public final int getRuleTextId() {
      return 103;
   }

   @Override
   public final int getRuleCount() {
      return 2;
   }

   @Override
   public final int getRuleIcon() {
      return 1;
   }

   @Override
   public final void cleanup() {
      this.stopPieceCurve(activePiece);
      // The three lists reserved in attachScreen are removed, and pooled sprites are detached
      // before list 14 goes.
      if (spriteBatch != null) {
         spriteBatch.removeList((byte)22);
      }

      for(int i = 0; i < 20; ++i) {
         if (this.pool[i] != null) {
            this.pool[i].setContainer((Group)null);
            this.pool[i] = null;
         }
      }

      if (spriteBatch != null) {
         spriteBatch.removeList((byte)14);
      }

      this.poolCurve = null;
      if (spriteBatch != null) {
         spriteBatch.removeList((byte)21);
      }

      super.cleanup();
   }

   @Override
   public final void initGame() {
      super.initGame();

      for(int i = 0; i < this.limit; ++i) {
         // Columns come from the range 0 to 9, the same 10 columns that onPieceEvent sweeps; rows
         // come from the range 20 to 39.
         short x = RandomUtil.randomShortRange((short)0, (short)9);
         short y = RandomUtil.randomShortRange((short)20, (short)39);
         Walker walker = super.createPiece((byte)9);
         walker.setPosition(x, y);
         walker.randomizeVelocity();
      }

      this.setBaseSpeed(this.speedLevel);
      // Three samples match the three setSample calls in refreshCards, and the 500 period matches
      // the last sample time.
      this.pieceCurve = CurveTable.createTable((short)3, (byte)1, (byte)0, (byte)1);
      CurveTable.setMode((byte)0, this.pieceCurve);
      CurveTable.setPeriod((short)500, this.pieceCurve);
      this.cache = TileCache.acquireTile(1441836);
      this.pool = new IndexedSprite[20];
   }
}
