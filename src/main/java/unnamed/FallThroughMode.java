/*
 * The active piece has to fall through a band of garbage until every one of its cells is at row 40
 * or lower. initGame spawns the garbage from the level's row range and sets goalRow. Once the
 * piece's base row reaches goalRow, move and hold are refused and soft drop is held on.
 * onAfterDraw and onLanded check the cells: if none is above row 40 the round is marked done and
 * state 3 is requested, and otherwise landing requests state 5. onHide then takes the finished
 * piece off the board.
 */
package unnamed;

public final class FallThroughMode extends PlayerField
{
	public FallThroughMode()
	{
		resourceId = 1081377;
		rankMode = 2;
	}


	private boolean hasReachedGoal()
	{
		// True once the piece's base row reaches goalRow; from then on move and hold are
		// refused and soft drop is forced on.
		return activePiece.baseY >= goalRow;
	}


	private void markRoundDone()
	{
		finished = true;
		settled = true;
	}


	private boolean hasCellAboveLimit()
	{
		// Stops at the first cell whose row is under 40. An empty cell list counts as below the
		// limit.
		boolean aboveLimit = false;
		
		Mover cell = activePiece.getCells();
		while (cell != null)
		{
			if (cell.row < 40)
			{
				aboveLimit = true;
				break;
			}
			cell = cell.nextNode;
		}

		return aboveLimit;
	}


	public int garbageEndRow = -1;
	public int garbageStartRow = -1;
	public int garbageCount = -1;
	public int goalRow;
	public boolean settled;
	public boolean finished;

	/**
	 * Counts the occupied cells in column x over all rows, so canPlaceAt only accepts columns that
	 * are still empty.
	 */
	private int countColumnCells(int x)
	{
		int count = 0;
		for (int y = 0; y < rowCount; y++)
		{
			if (occupancy[y][x])
			{
				count++;
			}
		}
		return count;
	}


	public final int getSecondRuleTextId()
	{
		return 110;
	}


	public final int getSecondRuleIcon()
	{
		return 8;
	}


	public final void onSettle()
	{
		super.onSettle();
		// Scores a feat when the game ends without the round having been settled.
		if (!settled && gameOver)
		{
			scoreboard.markModeFeat();
		}
	}

	
	public final void onLanded()
	{
		super.onLanded();
		if (hasCellAboveLimit())
		{
			requestState((byte) 5);
		}
		else
		{
			markRoundDone();
			linesPending = 0;
			requestState((byte) 3);
		}
	}


	public final byte getScoreboardMode()
	{
		return 11;
	}


	public final void setSoftDrop(boolean enable)
	{
		if (activePiece == null)
		{
			return;
		}
		// Turning soft drop off is ignored while the piece is past goalRow and still above row 40.
		if (!enable && hasReachedGoal() && hasCellAboveLimit())
		{
			return;
		}
		super.setSoftDrop(enable);
	}


	public final boolean canAcceptPiece(Mover piece)
	{
		return false;
	}


	public final boolean isFinished()
	{
		return true;
	}


	public final void onHide()
	{
		if (finished)
		{
			board.shapePieces.remove(activePiece);
			activePiece = null;
			finished = false;
		}
	}


	public final void onAfterDraw()
	{
		if (!hasCellAboveLimit())
		{
			requestState((byte) 3);
			resetDropPause();
			markRoundDone();
			setSoftDrop(false);
		}
		else if (hasReachedGoal())
		{
			setSoftDrop(true);
		}
	}


	public final boolean allowsMove()
	{
		return !hasReachedGoal();
	}


	public final boolean allowsHold()
	{
		return !hasReachedGoal();
	}


	public final int getFloorRow()
	{
		return 45;
	}


	public final int getKind()
	{
		return 8;
	}


	public final void onDropPhase(boolean firstRun)
	{
		// The caller's flag is replaced by whether any cell is still above row 40.
		super.onDropPhase(hasCellAboveLimit());
	}


	public final int getNameTextId()
	{
		return 66;
	}


	public final int getGoalTextId()
	{
		return 67;
	}


	public final int getHintTextId()
	{
		return 68;
	}


	public final boolean canPlaceAt(int x, int y)
	{
		return countColumnCells(x) < 1 && super.canPlaceAt(x, y);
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
		// Level records are eight ints, and fields 4 to 7 are end row, start row, count and quota.
		garbageEndRow = reader.getInt(levelIndex * 8 + 4);
		garbageStartRow = reader.getInt(levelIndex * 8 + 5);
		garbageCount = reader.getInt(levelIndex * 8 + 6);
		lineQuota = reader.getInt(levelIndex * 8 + 7);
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


	public final void initGame()
	{
		super.initGame();
		// The garbage uses shape 15 and fills from garbageStartRow to garbageEndRow.
		spawnGarbage(garbageStartRow, garbageEndRow, garbageCount, (byte) 15);
		// Goal is three rows past garbageEndRow but never more than 38, e.g. 36 gives 38 and 10
		// gives 13.
		goalRow = RandomUtil.minInt(garbageEndRow + 3, 38);
	}
}
