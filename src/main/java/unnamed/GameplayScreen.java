package unnamed;

/**
 * Level mode where the board starts with preset cells loaded from packed level data and a limited
 * count of lines.
 */
public final class GameplayScreen extends PlayerField {
	public int remainingLines;
	public PackedLevelReader levelLoader;
	public int levelCounter;
	public byte startLevel;

	// Marks the board as full when a block lies in the top rows outside the level's start cells.
	private boolean isBoardFull() {
		short startPos = ShortPair.getSecond(this.startPositions[0]);
		if (startPos > this.board.topRow - 20) {
			this.paused = true;
		} else {
			int startX = startPos;
			int idx = 0;
			// Walks rows of the top 20 board rows, skipping cells that are preset start positions;
			// startPositions is read in order, so it must be sorted by row then column as
			// initialize builds it.
			out_loop: while (startX < 20) {
				for (int i = 0; i < 10; i++) {
					if (!(idx < this.spriteCount
							&& ShortPair.getSecond(this.startPositions[idx]) == startX
							&& ShortPair.getFirst(this.startPositions[idx]) == i)) {
						boolean blockExists = this.board.hasBlockAt(i,
								startX + 20);
						if (blockExists) {
							this.paused = true;
							break out_loop;
						}
					} else {
						idx++;
					}
				}
				startX++;
			}
		}
		return this.paused;
	}

	@Override
	public final boolean canSwapHold() {
		return false;
	}

	@Override
	public final int getElapsed() {
		return this.remainingLines;
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (Display.hidden)
			return;
		this.drawBlocks();
	}

	@Override
	public final void onFlagCheck() {
		super.onFlagCheck();
		if (input.hasEvent((byte) 31)) {
			input.consumeEvent((byte) 31);
			this.spriteBatch.triggerCheat((byte) 31);
		}
		if (!Display.hidden)
			this.drawFade();
	}

	@Override
	public final byte getStateId() {
		return (byte) 4;
	}

	@Override
	public final void updateRetire() {
		this.visible = !this.isDisabled()
				&& ((CommandQueue) this.pieceSource).isExhausted();
	}

	@Override
	public final int getColumnCount() {
		return 84;
	}

	@Override
	public final void attachScreen(GameplayScreen2 screen) {
		super.attachScreen(screen);
		this.createBlockSprites();
		this.spriteBatch.triggerCheat((byte) 35, 650, 200);
	}

	@Override
	public final void onTickIfActive() {
		this.updateOverlay();
		super.onTickIfActive();
	}

	@Override
	public final void onSettle() {
		this.checkResult();
		// One fewer line remains per settled piece, before the full-board check may set action 7.
		this.remainingLines--;
		if (this.isBoardFull()) {
			this.actionCode = (byte) 7;
		}
		super.onSettle();
	}

	@Override
	public final boolean isHoldAvailable() {
		return !input.isPressed((byte) 31) && super.isHoldAvailable();
	}

	@Override
	public final void onLand() {
		this.tickGarbage();
	}

	@Override
	public final int getHeight() {
		return 83;
	}

	@Override
	public final boolean canSpawn() {
		return false;
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		this.clearPattern();
	}

	@Override
	public final void onStateChanged() {
		super.onStateChanged();
		byte state = this.getPlayState();
		if (state != 1 && state != 2) {
			this.drawFade();
		}
	}

	@Override
	public final void checkPauseKey() {
		if (input.isHeld((byte) 31)) {
			input.setHeld((byte) 31);
		}
		super.checkPauseKey();
	}

	@Override
	public final int getKind() {
		return 12;
	}

	@Override
	public final boolean isReady() {
		return input.wasTapped((byte) 35) || super.isReady();
	}

	@Override
	public final int getSpriteIndex() {
		return 82;
	}

	@Override
	public final int getFrameDelay() {
		return 11;
	}

	@Override
	public final void loadResources() {
		super.loadResources();
		if (this.levelLoader != null) {
			this.levelLoader.load(this.resource.stream, 25);
		}
		StreamReader stream = this.resource.stream;
		this.loadLevelData(5);
		// Level records are 5 ints wide; the int at slot 4 of this level's record selects the
		// packed level.
		this.levelCounter = stream.readInt(this.levelIndex * 5 + 4);
		this.fadeSprites = this.getSpriteTable();
	}

	@Override
	public final int getModeCode() {
		return 105;
	}

	@Override
	public final int getDisplayMode() {
		return 1;
	}

	@Override
	public final int getPreviewCount() {
		return 3;
	}

	@Override
	public final void release() {
		if (this.spriteBatch != null) {
			this.spriteBatch.triggerCheat((byte) 30);
		}
		this.releaseBlockSprites();
		this.clearBuffers();
		if (this.spriteBatch != null) {
			this.spriteBatch.triggerCheat((byte) 35);
		}
		super.release();
	}

	@Override
	public final void initialize() {
		super.initialize();
		// levelLoader is needed here and cleared at the end, so initialize runs once per instance.
		this.levelLoader.parseLevel(this.levelCounter);
		this.spriteCount = this.levelLoader.mineCount;
		this.startPositions = new short[this.spriteCount][];
		this.garbagePattern = new byte[this.spriteCount];
		this.startLevel = this.levelLoader.rowCount;
		this.remainingLines = this.startLevel;
		fillBytes(this.levelLoader.rowData, this.startLevel,
				(CommandQueue) this.pieceSource);
		byte[] cells = this.levelLoader.cellData;
		short y = (short) this.levelLoader.columnCount;
		short x = 0;
		int cellIdx = 0;
		for (int i = 0; i < this.levelLoader.cellCount; i++) {
			// Cell value 9 is empty; other cells are stored as start positions with their pattern
			// byte.
			if (cells[i] != 9) {
				this.startPositions[cellIdx] = ShortPair.pairOf((short) x, (short) y);
				this.garbagePattern[cellIdx] = cells[i];
				cellIdx++;
			}
			x++;
			x = (short) x;
			// Cells fill rows of 10 columns, starting at row columnCount.
			if (x == 10) {
				y++;
				x = 0;
			}
		}
		this.buildGarbageMasks();
		this.levelLoader = null;
	}

	public GameplayScreen() {
		this.resourceId = 1212453;
		this.spawnMode = 2;
		this.levelLoader = new PackedLevelReader();
	}

	@Override
	public final void onSettled() {
	}

	@Override
	public final void createState() {
		this.pieceSource = new CommandQueue(this);
	}
}
