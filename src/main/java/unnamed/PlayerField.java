/*
 * Runs the rules of one game mode on a ten-column, forty-row board. It holds the active, held,
 * ghost and queued pieces, the lock timer, the move budget, the score and goal counters, and the
 * current state object. tick adds the elapsed time to the score, checks the goal thresholds and
 * settles any pending hold overlay, then hands control to the current state object. Ten state
 * objects are built in initControllers; setState switches between them by number (1 start, 2
 * pause, 3 ready, 4 playing, 5 locking, 6 settle, 7 clear, 8 collapse, 9 bonus, 10 end).
 * Subclasses supply the mode's kind and text ids and override the empty hooks. attachScreen must
 * run before anything draws, since it sets spriteBatch and renderQueue.
 */
package unnamed;

import java.lang.reflect.Array;

public abstract class PlayerField
{
    /**
     * Number of entries in targetCells, targetSprites and targetColors that the target loops walk
     * through; all three arrays must hold at least this many entries.
     */
    public int targetCellCount;
    public PlayScene gameScreen;
    public CircularQueue pieceSource;
    /**
     * Move and rotation budget. resetMoveBudget sets it to 15 and each successful move or rotation
     * takes one; at zero, performMove refuses further moves and rotations.
     */
    public int movesLeft;
    public int resourceId;
    public boolean hardDropped;
    /**
     * Score at which the goal is met; zero means the mode has no score goal (see hasGoal).
     */
    public int goalScore;
    /**
     * Extra wait before the next fall step. setSoftDrop sets it to the clamped soft-drop interval,
     * addDropPause adds to it and resetDropPause zeroes it.
     */
    public int dropPause;
    public IndexedSprite spriteSet;
    /**
     * First board row covered by occupancy; isOccupied and setOccupied subtract it to index the
     * grid.
     */
    public int minRow;
    /**
     * Count of walkers created by createPiece that could move sideways; removePiece lowers it
     * again for the same kind of walker.
     */
    public int activeCount;
    public short[] particleSprites;
    /**
     * Score that shows slot 11 in tick: loadLevelData sets it to 11000 below goalScore. For
     * example, a goal of 50000 gives 39000.
     */
    public int warningScore;
    public boolean targetMode;
    public int baseSpeed;
    public SpriteSlots renderQueue;
    public boolean goalReached;
    public TileHandle resource;
    public boolean holding;
    /**
     * Number of full rows found by updateRowCount after a lock; scoring, line counting and the
     * clear effects all read it.
     */
    public int linesPending;
    public PlayingState playingState;
    /**
     * Lines still needed. initGame copies it from lineQuota, and countClearedLines lowers it
     * without going below zero.
     */
    public int linesLeft;
    public StartState startState;
    public EndState endState;
    public ClearState clearState;
    /**
     * Number of times tickOverlay has replayed slot 35 in plain mode; the slot stops at three.
     */
    public int overlayBlinkCount;
    public short[] targetFadeCurve;
    public FeatTracker scoreboard;
    public PauseState pauseState;
    /**
     * Fall interval while soft dropping. setLevel sets it to a tenth of fallSpeed, and
     * atLeastThirty clamps it to 30 when it is used.
     */
    public int softDropSpeed;
    public Piece activePiece;
    public boolean animating;
    /**
     * Milliseconds left before the piece locks. resetLockTimer sets it to 500, snapToGrid sets it
     * to 0, and the lock time counts as up at zero or below.
     */
    public int lockTimer;
    public short[] trailSprites;
    public SpriteBoard spriteBatch;
    public short[] targetOverlayCurve;
    public LockingState lockingState;
    public int scrollOffset;
    public BonusState bonusState;
    public ReadyState readyState;
    /**
     * Number of rows allocated in occupancy by initOccupancy; clearOccupancy and resetOccupancy
     * loop over this many rows.
     */
    public int rowCount;
    public Piece holdPiece;
    /**
     * Lines the mode requires; zero means no line quota, and updateGameOver then falls back to the
     * score goal.
     */
    public int lineQuota;
    public int totalScore;
    /**
     * sprites for the ghost tile
     */
    public short[] blinkSprites;
    public short[] plainOverlayCurve;
    /**
     * Length of the last hard drop in pixels, at 16 per row; onDropPhase only plays the trail when
     * it exceeds 32.
     */
    public int dropDistance;
    public boolean gameOver;
    public boolean backToBack;
    public Group tileSet;
    public SettleState settleState;
    public CollapseState collapseState;
    /**
     * Rows still waiting to be pushed up from the bottom; each spawnBlocks call uses up one.
     */
    public int rowsToPush;
    public Piece ghostPiece;
    /**
     * Set only by endGame. It makes isGameOver keep reporting true even after updateGameOver
     * recomputes gameOver from the quota or goal.
     */
    public boolean forcedGameOver;
    public boolean toppedOut;
    public int fallSpeed;
    public int gravityDelay;
    /**
     * Alternates each time tick sees slot 33 visible during play: the first sighting performs the
     * swap, the next one restores normal play.
     */
    public boolean holdUsed;
    public FieldState stateController;
    /**
     * Two rank cut-offs read from the level data; computeRank compares a value against index 0
     * first, then index 1.
     */
    public int[] rankBounds = new int[2];
    /**
     * Per-cell marks for spawnGarbage, allocated by initOccupancy and set back to null by
     * clearOccupancy.
     */
    public boolean[][] occupancy = null;
    public int[] thresholds = null;
    /**
     * Target cells as (column, row) short pairs. Rows are counted from board row 20, as
     * updateOverlay compares each pair's second value with row - 20. updateOverlay also expects
     * the pairs in the same row-then-column order as its scan.
     */
    public short[][] targetCells = null;
    public BlockSprite[] targetSprites = null;
    /**
     * For each target, an index into targetAnimations, so each value must lie in 0..6.
     */
    public byte[] targetColors = null;
    public short[][] targetAnimations = null;
    /**
     * Record number of this mode's entry in the level data; loadLevelData multiplies it by the
     * record size, so it must be set before that call.
     */
    public int levelIndex = -1;
    public int rankMode = -1;
    public int level = 1;
    public boolean canHold = true;
    public int actionCode = 0;
    /**
     * -1 until updateRank runs; after that it is 0, 1 or 2 as computed by computeRank.
     */
    public int rank = -1;
    public int lowestRow = 19;
    public AnimationSlots input = GameMain.instance().getItems();
    /**
     * -1 means no special clear; computeClearType sets 0 to 3, plus 3 for a back-to-back clear.
     */
    public int clearType = -1;
    public LevelProgress scoreTracker = GameMain.instance().getProgress();
    /**
     * Field initializers run in declaration order before the constructor body, so the board
     * already exists when initControllers passes it to every state object.
     */
    public PlayField board = new PlayField(this);
    /**
     * Set by a qualifying rotation of shape 5 and cleared by moves and hold swaps;
     * computeClearType reads it when the piece locks.
     */
    public boolean tSpin;

    public PlayerField()
    {
        // The field starts in startState; onStart is not called here, only later switches through
        // setState call onStop and onStart.
        this.initControllers();
        this.tSpin = false;
    }

    /**
     * Raises any interval below 30 to 30. For example, level 12 has a soft-drop interval of 7,
     * which is used as 30.
     */
    public static int atLeastThirty(int value)
    {
        if (value >= 30)
            return value;
        else
            return 30;
    }

    // fall interval for each level
    public static int speedForLevel(int level)
    {
        // Levels outside 1..15 return 0, which getFallDelay then raises to 30.
        switch (level) {
            case 1:
                return 1000;
            case 2:
                return 900;
            case 3:
                return 800;
            case 4:
                return 700;
            case 5:
                return 600;
            case 6:
                return 450;
            case 7:
                return 320;
            case 8:
                return 220;
            case 9:
                return 150;
            case 10:
                return 100;
            case 11:
                return 85;
            case 12:
                return 70;
            case 13:
                return 55;
            case 14:
                return 40;
            case 15:
                return 30;
            default:
                return 0;
        }
    }

    public final ByteString getHintText()
    {
        // Looks up the text for the subclass's hint id and wraps it in a new ByteString on every
        // call.
        return new ByteString(TimeText.getTextForKind(getHintTextId()));
    }

    public int getSecondRuleTextId()
    {
        // -1 is the default when a mode has no second rule line; getSecondRuleText passes it on to
        // the lookup unchanged.
        return -1;
    }

    public final ByteString getRuleText()
    {
        return new ByteString(TimeText.getTextForKind(getRuleTextId()));
    }

    public final ByteString getSecondRuleText()
    {
        return new ByteString(TimeText.getTextForKind(getSecondRuleTextId()));
    }

    public int getSecondRuleIcon()
    {
        return -1;
    }

    public final byte getStateCode()
    {
        // Returns the number of whichever state object is current; the numbers match the cases in
        // setState.
        return this.stateController.getState();
    }

    public final boolean hasAction()
    {
        // actionCode is set to 1 on a top-out, 6 when the goal is reached and 7 when the game is
        // over. While it is non-zero, tick stops adding time to the score.
        return this.actionCode != 0;
    }

    public boolean canSwapHold()
    {
        return true;
    }

    public boolean canDropFurther()
    {
        return true;
    }

    public int getGoalLabelTextId()
    {
        return 10;
    }

    public int getLinesLeft()
    {
        return linesLeft;
    }

    public boolean isFinalStage()
    {
        return false;
    }

    public int getHoldIndex()
    {
        return -1;
    }

    public final boolean isStarting()
    {
        return getStateCode() == 1;
    }

    public final void switchToBannerState()
    {
        // Switches straight to pauseState through setState, without asking the current state
        // object as requestState does.
        setState((byte) 2);
    }

    public void onPause()
    {
        this.input.showSlot((byte) 7);
    }

    public boolean isHoldAvailable()
    {
        // True only while neither slot 7 nor slot 12 is ready, that is, outside the sequence that
        // advanceBanner drives.
        return !this.input.isReady((byte) 7) && !this.input.isReady((byte) 12);
    }

    public void resetHoldSlot()
    {
        this.input.resetSlot((byte) 12);
        GameMain.instance().getTimedEffects().stopSlot(2);
    }

    public void onSettle()
    {
        // isGameOver recomputes the game-over flag as a side effect before the action code is
        // forced to 7.
        if (isGameOver())
            this.actionCode = 7;

        this.gameScreen.updateEffects();
    }

    public void onEnter()
    {
        clearGhost();
    }

    public void onRelease()
    {
    }

    public void onLanded()
    {
        // Stops the drop trail on slot 32, then goes to locking (5) if the piece still has cells,
        // or to settle (6) if it has none.
        input.stopSlot((byte) 32);
        spriteBatch.resetCells();
        if (activePiece.getCells() != null) {
            this.requestState((byte) 5);
        } else {
            this.requestState((byte) 6);
        }
    }

    public void loadPieceImage()
    {
        this.spriteBatch.loadIcon(this.getPieceKind(this.activePiece));
    }

    public void onSettled()
    {
        this.setAnimating(true);
        // A piece whose cells are all gone is no longer worth keeping as the active piece, so the
        // reference is dropped. setAnimating only stores true when supportsAnimation allows it.
        if (this.activePiece != null && this.activePiece.getCells() == null)
            this.activePiece = null;
    }

    public void onStart()
    {
    }

    public void onStop()
    {
    }

    public byte getScoreboardMode()
    {
        return -1;
    }

    public final Piece spawnPiece(byte pieceKind)
    {
        // Takes a piece from the board's pool and gives subclasses a chance to react through
        // onPieceAdded before returning it.
        Piece p = this.board.obtainPiece(pieceKind);
        this.onPieceAdded(p);
        return p;
    }

    public final void loadLevelData(int size)
    {
        // Each level record is size ints long: level at +0, goal score at +1, and the two rank
        // bounds at +2 and +3. For example, size 4 and levelIndex 2 read ints 8 to 11. The
        // resource tile must already be acquired by loadSprites.
        StreamReader r = this.resource.reader;
        int offset = levelIndex * size;
        setLevel(r.getInt(offset + 0));
        this.goalScore = r.getInt(offset + 1);
        this.warningScore = goalScore - 10000 - 1000;
        for (int i = 0; i < 2; i++)
            this.rankBounds[i] = r.getInt(i + 2 + offset);
    }

    public void tick(int time, int delta)
    {
        // While paused (state 2), score, goal and hold handling are skipped, but the state object
        // is still updated.
        byte state = this.stateController.getState();
        if (state != 2) {
            if (this.actionCode == 0) {
                // The full delta goes to the score before the 125 ms cap, so only the later steps
                // see the capped value.
                this.totalScore += delta;
                this.scoreTracker.addScore(delta);
            }

            if (delta > 125)
                delta = 125;

            if (hasGoal()) {
                if (this.totalScore >= this.warningScore && !this.input.isLoaded((byte) 11))
                    this.input.showSlot((byte) 11);
                // The goal fires once. If it is crossed while locking, settling or collapsing (5,
                // 6, 8), no end state is requested here; updateAction picks up goalReached later
                // and sets action 6.
                if (!this.goalReached && this.totalScore >= this.goalScore) {
                    this.goalReached = true;
                    if (state != 5 && state != 6 && state != 8) {
                        this.actionCode = 6;
                        this.requestState((byte) 10);
                    }
                }
            }

            if (state == 4 || state == 5) {
                // A lock flash left on slot 34 is cleared before the hold overlay is handled, so
                // the two effects never overlap.
                if (input.isVisible((byte) 34)) {
                    input.stopSlot((byte) 34);
                    spriteBatch.clearAndRelease((byte) 34);
                }
                if (!holdUsed && input.isVisible((byte) 33)) {
                    holdUsed = true;
                    input.stopSlot((byte) 33);
                    spriteBatch.clearAndRelease((byte) 33);

                    // First sighting of slot 33: swap the pieces, draw both into the overlay and
                    // start the slot again.
                    swapHold();

                    spriteBatch.drawCells(holdPiece);
                    spriteBatch.drawCells(activePiece);
                    input.activate((byte) 33, (byte) -1);

                } else if (holdUsed && input.isVisible((byte) 33)) {
                    // Second sighting: close the overlay, reload the active icon, restore the
                    // ghost and next-piece display, and go back to playing.
                    holdUsed = false;
                    input.stopSlot((byte) 33);
                    spriteBatch.clearAndRelease((byte) 33);
                    spriteBatch.loadIcon(getPieceKind(activePiece));
                    holding = false;
                    showGhost();
                    gameScreen.showNextPiece();
                    setState((byte) 4);
                }
            }
        }
        stateController.update(time, delta);
    }

    public final void spawnGarbage(int startRow, int endRow, int count, byte shape)
    {
        // Candidate cells are drawn at random and accepted only if canPlaceAt allows them. Each
        // accepted cell is marked in occupancy so it is never drawn twice, and a new piece of the
        // given shape is placed there. The loop runs until count cells are placed, and the grid is
        // discarded at the end.
        this.initOccupancy(startRow, endRow);
        int placed = 0;
        while (placed < count) {
            short col = RandomUtil.randomShortRange((short) 0, (short) 9);
            short row = RandomUtil.randomShortRange((short) startRow, (short) endRow);
            if (canPlaceAt(col, row)) {
                this.setOccupied(row, col, true);
                Piece garbage = this.createPiece(shape);
                garbage.setPosition(col, row);
                this.board.placeCell(row, col, garbage.getCells());
                placed++;
            }
        }
        this.clearOccupancy();
    }

    public final void setOccupied(int row, int col, boolean occupied)
    {
        // The row is given in board coordinates; subtracting minRow maps it into the grid built by
        // initOccupancy.
        occupancy[row - minRow][col] = occupied;
    }

    public final void buildRowSprites(int offset, int duration, short[] sprites, short[] sprites2)
    {
        // The same params array is changed between samples, so the order of writes matters. The
        // first curve gets (0,0) at 0 and 75 and (0,offset) at duration. The second gets
        // (16,offset) at 0 and 75 and (16,0) at duration.
        int[] params = new int[]{ 0, 0 };
        CurveTable.setSample(0, (short) 0, params, sprites);
        CurveTable.setSample(1, (short) 75, params, sprites);
        params[1] = offset;
        CurveTable.setSample(2, (short) duration, params, sprites);
        params[0] = 16;
        params[1] = offset;
        CurveTable.setSample(0, (short) 0, params, sprites2);
        CurveTable.setSample(1, (short) 75, params, sprites2);
        params[1] = 0;
        CurveTable.setSample(2, (short) duration, params, sprites2);
    }

    public final void removePiece(Piece piece)
    {
        // The count drops only for shape -2 walkers that can move sideways, matching the increment
        // in createPiece.
        if (piece != null && piece.getShape() == -2 && ((Walker) piece).canMoveX())
            this.activeCount--;
        this.board.releasePiece(piece);
    }

    public void attachScreen(PlayScene screen)
    {
        this.gameScreen = screen;
        // The sprite board and slot manager come from the screen; all later drawing and layer
        // calls go through these two references.
        this.spriteBatch = this.gameScreen.spriteBoard;
        this.renderQueue = this.gameScreen.slotManager;
        this.renderQueue.applyDefault(this.board.blockPieces);
        // Sprite list 32 holds the hard-drop trail, lasts 300, and has getBufferSize entries (14
        // by default).
        this.spriteBatch.addList((byte) 32, 300, getBufferSize());
        TileHandle tile = TileCache.acquireTile(2621520);
        StreamReader data = tile.reader;
        // Three curves are copied out of the shared tile, which is then released; only the copied
        // arrays are kept.
        this.particleSprites = CurveTable.castShorts(data.getObject(42));
        this.trailSprites = CurveTable.castShorts(data.getObject(43));
        this.blinkSprites = CurveTable.castShorts(data.getObject(44));
        TileCache.releaseTile(tile);
        this.spriteBatch.loadGraphics(this);
        this.spriteBatch.loadDigits();
        // List 33 holds the hold overlay (150, 8 entries) and list 34 holds the lock flash (50, 4
        // entries, one per cell).
        this.spriteBatch.addList((byte) 33, 150, 8);
        this.spriteBatch.addList((byte) 34, 50, 4);
    }

    public void onPieceEvent(Walker walker)
    {
    }

    // fills the bottom row with blocks in the columns set in the mask
    public final void spawnBlocks(short columnMask)
    {
        // Row 39 is emptied first. A block is then made for each set bit of the low ten bits. For
        // example, mask 1019 fills every column but column 2.
        BoardRow row = this.board.getRow(39);
        row.releaseAll(this);
        for (int col = 0; col < 10; col++) {
            if ((1 << col & columnMask) != 0) {
                Piece block = this.createPiece((byte) 8);
                block.setPosition(col, 40);
                row.setSlot(col, block.getCells());
                this.renderQueue.setLayer(block, (byte) 3);
            }
        }

        // The new row is pushed up into the board, and the pushed row flashes on slot 15 until
        // finishPushedRow runs.
        --this.rowsToPush;
        this.board.pushTopRow();
        this.flashPushedRow();
    }

    public void setSoftDrop(boolean enabled)
    {
        if (this.activePiece != null) {
            // Turning soft drop on sets the pause to the clamped soft-drop interval. Turning it
            // off hides the drawn cells only if the piece was actually soft dropping.
            if (enabled)
                this.dropPause = atLeastThirty(this.softDropSpeed);
            else if (this.activePiece.softDropping)
                this.spriteBatch.hideCells();
            this.activePiece.softDropping = enabled;
        }
    }

    public final void fillQueue(byte[] values, byte count, CommandQueue queue)
    {
        // Allocates count slots and copies the first count values; values must hold at least count
        // entries.
        queue.allocate(count);
        for (int i = 0; i < count; i++)
            queue.setItem(i, values[i]);
    }

    public boolean canAcceptPiece(Mover cell)
    {
        return true;
    }

    public boolean canPlace(Walker walker, Mover cell)
    {
        // A cell counts as hitting a walker only when the cell is active, the walker can fall and
        // move vertically, and the cell sits exactly on the walker's base position.
        int x = cell.col;
        int y = cell.row;

        return cell.isActive() && walker.canFall() && walker.canMoveY() && x == walker.baseX && y == walker.baseY;
    }

    public final boolean pushGarbageRow(short minMask, short maxMask)
    {
        // A new bottom row is added only if the board could be raised; the caller gets the blocked
        // flag back.
        boolean blocked = this.board.raiseRows();
        if (!blocked)
            this.spawnBlocks(RandomUtil.randomShortRange(minMask, maxMask));
        return blocked;
    }

    public short[] getShiftDirection(Piece piece, int mode)
    {
        // By default every piece shifts by (0, 1), one row down.
        return ShortPair.pairOf((short) 0, (short) 1);
    }

    public int getSpawnColumn()
    {
        return 4;
    }

    public final void endGame()
    {
        this.forcedGameOver = true;
        this.gameOver = true;
    }

    public boolean isGameOver()
    {
        // gameOver is recomputed on every call, so a forced end has to be applied again afterwards
        // to survive.
        this.updateGameOver();
        if (this.forcedGameOver)
            this.gameOver = true;
        return this.gameOver;
    }

    public void updateGameOver()
    {
        // Modes with a line quota end when linesLeft reaches zero; other modes end when the score
        // goal is reached. With neither, only endGame can end the game.
        if (this.hasLineQuota()) {
            this.gameOver = this.linesLeft <= 0;
        } else {
            this.gameOver = this.goalReached;
        }
    }

    public boolean isFinished()
    {
        return false;
    }

    public final boolean isBusy()
    {
        // Busy while the mode reports finished or has animation support.
        return isFinished() || this.supportsAnimation();
    }

    public final void updateAction()
    {
        // Any existing action is turned into 7. For example, a top-out's 1 becomes 7. A reached
        // goal gives 6 only when no action is set, and a computed zero never clears an existing
        // action.
        int actionCode = 0;
        if (hasAction())
            actionCode = 7;

        if (actionCode == 0 && this.goalReached && this.hasGoal())
            actionCode = 6;

        if (actionCode != 0)
            this.actionCode = actionCode;
    }

    public void loadSprites()
    {
        this.resource = TileCache.acquireTile(this.resourceId);
    }

    public final void refreshAll()
    {
        // Order matters: the scoreboard step comes first, then the action code is settled, and
        // onSettle then refreshes the screen effects.
        this.scoreboard.addStep();
        this.updateAction();
        this.onSettle();
    }

    public final void resetClearType()
    {
        this.clearType = -1;
    }

    public boolean clearsFullRows()
    {
        return true;
    }

    public boolean canClearRowsNow()
    {
        return this.clearsFullRows();
    }

    public final void updateRowCount()
    {
        // The full-row mask is refreshed first so the count matches the board as it is now.
        this.board.refreshMask();
        this.linesPending = PlayField.countRows(this.board.fullRowMask);
    }

    public final boolean hasGoal()
    {
        return this.goalScore != 0;
    }

    public final boolean hasLineQuota()
    {
        return this.lineQuota != 0;
    }

    public final boolean isDropAllowed()
    {
        // Dropping needs time left on the lock timer, the playing or locking state, a piece that
        // is neither settled nor hard-dropped, and exactly four cells.
        byte state = this.getStateCode();
        if (this.isLockTimeUp()) {
            return false;
        }
        if (state != 4 && state != 5) {
            return false;
        }
        if (this.activePiece.settled || this.hardDropped) {
            return false;
        }
        if (this.activePiece.cellCount != 4) {
            return false;
        }
        return true;
    }

    public final void onEnterLock()
    {
        this.onCleanup();
        this.hardDropped = false;
        // lockToBoard returns true when the piece could not be placed inside the field. That ends
        // the game with action 1; otherwise the lock flash plays and full rows are counted. The
        // ghost is cleared in both cases.
        this.toppedOut = this.activePiece.lockToBoard();
        if (this.toppedOut) {
            this.actionCode = 1;
            this.requestState((byte) 10);
        } else {
            this.playLockFlash();
            this.updateRowCount();
        }
        this.clearGhost();
    }

    public final void countClearedLines()
    {
        // The scoreboard gets the combo before the quota is lowered. For example, 3 lines left and
        // 4 cleared gives -1, which is clamped to 0.
        int lines = this.linesPending;
        this.scoreboard.addCombo(lines);
        this.linesLeft -= lines;
        this.linesLeft = RandomUtil.maxInt(this.linesLeft, 0);
    }

    // picks the clear type reported to the scoreboard; +3 marks a back-to-back clear
    public final void computeClearType()
    {
        int rowCount;
        // When canClearRowsNow is false, the lock is scored as if no rows were cleared.
        if (canClearRowsNow())
            rowCount = this.linesPending;
        else
            rowCount = 0;
        boolean tSpin = this.tSpin;
        this.clearType = -1;

        // A T-spin with 0, 1 or 2 rows gives types 0, 1 or 2; with no T-spin these row counts
        // leave -1.
        switch (rowCount) {
            case 0:
                if (tSpin) {
                    this.clearType = 0;
                }
                break;
            case 1:
                if (tSpin) {
                    this.clearType = 1;
                }
                break;
            case 2:
                if (tSpin) {
                    this.clearType = 2;
                }
                break;
            default:
                break;
        }

        // Four or more rows give type 3. In kind 13 the board must also report at least four
        // clearable rows.
        if (rowCount >= 4) {
            if (this.getKind() == 13) {
                if (this.board.countClearableLines(false) >= 4)
                    this.clearType = 3;
            } else {
                this.clearType = 3;
            }
        }
        // A clear of type 3, or a T-spin that clears rows, keeps the back-to-back chain going. A
        // second qualifying clear in a row adds 3; for example, two four-row clears give 3 and
        // then 6. Any other clear with rows ends the chain, and a lock with no rows leaves it as
        // it is.
        if (this.clearType != 3 && (!tSpin || rowCount <= 0)) {
            if (rowCount != 0)
                this.backToBack = false;
        } else {
            if (this.backToBack)
                this.clearType += 3;
            this.backToBack = true;
        }

        this.scoreboard.checkClearType(this.clearType);
    }

    public final void resetTimers()
    {
        this.resetLockTimer();
        this.resetMoveBudget();
    }

    public final boolean isLockTimeUp()
    {
        return this.lockTimer <= 0;
    }

    public final void resetDropPause()
    {
        this.dropPause = 0;
    }

    public final int getFallDelay()
    {
        // Uses the soft-drop interval while soft dropping, otherwise the normal one, with a floor
        // of 30. At level 1 that is 100 or 1000.
        return atLeastThirty(this.activePiece.softDropping ? softDropSpeed : fallSpeed);
    }

    public final void resetFallSpeed()
    {
        // Unlike setLevel, this leaves softDropSpeed and gravityDelay unchanged.
        this.fallSpeed = speedForLevel(this.level);
    }

    public void releaseAll()
    {
        // Drops the references to the thresholds, scoreboard, board, piece queue and every state
        // object; the field cannot run after this.
        this.thresholds = null;
        this.scoreboard = null;
        this.board = null;
        this.pieceSource = null;
        this.releaseControllers();
    }

    public final void updateCanHold()
    {
        // Holding is possible when a next piece is queued or a piece is already held. swapHold
        // sets this back to false.
        this.canHold = this.peekNext() != null || this.holdPiece != null;
    }

    public void onFrameStart()
    {
    }

    public void onHide()
    {
    }

    public void onBeforeLock()
    {
    }

    public void onUnlock()
    {
        this.setAnimating(false);
    }

    public final void onShow()
    {
        // Copies the resource loader's apBg value into apId. If the game is paused, the pause
        // state is asked to redraw.
        ResourceLoader r = GameMain.instance().getResources();
        r.apId = r.apBg;
        if (this.getStateCode() == 2)
            this.pauseState.requestRefresh();
    }

    public void syncState()
    {
        // Makes the ghost match the saved setting: it is created if enabled and missing, removed
        // if disabled, and otherwise moved back to layer 2 while a piece is in play.
        boolean ghostEnabled = GameMain.instance().getSaveState().ghostOn;

        if (this.ghostPiece == null) {
            if (ghostEnabled && this.activePiece != null && !this.activePiece.settled) {
                this.spawnGhost();
                this.renderQueue.setLayer(this.ghostPiece, (byte) 2);
            }
        } else if (!ghostEnabled) {
            this.clearGhost();
        } else if (this.activePiece != null && !this.activePiece.settled) {
            this.renderQueue.setLayer(this.ghostPiece, (byte) 2);
        }

        // The spare shape pieces, which include discarded ghosts, are put on layer 4 and updated;
        // then the board's block pieces are refreshed and updated.
        PieceFactory spare = this.board.shapePieces;
        this.renderQueue.applyMatching(spare, (byte) 4);
        spare.updateAll();

        PieceFactory active = this.board.blockPieces;
        this.renderQueue.refresh(active);
        active.updateAll();

        byte state = this.getStateCode();
        // A hard drop that was still running during play or locking is completed at once through
        // onLanded.
        if (this.hardDropped && (state == 4 || state == 5))
            this.onLanded();

        if (this.activePiece != null && (this.getStateCode() == 4 || this.getStateCode() == 5))
            this.spriteBatch.loadIcon(this.getPieceKind(this.activePiece));

        // A hold overlay that was open is reopened from its first step, since holdUsed is reset
        // before showHoldGuide.
        if (this.holding) {
            this.holdUsed = false;
            this.showHoldGuide();
        }
    }

    public void onLand()
    {
    }

    public void onHoldSwapped()
    {
    }

    public void playLockFlash()
    {
        // The flash curve is chosen by the first cell's frame, offset by 60, in the shared tile.
        // One sprite per cell is added to list 34, and tick removes it on its next pass.
        TileHandle tile = TileCache.acquireTile(2621520);
        short[] flash = CurveTable.castShorts(tile.reader.getObject(this.activePiece.getCells().getFrame() + 60));
        TileCache.releaseTile(tile);
        for (Mover cell = this.activePiece.getCells(); cell != null; cell = cell.nextNode)
            this.spriteBatch.addSpriteAlt((byte) 34, cell.sprite, flash, 0, 50);
        this.input.showSlot((byte) 34);
    }

    public void onAfterDraw()
    {
    }

    public void onMoved()
    {
    }

    public void onRotated()
    {
    }

    public void onCleanup()
    {
    }

    public void advanceBanner()
    {
        // Runs only while slot 7 shows and slot 12 is not loaded: slot 7 is then replaced by slot
        // 12 and timed effect 2 runs for 600.
        if (this.input.isVisible((byte) 7) && !this.input.isLoaded((byte) 12)) {
            this.input.stopSlot((byte) 7);
            this.input.showSlot((byte) 12);
            GameMain.instance().getTimedEffects().activateFor(2, this.tileSet, this.spriteSet, 2, 600);
        }
    }

    public void onRepaint()
    {
    }

    public void onTickIfActive()
    {
        // At game over the final score goes to the scoreboard, the rank is computed, and
        // onFinished lets subclasses react.
        if (this.isGameOver()) {
            this.scoreboard.update(this.totalScore);
            this.updateRank();
            this.onFinished();
        }
    }

    public void onFinished()
    {
    }

    public void onIdle()
    {
    }

    public boolean stepPieces()
    {
        // Moves the board's pieces by one step and returns the board's result.
        return this.board.movePieces(1);
    }

    public boolean allowsHold()
    {
        return true;
    }

    public boolean allowsRotation()
    {
        return true;
    }

    public boolean allowsMove()
    {
        return true;
    }

    public int getBufferSize()
    {
        // Two entries per slot plus six; with the default four slots that gives 14.
        return this.getSlotCount() * 2 + 6;
    }

    public int getSlotCount()
    {
        return 4;
    }

    public int getLeftWall()
    {
        // Column -1 and column 10 lie just outside the playable columns 0..9.
        return -1;
    }

    public int getRightWall()
    {
        return 10;
    }

    public int getFloorRow()
    {
        // Row 40 lies just below the last board row, 39.
        return 40;
    }

    public abstract int getKind();

    public final void requestState(byte state)
    {
        // Unlike setState, the switch is left to the current state object's trySetState.
        this.stateController.trySetState(state);
    }

    // 0/1 move left/right, 2/3 rotate
    public final void performMove(int action)
    {
        switch (action) {
            case 0:
            case 1:
                {
                    // Left is -1 and right is +1. The ghost is moved again even when the move is
                    // refused, so it always follows the piece.
                    int dx;
                    if (action == 0)
                        dx = -1;
                    else
                        dx = 1;
                    if (this.movesLeft > 0 && allowsMove() && this.activePiece.canPlaceAt(dx, 0)) {
                        this.tSpin = false;
                        this.activePiece.translate(dx, 0);
                        // Each move or rotation spends one unit of the 15-move budget. The lock
                        // timer is refreshed only while budget remains, so the last permitted move
                        // no longer extends the piece's time.
                        if (--this.movesLeft > 0)
                            this.resetLockTimer();
                        this.onMoved();
                    }
                    this.updateGhost();
                    break;
                }
            case 2:
            case 3:
                {
                    // The base position is saved before rotating so that a rotation which also
                    // shifted the piece can be told apart from a rotation in place.
                    int baseX = this.activePiece.baseX;
                    int baseY = this.activePiece.baseY;
                    boolean rotated = this.movesLeft > 0 && allowsRotation() && this.activePiece.rotate(action == 2);
                    boolean moved = this.activePiece.baseX != baseX || this.activePiece.baseY != baseY;
                    if (rotated) {
                        // Only shape 5 changes the T-spin flag, and only a rotation in place that
                        // passes the corner test sets it. Other shapes leave the flag as it was.
                        if (this.activePiece.getShape() == 5) {
                            if (!moved && this.isTSpin()) {
                                this.tSpin = true;
                                ((TPiece) this.activePiece).marked = true;
                            } else {
                                this.tSpin = false;
                            }
                        }
                        // For example, with movesLeft at 1 a rotation succeeds but leaves 0, so
                        // the lock timer is not reset and later moves are refused.
                        if (--this.movesLeft > 0)
                            this.resetLockTimer();
                        this.onRotated();
                    }
                    // The ghost takes the new rotation even if the rotation failed, as long as the
                    // piece has four cells.
                    this.syncGhostRotation();
                    break;
                }
            default:
                break;
        }
    }

    public void onCellsShifted(int col, int row)
    {
    }

    public final void snapToGrid(Piece piece)
    {
        // The ghost already marks the lowest legal position. Without a ghost the piece steps down
        // one row at a time. For example, falling from row 20 to row 38 gives 18 rows, 288 pixels.
        int baseY = piece.baseY;
        if (this.ghostPiece != null) {
            piece.setPosition(this.ghostPiece.baseX, this.ghostPiece.baseY);
        } else {
            while (piece.canPlaceAt(0, 1))
                piece.translate(0, 1);
        }
        this.dropDistance = (piece.baseY - baseY) * 16;
        // The timer is zeroed so the lock time is up immediately after the snap.
        this.lockTimer = 0;
    }

    public void onPlace(Walker walker, Mover cell)
    {
    }

    public void onDropPhase(boolean firstRun)
    {
        // Drops longer than two rows (32 px) play the trail and particles on slot 32 for 300 and
        // land when that ends. Shorter drops land at once. The blink frame is drawn only on the
        // first run.
        if (this.dropDistance > 32) {
            if (!this.input.isLoaded((byte) 32)) {
                if (firstRun)
                    this.spriteBatch.drawFrame(this.blinkSprites, this.renderQueue);
                this.spriteBatch.drawMarks(this.activePiece, 80, this.particleSprites, this.trailSprites);
                this.input.getSlot((byte) 32).endTime = 300;
                this.input.activate((byte) 32, (byte) 1);
            }
        } else {
            this.onLanded();
        }
    }

    public final void clearBuffers()
    {
        // Releases both overlay curves built by updateOverlay in target mode.
        this.targetOverlayCurve = null;
        this.plainOverlayCurve = null;
    }

    public boolean isTargetMode()
    {
        return this.targetMode;
    }

    public final short[] loadFadeCurve()
    {
        // Loads a curve from its own tile, copies it out and releases the tile before returning.
        TileHandle tile = TileCache.acquireTile(1572912);
        short[] curve = CurveTable.castShorts(tile.reader.getObject(0));
        TileCache.releaseTile(tile);
        return curve;
    }

    public boolean isEffectPlaying()
    {
        return this.spriteBatch.hasSpecialFlags();
    }

    public final void playClearEffects()
    {
        // The ghost is reset from the render queue first so it is not drawn among the clear
        // effects.
        if (GameMain.instance().getSaveState().ghostOn && this.ghostPiece != null)
            this.renderQueue.reset(this.ghostPiece);
        // List 13 is sized at ten sprites per cleared line and lasts 650.
        this.spriteBatch.addList((byte) 13, 650, this.linesPending * 10);
        Mover cell = this.board.removedCells.first();
        boolean longEffect = false;
        for (; cell != null; cell = cell.nextNode) {
            // Only removed cells in state 20 get an effect. Kind 13 draws them plainly; other
            // kinds choose a drawing call by the cell's frame.
            if (cell.state == 20) {
                if (this.getKind() == 13) {
                    this.spriteBatch.drawSprite(cell);
                } else {
                    switch (cell.getFrame()) {
                        case 38:
                            this.spriteBatch.drawAlt(cell);
                            break;
                        case 39:
                            this.spriteBatch.drawShadedA(cell);
                            break;
                        case 40:
                            this.spriteBatch.drawShadedB(cell);
                            break;
                        case 41:
                        case 42:
                            this.spriteBatch.drawTintA(cell);
                            break;
                        case 43:
                        case 44:
                            this.spriteBatch.drawTintB(cell);
                            longEffect = true;
                            break;
                        case 45:
                        case 46:
                            this.spriteBatch.drawTintC(cell);
                            longEffect = true;
                            break;
                        case 47:
                        case 48:
                        case 49:
                            this.spriteBatch.drawSide(cell);
                            break;
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                            this.spriteBatch.drawByKind(cell);
                            break;
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            this.spriteBatch.drawAltKind(cell);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Slot 13 runs for 1683 in kind 13, or for 891 when frames 43 to 46 were drawn; otherwise
        // it keeps its own length.
        if (this.getKind() == 13) {
            this.input.getSlot((byte) 13).endTime = 1683;
        } else if (longEffect) {
            this.input.getSlot((byte) 13).endTime = 891;
        }
    }

    public final boolean hasActivePieces()
    {
        return this.activeCount > 0;
    }

    public final boolean isActivePlaying()
    {
        // True only for kind 1 with at least one counted walker still in play.
        return this.hasActivePieces() && this.getKind() == 1;
    }

    public final void clearOccupancy()
    {
        // Frees each row and then the grid; initOccupancy must have run first, or occupancy is
        // null here.
        for (int i = 0; i < this.rowCount; ++i)
            this.occupancy[i] = null;
        this.occupancy = null;
    }

    public final void resetOccupancy()
    {
        for (int row = 0; row < this.rowCount; row++)
            for (int col = 0; col < 10; col++)
                this.occupancy[row][col] = false;
    }

    public final void checkCollisions()
    {
        // Skipped while the hold overlay is loaded or the piece has settled. Every active cell is
        // tested against every block walker.
        if (!this.input.isLoaded((byte) 33) && !this.activePiece.settled) {
            Mover cell = this.activePiece.getCells();
            boolean collision = false;
            Mover next;
            for (; cell != null; cell = next) {
                Walker walker = (Walker) this.board.blockPieces.first();
                // The next links are read before onPlace runs, so a callback that unlinks a cell
                // or walker does not break the loop.
                next = cell.nextNode;
                Walker following;
                for (; walker != null; walker = following) {
                    following = (Walker) walker.sibling;
                    if (this.canPlace(walker, cell)) {
                        this.onPlace(walker, cell);
                        collision = true;
                    }
                }
            }
            // onEnter runs once however many hits were found; by default it clears the ghost.
            if (collision)
                this.onEnter();
        }
    }

    public final void checkResult()
    {
        // Casts the piece queue to CommandQueue; once it is exhausted the game ends with action 7.
        if (((CommandQueue) this.pieceSource).isExhausted())
            this.actionCode = 7;
    }

    public final void finishPushedRow()
    {
        // Stops the row flash started by flashPushedRow and switches row 39 to the pushed-row
        // image.
        this.input.stopSlot((byte) 15);
        this.spriteBatch.clearAndRelease((byte) 15);
        this.clearLane(39);
    }

    public final void flashPushedRow()
    {
        // Slot 15 stays visible until finishPushedRow, and canPushRow waits until the slot is no
        // longer ready.
        this.spriteBatch.flashRow(39, this.board);
        this.input.showSlot((byte) 15);
    }

    public final void initControllers()
    {
        // Every state object gets this field and the same board, so they all share state through
        // the public fields.
        PlayField board = this.board;
        this.collapseState = new CollapseState(this, board);
        this.settleState = new SettleState(this, board);
        this.clearState = new ClearState(this, board);
        this.bonusState = new BonusState(this, board);
        this.playingState = new PlayingState(this, board);
        this.endState = new EndState(this, board);
        this.pauseState = new PauseState(this, board);
        this.lockingState = new LockingState(this, board);
        this.readyState = new ReadyState(this, board);
        this.startState = new StartState(this, board);
        this.stateController = this.startState;
    }

    public final void releaseControllers()
    {
        // Drops every state object, including the current one, so no further tick or setState call
        // can run.
        this.collapseState = null;
        this.settleState = null;
        this.clearState = null;
        this.bonusState = null;
        this.playingState = null;
        this.endState = null;
        this.pauseState = null;
        this.lockingState = null;
        this.readyState = null;
        this.startState = null;
        this.stateController = null;
    }

    public final void updateRank()
    {
        int value;
        int direction;
        // Mode 0 ranks linesPending, where higher is better; mode 1 ranks the stack height (40
        // minus the top row) and mode 2 the score, where lower is better in both.
        if (this.rankMode == 0) {
            value = this.linesPending;
            direction = 1;
        } else if (this.rankMode == 1) {
            value = 40 - this.board.topRow;
            direction = -1;
        } else {
            value = this.totalScore;
            direction = -1;
        }
        this.rank = computeRank(value, direction);
    }

    public final void spawnGhost()
    {
        // Any old ghost is released before the new copy is made.
        this.removePiece(this.ghostPiece);
        this.ghostPiece = this.board.copyPiece(this.activePiece);
        // Ghost cells take the image for the active piece's frame plus 7, and action 7.
        byte kind = (byte) (this.activePiece.getCells().getFrame() + 7);
        FrameTable frames = BlockSprite.loadImage(kind);
        for (Mover cell = this.ghostPiece.getCells(); cell != null; cell = cell.nextNode) {
            cell.setAction((byte) 7);
            cell.setSprite(kind, frames);
        }
        // The copy starts at the piece's position and then sinks to the lowest legal row.
        this.updateGhost();
    }

    public final void clearGhost()
    {
        if (this.ghostPiece != null) {
            // The ghost goes to shapePieces instead of being freed, so it is released on a later
            // sync.
            this.board.shapePieces.remove(this.ghostPiece);
            this.ghostPiece = null;
        }
    }

    public final void swapHold()
    {
        // The first hold takes the next piece from the queue; after that the held and active
        // pieces swap. Either way the new active piece is spawned again and the held piece's
        // rotation is reset.
        if (this.holdPiece == null) {
            this.holdPiece = this.activePiece;
            this.spawnNext();
            this.tSpin = false;
        } else {
            Piece temp = this.holdPiece;
            this.holdPiece = this.activePiece;
            this.activePiece = temp;
            this.tSpin = false;
        }
        this.activePiece.spawn();
        this.holdPiece.resetRotation();
        this.onHoldSwapped();
        this.gameScreen.refreshHud();
        // canHold stays false until updateCanHold runs again, so only one swap is allowed per
        // piece.
        this.canHold = false;
        // The new piece gets a full lock timer and move budget; lowestRow goes back to 19.
        this.resetTimers();
        this.lowestRow = 19;
    }

    public final void resetLockTimer()
    {
        // 500 ms before locking; each move or rotation restores it while budget remains.
        this.lockTimer = 500;
    }

    public final void resetMoveBudget()
    {
        // Fifteen moves or rotations per piece, counted down by performMove.
        this.movesLeft = 15;
    }

    public final void clearTargetColors()
    {
        this.targetColors = null;
    }

    public final void releaseTargetSprites()
    {
        // Each sprite is detached from its container before the array is dropped.
        for (int i = 0; i < this.targetCellCount; ++i) {
            this.targetSprites[i].setContainer((Group) null);
            this.targetSprites[i] = null;
        }
        this.targetSprites = null;
    }

    public final void createTargetSprites()
    {
        // Each target is centred in its 16-pixel cell. For example, the pair (3, 5) gives position
        // (56, 88). Image 35 is used and the sprite goes into render slot 1.
        this.targetSprites = new BlockSprite[this.targetCellCount];
        FrameTable frames = BlockSprite.loadImage((byte) 35);
        for (int i = 0; i < this.targetCellCount; ++i) {
            BlockSprite sprite = new BlockSprite();
            sprite.setLocation((short) (ShortPair.getFirst(this.targetCells[i]) * 16 + 8), (short) (ShortPair.getSecond(this.targetCells[i]) * 16 + 8));
            sprite.setImage((byte) 35, frames);
            this.renderQueue.attachSlot(sprite, (byte) 1);
            this.targetSprites[i] = sprite;
        }
    }

    public final void buildTargetAnimations()
    {
        // Seven curves, one per target color index i, with samples at 0, 200, 1800 and 2000
        // carrying i+7, i, i+14 and 35. For example, i = 2 gives 9, 2, 16 and 35.
        this.targetAnimations = new short[7][];
        for (int i = 0; i < 7; ++i) {
            this.targetAnimations[i] = CurveTable.createTable((short) 4, (byte) 1, (byte) 0, (byte) 1);
            CurveTable.setMode((byte) 0, this.targetAnimations[i]);
            int[] params = new int[]{ i + 7 };
            CurveTable.setSample(0, (short) 0, params, this.targetAnimations[i]);
            params[0] = i;
            CurveTable.setSample(1, (short) 200, params, this.targetAnimations[i]);
            params[0] = i + 14;
            CurveTable.setSample(2, (short) 1800, params, this.targetAnimations[i]);
            params[0] = 35;
            CurveTable.setSample(3, (short) 2000, params, this.targetAnimations[i]);
        }
    }

    public final void drawTargets()
    {
        // List 31 holds one sprite per target, and each sprite uses the curve chosen by its color
        // index.
        this.spriteBatch.addList((byte) 31, 3000, this.targetCellCount);
        for (int i = 0; i < this.targetCellCount; ++i) {
            this.spriteBatch.addSpriteAlt((byte) 31, this.targetSprites[i], this.targetAnimations[this.targetColors[i]], 1000, 2000);
        }
        this.input.showSlot((byte) 31);
    }

    public final void drawFade()
    {
        // Every target sprite shares targetFadeCurve, with an end time of 32767, on list 30.
        this.spriteBatch.addList((byte) 30, 1000, this.targetCellCount);
        for (int i = 0; i < this.targetCellCount; ++i) {
            this.spriteBatch.addSpriteFromSpec((byte) 30, this.targetSprites[i], this.targetFadeCurve, 0, 32767);
        }
        this.input.showSlot((byte) 30);
    }

    public final void updateOverlay()
    {
        // The fade on slot 30 is replayed and stopped before the overlay on slot 35 is built.
        this.input.refreshSlot((byte) 30);
        this.input.stopSlot((byte) 30);
        TileHandle fadeTile = TileCache.acquireTile(2654289);
        short[] fadeCurve = CurveTable.castShorts(fadeTile.reader.getObject(0));
        int height = this.board.topRow;
        // Plain mode: every filled cell from row 39 up to the top row, except cells in state 17,
        // takes image 38 and a 650 fade. The blink count is reset for tickOverlay.
        if (!this.isTargetMode()) {
            FrameTable frames = BlockSprite.loadImage((byte) 38);
            for (int row = 39; row >= height; row--) {
                BoardRow rowSlots = this.board.getRow(row);
                for (int col = 0; col < 10; ++col) {
                    if (rowSlots.isSet(col)) {
                        Mover slot = rowSlots.getSlot(col);
                        if (slot.state != 17) {
                            slot.setSprite((byte) 38, frames);
                            this.spriteBatch.addSpriteFromSpec((byte) 35, slot.sprite, fadeCurve, 0, 650);
                        }
                    }
                }
            }
            this.overlayBlinkCount = 0;
        } else {
            // Target mode builds two curves that go from 38 to 21 for target cells or from 38 to
            // 37 for other cells, both at 651.
            this.targetOverlayCurve = CurveTable.createTable((short) 2, (byte) 1, (byte) 0, (byte) 1);
            CurveTable.setMode((byte) 0, this.targetOverlayCurve);
            int[] params = new int[]{ 38 };
            CurveTable.setSample(0, (short) 0, params, this.targetOverlayCurve);
            params[0] = 21;
            CurveTable.setSample(1, (short) 651, params, this.targetOverlayCurve);
            this.plainOverlayCurve = CurveTable.createTable((short) 2, (byte) 1, (byte) 0, (byte) 1);
            CurveTable.setMode((byte) 0, this.plainOverlayCurve);
            params[0] = 38;
            CurveTable.setSample(0, (short) 0, params, this.plainOverlayCurve);
            params[0] = 37;
            CurveTable.setSample(1, (short) 651, params, this.plainOverlayCurve);
            TileHandle targetTile = TileCache.acquireTile(1605681);
            StreamReader data = targetTile.reader;
            short[] spriteTableA = CurveTable.castShorts(data.getObject(0));
            short[] spriteTableB = CurveTable.castShorts(data.getObject(1));
            // Slot 35 runs for 2000 in target mode.
            this.input.getSlot((byte) 35).endTime = 2000;
            // The scan starts at the first target's board row or the top of the stack, whichever
            // is higher up. For example, a first target on relative row 15 with the top row at 37
            // starts at row 35.
            int row = RandomUtil.minInt(height, ShortPair.getSecond(this.targetCells[0]) + 20);
            for (int spriteIndex = 0; row < 40; ++row)
            {
                for (int col = 0; col < 10; ++col)
                {
                    boolean isTarget;
                    // Only the next unmatched target is compared, so targets must be listed in the
                    // scan's row-then-column order or later ones are never matched.
                    if (spriteIndex < this.targetCellCount && ShortPair.getSecond(this.targetCells[spriteIndex]) == row - 20 && ShortPair.getFirst(this.targetCells[spriteIndex]) == col)
                    {
                        ++spriteIndex;
                        isTarget = true;
                    } else {
                        isTarget = false;
                    }
                    if (this.board.hasBlockAt(col, row)) {
                        Mover slot = this.board.getRow(row).getSlot(col);
                        if (slot.state != 17) {
                            if (isTarget) {
                                this.spriteBatch.addSpriteAlt((byte) 35, slot.sprite, this.targetOverlayCurve, 0, 2000);
                                this.spriteBatch.addSpriteFromSpec((byte) 35, slot.sprite, spriteTableA, 0, 2000);
                            } else {
                                this.spriteBatch.addSpriteAlt((byte) 35, slot.sprite, this.plainOverlayCurve, 0, 2000);
                                this.spriteBatch.addSpriteFromSpec((byte) 35, slot.sprite, spriteTableB, 0, 2000);
                            }
                        }
                    }
                }
            }
            // The target tile is released inside this branch; the fade tile is released after the
            // slot is shown, whichever branch ran.
            TileCache.releaseTile(targetTile);
        }
        this.input.showSlot((byte) 35);
        TileCache.releaseTile(fadeTile);
    }

    public final void tickOverlay()
    {
        if (this.input.isVisible((byte) 35)) {
            // Plain mode replays the overlay until it has run three times; target mode stops it at
            // the first visible tick.
            if (!this.isTargetMode()) {
                this.input.refreshSlot((byte) 35);
                ++this.overlayBlinkCount;
                if (this.overlayBlinkCount >= 3) {
                    this.input.stopSlot((byte) 35);
                }
            } else {
                this.input.stopSlot((byte) 35);
            }
        }
    }

    public abstract int getNameTextId();

    public final void setState(byte state)
    {
        // The old state's onStop always runs, and the new state's onStart runs after it. An
        // unknown code keeps the current state, which is then stopped and started again.
        stateController.onStop();
        switch (state)
        {
            case 1:
                stateController = startState;
                break;
            case 2:
                stateController = pauseState;
                break;
            case 3:
                stateController = readyState;
                break;
            case 4:
                stateController = playingState;
                break;
            case 5:
                stateController = lockingState;
                break;
            case 6:
                stateController = settleState;
                break;
            case 7:
                stateController = clearState;
                break;
            case 8:
                stateController = collapseState;
                break;
            case 9:
                stateController = bonusState;
                break;
            case 10:
                stateController = endState;
                break;
            default:
                break;
        }
        stateController.onStart();
    }

    public void onRowReleased(int row)
    {
    }

    public final void initOccupancy(int startRow, int endRow)
    {
        // For example, rows 30 to 39 give 10 rows with minRow 30, so isOccupied(32, c) reads grid
        // row 2.
        int rows = endRow - startRow + 1;
        this.rowCount = rows;
        this.minRow = startRow;

        this.occupancy = (boolean[][]) Array.newInstance(boolean.class, rows, 10);

        for (int y = 0; y < rows; y++)
            for (int x = 0; x < 10; x++)
                this.occupancy[y][x] = false;
    }

    public void onPieceAdded(Piece piece)
    {
    }

    public final void setAnimating(boolean animating)
    {
        // true is stored only if the mode supports animation; false is always stored.
        this.animating = animating && this.supportsAnimation();
    }

    public byte getPieceKind(Piece piece)
    {
        // By default the icon kind comes from the piece's shape through Mover.frameFor.
        return Mover.frameFor(piece.getShape());
    }

    public abstract int getGoalTextId();

    public final void removeEffect(byte listId)
    {
        this.spriteBatch.removeList(listId);
    }

    public final void setLevel(int value)
    {
        this.level = value;
        // Setting the level also sets the fall interval, a gravity delay of 100 and the soft-drop
        // interval. For example, level 3 gives 800 and 80.
        this.fallSpeed = speedForLevel(value);
        this.gravityDelay = 100;
        this.softDropSpeed = this.fallSpeed / 10;
    }

    public final boolean isOccupied(int row, int col)
    {
        return this.occupancy[row - minRow][col];
    }

    public abstract int getHintTextId();

    public final Walker createPiece(byte shape)
    {
        // Every created piece is a walker taken from the pool under shape -2 and then given the
        // requested mode; only walkers that can move sideways are counted.
        Walker walker = (Walker) this.board.obtainPiece((byte) -2);
        walker.setMode(shape);
        if (walker.canMoveX())
            ++this.activeCount;
        return walker;
    }

    // a cell is free when it is unused and has no block next to it
    public boolean canPlaceAt(int col, int row)
    {
        // At the edges of the board the neighbour checks outside the board are skipped.
        return !this.isOccupied(row, col) && (col + 1 >= 10 || !this.board.hasBlockAt(col + 1, row)) &&
                (col - 1 < 0 || !this.board.hasBlockAt(col - 1, row)) &&
                (row + 1 >= 40 || !this.board.hasBlockAt(col, row + 1)) &&
                (row - 1 < 0 || !this.board.hasBlockAt(col, row - 1));
    }

    public final void addLockTime(int amount)
    {
        this.lockTimer += amount;
    }

    // fixed-point thresholds up to total, the last one being total itself
    public final void buildThresholds(int total, int count)
    {
        this.thresholds = new int[count];
        // Works in FixedMath's fixed-point format. Each earlier threshold is step times (i+1),
        // rounded and shifted back to an integer, and the last is set to total exactly so rounding
        // cannot leave the final bound short.
        int fixedTotal = FixedMath.wrap(total);
        int step = FixedMath.wrapChecked(FixedMath.divide(FixedMath.wrap(count), 16, fixedTotal));
        for (int i = 0; i < count - 1; i++)
            this.thresholds[i] = FixedMath.shiftRight(16, FixedMath.roundBits(16, FixedMath.multiply(i + 1, step)));
        this.thresholds[count - 1] = total;
    }

    public boolean supportsAnimation()
    {
        return false;
    }

    public final int computeRank(int value, int dir)
    {
        // Rank 0 means value is on the good side of bound 0, rank 1 on the good side of bound 1,
        // and 2 otherwise. For example, bounds 1000 and 2000 with score 1500 and dir -1 give 1.
        return (value - this.rankBounds[0]) * dir >= 0 ? 0 : (value - this.rankBounds[1]) * dir >= 0 ? 1 : 2;
    }

    public ByteString getGoalText()
    {
        return new ByteString(TimeText.getTextForKind(this.getGoalTextId()));
    }

    public final void addDropPause(int amount)
    {
        this.dropPause += amount;
    }

    public void loadResources()
    {
        // Takes the sprite set and tile group from the shared tile, then releases the tile.
        TileHandle tile = TileCache.acquireTile(2621520);
        StreamReader data = tile.reader;
        this.spriteSet = IndexedSprite.of(data.getObject(82));
        this.tileSet = Group.asGroup(data.getObject(0));
        TileCache.releaseTile(tile);
    }

    public final void setBaseSpeed(int level)
    {
        this.baseSpeed = speedForLevel(level);
    }

    public abstract int getRuleTextId();

    public final void addScroll(int amount)
    {
        this.scrollOffset += amount;
    }

    public abstract int getRuleCount();

    public abstract int getRuleIcon();

    public final int findThreshold(int value)
    {
        int index;
        // Returns the first index whose threshold is at least value. For example, [25,50,75,100]
        // gives 1 for 50 and 2 for 51. The value must not exceed the last threshold.
        for (index = 0; value > this.thresholds[index]; index++) {}
        return index;
    }

    public void cleanup()
    {
        // Slot 11 is stopped first; the sprite lists are removed only if a screen was attached.
        if (this.input.isLoaded((byte) 11))
            this.input.stopSlot((byte) 11);
        if (this.spriteBatch != null) {
            this.spriteBatch.removeList((byte) 34);
        }
        if (this.spriteBatch != null) {
            this.spriteBatch.removeList((byte) 31);
            this.spriteBatch.removeList((byte) 32);
            this.spriteBatch.clearFrames();
            this.spriteBatch.removeList((byte) 13);
            this.spriteBatch.clearDigits();
            this.spriteBatch.removeList((byte) 33);
        }

        this.spriteBatch = null;
        if (this.board != null)
            this.board.reset();
        // The level data tile acquired by loadSprites is released here, and the screen references
        // are dropped.
        if (this.resource != null) {
            TileCache.releaseTile(this.resource);
            this.resource = null;
        }
        this.gameScreen = null;
        this.renderQueue = null;
    }

    public final void clearLane(int rowIndex)
    {
        BoardRow row = this.board.getRow(rowIndex);
        // Every filled cell in the row switches to image 21 at frame 0; empty slots are skipped.
        FrameTable frames = BlockSprite.loadImage((byte) 21);
        for (int i = 0; i < 10; ++i) {
            Mover cell = row.getSlot(i);
            if (cell != null) {
                cell.setSprite((byte) 21, frames);
                cell.sprite.setIndex(0);
            }
        }
    }

    // clears `count` random columns from a full ten-column mask
    public final short buildBitmask(int count)
    {
        int mask = 1023;
        for (int i = 0; i < count; ++i) {
            int val;
            // A column that is already cleared moves the search three columns lower, wrapping from
            // the bottom three bits up by ten. For example, bit 1 goes to 2048 and then to 256,
            // which is bit 8. Since 3 and 10 share no factor, every column is reached.
            for (val = 1 << RandomUtil.randomShortRange((short) 0, (short) 9); (mask & val) == 0; val >>= 3)
                if (val < 8)
                    val <<= 10;
            // For example, count 2 picking column 4 twice clears bit 4 and then bit 1, giving
            // 1005.
            mask &= ~val;
        }
        return (short) mask;
    }

    public final boolean isResourceLoaded()
    {
        // The resource must be both acquired and reported as loaded.
        return this.resource != null && this.resource.isLoaded();
    }

    public void initGame()
    {
        // lineQuota and level must be set before this call; the queue is built before the fall
        // interval is reset.
        this.scoreboard = new FeatTracker(getScoreboardMode());
        this.linesLeft = this.lineQuota;
        this.createPieceSource();
        this.resetFallSpeed();
    }

    public void createPieceSource()
    {
        // The queue exposes one upcoming piece, which peekNext reads from index 0.
        this.pieceSource = new ShuffleBag(this);
        this.pieceSource.allocate(1);
    }

    public final Piece peekNext()
    {
        return this.pieceSource.getItem(0);
    }

    public final Piece spawnNext()
    {
        // The taken piece goes to layer 4, is spawned and its icon is loaded; gameScreen must
        // already be attached.
        this.activePiece = this.pieceSource.takeNext();
        this.gameScreen.slotManager.setLayer(this.activePiece, (byte) 4);
        this.activePiece.spawn();
        this.loadPieceImage();
        return this.activePiece;
    }

    public final boolean canPushRow()
    {
        // Rows can be pushed only while some are pending and slot 15 is not ready.
        return this.hasRowsToPush() && !this.input.isReady((byte) 15);
    }

    public final boolean hasRowsToPush()
    {
        return this.rowsToPush > 0;
    }

    public final void performHardDrop()
    {
        // Only in the playing state: the hook runs, the piece snaps down, the ghost goes, and the
        // drop phase starts on its first run.
        if (this.getStateCode() == 4) {
            this.hardDropped = true;
            this.onRelease();
            this.snapToGrid(this.activePiece);
            this.clearGhost();
            this.onDropPhase(true);
        }
    }

    public final void showGhost()
    {
        if (GameMain.instance().getSaveState().ghostOn) {
            this.spawnGhost();
            this.renderQueue.setLayer(this.ghostPiece, (byte) 2);
        }
    }

    public final void updateGhost()
    {
        if (GameMain.instance().getSaveState().ghostOn && this.ghostPiece != null) {
            int x = this.activePiece.baseX;
            int y = this.activePiece.baseY;
            // The ghost starts at the active piece's position and sinks until it cannot move down
            // any further.
            this.ghostPiece.setPosition(x, y);
            while (this.ghostPiece.canPlaceAt(0, 1))
                this.ghostPiece.translate(0, 1);
        }
    }

    public final void syncGhostRotation()
    {
        // Only four-cell pieces pass their rotation on to the ghost.
        if (GameMain.instance().getSaveState().ghostOn && this.ghostPiece != null && this.activePiece.cellCount == 4) {
            this.ghostPiece.rotation = this.activePiece.rotation;
            this.updateGhost();
        }
    }

    public void showHoldGuide()
    {
        // Needs a swap to be possible and the playing or locking state. Soft drop stops, both
        // pieces are drawn into the overlay, and tick handles slot 33 from here.
        if (this.canHold && (getStateCode() == 4 || getStateCode() == 5)) {
            this.holding = true;
            this.clearGhost();
            this.activePiece.softDropping = false;
            this.spriteBatch.hideCells();
            this.spriteBatch.drawCells(this.activePiece);
            if (this.holdPiece != null)
                this.spriteBatch.drawCells(this.holdPiece);
            this.input.showSlot((byte) 33);
        }
    }

    // at least three of the four diagonal corners around the piece are filled
    public final boolean isTSpin()
    {
        Piece piece = this.activePiece;
        int x = piece.baseX;
        int y = piece.baseY;
        boolean result;
        // The test needs x in 1..8 and y below 39 so that the side and lower neighbours stay
        // inside the board. For example, three filled corners out of four give true.
        if (x >= 1 && x < 9 && y < 39) {
            boolean lowerLeft = this.board.hasBlockAt(x - 1, y + 1);
            boolean lowerRight = this.board.hasBlockAt(x + 1, y + 1);
            boolean upperLeft = this.board.hasBlockAt(x - 1, y - 1);
            boolean upperRight = this.board.hasBlockAt(x + 1, y - 1);
            int corners = lowerLeft ? 1 : 0;
            if (lowerRight)
                corners++;
            if (upperLeft)
                corners++;
            if (upperRight)
                corners++;
            result = corners >= 3;
        } else {
            result = false;
        }
        return result;
    }

    public final ByteString getNameText()
    {
        // Unlike the other text getters, the looked-up value is returned as it is, without
        // wrapping it in a new ByteString.
        return TimeText.getTextForKind(getNameTextId());
    }
}
