/*
 * Base for a field's states: trySetState records a pending state byte, and the next update pushes
 * a nonzero byte to the game and clears it. runCycles moves the active pieces once per baseSpeed
 * of scroll used up.
 */
package unnamed;

public abstract class FieldState
{
	public PlayerField game;
	public PlayField playField;
	public byte state;

	public FieldState(PlayerField game, PlayField playField)
	{
		this.game = game;
		this.playField = playField;
		this.state = 0;
	}

	public abstract byte getState();

	// States 3 and 10 are kept once reached
	public final void trySetState(byte newState)
	{
		if ((this.state != 10) && (this.state != 3))
		{
			this.state = newState;
		}
	}

	// Moves the active pieces once for every row step the elapsed time covers
	public final void runCycles(int delta)
	{
		PlayerField field = this.game;

		if (field.isActivePlaying())
		{
			field.addScroll(-delta);

			// Example: scrollOffset 5 and delta 12 give -7; one pass adds a baseSpeed of 10,
			// leaving 3 and ending the loop.
			while (field.scrollOffset <= 0)
			{
				Walker node = (Walker) field.board.blockPieces.first();

				for (int i = 0; i < field.activeCount; i++)
				{
					if (node.canMoveY())
					{
						node.update(field);

						field.onFrameStart();

						if (node.moveCount > 0)
						{
							field.onPieceEvent(node);
						}
					}

					node = (Walker) node.sibling;
				}

				field.addScroll(field.baseSpeed);
			}
		}
	}

	public void update(int time, int delta)
	{
		if (isActive())
		{
			this.game.setState(this.state);

			this.state = 0;
		}
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public boolean isActive()
	{
		return this.state != 0;
	}
}
