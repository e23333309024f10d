/*
 * Drops garbage cells onto the board on a countdown of settled pieces. loadResources reads the
 * per-level quota and garbage limits, attachScreen builds ten block sprites and their mask tables
 * from one tile, and initGame arms garbageTimer. Each onSettle lowers the timer. While it is zero,
 * onStart places a random number of garbage pieces on row 19 and starts the effect slots; the next
 * onSettle removes pieces based above row 20, rearms the timer and clears busy. onIdle, and
 * syncState in state 8, take the block sprites back off the board.
 */
package unnamed;

public final class DropInMode extends PlayerField
{
	public int garbageTimer;
	public int garbageDelay;
	public int maxGarbage;
	public int minGarbage;
	// Is zero indexed
	public int dropCount;

	public int bufferSize;
	public int slotCount;
	
	public boolean busy;
	public short[] blockCurve;
	public IndexedSprite[] blocks = null;
	public int lastGarbageTopRow;
	public short[][] leftMasks = null;
	public short[][] rightMasks = null;

	public DropInMode()
	{
		garbageTimer = garbageDelay = maxGarbage = minGarbage = -1;
		resourceId = 1179684;
		rankMode = (byte) 2;
	}


	private void placeBlock(BlockSprite target)
	{
		// Each placed garbage uses the next sprite in blocks, offset 68 by 80 from the target's
		// position (72-4, 84-4). dropCount then moves on to the next sprite.
		spriteBatch.addSpriteWithEffect((byte) 17, blocks[dropCount], blockCurve, 7, 0, 350);
		renderQueue.attachSlot(blocks[dropCount], (byte) 8);
		short blockX = (short) (target.m_x + 72 - 4);
		short blockY = (short) (target.m_y + 84 - 4);
		blocks[dropCount].setLocation(blockX, blockY);
		blocks[dropCount].setIndex(0);
		dropCount++;
	}


	private void drawRow(Walker piece)
	{
		// Rows are turned into pixels relative to row 20 at 16 each: row 19 gives -16 and row 22
		// gives 32. The column chooses the mask tables.
		int y = (piece.baseY - 20) * 16;
		int x = piece.baseX;
		buildRowSprites(y, 300, leftMasks[x], rightMasks[x]);
		spriteBatch.drawMarks(piece, y, leftMasks[x], rightMasks[x]);
	}


	private void clearBoard()
	{
		for (int x = 0; x < 10; x++)
		{
			if (blocks[x] != null)
			{
				blocks[x].setContainer(null);
			}
		}
		// Every block piece is set to shape 30 after all ten sprites are detached.
		for (Piece i = board.blockPieces.first(); i != null; i = i.sibling)
		{
			i.setShape((byte) 30);
		}
	}


	public final int getSecondRuleTextId()
	{
		return 111;
	}


	public final int getSecondRuleIcon()
	{
		return 9;
	}

	public final void onSettle()
	{
		if (garbageTimer == 0)
		{
			// Scores a feat when the top row has moved by two or more since the last drop.
			if (board.topRow - lastGarbageTopRow >= 2)
			{
				scoreboard.markModeFeat();
			}

			Piece iPiece = board.blockPieces.first();
			while (iPiece != null)
			{
				// next is read before the piece is removed so the walk can go on after it is
				// unlinked.
				Piece next = iPiece.sibling;
				if (iPiece.baseY < 20)
				{
					board.clearCell(iPiece.baseY, iPiece.baseX);
					removePiece(iPiece);
				}
				iPiece = next;
			}
			busy = false;
			garbageTimer = garbageDelay;
		}
		else
		{
			garbageTimer--;
		}
		super.onSettle();
	}

	public final void attachScreen(PlayScene screen)
	{
		super.attachScreen(screen);
		spriteBatch.addList((byte) 17, 350, 10);
		TileHandle tile = TileCache.acquireTile(1540143);
		StreamReader reader = tile.reader;
		
		// Entry 3 is the one image shared by all ten blocks and entry 0 the movement curve. Each
		// column gets its own left and right mask tables.
		FrameTable blockImage = FrameTable.asFrameTable(reader.getObject(3));
		blockCurve = CurveTable.castShorts(reader.getObject(0));
		blocks = new IndexedSprite[10];
		leftMasks = new short[10][];
		rightMasks = new short[10][];
		for (int i = 0; i < 10; i++)
		{
			blocks[i] = new IndexedSprite();
			blocks[i].setModel(blockImage);
			leftMasks[i] = CurveTable.createTable((short) 3, (byte) 2, (byte) 0, (byte) 2);
			CurveTable.setPeriod((short) 0, leftMasks[i]);
			CurveTable.setMode((byte) 1, leftMasks[i]);
			rightMasks[i] = CurveTable.createTable((short) 3, (byte) 2, (byte) 0, (byte) 2);
			CurveTable.setPeriod((short) 0, rightMasks[i]);
			CurveTable.setMode((byte) 1, rightMasks[i]);
		}
		TileCache.releaseTile(tile);
	}

	public final void releaseAll()
	{
		clearOccupancy();
		blocks = null;
		super.releaseAll();
	}


	public final void onStart()
	{
		// busy stops a second call in the same zero-timer window from dropping garbage again;
		// onSettle clears it.
		if (garbageTimer == 0 &&
			!gameOver &&
			!busy)
		{
			busy = true;
			dropCount = 0;
			spriteBatch.drawFrame(blinkSprites, renderQueue);
			// Between minGarbage and maxGarbage garbage cells are placed on row 19, each in a free
			// column.
			short numberOfGarbage = RandomUtil.randomShortRange((short) minGarbage, (short) maxGarbage);
			
			for (int i = 0; i < numberOfGarbage; i++)
			{
				int garbageX = RandomUtil.randomShortRange((short) 0, (short) 9);
				// The scan wraps from column 9 to 0 until it finds a free cell on row 19: starting
				// at 8 with 8 and 9 taken, it lands on 0.
				while (isOccupied(19, garbageX))
				{
					garbageX++;
					if (garbageX == 10)
					{
						garbageX = 0;
					}
				}
				setOccupied(19, garbageX, true);
				Walker piece = createPiece((byte) 16);
				renderQueue.setLayer(piece, (byte) 3);
				piece.setPosition(garbageX, 19);
				snapToGrid(piece);
				drawRow(piece);
				if (piece.baseY >= 20)
				{
					placeBlock(piece.getCells().sprite);
				}
				piece.setShape((byte) 31);
				piece.lockToBoard();
			}
			resetOccupancy();
			lastGarbageTopRow = board.topRow;
			setAnimating(true);
			// Slot 32 is given an end time of 300 and shown with slot 17. onIdle stops both once
			// both are visible.
			input.getSlot((byte) 32).endTime = 300;
			input.showSlot((byte) 17);
			input.showSlot((byte) 32);
		}
	}


	public final byte getScoreboardMode()
	{
		return (byte) 10;
	}

	public final void syncState()
	{
		super.syncState();
		if (getStateCode() == 8)
		{
			clearBoard();
		}
	}

	public final void onIdle()
	{
		if (input.isVisible((byte) 17) &&
			input.isVisible((byte) 32))
		{
			input.stopSlot((byte) 32);
			spriteBatch.resetCells();
			input.stopSlot((byte) 17);
			spriteBatch.clearAndRelease((byte) 17);
			clearBoard();
		}
		super.onIdle();
	}


	public final int getBufferSize()
	{
		return bufferSize;
	}


	public final int getSlotCount()
	{
		return slotCount;
	}


	public final int getKind()
	{
		return 11;
	}


	public final boolean isEffectPlaying()
	{
		return input.isLoaded((byte) 17) || super.isEffectPlaying();
	}


	public final int getNameTextId()
	{
		return 78;
	}


	public final int getGoalTextId()
	{
		return 79;
	}


	public final int getHintTextId()
	{
		return 80;
	}


	public final boolean supportsAnimation()
	{
		return true;
	}


	public final void loadResources()
	{
		super.loadResources();
		StreamReader reader = resource.reader;
		
		loadLevelData(8);
		// Each level has eight ints, and fields 4 to 7 are quota, max, min and delay; level 2
		// reads indices 20 to 23.
		lineQuota = reader.getInt(levelIndex * 8 + 4);
		maxGarbage = reader.getInt(levelIndex * 8 + 5);
		minGarbage = reader.getInt(levelIndex * 8 + 6);
		garbageDelay = reader.getInt(levelIndex * 8 + 7);
		// slotCount is at least maxGarbage, and bufferSize is three per slot plus two, so 6 slots
		// give 20.
		slotCount = RandomUtil.maxInt(super.getSlotCount(), maxGarbage);
		bufferSize = slotCount * 3 + 2;
	}


	public final int getRuleTextId()
	{
		return 103;
	}


	public final int getRuleCount()
	{
		return 2;
	}


	public final int getRuleIcon()
	{
		return 1;
	}


	public final void cleanup()
	{
		// Each reference is checked for null, so cleanup works whether or not attachScreen or
		// releaseAll ran before it.
		if (blocks != null)
		{
			for (int i = 0; i < 10; i++)
			{
				if (blocks[i] != null)
				{
					blocks[i].setContainer(null);
					blocks[i] = null;
				}
				leftMasks[i] = null;
				rightMasks[i] = null;
			}
		}
		blocks = null;
		leftMasks = null;
		rightMasks = null;
		if (spriteBatch != null)
		{
			spriteBatch.removeList((byte) 17);
		}
		blockCurve = null;
		super.cleanup();
	}


	public final void initGame()
	{
		super.initGame();
		initOccupancy(19, 19);
		// The timer starts full, so the first drop can come after garbageDelay settles, for
		// example after 3 settles when the delay is 3.
		garbageTimer = garbageDelay;
	}
}
