/*
 * Builds the game mode for the current level. source.currentKey picks the PlayerField subclass,
 * and source.currentMark becomes its levelIndex. The switcher holds one state at a time and calls
 * releaseAll on the previous one before replacing it.
 */
package unnamed;

public final class StateSwitcher {
	public LevelProgress source;

	public PlayerField current;

	public StateSwitcher(final LevelProgress source) {
		this.source = source;
	}

	private void setCurrent(final PlayerField state) {
		releaseCurrent();

		current = state;
	}

	private void releaseCurrent() {
		if (current != null) {
			current.releaseAll();
			current = null;
		}
	}

	private PlayerField createState() {
		PlayerField state = null;
		final int key = source.currentKey();
		final int mark = source.currentMark();

		// Only keys 0 to 16 map to a mode class.
		switch (key) {
			case 0:
				state = new ClassicMode();
				break;

			case 1:
				state = new WalkerMode();
				break;

			case 2:
				state = new ColorPathMode();
				break;

			case 3:
				state = new DigOutMode();
				break;

			case 4:
				state = new TargetsMode();
				break;

			case 5:
				state = new PuzzleMode();
				break;

			case 6:
				state = new CountdownMode();
				break;

			case 7:
				state = new PointsMode();
				break;

			case 8:
				state = new FallThroughMode();
				break;

			case 9:
				state = new LimitLineMode();
				break;

			case 10:
				state = new SidePullMode();
				break;

			case 11:
				state = new DropInMode();
				break;

			case 12:
				state = new LayoutPuzzleMode();
				break;

			case 13:
				state = new ComboMode();
				break;

			case 14:
				state = new SwitchMode();
				break;

			case 15:
				state = new ColumnsMode();
				break;

			case 16:
				state = new BottomRowMode();
				break;
		}

		// levelIndex is set before the old state is released and the new one stored.
		state.levelIndex = mark;
		setCurrent(state);

		return state;
	}

	/**
	 * Each call builds a fresh state, and the current one is never reused.
	 */
	public final PlayerField nextState() {
		return createState();
	}

}
