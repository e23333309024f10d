/*
 * Runs a board mode built around base pieces of cell type 11, spawned as garbage, where each base
 * tracks how many blocks are stacked directly on it. updateStackHeights measures those stacks,
 * flags the bases whose height changed and has layoutClearAnim queue staggered sprite effects in
 * slots 16 and 17, plus slot 14 for full stacks. tick starts the animation once slots 16 and 17
 * are visible and tears it down once clearDone is also set, then refreshLayout removes full bases
 * and measures again. The game ends when every base is cleared. loadResources, initGame and
 * attachScreen must run in that order, since each one sets or sizes what the next one reads.
 */
package unnamed;

public final class ColumnsMode
  extends PlayerField
{
  /**
   * Frame data from the second tile, used for the left-sprite effect in slot 17.
   */
  public short[] bonusFrames;
  /**
   * Set when the clear animation has nothing left to wait for. That happens at layout time if no
   * column is full, and otherwise once slot 14 is visible.
   */
  public boolean clearDone;
  public int cellCount;
  public short[] rowFrameData;
  /**
   * Frame data for the full-column flash in slot 14.
   */
  public short[] flashFrames;
  /**
   * True from the start of a clear animation in tick until its teardown. cleanup also sets it if
   * slot 16 is still loaded.
   */
  public boolean animStarted;
  /**
   * Holds clearedCount as it was at the last settle, so onSettle can count the clears made in each
   * settle.
   */
  public int lastClearCount;
  public BlockSprite[] cellSprites = null;
  public IndexedSprite[] leftSprites = null;
  public IndexedSprite[] rightSprites = null;
  /**
   * These stay -1 until loadResources reads the level record and initGame resets clearedCount.
   */
  public int lastRow = -1;
  public int firstRow = -1;
  public int totalBases = -1;
  public int rowLimit = -1;
  public int baseCount = -1;
  public int clearedCount = -1;

  public ColumnsMode()
  {
    this.resourceId = 1310760;
    this.rankMode = 2;
  }

  /**
   * Puts a full base into its clearing look: frame 0, mode 18 and render layer 1. tick calls it
   * for every base at rowLimit when the animation starts, and syncState calls it again while an
   * animation is running.
   */
  private void initClearedCell(Walker piece)
  {
    piece.getCells().sprite.setIndex(0);
    piece.setMode((byte)18);
    this.renderQueue.setLayer(piece, (byte)1);
  }

  private int remainingBases()
  {
    // The result is clamped at zero. For example, 3 bases with 5 cleared gives 0, not -2, so
    // getLinesLeft never reports a negative count.
    return RandomUtil.maxInt(0, this.totalBases - this.clearedCount);
  }

  /**
   * Re-measures every base and flags only those whose height changed, so the animation covers only
   * the changed columns.
   */
  private void updateStackHeights()
  {
    boolean dirty = false;
    Walker walker = (Walker)this.board.blockPieces.first();
    while (walker != null)
    {
      Walker next = (Walker)walker.sibling;
      // Only base pieces carry a stack height; all other pieces are skipped.
      if (walker.getCellType() == 11)
      {
        int col = walker.baseX;
        int row = walker.baseY;
        int height = 0;
        // Walks upward from the piece's own row, counting occupied cells directly above it, and
        // stops once the count passes rowLimit. newHeight is that stack height, clamped to the range
        // 0..rowLimit.
        do { ++height; } while ((height <= this.rowLimit) && (this.board.hasBlockAt(col, row - height)));
        int newHeight = height - 1;
        if (walker.index != newHeight)
        {
          walker.index = newHeight;
          // Here cleared marks a changed height, not a removal. layoutClearAnim reads this flag
          // and advanceClearCells resets it.
          walker.cleared = true;
          dirty = true;
        }
      }
      walker = next;
    }
    // If no height changed, no animation is laid out and no slot is shown.
    if (dirty)
      layoutClearAnim();
  }

  /**
   * Turns each flagged base into a column of cell sprites with growing delays, then sets the end
   * times of the effect slots that tick watches.
   */
  private void layoutClearAnim()
  {
    short delay = 350;
    int maxCells = 0;
    int cellIndex = 0;
    boolean reachedLimit = false;
    int columnIndex = 0;
    Walker walker = (Walker)this.board.blockPieces.first();
    while (walker != null)
    {
      Walker next = (Walker)walker.sibling;
      if (walker.cleared)
      {
        int stackLevel = walker.index;
        Element display = walker.getCells().sprite;
        short baseX = display.m_x;
        int cellsPlaced = 0;
        // Places one cell sprite per level, from stackLevel down to 0. Each sprite is delayed
        // another 100 ticks, so a stack of 3 starts at 0, 100 and 200.
        while (stackLevel >= 0)
        {
          int currentDelay = cellsPlaced * 100;
          this.spriteBatch.addSpriteWithEffect((byte)16, this.cellSprites[cellIndex], this.rowFrameData, (byte)7, currentDelay, 200);
          this.renderQueue.attachSlot(this.cellSprites[cellIndex], (byte)7);
          // Each level sits 16 pixels above the one below it, so level 2 is drawn at m_y - 32.
          short baseY = (short)(display.m_y - (stackLevel << 4));
          this.cellSprites[cellIndex].setLocation(baseX, baseY);
          // The left sprite is placed only at level 0, the last cell drawn in the column. So a
          // column uses one left sprite, and baseCount has to cover every column that changed.
          if (stackLevel == 0)
          {
            this.spriteBatch.addSpriteWithEffect((byte)17, this.leftSprites[columnIndex], this.bonusFrames, (byte)7, currentDelay, delay);
            this.renderQueue.attachSlot(this.leftSprites[columnIndex], (byte)8);
            this.leftSprites[columnIndex].setLocation((short)(baseX + 72 - 4), (short)(baseY + 84 - 4));
            this.leftSprites[columnIndex].setIndex(0);
            // A full column also gets a flash sprite in slot 14, which starts delay (350) after
            // its left sprite.
            if (walker.index == this.rowLimit)
            {
              short indexX = (short)(baseX + 72 - 16);
              short indexY = (short)(baseY + 84 - 16);
              this.spriteBatch.addSpriteWithEffect((byte)14, this.rightSprites[columnIndex], this.flashFrames, (byte)7, currentDelay + delay, delay);
              this.renderQueue.attachSlot(this.rightSprites[columnIndex], (byte)8);
              this.rightSprites[columnIndex].setLocation(indexX, indexY);
              this.rightSprites[columnIndex].setIndex(7);
              reachedLimit = true;
            }
            ++columnIndex;
          }
          --stackLevel;
          ++cellsPlaced;
          // cellIndex moves forward for every cell of every changed piece. cellCount = baseCount
          // * (rowLimit + 1) is the largest value it can reach.
          ++cellIndex;
        }
        // maxCells keeps the size of the tallest changed column, which decides how long the slots
        // run.
        maxCells = maxCells < cellsPlaced ? cellsPlaced : maxCells;
      }
      walker = next;
    }
    // Example: if the tallest column has 3 cells, endTime is 3 * 100 + 350 = 650.
    int endTime = maxCells * 100 + delay;
    QueuedEvent event;
    event = this.input.getSlot((byte)16);
    event.endTime = endTime;
    event = this.input.getSlot((byte)17);
    event.endTime = endTime;
    this.input.showSlot((byte)16);
    this.input.showSlot((byte)17);
    // When a column is full, tick waits for slot 14, which ends delay later. Otherwise the
    // animation is already complete and clearDone is set now.
    if (reachedLimit)
    {
      event = this.input.getSlot((byte)14);
      event.endTime = endTime + delay;
      this.input.showSlot((byte)14);
    }
    else
      this.clearDone = true;
  }

  /**
   * Applies the result of the last animation to each flagged base, then detaches all animation
   * sprites so the next layout starts with none attached.
   */
  private void advanceClearCells()
  {
    Walker w = (Walker)this.board.blockPieces.first();
    while (w != null)
    {
      Walker next = (Walker)w.sibling;
      if (w.cleared)
      {
        int displayLevel = w.index;
        // A column at rowLimit is cleared from the board and counted toward clearedCount. Note
        // that w.baseY is passed as the first argument and w.baseX as the second.
        if (displayLevel == this.rowLimit)
        {
          ++this.clearedCount;
          int row = w.baseY;
          int col = w.baseX;
          this.board.clearCell(row, col);
          this.setAnimating(true);
        }
        else if (displayLevel != 0)
        {
          // A partial stack picks its frame from the thresholds built in initGame, offset by one
          // so that frame 0 stays reserved for level 0.
          displayLevel = this.findThreshold(displayLevel) + 1;
          w.getCells().sprite.setIndex(displayLevel);
        }
        else
          w.getCells().sprite.setIndex(0);
        // Resetting the flag stops the next layout from replaying this column.
        w.cleared = false;
      }
      w = next;
    }
    int i = 0;
    while (i < this.cellCount)
    {
      this.cellSprites[i].setContainer(null);
      ++i;
    }
    i = 0;
    while (i < this.baseCount)
    {
      this.leftSprites[i].setContainer(null);
      this.rightSprites[i].setContainer(null);
      ++i;
    }
  }

  /**
   * advanceClearCells has to run first: it removes full bases and detaches the sprites, and only
   * then may updateStackHeights attach new ones. In the reverse order, the new animation's flags
   * would be reset and its sprites detached at once.
   */
  private void refreshLayout()
  {
    this.advanceClearCells();
    this.updateStackHeights();
  }

  @Override
  public final int getSecondRuleTextId()
  {
    return 110;
  }

  @Override
  public final int getSecondRuleIcon()
  {
    return 8;
  }

  @Override
  public final int getGoalLabelTextId()
  {
    return 11;
  }

  @Override
  public final int getLinesLeft()
  {
    return this.remainingBases();
  }

  @Override
  public final void onSettle()
  {
    super.onSettle();
    // Clearing two or more bases since the last settle earns the mode feat.
    if (this.clearedCount - this.lastClearCount >= 2)
      this.scoreboard.markModeFeat();
    this.lastClearCount = this.clearedCount;
  }

  @Override
  public final void onStart()
  {
    this.updateStackHeights();
  }

  @Override
  public final byte getScoreboardMode()
  {
    return 6;
  }

  @Override
  public final void tick(int time, int delta)
  {
    // Slot 14 becoming visible means the full-column flash has finished.
    if (this.input.isVisible((byte)14))
      this.clearDone = true;
    // This runs once, when slots 16 and 17 are both visible; the full bases then switch to their
    // clearing look.
    if ((!this.animStarted) && (this.input.isVisible((byte)16)) && (this.input.isVisible((byte)17)))
    {
      this.animStarted = true;
      for (Walker w = (Walker)this.board.blockPieces.first(); w != null; w = (Walker)w.sibling)
        if (w.index == this.rowLimit)
          this.initClearedCell(w);
    }
    // Teardown stops and releases all three slots, then refreshLayout removes the full bases and
    // may start the next round.
    if ((this.animStarted) && (this.clearDone))
    {
      this.animStarted = false;
      this.input.stopSlot((byte)16);
      this.input.stopSlot((byte)17);
      this.spriteBatch.clearAndRelease((byte)16);
      this.spriteBatch.clearAndRelease((byte)17);
      this.clearDone = false;
      this.input.stopSlot((byte)14);
      this.spriteBatch.clearAndRelease((byte)14);
      this.refreshLayout();
    }
    // Board logic in the base class is held back while any effect slot is still loaded.
    if (!this.isEffectPlaying())
      super.tick(time, delta);
  }

  @Override
  public final void attachScreen(PlayScene host)
  {
    super.attachScreen(host);
    // The list sizes match the sprite counts, and the durations 200 and 350 match the ones
    // layoutClearAnim passes for each sprite.
    this.spriteBatch.addList((byte)16, 200, this.cellCount);
    this.spriteBatch.addList((byte)17, 350, this.baseCount);
    TileHandle cursor = TileCache.acquireTile(1474605);
    StreamReader r = cursor.reader;
    TileHandle cursor1 = TileCache.acquireTile(1540143);
    StreamReader r1 = cursor1.reader;
    this.spriteBatch.addList((byte)14, 350, this.baseCount);
    TileHandle cursor2 = TileCache.acquireTile(1441836);
    StreamReader r2 = cursor2.reader;
    this.rowFrameData = CurveTable.castShorts(r.getObject(1));
    this.bonusFrames = CurveTable.castShorts(r1.getObject(0));
    FrameTable spriteModel1 = FrameTable.asFrameTable(r1.getObject(1));
    this.flashFrames = CurveTable.castShorts(r2.getObject(0));
    FrameTable spriteModel2 = FrameTable.asFrameTable(r2.getObject(2));
    int i = 0;
    // Each column slot gets one left sprite and one right sprite. The arrays are created in
    // initGame, so initGame must run before this.
    while (i < this.baseCount)
    {
      this.rightSprites[i] = new IndexedSprite();
      this.rightSprites[i].setModel(spriteModel2);
      this.leftSprites[i] = new IndexedSprite();
      this.leftSprites[i].setModel(spriteModel1);
      ++i;
    }
    FrameTable model3 = BlockSprite.loadImage((byte)36);
    i = 0;
    while (i < this.cellCount)
    {
      this.cellSprites[i] = new BlockSprite();
      this.cellSprites[i].setImage((byte)36, model3);
      ++i;
    }
    // The tiles are released only after every getObject read from their readers is done.
    TileCache.releaseTile(cursor);
    TileCache.releaseTile(cursor1);
    TileCache.releaseTile(cursor2);
  }

  @Override
  public final boolean canAcceptPiece(Mover info)
  {
    return false;
  }

  @Override
  public final void updateGameOver()
  {
    // The game ends once clearedCount reaches totalBases.
    this.gameOver = (this.remainingBases() <= 0);
  }

  @Override
  public final boolean isFinished()
  {
    return true;
  }

  @Override
  public final void releaseAll()
  {
    this.rightSprites = null;
    this.cellSprites = null;
    this.leftSprites = null;
    super.releaseAll();
  }

  @Override
  public final void syncState()
  {
    super.syncState();
    if (this.animStarted)
    {
      Walker w = (Walker)this.board.blockPieces.first();
      while (w != null)
      {
        if (w.index == this.rowLimit)
          this.initClearedCell(w);
        w = (Walker)w.sibling;
      }
    }
    this.refreshLayout();
  }

  @Override
  public final int getKind()
  {
    return 15;
  }

  @Override
  public final boolean isEffectPlaying()
  {
    // Any of the three animation slots still being loaded counts as playing, and this also holds
    // back tick.
    return (this.input.isLoaded((byte)16)) || (this.input.isLoaded((byte)17)) || (this.input.isLoaded((byte)14)) || (super.isEffectPlaying());
  }

  @Override
  public final int getNameTextId()
  {
    return 94;
  }

  @Override
  public final int getGoalTextId()
  {
    return 95;
  }

  @Override
  public final int getHintTextId()
  {
    return 96;
  }

  @Override
  public final boolean supportsAnimation()
  {
    return true;
  }

  @Override
  public final ByteString getGoalText()
  {
    ByteString bs = new ByteString(super.getGoalText());
    ByteString key = ByteStrings.toByteString("[X]");
    // Replaces each [X] in the goal text with rowLimit, the stack height at which a base is
    // cleared.
    ByteString val = new ByteString(this.rowLimit);
    TimeText.replaceAll(bs, key, val);
    return bs;
  }

  @Override
  public final void loadResources()
  {
    super.loadResources();
    StreamReader r = this.resource.reader;
    this.loadLevelData(8);
    // Each level record is 8 values long. Values 4 to 7 hold the row range, rowLimit and the base
    // count.
    this.lastRow = r.getInt(this.levelIndex * 8 + 4);
    this.firstRow = r.getInt(this.levelIndex * 8 + 5);
    this.rowLimit = r.getInt(this.levelIndex * 8 + 6);
    this.baseCount = r.getInt(this.levelIndex * 8 + 7);
    // totalBases keeps the starting count, which the game-over and lines-left checks compare
    // against.
    this.totalBases = this.baseCount;
  }

  @Override
  public final int getRuleTextId()
  {
    return 107;
  }

  @Override
  public final int getRuleCount()
  {
    return 2;
  }

  @Override
  public final int getRuleIcon()
  {
    return 5;
  }

  @Override
  public final void cleanup()
  {
    // Saves the animation progress in the flags before the slots and sprites are freed; syncState
    // checks animStarted to re-mark the full bases.
    if (this.input.isLoaded((byte)16))
      this.animStarted = true;
    if (this.input.isLoaded((byte)14))
      this.clearDone = true;
    int i = 0;
    while (i < this.cellCount)
    {
      // Entries can be null if attachScreen never filled them.
      if (this.cellSprites[i] != null)
      {
        this.cellSprites[i].setContainer(null);
        this.cellSprites[i] = null;
      }
      ++i;
    }
    i = 0;
    while (i < this.baseCount)
    {
      if (this.rightSprites[i] != null)
      {
        this.rightSprites[i].setContainer(null);
        this.rightSprites[i] = null;
      }
      if (this.leftSprites[i] != null)
      {
        this.leftSprites[i].setContainer(null);
        this.leftSprites[i] = null;
      }
      ++i;
    }
    // spriteBatch can be null at this point, so both removals are guarded.
    if (this.spriteBatch != null)
    {
      this.spriteBatch.removeList((byte)16);
      this.spriteBatch.removeList((byte)17);
    }
    this.rowFrameData = null;
    this.bonusFrames = null;
    if (this.spriteBatch != null)
      this.spriteBatch.removeList((byte)14);
    this.flashFrames = null;
    super.cleanup();
  }

  @Override
  public final void initGame()
  {
    super.initGame();
    // Bases are spawned as cell type 11, which is the type updateStackHeights looks for.
    this.spawnGarbage(this.firstRow, this.lastRow, this.baseCount, (byte)11);
    this.clearedCount = 0;
    // Builds thresholds over the levels below rowLimit; advanceClearCells maps partial stacks
    // through them.
    this.buildThresholds(this.rowLimit - 1, 3);
    // Each base can stack up to rowLimit + 1 cells. For example, 3 bases with rowLimit 4 give 15
    // cell sprites.
    this.cellCount = (this.baseCount * (this.rowLimit + 1));
    this.cellSprites = new BlockSprite[this.cellCount];
    this.leftSprites = new IndexedSprite[this.baseCount];
    this.rightSprites = new IndexedSprite[this.baseCount];
  }
}
