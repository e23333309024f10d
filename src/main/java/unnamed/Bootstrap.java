package unnamed;

/**
 * What Initializer hands control to: runs the boot steps (loading sprite, saved data, language,
 * volume) again from the start.
 */
public final class Bootstrap {

	public static void run() {
		GameMain game = GameMain.getInstance2();
		game.state.options = new TaskStack();
		game.register();
	}
}
