package unnamed;

public final class EndState extends FieldState
{

	/**
	 * Returns 10, and FieldState.trySetState refuses any change once its state field holds 10.
	 */
	public final byte getState()
	{
		return 10;
	}

	/**
	 * Landing is handled first. If the game is not ready, a countdown starts before the base update
	 * runs.
	 */
	public final void update(int time, int delta)
	{
		game.onLand();
		if(!game.isEffectPlaying())
		{
			game.gameScreen.startCountdown();
		}
		super.update(time, delta);
	}

	public final void onStart()
	{
		game.onTickIfActive();
	}

	public EndState(PlayerField playerField, PlayField playField)
	{
		super(playerField, playField);
	}
}
