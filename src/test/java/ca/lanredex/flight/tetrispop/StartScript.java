package ca.lanredex.flight.tetrispop;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the program as a device would and plays a script, writing the screen to PNG files:
 * {@code mvn -q test -Dtest=StartScript -Dscript="wait 13000; shot menu; key DPAD_RIGHT; wait 1500; shot right"}.
 * Steps: {@code wait MS}, {@code key NAME} (a KeyEvent.KEYCODE_ name, pressed and released),
 * {@code tap X,Y}, {@code shot NAME} (writes target/screens/NAME.png), {@code mode K[,K...]} (the run's games play
 * these modes at level 0, as GameTest.startGame sets them: give it on the pre-game panel). Each step is separated by ';'.
 * {@code drag X1,Y1 X2,Y2 MS}: down at X1,Y1, moves to X2,Y2 and up, over MS.
 * {@code hold NAME MS} presses a key, holds it MS milliseconds and releases it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class StartScript {

	/**
	 * Waits of 2, 3, 3 and 6.5 s cover the boot, the two splashes and the menu appearing.
	 */
	static final String DEFAULT_SCRIPT = "wait 2000; shot boot; wait 3000; shot splash1; wait 3000; shot splash2;"
			+ " wait 6500; shot menu; key DPAD_RIGHT; wait 1500; shot right";

	/** Builds FlAndroidApp, registers the music the library names and gives it a surface. */
	static FlAndroidApp start() throws Exception {
		// Every R.raw resource is registered as 1000 ms media with no preparation delay.
		// ShadowMediaPlayer fails on a data source it has no info for.
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ FlAndroidApp.class.getPackage().getName() + "/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// setup() takes the activity through create, start and resume, as a launch would.
		ActivityController<FlAndroidApp> controller = Robolectric.buildActivity(FlAndroidApp.class).setup();
		FlAndroidApp app = controller.get();
		BitmapSurfaceShadow shadow = Shadow.extract(app.gameView);
		BitmapSurfaceShadow.BitmapHolder holder = (BitmapSurfaceShadow.BitmapHolder) shadow.getFakeSurfaceHolder();
		// The bitmap must exist before the surface-created callback, which may draw at once.
		holder.createScreen(app.getScreenWidth(), app.getScreenHeight());
		holder.emitSurfaceCreated();
		return app;
	}

	static Bitmap screen(FlAndroidApp app) {
		BitmapSurfaceShadow shadow = Shadow.extract(app.gameView);
		// This is the holder's live bitmap, so callers read it under app.surfaceHolder.
		return ((BitmapSurfaceShadow.BitmapHolder) shadow.getFakeSurfaceHolder()).screen;
	}

	static void key(FlAndroidApp app, int code) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void hold(FlAndroidApp app, int code, long ms) throws InterruptedException {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		Thread.sleep(ms);
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	static void tap(FlAndroidApp app, float x, float y) {
		long now = SystemClock.uptimeMillis();
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event is stamped 50 ms after the down.
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Down at (x1, y1), a move every 100 ms (each touch event takes that long) to (x2, y2), then up. */
	static void drag(FlAndroidApp app, float x1, float y1, float x2, float y2, long ms) {
		long now = SystemClock.uptimeMillis();
		// At least one move. For example, ms 250 gives 2 moves, timed at 83 and 166 ms, halfway
		// and at the end.
		long moves = Math.max(1, ms / 100);
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (long i = 1; i <= moves; i++) {
			app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + ms * i / (moves + 1), MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves, 0));
		}
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + ms, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	@Test
	public void run() throws Exception {
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		FlAndroidApp app = start();
		// Steps are split on ';' and then on whitespace. An empty or unknown step does nothing.
		for (String step : System.getProperty("script", DEFAULT_SCRIPT).split(";")) {
			String[] words = step.trim().split("\\s+");
			if (words[0].equals("wait")) {
				Thread.sleep(Long.parseLong(words[1]));
			} else if (words[0].equals("key")) {
				key(app, KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
			} else if (words[0].equals("hold")) {
				hold(app, KeyEvent.keyCodeFromString("KEYCODE_" + words[1]), Long.parseLong(words[2]));
			} else if (words[0].equals("tap")) {
				String[] xy = words[1].split(",");
				tap(app, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else if (words[0].equals("drag")) {
				String[] a = words[1].split(","), b = words[2].split(",");
				drag(app, Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(b[0]), Float.parseFloat(b[1]),
						Long.parseLong(words[3]));
			} else if (words[0].equals("mode")) {
				String[] keys = words[1].split(",");
				for (int i = 0; i < keys.length; i++) {
					// Each mode given fills keys from index 0. Zeroing values puts every mode at
					// level 0.
					unnamed.GameMain.instance().getProgress().keys[i] = Integer.parseInt(keys[i]);
				}
				java.util.Arrays.fill(unnamed.GameMain.instance().getProgress().values, 0);
			} else if (words[0].equals("shot")) {
				try (OutputStream out = new FileOutputStream(new File(dir, words[1] + ".png"))) {
					// Locking stops a half-drawn frame from being written.
					synchronized (app.surfaceHolder) {
						screen(app).compress(Bitmap.CompressFormat.PNG, 100, out);
					}
				}
			}
		}
		app.running = false;
		app.gameThread.join(2000);
	}
}
