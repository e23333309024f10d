/*
 * A timed scene whose extra work depends on code. Codes 4 and 5 load and show animation slot 5 or
 * 6 on enter and hide it again in cleanup. Code 5 also loads the top music clip in start, waits
 * for it and for the timed effects in canContinue, and plays it on update. Code 2 centres a title
 * field. With a nonzero time limit the view is registered on enter, and once the ticks pass the
 * limit it is unregistered and command -0x3D is issued.
 */
package unnamed;

public final class BonusRoundState  extends Scene
{
	public BonusRoundState(int mode, int gmDataType, int time)
	{
		super(mode, gmDataType);

		limit = time;
		flags = (byte) 1;
	}
	
	
	@Override
	public final void onTick(int time, int delta)
	{
		// delta is added as elapsed time; once the total passes limit the view stops getting
		// events.
		elapsed += delta;
		// The test is strict: with a limit of 3000, ticks summing to exactly 3000 keep running and
		// the next one ends it.
		if (elapsed > limit)
		{
			view.unregister();
			handleCommand(-0x3D);
		}
	}

	public int elapsed;
	public int limit;

	@Override
	public final void cleanup()
	{
		AnimationSlots animationSlots = GameMain.instance().getItems();
		boolean shouldHideSlot = false;
		byte slotNum = -1;

		if (code == 4)
		{
			shouldHideSlot = true;
			slotNum = (byte) 5;
		}
		if (code == 5)
		{
			shouldHideSlot = true;
			slotNum = (byte) 6;
		}
		if (shouldHideSlot)
		{
			animationSlots.hideSlot(slotNum);
		}
		super.cleanup();
	}


	@Override
	public final void enter()
	{
		super.enter();
		// With a zero limit the view is never registered.
		if (limit != 0)
		{
			view.register();
		}
		
		onUpdate();

		if (code == 2)
		{
			Object data = dataBlock.getObject(3);
			WrappedTextField titleView = WrappedTextField.asWrappedTextField(data);
			// Entry 3 of the data block is centred in a 320 by 480 area at the origin.
			titleView.centerOn((short) 0, (short) 0, (short) 320, (short) 480);
		}
		AnimationSlots animationSlots = GameMain.instance().getItems();
		byte slotNum = -1;
		byte typeId = -1;
		boolean shouldLoadSlot = false;

		if (code == 4)
		{
			typeId = 3;
			slotNum = (byte) 5;
			shouldLoadSlot = true;
		}
		if (code == 5)
		{
			typeId = 3;
			slotNum = (byte) 6;
			shouldLoadSlot = true;
		}

		if (shouldLoadSlot)
		{
			// Both codes load type 3, into slot 5 for code 4 and slot 6 for code 5, matching the
			// slots cleanup hides.
			animationSlots.loadSlot(this.dataBlock, slotNum, typeId);
			animationSlots.showSlot(slotNum);
		}
	}


	@Override
	public final boolean isCodeAllowed(int code)
	{
		// The check is handed to the base class's key test, not its code test.
		return super.isKeyAllowed(code);
	}


	@Override
	public final void start()
	{
		super.start();
		if (code == 5)
		{
			GameMain.instance().getSoundPlayer().clips.loadTop();
		}
	}


	@Override
	public final boolean canContinue()
	{
		GameMain game = GameMain.instance();
		boolean shouldCheck = code == 5;

		// For codes other than 5 both extra terms are true, so only the base check counts.
		return super.canContinue() &&
				(!shouldCheck || game.getSoundPlayer().clips.isTopLoaded()) &&
				(!shouldCheck || game.getTimedEffects().isReady());
	}


	@Override
	public final void onStart()
	{
		if (code == 5)
		{
			GameMain.instance().getResources().setMode((byte) 0);
		}
	}


	@Override
	public final void onUpdate()
	{
		if (code == 5)
		{
			SoundPlayer soundPlayer = GameMain.instance().getSoundPlayer();
			// Plays only with sound on and something queued; menuMusicOn is set after play so the call
			// is not repeated.
			if (soundPlayer.clips.isTopLoaded() && PersistentState.isSoundOn())
			{
				soundPlayer.play(0, true);
				soundPlayer.menuMusicOn = true;
			}
		}
	}


	@Override
	public final void showDialog()
	{
		// Only code 5 shows a dialog.
		if (code == 5)
		{
			super.showDialog();
		}
	}
}
