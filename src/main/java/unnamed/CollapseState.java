package unnamed;

/**
 * Collapse is state 8. It moves on to 6 or 9.
 */
public final class CollapseState extends FieldState {
	public CollapseState(PlayerField game, PlayField playField) {
		super(game, playField);
	}

	/**
	 * State 6 when soft drop is allowed, otherwise 9.
	 */
	private void pickNextState() {
		if (this.game.animating) {
			this.trySetState((byte) 6);
		} else {
			this.trySetState((byte) 9);
		}
	}

	@Override
	public final byte getState() {
		return (byte) 8;
	}

	@Override
	public final void onStart() {
		this.game.onStart();
	}

	@Override
	public final void update(int time, int delta) {
		// onIdle runs on every update, before the frames.
		this.game.onIdle();
		this.runCycles(delta);
		// The next state is picked only when rotation is allowed and no effect is playing, after the
		// frames have run.
		if (this.game.allowsRotation() && !this.game.isEffectPlaying()) {
			this.pickNextState();
		}
		super.update(time, delta);
	}
}
