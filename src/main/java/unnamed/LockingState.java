/*
 * Field state 5 takes the frame's delta off the lock time on each update and picks the next state.
 * It chooses 6 when the piece was hard dropped or the lock time ran out, 4 when the piece still
 * fits one row lower, and otherwise passes id 0.
 */
package unnamed;

public final class LockingState extends FieldState
{
	public LockingState(PlayerField playerField, PlayField playField)
	{
		super(playerField, playField);
	}


	public final byte getState()
	{
		return 5;
	}

	public final void update(int time, int delta)
	{
		PlayerField player = game;
		int nextStateId = 0;

		runCycles(delta);
		player.addLockTime(-delta);
		if (player.hardDropped || player.isLockTimeUp())
		{
			if (!player.activePiece.settled && !player.holding)
			{
				player.onEnterLock();
			}
			nextStateId = 6;
		}
		// No switch is tried while an effect plays. A free row below overrides the choice of 6.
		if (!player.isEffectPlaying())
		{
			if (!player.activePiece.settled && player.activePiece.canPlaceAt(0, 1))
			{
				nextStateId = 4;
			}
			trySetState((byte) nextStateId);
		}
		super.update(time, delta);
	}

	public final void onStart()
	{
	}
}
