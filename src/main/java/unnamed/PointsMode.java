/*
 * Runs a scoring mode: onStop adds the active piece's index to score, and score against four
 * thresholds gives a level from 0 to 4 that picks piece shapes. loadResources reads the level's
 * numbers, initGame builds thresholds and acquires map data, and attachScreen then builds the
 * curves and worker sprites that use it. A level change animates settled pieces through slot 25
 * and sets dirty for syncState. Between settles a countdown lowers the active piece's index, and
 * the game ends when score reaches maxScore.
 */
package unnamed;

public final class PointsMode extends PlayerField
{
  private static final int   CELL_TYPE                      = 7;
  private static final int   MAX_WORKERS                    = 4;
  private static final byte  STRIKE_WORKER_SLOT             = 14;
  private static final int   CURVE_FRAME_ELAPSED_PER_FRAME  = 0;
  private static final int   CURVE_POS_ELAPSED_PER_FRAME    = 1;
  private static final short CURVE_FRAME_PER_AXIS_PER_FRAME = 0;
  private static final byte  CURVE_WORKER_MOTION            = 1;

  public StreamReader mapData;
  public boolean      dirty;
  public short[]      backCurve;
  public boolean      needsRefresh;
  public int          scoreLevel;
  public int          score;
  public TileHandle  resources;
  /**
   * Indexes 0 to 3 come from initThresholds; index 4 holds maxScore.
   */
  public int[]        levelThresholds = new int[5];
  public IndexedSprite[]    workers = null;
  public short[]      workerCurve;
  public short[]      stepCurve;
  public short[]      frontCurve;
  /**
   * These stay -1 until loadResources reads them for the current level.
   */
  public int          startValue = -1;
  public int          decayStep  = -1;
  public int          graceRows  = -1;
  public int          countdown  = -1;
  public int          maxScore   = -1;
  /**
   * Compared with the piece frame in drawStep; cleanup resets it to -1.
   */
  public byte         lastShape  = -1;

  public PointsMode()
  {
    resourceId = 1048608;
    rankMode = 2;
  }

  private void drawStep(Piece piece, int start, int count)
  {
    short[] stepCurve = this.stepCurve;
    int[]   values  = new int[1];
    byte    shape   = piece.getCells().getFrame();
    // Samples are rewritten only on a new shape or when needsRefresh is set; otherwise the curve
    // keeps the samples, end time included, from the previous call.
    if (lastShape != shape || needsRefresh)
    {
      needsRefresh = false;
      lastShape    = shape;
      //Set the samples of the curve...
      values[0] = Mover.offsetKey(shape);
      // Sample 0, at time 0, holds the offset key of the frame; sample 1, at time count, holds the
      // shape for scoreLevel.
      CurveTable.setSample(CURVE_FRAME_ELAPSED_PER_FRAME, (short) 0, values, stepCurve);
      values[0] = shapeForLevel(scoreLevel);
      CurveTable.setSample(CURVE_POS_ELAPSED_PER_FRAME, (short) count, values, stepCurve);
    }
    spriteBatch.drawRun(piece, stepCurve, start, count);
  }

  private void assignValue(Piece piece, int value)
  {
    piece.index = value;

    // The shape comes from the level that findThreshold gives for value, mapped through
    // shapeForLevel.
    byte shape = shapeForLevel(findThreshold(value));
    piece.setShape(shape);
    spriteBatch.loadIcon(shape);
  }

  private void resetCountdown()
  {
    countdown = graceRows;
  }

  private void renderBanner()
  {
    // The step is drawn while the piece still has its old frame, before index becomes scoreLevel.
    drawStep(activePiece, 0, 50);
    input.getSlot((byte) 25).endTime = 50;
    activePiece.index = scoreLevel;
    input.showSlot((byte) 25);
  }

  private void updateLevel()
  {
    int newLevel = computeLevel();
    if (scoreLevel != newLevel)
    {
      scoreLevel = newLevel;
      //Count the settled pieces not yet at the new level...
      int   count = 0;
      // First pass only counts, so the animation length can be set before any step is drawn.
      Piece piece = board.shapePieces.first();
      while (piece != null)
      {
        if (piece.settled && piece.index != scoreLevel) count++;
        piece = piece.sibling;
      }
      needsRefresh = true;
      // Each piece gets 50, capped at 1000 in total: 10 pieces give total 500 and step 50; 30
      // pieces give 1500, so step becomes 1000 / 30 = 33 and total 1000.
      int total = count * 50;
      int step;
      if (total > 1000)
      {
        // Reached only when count is above 20, so count is never zero here.
        step = 1000 / count;
        total = 1000;
      }
      else
      {
        step = 50;
      }
      input.getSlot((byte) 25).endTime = total;
      piece = board.shapePieces.first();
      while (piece != null)
      {
        if (piece.settled && piece.index != scoreLevel)
        {
          // Decrementing first gives the pieces start values from count - 1 down to 0, and the
          // loop stops once the last counted piece is done.
          count--;
          drawStep(piece, count, step);
          // Index is set after drawing so the piece no longer matches the count condition.
          piece.index = scoreLevel;
        }
        if (count == 0) break;
        piece = piece.sibling;
      }
      // The steps may be shorter than 50, so the next banner samples its own length again.
      needsRefresh = true;
      input.showSlot((byte) 25);
      dirty = true;
    }
  }

  private void initThresholds()
  {
    // The first four thresholds come from maxScore through FixedMath with 16 fractional bits, each
    // from i + 1 times one shared fraction.
    int fixedMax = FixedMath.wrap(maxScore);
    int fraction = FixedMath.wrapChecked(FixedMath.divide(FixedMath.wrap(5), 16, fixedMax));
    for (int i = 0; i < 4; i++)
      levelThresholds[i] = FixedMath.shiftRight(16, FixedMath.roundBits(16, FixedMath.multiply(i + 1, fraction)));
    levelThresholds[4] = maxScore;
  }

  /**
   * Gives the number of the first four thresholds that score exceeds, so the result is 0 to 4;
   * reaching levelThresholds[4] plays no part.
   */
  private int computeLevel()
  {
    int i = 0;
    // With thresholds 20, 40, 60 and 80, score 40 gives 1, since the comparison is strict.
    while (i < 4 && score > levelThresholds[i])
      i++;
    return i;
  }

  private byte shapeForLevel(int level)
  {
    int result = -1;
    // Levels 0 to 4 give shapes 1, 0, 3, 2 and 6; any other level gives -1.
    switch (level)
    {
      case (0):
        result = 1;
        break;

      case (1):
        result = 0;
        break;

      case (2):
        result = 3;
        break;

      case (3):
        result = 2;
        break;

      case (4):
        result = 6;
        break;
    }
    return (byte) result;
  }

  @Override
  public final int getSecondRuleTextId()
  {
    return 109;
  }

  @Override
  public final int getSecondRuleIcon()
  {
    return 7;
  }

  @Override
  public final int getGoalLabelTextId()
  {
    return 12;
  }

  @Override
  public final int getLinesLeft()
  {
    return score;
  }

  @Override
  public final boolean isFinalStage()
  {
    return true;
  }

  @Override
  public final int getHoldIndex()
  {
    return maxScore;
  }

  @Override
  public final void onPause()
  {
    super.onPause();
    // Slot 8 shown here keeps hold unavailable until it is ready; advanceBanner stops it.
    input.showSlot((byte) 8);
  }

  @Override
  public final boolean isHoldAvailable()
  {
    return !input.isReady((byte) 8) && super.isHoldAvailable();
  }

  @Override
  public final void loadPieceImage()
  {
    // The shape is set before the base shadow is drawn so the shadow uses it; the countdown
    // then restarts.
    assignValue(pieceSource.getItem(0), startValue);
    super.loadPieceImage();
    resetCountdown();
  }

  @Override
  public final void onStart()
  {
    updateLevel();
  }

  @Override
  public final byte getScoreboardMode()
  {
    return 3;
  }

  @Override
  public final void tick(int time, int delta)
  {
    // Both effect slots are stopped before the base tick; stopping the banner also clears dirty,
    // so syncState then skips reshaping.
    if (input.isVisible((byte) 25))
    {
      input.stopSlot((byte) 25);
      spriteBatch.clearAndRelease((byte) 25);
      dirty = false;
    }
    if (input.isVisible(STRIKE_WORKER_SLOT))
    {
      input.stopSlot(STRIKE_WORKER_SLOT);
      spriteBatch.clearAndRelease(STRIKE_WORKER_SLOT);
      // Worker sprites are detached from their container once their effect stops.
      for (int i = 0; i < MAX_WORKERS; i++)
        workers[i].setContainer((Group) null);
    }
    super.tick(time, delta);
  }

  @Override
  public final void attachScreen(PlayScene screen)
  {
    super.attachScreen(screen);
    assignValue(pieceSource.getItem(0), startValue);
    spriteBatch.addList((byte) 25, 50, 4 * 50);
    // One two-sample curve, reused by drawStep for every step.
    stepCurve = CurveTable.createTable((short) (2), (byte) 1, (byte) 0, (byte) 1);
    CurveTable.setMode((byte) CURVE_FRAME_ELAPSED_PER_FRAME, stepCurve);
    spriteBatch.addList(STRIKE_WORKER_SLOT, 7 * 50, MAX_WORKERS);
    
    // workerCurve and the worker sprites need mapData and the workers array, which initialize sets up
    // before this runs.
    workerCurve = CurveTable.castShorts(mapData.getObject(0));
    
    // Fresh sprites are made on each attach; cleanup detaches and drops them.
    for (int i = 0; i < MAX_WORKERS; i++)
      workers[i] = new IndexedSprite();

    // frontCurve and backCurve are built alike and passed together to buildRowSprites and
    // drawMarks in onDropPhase.
    frontCurve = CurveTable.createTable((short) (3), (byte) 2, (byte) 0, (byte) 2);
    CurveTable.setPeriod(CURVE_FRAME_PER_AXIS_PER_FRAME, frontCurve);
    CurveTable.setMode(CURVE_WORKER_MOTION, frontCurve);

    backCurve = CurveTable.createTable((short) (3), (byte) 2, (byte) 0, (byte) 2);
    CurveTable.setPeriod(CURVE_FRAME_PER_AXIS_PER_FRAME, backCurve);
    CurveTable.setMode(CURVE_WORKER_MOTION, backCurve);
  }

  @Override
  public final void updateGameOver()
  {
    // Equal counts as reached: score 100 with maxScore 100 ends the game.
    gameOver = score >= maxScore;
  }

  @Override
  public final boolean clearsFullRows()
  {
    return false;
  }

  @Override
  public final void releaseAll()
  {
    // Clearing the array first makes a later cleanup skip the worker list and workerCurve.
    workers = null;
    TileCache.releaseTile(resources);
    super.releaseAll();
  }

  @Override
  public final void syncState()
  {
    super.syncState();
    if (dirty)
    {
      Piece piece = board.shapePieces.first();
      while (piece != null)
      {
        // Cells of type 7 are left as they are.
        if (piece.getCellType() != CELL_TYPE && piece.settled)
        {
          // computeLevel depends only on score, so every reshaped piece gets the same level.
          int newLevel = computeLevel();
          piece.index = newLevel;
          piece.setShape(shapeForLevel(newLevel));
        }
        piece = piece.sibling;
      }
      dirty = false;
    }
  }

  @Override
  public final void onStop()
  {
    // Score grows by the stopped piece's index before renderBanner sets that index to scoreLevel.
    score += activePiece.index;
    renderBanner();
  }

  @Override
  public final void onAfterDraw()
  {
    // When the countdown runs out, the active piece's index is lowered by decayStep, but never below
    // 0, and its shape is reassigned. The ghost shape is the frame plus 7.
    countdown--;
    // Countdown is not reset here, so after it reaches zero each later draw lowers the index again
    // until onSettled or loadPieceImage restarts it.
    if (countdown <= 0)
    {
      // Index 10 with decayStep 3 gives 7; index 2 gives 0.
      assignValue(activePiece, RandomUtil.maxInt(0, activePiece.index - decayStep));
      if (ghostPiece != null)
      {
        byte shape = (byte) (activePiece.getCells().getFrame() + 7);
        ghostPiece.setShape(shape);
      }
    }
  }

  @Override
  public final void advanceBanner()
  {
    if (input.isVisible((byte) 8)) input.stopSlot((byte) 8);
    super.advanceBanner();
  }

  @Override
  public final int getKind()
  {
    return 7;
  }

  @Override
  public final void onDropPhase(boolean effectsDrawn)
  {
    spriteBatch.drawFrame(blinkSprites, renderQueue);
    // 7 * 50 - 50 = 300.
    buildRowSprites(dropDistance, 7 * 50 - 50, frontCurve, backCurve);
    spriteBatch.drawMarks(activePiece, dropDistance, frontCurve, backCurve);
    input.showSlot((byte) 32);
    Mover   cell = activePiece.getCells();
    FrameTable     frames;
    int     index = 0;
    // Frame table picked by the active piece's frame, as mapData object frame + 3.
    frames = FrameTable.asFrameTable(mapData.getObject(activePiece.getCells().getFrame() + 3));
    // Each cell takes the next worker, so the active piece must have at most MAX_WORKERS cells.
    while (cell != null)
    {
      IndexedSprite sprite = workers[index];
      Element       element = cell.sprite;
      // Each worker is added to slot 14 with workerCurve over 7 * 50 = 350.
      spriteBatch.addSpriteWithEffect(STRIKE_WORKER_SLOT, sprite, workerCurve, 7, 0, 7 * 50);
      renderQueue.attachSlot(workers[index], (byte) 7);
      // Placed 16 up and left of the cell's element.
      short x = (short) (element.m_x - 16);
      short y = (short) (element.m_y - 16);
      sprite.setModel(frames);
      sprite.setLocation(x, y);
      sprite.setIndex(7);
      input.showSlot(STRIKE_WORKER_SLOT);
      cell = cell.nextNode;
      index++;
    }
  }

  @Override
  public final boolean isEffectPlaying()
  {
    // Effects count as playing while the banner or worker slot is loaded.
    return input.isLoaded((byte) 25) || input.isLoaded(STRIKE_WORKER_SLOT) || super.isEffectPlaying();
  }

  @Override
  public final int getNameTextId()
  {
    return 62;
  }

  @Override
  public final byte getPieceKind(Piece piece)
  {
    return piece.getCells().getFrame();
  }

  @Override
  public final int getGoalTextId()
  {
    return 63;
  }

  @Override
  public final int getHintTextId()
  {
    return 64;
  }

  @Override
  public final void loadResources()
  {
    super.loadResources();
    StreamReader reader = this.resource.reader;
    loadLevelData(8);
    // Each level has 8 values; slots 4 to 7 hold maxScore, decayStep, graceRows and startValue.
    maxScore = reader.getInt(levelIndex * 8 + 4);
    startValue = reader.getInt(levelIndex * 8 + 7);
    decayStep = reader.getInt(levelIndex * 8 + 5);
    graceRows = reader.getInt(levelIndex * 8 + 6);
  }

  @Override
  public final int getRuleTextId()
  {
    return 108;
  }

  @Override
  public final int getRuleCount()
  {
    return 2;
  }

  @Override
  public final int getRuleIcon()
  {
    return 6;
  }

  @Override
  public final void cleanup()
  {
    // -1 makes the next drawStep set its samples again.
    lastShape = -1;
    if (stepCurve != null)
    {
      stepCurve = null;
    }
    if (spriteBatch != null)
    {
      spriteBatch.removeList((byte) 25);
    }
    // The worker slot list and workerCurve are only released when workers still exist, since
    // releaseAll may have cleared the array already.
    if (workers != null)
    {
      for (int i = 0; i < MAX_WORKERS; i++)
      {
        if (workers[i] != null)
        {
          workers[i].setContainer((Group) null);
          workers[i] = null;
        }
      }
      spriteBatch.removeList(STRIKE_WORKER_SLOT);
      workerCurve = null;
    }
    frontCurve = null;
    backCurve = null;
    super.cleanup();
  }

  @Override
  public final void initGame()
  {
    super.initGame();
    // initThresholds uses maxScore, so its thresholds are meaningful only after loadResources has
    // read it.
    buildThresholds(startValue, 5);
    initThresholds();
    // mapData and the workers array must exist before attachScreen reads them.
    resources = TileCache.acquireTile(1441836);
    mapData = resources.reader;
    workers = new IndexedSprite[MAX_WORKERS];
  }

  @Override
  public final void onSettled()
  {
    // The countdown restarts from graceRows on every settle, before the base handling.
    resetCountdown();
    super.onSettled();
  }
}
