/*
 * Holds the game's shared runtime objects and a single random seed, reached through the Android
 * application's static gameCore field. RandomUtil reads the seed there and writes each new value
 * back.
 */
package unnamed;

import ca.lanredex.flight.tetrispop.FlAndroidApp;

import java.util.Vector;

public final class GameContext
{
	public GameRoot game;
	public int seed;
	public TiltSensor tiltSensor;
	public StopWatch stopWatch;
	public Element focus;
	public KeyEventQueue keyEventQueue;
	public KeyMapper keyMapper;
	public SelectionManager selectionManager;
	public MusicChannels audio;
	

	public Vector events = TaskQueueUtil.newQueue();

	public static GameContext getInstance()
	{
		return FlAndroidApp.gameCore;
	}
}
