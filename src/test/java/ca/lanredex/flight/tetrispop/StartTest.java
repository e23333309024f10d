package ca.lanredex.flight.tetrispop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.GameMain;
import unnamed.Scene;

/** The start job: from launch through the timed splash screens to the main menu, drawn from gamelib. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class StartTest {

	@Test
	public void startRunsThroughTheSplashesToTheMainMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		int[] seen = new int[40];
		Scene top = null;
		for (int i = 0; i < 400 && (top == null || top.code != 9 || top.tick != 6); i++) {
			Thread.sleep(50);
			top = GameMain.getInstance2().getController().peekTop();
			if (top != null && top.code < seen.length) {
				seen[top.code] = 1;
			}
		}
		assertEquals(9, top.code);
		assertEquals("first splash, second splash, title", "111", "" + seen[4] + seen[2] + seen[5]);
		Thread.sleep(300);
		Bitmap screen = StartScript.screen(app);
		synchronized (app.surfaceHolder) {
			// The menu background (resource 63) fills the screen behind the items.
			assertTrue(Integer.toHexString(screen.getPixel(5, 300)), screen.getPixel(5, 300) != 0xFF000000);
		}
		app.running = false;
		app.gameThread.join(2000);
	}
}
