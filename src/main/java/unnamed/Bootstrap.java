package unnamed;

/**
 * What Initializer hands control to: runs the boot steps (loading sprite, saved data, language,
 * volume) again from the start.
 */
public final class Bootstrap {

	public static void run() {
		GameMain game = GameMain.instance();
		// As at the start, the steps begin with no scene on the stage (a scene leaving would wait
		// for the loading sprite they show) and read a fresh save pair: the first boot left the
		// old one without its second file.
		SceneSwitcher stage = game.state.sceneSwitcher;
		if (stage.current != null) {
			stage.finishScene(stage.current);
			stage.current = null;
		}
		// The controller stack is emptied to its root before the boot steps are registered again.
		game.getController().stack.popToRoot();
		game.state.saveFiles = new SaveFilePair();
		// A new sequence makes the steps start again from the first one.
		game.state.bootSteps = new StartupSequence();
		game.register();
	}
}
