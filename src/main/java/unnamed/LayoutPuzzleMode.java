/*
 * Runs a puzzle mode whose level comes from packed data. loadResources reads the packed level
 * value, and initGame decodes it into a fixed piece queue plus the list of target cells and their
 * colors. Each settled piece counts down the remaining count and checks whether any block sits in
 * the top 20 rows outside the target cells. The game ends once the queue runs out while no such
 * block exists. Holding is disabled and full rows are not cleared.
 */
package unnamed;

public final class LayoutPuzzleMode extends PlayerField {
	public int remainingLines;
	public PackedLevelReader levelLoader;
	public int packedLevel;
	public byte pieceCount;

	// Marks the board as full when a block lies in the top rows outside the level's start cells.
	private boolean isBoardFull() {
		// Needs at least one target cell. If the first target row is greater than topRow − 20, the
		// flag is set without scanning. This method only ever sets targetMode, never clears it.
		short firstRow = ShortPair.getSecond(this.targetCells[0]);
		if (firstRow > this.board.topRow - 20) {
			this.targetMode = true;
		} else {
			int row = firstRow;
			int idx = 0;
			// Walks rows of the top 20 board rows, skipping cells that are preset start positions;
			// targetCells is read in order, so it must be sorted by row then column as
			// initGame builds it.
			out_loop: while (row < 20) {
				for (int i = 0; i < 10; i++) {
					if (!(idx < this.targetCellCount
							&& ShortPair.getSecond(this.targetCells[idx]) == row
							&& ShortPair.getFirst(this.targetCells[idx]) == i)) {
						boolean blockExists = this.board.hasBlockAt(i,
								row + 20);
						if (blockExists) {
							this.targetMode = true;
							break out_loop;
						}
					} else {
						idx++;
					}
				}
				row++;
			}
		}
		return this.targetMode;
	}

	@Override
	public final boolean canSwapHold() {
		return false;
	}

	@Override
	public final int getLinesLeft() {
		return this.remainingLines;
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (NinePatchRenderer.disabled)
			return;
		this.drawTargets();
	}

	@Override
	public final void resetHoldSlot() {
		super.resetHoldSlot();
		if (input.isVisible((byte) 31)) {
			input.stopSlot((byte) 31);
			this.spriteBatch.removeList((byte) 31);
		}
		if (!NinePatchRenderer.disabled)
			this.drawFade();
	}

	@Override
	public final byte getScoreboardMode() {
		return (byte) 4;
	}

	@Override
	public final void updateGameOver() {
		// Over when nothing blocks outside the targets and the CommandQueue has no pieces left.
		this.gameOver = !this.isBoardFull()
				&& ((CommandQueue) this.pieceSource).isExhausted();
	}

	@Override
	public final int getHintTextId() {
		return 84;
	}

	@Override
	public final void attachScreen(PlayScene screen) {
		super.attachScreen(screen);
		this.createTargetSprites();
		this.spriteBatch.addList((byte) 35, 650, 200);
	}

	@Override
	public final void onTickIfActive() {
		this.updateOverlay();
		super.onTickIfActive();
	}

	@Override
	public final void onSettle() {
		this.checkResult();
		// Starts at pieceCount and drops by one for each settled piece, so 5 pieces reach 0 after
		// the fifth settle.
		this.remainingLines--;
		if (this.isBoardFull()) {
			this.actionCode = (byte) 7;
		}
		super.onSettle();
	}

	@Override
	public final boolean isHoldAvailable() {
		// Hold needs slot 31 not ready as well as the base class's own conditions.
		return !input.isReady((byte) 31) && super.isHoldAvailable();
	}

	@Override
	public final void onLand() {
		this.tickOverlay();
	}

	@Override
	public final int getGoalTextId() {
		return 83;
	}

	@Override
	public final boolean clearsFullRows() {
		return false;
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		this.clearTargetColors();
	}

	@Override
	public final void syncState() {
		super.syncState();
		byte state = this.getStateCode();
		if (state != 1 && state != 2) {
			this.drawFade();
		}
	}

	@Override
	public final void advanceBanner() {
		if (input.isVisible((byte) 31)) {
			input.stopSlot((byte) 31);
		}
		super.advanceBanner();
	}

	@Override
	public final int getKind() {
		return 12;
	}

	@Override
	public final boolean isEffectPlaying() {
		return input.isLoaded((byte) 35) || super.isEffectPlaying();
	}

	@Override
	public final int getNameTextId() {
		return 82;
	}

	@Override
	public final int getGoalLabelTextId() {
		return 11;
	}

	@Override
	public final void loadResources() {
		super.loadResources();
		if (this.levelLoader != null) {
			// The loader is null after initGame, so a later call skips this load.
			this.levelLoader.load(this.resource.reader, 25);
		}
		StreamReader stream = this.resource.reader;
		this.loadLevelData(5);
		// Each level takes 5 ints and the packed level is the last of them, so levelIndex 2 reads
		// int 14.
		this.packedLevel = stream.getInt(this.levelIndex * 5 + 4);
		this.targetFadeCurve = this.loadFadeCurve();
	}

	@Override
	public final int getRuleTextId() {
		return 105;
	}

	@Override
	public final int getRuleCount() {
		return 1;
	}

	@Override
	public final int getRuleIcon() {
		return 3;
	}

	@Override
	public final void cleanup() {
		if (this.spriteBatch != null) {
			this.spriteBatch.removeList((byte) 30);
		}
		this.releaseTargetSprites();
		this.clearBuffers();
		if (this.spriteBatch != null) {
			this.spriteBatch.removeList((byte) 35);
		}
		super.cleanup();
	}

	@Override
	public final void initGame() {
		super.initGame();
		// levelLoader is needed here and cleared at the end, so initGame runs once per instance.
		this.levelLoader.parseLevel(this.packedLevel);
		this.targetCellCount = this.levelLoader.targetCount;
		this.targetCells = new short[this.targetCellCount][];
		this.targetColors = new byte[this.targetCellCount];
		this.pieceCount = this.levelLoader.pieceCount;
		this.remainingLines = this.pieceCount;
		fillQueue(this.levelLoader.pieceData, this.pieceCount,
				(CommandQueue) this.pieceSource);
		byte[] cells = this.levelLoader.cellData;
		short y = (short) this.levelLoader.firstRow;
		short x = 0;
		int cellIdx = 0;
		for (int i = 0; i < this.levelLoader.cellCount; i++) {
			// Value 9 marks an empty cell; any other value becomes a target with that color. With
			// firstRow 3, cell i = 12 lands at x 2, y 4.
			if (cells[i] != 9) {
				this.targetCells[cellIdx] = ShortPair.pairOf(x, y);
				this.targetColors[cellIdx] = cells[i];
				cellIdx++;
			}
			x++;
			// Cells fill rows of 10 columns, starting at row firstRow.
			if (x == 10) {
				y++;
				x = 0;
			}
		}
		this.buildTargetAnimations();
		// Dropping the loader means initGame cannot run a second time on this instance.
		this.levelLoader = null;
	}

	public LayoutPuzzleMode() {
		this.resourceId = 1212453;
		this.rankMode = 2;
		this.levelLoader = new PackedLevelReader();
	}

	@Override
	public final void onSettled() {
	}

	@Override
	public final void createPieceSource() {
		// This must be a CommandQueue, because initGame and updateGameOver cast pieceSource to
		// that type.
		this.pieceSource = new CommandQueue(this);
	}
}
