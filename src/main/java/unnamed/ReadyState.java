/*
 * Field state 3 spawns the next piece on entry. A piece that doesn't fit at its spawn spot sets
 * action code 3, and any nonzero action code sends the field to state 10 instead of state 4.
 */
package unnamed;

public final class ReadyState extends FieldState
{
	public ReadyState(PlayerField game, PlayField playField)
	{
		super(game, playField);
	}

	@Override
	public final byte getState()
	{
		return 3;
	}

	@Override
	public final void onStart()
	{
		PlayerField field = this.game;

		field.onHide();

		Piece piece = field.spawnNext();

		// A new piece that cannot be placed ends the game
		if ((piece != null) && (!piece.isAllowed(0, 0, 0)))
		{
			field.actionCode = 3;
		}

		// A nonzero code, whether set just above or earlier, skips the per-piece setup.
		if (field.actionCode == 0)
		{
			field.updateCanHold();

			field.showGhost();

			field.hardDropped = false;

			field.resetTimers();

			field.lowestRow = 19;

			field.addDropPause(field.getFallDelay());

			trySetState((byte) 4);
		}
		else
		{
			trySetState((byte) 10);
		}
	}

	@Override
	public final void onStop()
	{
		PlayerField field = this.game;

		field.onBeforeLock();
		field.gameScreen.showNextPiece();
		field.onShow();
	}
}
