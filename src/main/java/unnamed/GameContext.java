package unnamed;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

import java.util.Vector;

public final class GameContext
{
	public GameScreen2 input;
	public int seed;
	public SoundManager clock;
	public StopWatch world;
	public Element screens;
	public KeyEventQueue assets;
	public KeyMapper music;
	public SelectionManager sound;
	public BrightnessController fonts;
	

	/**
	 * Queue of pending events shared through the single instance from getInstance.
	 */
	public Vector events = TaskQueueUtil.newQueue();

	/**
	 * Returns the one context held by the app; RandomUtil keeps its seed here.
	 */
	public static GameContext getInstance()
	{
		return FlAndroidApp.gameCore;
	}
}
