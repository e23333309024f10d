/*
 * Tests the start sequence end to end: each test launches the app through StartScript.start, polls
 * the shared GameMain controller until a given scene is on top, then checks scene fields or screen
 * pixels. Every test ends by clearing app.running and joining the game thread for up to 2000 ms,
 * so the next test starts a fresh thread. The last test starts twice in a row, so that state
 * written on exit is read back at the next launch.
 */
package ca.lanredex.flight.tetrispop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.CardList;
import unnamed.Element;
import unnamed.GameMain;
import unnamed.MainMenu;
import unnamed.PersistentState;
import unnamed.Scene;
import unnamed.WrappedTextField;

/** The start job: from launch through the timed splash screens to the main menu, drawn from gamelib. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class StartTest {

	/** Waits until the scene with the given code is shown on top; marks in seen each code passed. */
	static Scene waitForScene(int code, int[] seen) throws InterruptedException {
		Scene top = null;
		// Polls up to 600 times at 50 ms, about 30 s in all, and stops only once the top scene has
		// the wanted code and its tick equals 6.
		for (int i = 0; i < 600 && (top == null || top.code != code || top.tick != 6); i++) {
			Thread.sleep(50);
			top = GameMain.instance().getController().peekTop();
			// Codes of 40 or more, the size the tests pass, are not recorded.
			if (top != null && top.code < seen.length) {
				seen[top.code] = 1;
			}
		}
		// Fails here if the loop ran out with another scene still on top.
		assertEquals(code, top.code);
		return top;
	}

	@Test
	public void startRunsThroughTheSplashesToTheMainMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		int[] seen = new int[40];
		waitForScene(9, seen);
		// Joining the marks gives "111" only when scenes 4, 2 and 5 were each on top at some poll;
		// their order is not checked.
		assertEquals("first splash, second splash, title", "111", "" + seen[4] + seen[2] + seen[5]);
		Thread.sleep(300);
		Bitmap screen = StartScript.screen(app);
		// Reads pixels while holding app.surfaceHolder, the same lock StartScript's shot step
		// takes before compressing the screen.
		synchronized (app.surfaceHolder) {
			// The menu background (resource 63) fills the screen behind the items.
			assertTrue(Integer.toHexString(screen.getPixel(5, 300)), screen.getPixel(5, 300) != 0xFF000000);
		}
		app.running = false;
		app.gameThread.join(2000);
	}

	@Test
	public void mainMenuKeysMoveTheSelection() throws Exception {
		FlAndroidApp app = StartScript.start();
		MainMenu menu = (MainMenu) waitForScene(9, new int[40]);
		Thread.sleep(300);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(500);
		assertEquals(1, menu.list.selectedIndex);
		assertEquals(-17, menu.list.getItem(menu.list.selectedIndex).slotNumber);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(500);
		assertEquals(0, menu.list.selectedIndex);
		app.running = false;
		app.gameThread.join(2000);
	}

	@Test
	@Config(qualifiers = "w480dp-h320dp-land-mdpi")
	public void aLandscapeStartAsksToRotateTheDevice() throws Exception {
		FlAndroidApp app = StartScript.start();
		Scene rotate = waitForScene(27, new int[40]);
		// The whole message lies on the 480x320 screen, clear of the text box's scroll arrows.
		WrappedTextField message = WrappedTextField.asWrappedTextField(rotate.dataBlock.getObject(4));
		Element arrows = CardList.asCardList(rotate.dataBlock.getObject(3)).childAt(1);
		int left = message.getScreenLeft(), top = message.getScreenTop(), line = message.font.getLineHeight();
		// The text's height is lineCount times the font's line height, and the whole box must fit
		// within 480 by 320.
		assertTrue(left >= 0 && top >= 0 && left + message.width <= 480 && top + message.lineCount * line <= 320);
		assertTrue(arrows.getScreenTop() >= top + message.lineCount * line);
		app.running = false;
		app.gameThread.join(2000);
	}

	@Test
	public void settingsSavedOnExitAreLoadedAtTheNextStart() throws Exception {
		FlAndroidApp app = StartScript.start();
		waitForScene(9, new int[40]);
		synchronized (app.surfaceHolder) {
			PersistentState.setSoundOn(false);
			app.exitGame();
		}
		app.running = false;
		app.gameThread.join(2000);

		// A second launch in the same test, so isSoundOn below reflects what exitGame saved, not
		// the value set in memory.
		app = StartScript.start();
		waitForScene(9, new int[40]);
		assertFalse(PersistentState.isSoundOn());
		app.running = false;
		app.gameThread.join(2000);
	}
}
