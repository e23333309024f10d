package unnamed;

/**
 * A map of 29 cells: rows 0 to 6 hold four each and row 7 holds one. List items run in reverse, so
 * cell 0 is the last item.
 */
public final class ChallengeMap extends GameSlotView
{
	/**
	 * cellCount is -1 until enter counts the list items. lastCell is -1 while no cell has been
	 * visited.
	 */
	public int cellCount;
	public int lastCell;
	public boolean backPressed;
	public boolean solved;
	public boolean pendingReset;
	public int levelCount;

	public Group starBox;
	public WrappedTextField statusText;
	public IndexedSprite leftRowMark;
	public IndexedSprite rightRowMark;
	public FrameTable rowOpenFrames;
	public FrameTable rowCompleteFrames;
	public IndexedSprite finalCellMark;
	public IndexReader puzzleGrid;
	public StarWidget stars;

	public ChallengeMap(int code, int resId)
	{
		super(code, resId);
		lastCell = -1;
		cellCount = -1;
	}

	/**
	 * Only valid after enter has set cellCount.
	 */
	private int cellIndex(byte row, byte col)
	{
		// Cells are numbered in reverse, four per row: with 29 cells, row 1 col 2 gives 29 - 6 - 1
		// = 22.
		return cellCount - (row * 4 + col) - 1;
	}

	/**
	 * Turns a list position into a cell id by counting from the end, passing -1 (no selection)
	 * through unchanged.
	 */
	private int rowToIndex(int position)
	{
		if(position != -1)
			return cellCount - position - 1;
		else
			return -1;
	}

	/**
	 * Resets and detaches listeners from slots 2, 4 and 3, skipping any slot the layout does not
	 * hold.
	 */
	private void clearMarks()
	{
		AnimationSlots layout = eventSlots;
		if (layout.hasSlot((byte) 2))
		{
			layout.resetSlot((byte) 2);
			layout.clearListeners((byte) 2);
		}
		if (layout.hasSlot((byte) 4))
		{
			layout.resetSlot((byte) 4);
			layout.clearListeners((byte) 4);
		}
		if (layout.hasSlot((byte) 3))
		{
			layout.resetSlot((byte) 3);
			layout.clearListeners((byte) 3);
		}
	}

	/**
	 * After a back press, the screen stays inactive until the track reaches its end.
	 */
	@Override
	public final boolean isActive()
	{
		boolean ready = true;
		if (backPressed)
		{
			ready = GameMain.instance().getTrack().isAtEnd();
		}
		return super.isActive() && ready;
	}

	@Override
	public final boolean handleCommand(int code)
	{
		// Codes arriving while the target list is unfocused are reported as handled and are not
		// forwarded.
		if (!list.isOnStage())
			return true;
		boolean gamePanelDue;
		// Code -58 only records the back press and is still forwarded to the base class.
		if (code == -58)
			backPressed = true;
		// Codes 18 and 17 select the last visited cell and are then rewritten to 21 or 16,
		// depending on whether the game panel is due. While the list is hidden (the track is
		// moving) lastCell is not the cell shown, so they are swallowed.
		if (code == 18 || code == 17)
		{
			if (!list.visible)
				return true;
			stars.setScreen(null);
			// This reverses row * 4 + col: lastCell 13 gives row 3, column 1.
			byte row = (byte) (lastCell / 4);
			byte col = (byte) (lastCell % 4);
			selectCell(row, col);
			gamePanelDue = GameMain.instance().getSaveState().isGamePanelDue();
			code = gamePanelDue ? 21 : 16;
		}
		return super.handleCommand(code);
	}

	@Override
	public final boolean canHandle(Element source, int control, int arg)
	{
		byte mark;
		boolean isMax;
		LevelProgress progress;
		boolean flagged;
		short[] pixels;
		switch (control)
		{
			case 100:
				// Control 100 handles a change of selection, and the stars are rebuilt only when
				// the cell differs from lastCell.
				int cellId = rowToIndex(list.selectedIndex);
				byte newRow = (byte) (cellId / 4);
				byte newCol = (byte) (cellId % 4);
				progress = GameMain.instance().getProgress();
				if (cellId != lastCell)
				{
					lastCell = cellId;
					stars.update();
					// Max-level rows hide the stars and show text only when the cell's bit is set;
					// other rows load the cell's value into the stars.
					isMax = LevelProgress.isMaxLevel(newRow);
					if (isMax)
					{
						stars.setVisible(false);
						if (progress.hasBit(newRow, newCol))
						{
							// solved is set only here and in control 102, so an unsolved cell
							// keeps the value left by earlier ones.
							statusText.setText(TimeText.getTextForIndex(93));
							solved = true;
						}else
							statusText.setVisible(false);
					}else
					{
						mark = progress.getRank(newRow, newCol);
						stars.count = mark;
						if (!stars.isVisible())
						{
							stars.setVisible(true);
							statusText.setText(TimeText.getTextForIndex(94));
							statusText.setVisible(true);
						}
						flagged = progress.isSet(newRow, newCol);
						stars.enabled = flagged;
						stars.setup();
						stars.reset();
					}
				}
				// Slot 2 is shown at most once per pending reset, since the flag is cleared
				// straight after.
				if (pendingReset)
				{
					eventSlots.showSlot((byte)2);
					pendingReset = false;
				}
				if (solved)
					eventSlots.showSlot((byte)3);
				starBox.setVisible(true);
				break;
			case 101:
				// Hiding the star box also resets and unhooks slots 2, 3 and 4.
				starBox.setVisible(false);
				clearMarks();
				break;
			case 102:
				// The arg carries the row for control 102; the row mark frame index is derived from
				// it, so row 3 gives 3 * 2 + 7 = 13.
				mark = (byte) arg;
				progress = GameMain.instance().getProgress();
				isMax = LevelProgress.isMaxLevel(mark);
				if (!isMax)
				{
					boolean rowComplete = progress.hasFlag(mark);
					if (rowComplete)
					{
						leftRowMark.setModel(rowCompleteFrames);
						rightRowMark.setModel(rowCompleteFrames);
						// The decoded entry replaces the pixels of the second frame in slot 2,
						// which loadDialog attached to rightRowMark.
						pixels = CurveTable.castShorts(dataBlock.getObject(mark + 14));
						PackedFrame frame = (PackedFrame) eventSlots.getSlot((byte)2).target.getMember(1);
						frame.curve = pixels;
					}else
					{
						leftRowMark.setModel(rowOpenFrames);
						rightRowMark.setModel(rowOpenFrames);
					}
					rightRowMark.setIndex(mark * 2 + 7);
					pendingReset = rowComplete;
					solved = rowComplete;
				}else
				{
					// A max-level row shows slot 4, which loadDialog tied to the final-cell mark,
					// and hides both row marks.
					eventSlots.showSlot((byte)4);
				}
				leftRowMark.setVisible(!isMax);
				rightRowMark.setVisible(!isMax);
				// On a max-level row the final-cell mark appears only when bit (7, 0) is set.
				boolean showFinalMark = isMax && progress.hasBit((byte) 7, (byte) 0);
				finalCellMark.setVisible(showFinalMark);
				break;
		}
		return super.canHandle(source, control, arg);
	}

	@Override
	public final void cleanup()
	{
		// The grid and stars are nulled after release so that a repeated cleanup skips them.
		if (puzzleGrid != null)
		{
			puzzleGrid.close();
			puzzleGrid = null;
		}
		// The track is released on every cleanup, even a repeated one.
		GameMain.instance().getTrack().release();
		clearMarks();
		if (stars != null)
		{
			stars.release();
			stars = null;
		}
		// Resetting lastCell makes the next selection always count as a new cell.
		lastCell = -1;
		super.cleanup();
	}

	@Override
	public final void onInit()
	{
		super.onInit();
		leftRowMark.setVisible(false);
		rightRowMark.setVisible(false);
		finalCellMark.setVisible(false);
		if (backPressed)
			GameMain.instance().getTrack().beginTrack(-1);
	}

	/**
	 * Copies the puzzle's slot values and keys into the progress grid, then records the choice in
	 * the save with run kind 0.
	 */
	public final void selectCell(int row, int col)
	{
		LevelProgress progress = GameMain.instance().getProgress();
		SaveState save = GameMain.instance().getSaveState();
		// The puzzle entry holds count slot pairs, copied to indices 0 to count - 1. A count of 0
		// copies none.
		int count = puzzleGrid.readAtIndex(row, col);
		progress.configure((byte) row, (byte) col, count);

		for (int i = 0; i < count; i++)
		{
			progress.setValue(puzzleGrid.readSlotValue(row, col, i), i);
			progress.setKey(puzzleGrid.readSlot(row, col, i), i);
		}
		// mapRow and mapColumn are what enter reads to restore the cursor.
		save.runKind = 0;
		save.mapRow = (byte) row;
		save.mapColumn = (byte) col;
	}

	@Override
	public final void enter()
	{
		int index;
		super.enter();
		LevelProgress progress = GameMain.instance().getProgress();
		SaveState save = GameMain.instance().getSaveState();
		// levelCount is taken after initCounts has read the grid.
		progress.initCounts(puzzleGrid);
		levelCount = progress.level;
		// List items are filled from the last index downward, matching the reversed numbering in
		// cellIndex.
		cellCount = list.getItemCount();
		index = cellCount - 1;

		// the last row only has a single cell
		for (byte row = 0; row < 8; row++)
		{
			boolean levelEnabled = (row < levelCount);

			int rowMax = (row < 8) ? puzzleGrid.readAt(row) : 0;
			byte col = 0;
			while (col < 4)
			{
				// Row 7 takes only column 0, so the list needs 7 * 4 + 1 = 29 items.
				if (row == 7 && col >= 1)
					break;
				boolean available = (col < rowMax);
				list.getItem(index).setInteractable(available);
				int code = 0;
				// Code 18 marks a cell whose bit is set and 17 an open, reachable one, and
				// handleCommand reacts to both.
				if (progress.hasBit(row, col))
					code = 18;
				else
				if (levelEnabled && available)
					code = 17;
				list.getItem(index).slotNumber = (short) code;
				index--;
				col++;
			}
		}
		GameMain.instance().getTrack().init(code, dialog, list);
		byte selectedRow = save.mapRow;
		byte selectedCol = save.mapColumn;
		// After an update the cursor advances to the next column, or to column 0 of the next row
		// when that row is below levelCount.
		if (progress.updated)
		{
			// Example: in a row of 3 cells with the cursor on column 2, the cursor moves to column
			// 0 of the next row only when that row is below levelCount. Otherwise it stays.
			if (selectedCol >= puzzleGrid.readAt(selectedRow) - 1)
			{
				if (((byte) (selectedRow + 1)) < levelCount)
				{
					selectedRow++;
					selectedCol = 0;
				}
			}else
			{
				selectedCol++;
			}
		}
		stars.setScreen(starBox);
		stars.setPosition((short) 158, (short) 122);
		// With 29 cells, row 2 column 1 gives savedSelection 29 - 9 - 1 = 19.
		savedSelection = cellIndex(selectedRow, selectedCol);

		leftRowMark.setVisible(false);
		rightRowMark.setVisible(false);
		finalCellMark.setVisible(false);
		ItemLayouter.layoutItemsWith(list, savedSelection, false, false);
	}

	@Override
	public final void loadDialog()
	{
		super.loadDialog();
		starBox = Group.asGroup(dataBlock.getObject(4));
		statusText = WrappedTextField.asWrappedTextField(dataBlock.getObject(5));
		leftRowMark = IndexedSprite.of(dataBlock.getObject(9));
		rightRowMark = IndexedSprite.of(dataBlock.getObject(10));
		rowOpenFrames = FrameTable.asFrameTable(dataBlock.getObject(11));
		rowCompleteFrames = FrameTable.asFrameTable(dataBlock.getObject(12));
		finalCellMark = IndexedSprite.of(dataBlock.getObject(7));

		// Frames 0 and 1 of slot 2 carry the left and right row marks. Control 102 later swaps the
		// pixels of frame 1.
		QueuedEvent buttonSlot = eventSlots.getSlot((byte) 2);
		PackedFrame frame = (PackedFrame) buttonSlot.target.getMember(0);
		frame.attach(leftRowMark);
		frame = (PackedFrame) buttonSlot.target.getMember(1);
		frame.attach(rightRowMark);

		Group icons = Group.asGroup(dataBlock.getObject(13));

		EntityGroup members = eventSlots.getSlot((byte) 3).target;

		frame = (PackedFrame) members.getMember(0);
		frame.attach(icons.childAt(0));
		frame = (PackedFrame) members.getMember(1);
		frame.attach(icons.childAt(1));
		frame = (PackedFrame) members.getMember(2);
		frame.attach(icons.childAt(2));

		QueuedEvent finalCellSlot = eventSlots.getSlot((byte) 4);
		frame = (PackedFrame) finalCellSlot.target.getMember(0);
		frame.attach(finalCellMark);

		// puzzleGrid and stars are created in start, so start has to run before loadDialog.
		puzzleGrid.open();
		stars.init();
	}

	@Override
	public final void start()
	{
		super.start();
		// Loading begins here, and canContinue holds the screen until puzzleGrid reports it has
		// loaded.
		puzzleGrid = new IndexReader();
		puzzleGrid.load();
		stars = new StarWidget();
		stars.load();
	}

	@Override
	public final boolean canContinue()
	{
		// The screen cannot continue until the grid reader has finished loading.
		return super.canContinue() && puzzleGrid.isLoaded();
	}
}
