package unnamed;

public final class EndState extends FieldState
{

	public final byte getState()
	{
		return 10;
	}

	/**
	 * Landing is handled first. If the game is not ready, a countdown starts before the base stop
	 * runs.
	 */
	public final void stop(int time, int delta)
	{
		game.onLand();
		if(!game.isEffectPlaying())
		{
			game.gameScreen.startCountdown();
		}
		super.stop(time, delta);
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
