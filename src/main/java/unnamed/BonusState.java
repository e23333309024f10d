package unnamed;

/**
 * Counts ten start calls, then saves the play field state on stop and starts the count again.
 */
public final class BonusState extends FieldState {

	/**
	 * Only an onStop that sees exactly 0 releases the empty pieces and restores 10.
	 */
	public int countdown;

	public BonusState(final PlayerField game, final PlayField playField) {
		super(game, playField);

		countdown = 10;
	}

	/**
	 * Goes to state 3 when the game's action code is 0, and to state 10 otherwise.
	 */
	private void tickAction() {
		final PlayerField game = this.game;
		game.refreshAll();

		if (game.actionCode == 0) {
			trySetState((byte) 3);
		} else {
			trySetState((byte) 10);
		}
	}

	public final byte getState() {
		return 9;
	}

	/**
	 * Ticks the action only while the game is not ready, before the base update runs.
	 */
	public final void update(final int time, final int delta) {
		// The base update runs on every call, whether or not the action was ticked.
		if (game.isEffectPlaying() == false)
			tickAction();

		super.update(time, delta);
	}

	public final void onStart() {
		--countdown;
	}

	public final void onStop() {
		if (countdown == 0) {
			playField.releaseEmptyPieces();
			countdown = 10;
		}
	}

}
