/*
 * Hosts the game in a full-screen Android activity and drives it from a worker thread. onCreate
 * stores the static instance, builds the surface view, creates the game context, render surface
 * and session, and creates the thread without starting it; startGameThread starts it. The run loop
 * repeats while running is true: it dispatches queued key events and, unless the session is
 * suspended, advances the clock, draws a frame and runs queued tasks. onDestroy clears running and
 * waits for the loop to end.
 */
package ca.lanredex.flight.tetrispop;

import android.app.Activity;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.Window;
import android.view.WindowManager;

import unnamed.GameContext;
import unnamed.GameFactory;
import unnamed.GameRoot;
import unnamed.GameSurfaceView;
import unnamed.IntTuple;
import unnamed.KeyEventQueue;
import unnamed.RenderSurfaceHolder;
import unnamed.StopWatch;
import unnamed.TaskQueueUtil;

public class FlAndroidApp extends Activity implements Runnable {

	public static FlAndroidApp instance;
	public static GameContext gameCore;
	public static GameRoot gameSession;
	public SurfaceHolder surfaceHolder;
	public Thread gameThread;
	public volatile boolean running;
	public GameSurfaceView gameView;
	public String packageName = null;

	/**
	 * Computed once, from the runtime class name cut at its last dot, so "a.b.FlAndroidApp" gives
	 * "a.b". It reads the static instance, so onCreate must have set it first.
	 */
	public final void ensurePackageName() {
		if (packageName == null) {
			String className = new String(instance.getClass().getName());
			packageName = className.substring(0, className.lastIndexOf('.'));
		}
	}

	public final void exitGame() {
		gameSession.saveGame();
		super.finish();
	}

	public final int getResourceId(String type, String name) {
		ensurePackageName();
		// Drops everything from the first dot on, so "title.png" looks up "title". A name with no
		// dot makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		String fileName = name.substring(0, name.indexOf("."));
		return getResources().getIdentifier(fileName, type, packageName);
	}

	public final void startGameThread() {
		gameThread.start();
	}

	public final void initGame() {
		try {
			gameCore = new GameContext();
			// The render surface is sized to the screen before the session is created.
			RenderSurfaceHolder.initSurface(IntTuple.newTuple(getScreenWidth(),
					getScreenHeight(), 24));
			gameSession = GameFactory.create();
		} catch (Exception e) {
			// Any failure is only logged, so gameCore or gameSession can be left unset.
			Log.e("FlightApp", "InitializeFkApp except: " + e);
		}
	}

	public final int getScreenWidth() {
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public final int getScreenHeight() {
		return getWindowManager().getDefaultDisplay().getHeight();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set before the view and initGame, because ensurePackageName reads it.
		instance = this;
		gameView = new GameSurfaceView(this, getScreenWidth(), getScreenHeight());
		surfaceHolder = gameView.getHolder();
		surfaceHolder.addCallback(gameView);
		setContentView(gameView);
		initGame();
		// Created but not started; it runs only after startGameThread, and a second start throws
		// IllegalThreadStateException.
		gameThread = new Thread(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets run leave its loop; join is retried after each interrupt until
		// the thread has ended.
		running = false;
		boolean retry = true;
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The event is not handled here but by the next dispatchEvents call in run.
		KeyEventQueue.getInstance().enqueue(5);
	}

	@Override
	public void run() {
		while (running) {
			KeyEventQueue.getInstance().dispatchEvents();
			// Frames are drawn and queued tasks run only while the session is not
			// suspended.
			if (GameRoot.getInstance().suspended == false) {
				// Advancing the clock, drawing and running tasks each hold the holder's lock, so
				// they do not overlap other work locked on the same holder.
				synchronized (surfaceHolder) {
					gameView.advanceClock(StopWatch.getInstance()
							.getElapsed());
				}
				if (RenderSurfaceHolder.getSurface().hasAreas()) {
					Canvas canvas = null;
					try {
						canvas = surfaceHolder.lockCanvas(null);
						synchronized (surfaceHolder) {
							gameView.drawFrame(canvas);
						}
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
						// If drawing throws after the canvas was locked, it is still posted so the
						// surface is not left locked.
						if (canvas != null) {
							surfaceHolder.unlockCanvasAndPost(canvas);
						}
					}
				}

				synchronized (surfaceHolder) {
					TaskQueueUtil.runQueue(GameContext.getInstance().events);
				}
			}
		}
	}
}
