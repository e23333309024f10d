/*
 * On markChanged, plays the sound channel, runs Initializer.start, then saves the game.
 */
package unnamed;

public final class RestartCode extends HiddenCode {

	public final void clearChanged() {
	}

	public final void markChanged(int i) {
		GameMain g = GameMain.instance();
		g.getSoundPlayer().channel.play();
		new Initializer();
		Initializer.start();
		g.saveGame();
	}

}
