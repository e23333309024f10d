/*
 * Puzzle mode of the player field. loadResources reads the packed level data and the puzzle index.
 * initGame parses that puzzle into fixed blocks on the board, target cells with colours and a
 * queue of pieces, and each settle counts one piece down. Holding and full-row clears are off, and
 * the goal counter is the number of pieces left. The game ends once the queue is exhausted while
 * the row above the targets stays empty.
 */
package unnamed;

final public class PuzzleMode extends PlayerField {

  public int piecesLeft;
  public PackedLevelReader loader;
  public byte pieceCount;
  public int puzzleIndex;

  public PuzzleMode() { this.resourceId = 983070; this.rankMode = 2; this.loader = new PackedLevelReader(); }
  /**
   * Checks all 10 columns of the row 19 below the first start position's row (offset by the
   * board's 20 hidden rows); once any cell is occupied the targetMode flag stays set.
   */
  private boolean hasBlockAboveTargets() { for (int row = ShortPair.getSecond(this.targetCells[0]) + 20 - 1, column = 0; column < 10; column++) { if (this.board.hasBlockAt(column, row)) { this.targetMode = true; } }  return this.targetMode; }
  public final boolean canSwapHold() { return false; }
  public final int getGoalLabelTextId() { return 11; }
  public final int getLinesLeft() { return this.piecesLeft; }

  public final void onPause() {
    super.onPause();
    if (!NinePatchRenderer.disabled) {
      this.drawTargets();
    }

  }

  /**
   * Hold is refused while slot 31 is ready; otherwise the base rule applies.
   */
  public final boolean isHoldAvailable() { return !this.input.isReady((byte)31) && super.isHoldAvailable(); }

  public final void resetHoldSlot() {
    super.resetHoldSlot();
    // Slot 31 is stopped and its sprite list removed only while it is visible.
    if (this.input.isVisible((byte)31)) {
      this.input.stopSlot((byte)31);
      this.spriteBatch.removeList((byte)31);
    }

    if (!NinePatchRenderer.disabled) {
      this.drawFade();
    }

  }

  /**
   * The result is checked and the pieces left counted down before the row test, so a blocked row on this
   * settle sets action code 7 before the base settle runs.
   */
  public final void onSettle() {
    this.checkResult();
    this.piecesLeft--;
    if (this.hasBlockAboveTargets()) {
      this.actionCode = 7;
    }

    super.onSettle();
  }

  public final void onLand() { this.tickOverlay(); }
  public final byte getScoreboardMode() { return 4; }

  public final void attachScreen(PlayScene screen) {
    super.attachScreen(screen);
    this.createTargetSprites();
    this.spriteBatch.addList((byte)35, 650, 200);
  }

  /**
   * hasBlockAboveTargets also latches targetMode, so this call can set it as a side effect.
   */
  public final void updateGameOver() { this.gameOver = !this.hasBlockAboveTargets() && ((CommandQueue)this.pieceSource).isExhausted(); }
  public final boolean clearsFullRows() { return false; }
  public final int getKind() { return 5; }

  public final void releaseAll() {
    super.releaseAll();
    this.clearTargetColors();
  }

  public final void syncState() {
    super.syncState();
    byte state;
    // A fade is drawn for every state code except 1 and 2.
    if ((state = this.getStateCode()) != 1 && state != 2) {
      this.drawFade();
    }

  }

  public final boolean isEffectPlaying() { return this.input.isLoaded((byte)35) || super.isEffectPlaying(); }

  public final void advanceBanner() {
    if (this.input.isVisible((byte)31)) {
      this.input.stopSlot((byte)31);
    }

    super.advanceBanner();
  }

  public final void onTickIfActive() {
    this.updateOverlay();
    super.onTickIfActive();
  }

  public final int getNameTextId() { return 54; }
  public final int getGoalTextId() { return 55; }
  public final int getHintTextId() { return 56; }

  /**
   * The loader must read the sprite data before the level data is loaded; the puzzle index is the fifth
   * byte of this level's 5-byte record, e.g. level 2 reads byte 14.
   */
  public final void loadResources() {
    super.loadResources();
    if (this.loader != null) {
      this.loader.load(this.resource.reader, 25);
    }

    StreamReader data = this.resource.reader;

    this.loadLevelData(5);
    this.puzzleIndex = data.getInt(this.levelIndex * 5 + 4);
    this.targetFadeCurve = this.loadFadeCurve();
  }

  public final void onSettled() { }
  public final int getRuleTextId() { return 105; }
  public final int getRuleCount() { return 1; }
  public final int getRuleIcon() { return 3; }

  public final void cleanup() {
    if (this.spriteBatch != null) {
      // Each removal is guarded against a null spriteBatch. List 30 goes before the target sprites
      // are released, and list 35 goes after the buffers are cleared.
      this.spriteBatch.removeList((byte)30);
    }

    this.releaseTargetSprites();
    this.clearBuffers();
    if (this.spriteBatch != null) {
      this.spriteBatch.removeList((byte)35);
    }

    super.cleanup();
  }

  public final void initGame() {
    super.initGame();
    this.loader.parseLevel(this.puzzleIndex);
    this.targetCellCount = this.loader.targetCount;
    // Both target arrays are sized from targetCount, so the level must hold exactly that many
    // cells of types other than 8.
    this.targetCells = new short[this.targetCellCount][];
    this.targetColors = new byte[this.targetCellCount];
    this.pieceCount = this.loader.pieceCount;
    this.piecesLeft = this.pieceCount;
    this.fillQueue(this.loader.pieceData, this.pieceCount, (CommandQueue)this.pieceSource);
    byte[] cells = this.loader.cellData;
    short row = (short)this.loader.firstRow;
    int index = 0;
    int column = 0;

    // Cells run row by row, 10 per row, from firstRow. For example, with firstRow 5, cell 12 is
    // column 2 of row 6.
    for(int cell = 0; cell < this.loader.cellCount; ++cell) {
      // cell type 8 is a fixed block placed straight onto the board
      if (cells[cell] == 8) {
        Piece piece = this.createPiece((byte)17);
        // Board rows include 20 hidden ones, so a fixed block from puzzle row 6 goes to board row
        // 26, while targets keep the unshifted row.
        int y = row + 20;
        piece.setPosition(column, y);
        this.board.placeCell(y, column, piece.getCells());
      } else {
        this.targetCells[index] = ShortPair.pairOf((short)column, row);
        this.targetColors[index] = cells[cell];
        ++index;
      }

      ++column;
      column = (short)column;
      if (column == 10) {
        row++;
        column = 0;
      }
    }

    this.buildTargetAnimations();
    // Dropping the loader makes later loadResources calls skip the loader step.
    this.loader = null;
  }

  public final void createPieceSource() { this.pieceSource = new CommandQueue(this); }
}
