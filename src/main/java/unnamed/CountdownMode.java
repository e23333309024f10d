/*
 * Defines a play mode that runs a CountdownTimer beside normal play and turns each finished
 * countdown into garbage rows pushed onto the field. tick advances the timer except in state code
 * 2. When updateBonus finishes a running countdown, the returned value times multiplier becomes
 * the rows to push, using the level's min and max masks. loadResources reads masks, multiplier and
 * duration from the level record, and initGame hands the duration to the timer, so loadResources
 * must come first. Hold and rotation are refused while rows are still waiting.
 */
package unnamed;

public final class CountdownMode extends PlayerField
{
	public CountdownTimer countdown;
	public int savedPoints;
	public int multiplier;
	public int garbageMinMask;
	public int garbageMaxMask;
	public int countdownDuration;

	private void updateBonus()
	{
		if(countdown.running)
		{
			// When a running countdown finishes, the time it returns times the multiplier becomes
			// rowsToPush, and savedPoints keeps a copy.
			rowsToPush = countdown.finish() * multiplier;
			savedPoints = rowsToPush;
		}
		// If a row is pushed, the pending count is cleared and actionCode becomes 2. If no row was
		// pushed and nothing is pending, animation is switched on.
		if(canPushRow())
			if(pushGarbageRow((short)garbageMinMask, (short)garbageMaxMask))
			{
				rowsToPush = 0;
				actionCode = 2;
			} else
			if(rowsToPush == 0)
				setAnimating(true);
	}

	private void tickBonus()
	{
		if(input.isVisible((byte)15))
			finishPushedRow();
		updateBonus();
	}

	public final int getSecondRuleTextId()
	{
		return 111;
	}

	public final int getSecondRuleIcon()
	{
		return 9;
	}

	public final boolean canDropFurther()
	{
		return false;
	}

	public final void onPause()
	{
		super.onPause();
		// Unless NinePatchRenderer.disabled is set, each pause adds one multiplier's worth of rows
		// to push.
		if(!NinePatchRenderer.disabled)
			rowsToPush += multiplier;
	}

	public final boolean isHoldAvailable()
	{
		return super.isHoldAvailable() && !isEffectPlaying() && !hasRowsToPush();
	}

	public final void onSettle()
	{
		// Clearing savedPoints stops onRowReleased from flashing the scoreboard until the next
		// countdown finish sets it again.
		savedPoints = 0;
	}

	public final void onStart()
	{
		if(countdown.running)
			countdown.holdTimer();
	}

	public final byte getScoreboardMode()
	{
		return 12;
	}

	public final void tick(int time, int delta)
	{
		// The timer stands still in state code 2, and the base tick runs after it in every state.
		if(getStateCode() != 2)
			countdown.advance(delta);
		super.tick(time, delta);
	}

	public final void attachScreen(PlayScene screen)
	{
		super.attachScreen(screen);
		renderQueue.attachSlot(countdown.counterSprite, (byte)0);
		spriteBatch.addList((byte)15, 200, 10);
	}

	public final void releaseAll()
	{
		countdown.clearSteps();
		super.releaseAll();
	}

	public final void syncState()
	{
		super.syncState();
		countdown.resumeIfHeld();
		clearLane(39);
	}

	public final void advanceBanner()
	{
		// Bonus handling runs before the base banner step, and onIdle runs the same handling
		// without that step.
		tickBonus();
		super.advanceBanner();
	}

	public final void onIdle()
	{
		tickBonus();
	}

	public final boolean allowsRotation()
	{
		return !hasRowsToPush();
	}

	public final int getKind()
	{
		return 6;
	}

	public final boolean isEffectPlaying()
	{
		return super.isEffectPlaying() || countdown.isPlaying() || input.isLoaded((byte)15);
	}

	public final int getNameTextId()
	{
		return 58;
	}

	public final void onRowReleased(int row)
	{
		if(savedPoints > 0)
		{
			// Flashes the scoreboard once the row passes 39 minus the saved points. For example,
			// 10 saved points flash after row 29.
			int flashAfterRow = 39 - savedPoints;
			if(row > flashAfterRow)
				scoreboard.markModeFeat();
		}
	}

	public final int getGoalTextId()
	{
		return 59;
	}

	public final int getHintTextId()
	{
		return 60;
	}

	public final boolean supportsAnimation()
	{
		return true;
	}

	public final void loadResources()
	{
		super.loadResources();
		StreamReader byteReader = resource.reader;
		loadLevelData(8);
		// Level records are 8 shorts long here: slots 4 to 7 hold the garbage min and max masks,
		// multiplier and duration.
		garbageMinMask = byteReader.getInt(levelIndex * 8 + 4);
		garbageMaxMask = byteReader.getInt(levelIndex * 8 + 5);
		multiplier = byteReader.getInt(levelIndex * 8 + 6);
		countdownDuration = byteReader.getInt(levelIndex * 8 + 7);
		countdown.load();
	}

	public final int getRuleTextId()
	{
		return 102;
	}

	public final int getRuleCount()
	{
		return 2;
	}

	public final int getRuleIcon()
	{
		return 0;
	}

	public final void cleanup()
	{
		countdown.release();
		if(spriteBatch != null)
		{
			// A pushed row still loaded in slot 15 is finished before its sprite list is removed.
			if(input.isLoaded((byte)15))
				finishPushedRow();
			spriteBatch.removeList((byte)15);
		}
		super.cleanup();
	}

	public final void initGame()
	{
		super.initGame();
		countdown.setDuration(countdownDuration);
	}

	public CountdownMode()
	{
		// -1 marks settings not yet read from level data, and loadResources overwrites them.
		multiplier = -1;
		garbageMinMask = -1;
		garbageMaxMask = -1;
		countdownDuration = -1;
		resourceId = 1015839;
		rankMode = 1;
		countdown = new CountdownTimer();
	}
}
