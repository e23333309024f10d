package ca.lanredex.flight.tetrispop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.GameMain;
import unnamed.GameSlotView;
import unnamed.KeySequenceDetector;
import unnamed.PersistentState;
import unnamed.Scene;

/** The menus behind the main menu: about, help, records, exit, options and its language and yes/no dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class MenuTest {
	/** Where the dialogs (resource 79) put their Yes and No buttons. */
	static final int YES_X = 105, NO_X = 203, BUTTON_Y = 250;

	FlAndroidApp app;

	/**
	 * Each key is pressed and released at once; the 700 ms lets a scene change end first, since a
	 * key pressed during one is lost.
	 */
	void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			StartScript.key(app, code);
			Thread.sleep(700);
		}
	}

	/** Presses the keys, then waits for the scene with the given code and for its list to settle. */
	Scene open(int code, int... codes) throws InterruptedException {
		keys(codes);
		// The seen array is thrown away; waitForScene fails the test if the scene is not on top
		// within 30 s.
		Scene scene = StartTest.waitForScene(code, new int[40]);
		Thread.sleep(1200);
		return scene;
	}

	/** Whether the yellow mark shows left of the dialog button at x (its coloured part starts 24 px into it). */
	boolean marked(int x) {
		// Holding the surface lock keeps the game thread from drawing while the pixels are read.
		synchronized (app.surfaceHolder) {
			Bitmap screen = StartScript.screen(app);
			// Scans x-40 to x-16 and BUTTON_Y±12 (238 to 261). Yellow here means red over 200,
			// green over 160 and blue under 100.
			for (int px = x - 40; px < x - 15; px++) {
				for (int py = BUTTON_Y - 12; py < BUTTON_Y + 12; py++) {
					int c = screen.getPixel(px, py);
					if (Color.red(c) > 200 && Color.green(c) > 160 && Color.blue(c) < 100) {
						return true;
					}
				}
			}
		}
		return false;
	}

	void stop() throws InterruptedException {
		// The thread gets 2 s to end. The test does not fail if it is still alive after that.
		app.running = false;
		app.gameThread.join(2000);
	}

	static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			DOWN = KeyEvent.KEYCODE_DPAD_DOWN, OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;

	@Test
	public void aboutHelpRecordsAndExitOpenFromTheMainMenu() throws Exception {
		app = StartScript.start();
		StartTest.waitForScene(9, new int[40]);
		// About (item 2) shows its text with the version, Back returns.
		open(10, RIGHT, RIGHT, OK);
		open(9, BACK);
		// Help (item 4): the topic list moves.
		GameSlotView help = (GameSlotView) open(11, RIGHT, RIGHT, OK);
		keys(RIGHT);
		assertEquals(1, help.list.selectedIndex);
		open(9, BACK);
		// Records (item 5): the second page lists the 17 games.
		GameSlotView records = (GameSlotView) open(20, RIGHT, OK);
		keys(RIGHT);
		assertEquals(1, records.list.selectedIndex);
		open(9, BACK);
		// Exit (item 3): Yes is marked; right marks No on screen and select answers No; then select answers Yes
		// and finishes the activity.
		open(28, LEFT, LEFT, OK);
		// The Exit dialog opens with Yes marked, so a single select would quit.
		assertTrue("Yes is marked", marked(YES_X) && !marked(NO_X));
		keys(RIGHT);
		assertTrue("right marks No", marked(NO_X) && !marked(YES_X));
		open(9, OK);
		// Answering No returns to the menu and leaves the activity running.
		assertFalse(app.isFinishing());
		open(28, OK);
		keys(OK);
		// Finishing is polled for up to 40 × 50 ms = 2 s.
		for (int i = 0; i < 40 && !app.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue(app.isFinishing());
		stop();
	}

	@Test
	public void optionsChangeLanguageResetAndSettings() throws Exception {
		app = StartScript.start();
		StartTest.waitForScene(9, new int[40]);
		// Options (item 1) open on their last item, Music: the sound dialog's No silences the menu
		// music, its Yes turns it on again.
		GameSlotView options = (GameSlotView) open(17, RIGHT, OK);
		// The options list opens on index 4, so OK opens the sound dialog straight away.
		assertEquals(4, options.list.selectedIndex);
		assertTrue(musicPlays());
		open(32, OK);
		StartScript.tap(app, NO_X, BUTTON_Y);
		// With no keys, open only waits for the options to come back after the tap.
		open(17);
		assertFalse(PersistentState.isSoundOn() || musicPlays());
		open(32, OK);
		StartScript.tap(app, YES_X, BUTTON_Y);
		open(17);
		assertTrue(musicPlays());
		// Ghost piece (item 3): Yes (tap) and No (right, select) set the saved setting.
		open(33, LEFT, OK);
		StartScript.tap(app, YES_X, BUTTON_Y);
		open(17);
		assertTrue(GameMain.instance().getSaveState().ghostOn);
		open(33, OK);
		// Right moves the mark to No, and OK answers it.
		open(17, RIGHT, OK);
		assertFalse(GameMain.instance().getSaveState().ghostOn);
		// Game panel (item 2): No sets game panel mode 2, where the pre-game panel is never shown.
		open(34, LEFT, OK);
		StartScript.tap(app, NO_X, BUTTON_Y);
		open(17);
		assertEquals(2, GameMain.instance().getSaveState().gamePanelMode);
		// Language (item 0): the rows move with up/down; the next language is chosen and the options come back.
		short before = PersistentState.getLanguage();
		open(18, LEFT, LEFT, OK);
		open(17, DOWN, OK);
		assertTrue(before != PersistentState.getLanguage());
		// Reset (item 1): Yes resets and returns to the options; Back returns to the main menu.
		open(31, RIGHT, OK);
		StartScript.tap(app, YES_X, BUTTON_Y);
		open(17);
		// Reset puts back panel mode 0 and the ghost piece, undoing the No answers above.
		assertEquals(0, GameMain.instance().getSaveState().gamePanelMode);
		assertTrue(GameMain.instance().getSaveState().ghostOn);
		// Leaving the options keeps the music on and playing.
		open(9, BACK);
		assertTrue(PersistentState.isSoundOn() && musicPlays());
		stop();
	}

	static boolean musicPlays() {
		return GameMain.instance().getSoundPlayer().channel.player.isPlaying();
	}

	@Test
	public void hiddenCodesStartAfterHoldingZero() throws Exception {
		app = StartScript.start();
		StartTest.waitForScene(9, new int[40]);
		// 8799 starts the random-key driver, a second 8799 stops it.
		code(8, 7, 9, 9);
		assertTrue(GameMain.instance().getSequenceDriver().active);
		// The driver's keys change scenes, and a key pressed while one changes is lost: a user enters it again.
		for (int i = 0; i < 8 && GameMain.instance().getSequenceDriver().active; i++) {
			code(8, 7, 9, 9);
		}
		assertFalse(GameMain.instance().getSequenceDriver().active);
		// 8791 runs the boot steps again: the first splash, then the main menu.
		code(8, 7, 9, 1);
		int[] seen = new int[40];
		StartTest.waitForScene(9, seen);
		// Scene 4 was passed on the way back to the menu.
		assertEquals(1, seen[4]);
		stop();
	}

	/**
	 * Waits for a sequence still running to end, holds '0' until the detector collects digits (3 s of game time,
	 * which runs slower than the clock on a busy machine), then types the digits.
	 */
	void code(int... digits) throws InterruptedException {
		KeySequenceDetector detector = GameMain.instance().getKeySequence();
		// Waits up to 10 s for an earlier sequence to stop collecting, or the new '0' hold would
		// not start one.
		for (int i = 0; i < 100 && detector.collecting; i++) {
			Thread.sleep(100);
		}
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0));
		// Holds '0' until collecting starts, up to 100 × 100 ms.
		for (int i = 0; i < 100 && !detector.collecting; i++) {
			Thread.sleep(100);
		}
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
		for (int digit : digits) {
			// KEYCODE_0 to KEYCODE_9 are consecutive, so adding the digit gives its key.
			StartScript.key(app, KeyEvent.KEYCODE_0 + digit);
			Thread.sleep(300);
		}
	}
}
