package ca.lanredex.flight.tetrispop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.BoardScreen;
import unnamed.GameMain;
import unnamed.GameScreen;
import unnamed.GameSlotView;
import unnamed.MapScreen;
import unnamed.GameplayScreen2;
import unnamed.MenuScreen4;
import unnamed.OptionsMenu;
import unnamed.Mover;
import unnamed.Piece;
import unnamed.PlayerField;
import unnamed.SelectableList;

/** Playing: "Play" leads through the challenge setup into a game whose pieces fall, move, turn, drop and clear rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class GameTest {

	/** From the main menu: Play, the intro card, the challenge length, the pre-game panel, the loading screen. */
	static PlayerField startGame(FlAndroidApp app, int... keys) throws Exception {
		int[] seen = new int[40];
		StartTest.waitForScene(9, seen);
		int[] scenes = {14, 21, 22, 23};
		for (int code : scenes) {
			Thread.sleep(300);
			if (code == 23 && keys.length > 0) {
				// These modes at level 0 (for the puzzles: the first board)
				System.arraycopy(keys, 0, GameMain.getInstance2().getGrid().keys, 0, keys.length);
				java.util.Arrays.fill(GameMain.getInstance2().getGrid().values, 0);
			}
			StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
			StartTest.waitForScene(code, seen);
		}
		GameplayScreen2 game = (GameplayScreen2) StartTest.waitForScene(35, seen);
		return play(app, game);
	}

	/** The game's intro card shows; its left soft key starts play with a falling piece. */
	static PlayerField play(FlAndroidApp app, GameplayScreen2 game) throws Exception {
		for (int i = 0; i < 150 && !(game.phase instanceof GameScreen && game.state == 5); i++) {
			Thread.sleep(100);
		}
		assertTrue("the intro card shows", game.phase instanceof GameScreen);
		Thread.sleep(300);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		for (int i = 0; i < 100 && (game.state != 3 || game.session.activePiece == null); i++) {
			Thread.sleep(100);
		}
		assertEquals("in play", 3, game.state);
		assertTrue("a piece falls in " + game.session.getClass().getSimpleName(), game.session.activePiece != null);
		return game.session;
	}

	/** Drops the piece and waits for the success card. */
	static void dropAndWin(FlAndroidApp app, GameplayScreen2 game, boolean force) throws Exception {
		if (force) {
			synchronized (app.surfaceHolder) {
				game.session.endGame();
			}
		}
		swipeDown(app);
		for (int i = 0; i < 50 && !(game.phase instanceof BoardScreen); i++) {
			Thread.sleep(100);
		}
		assertTrue("the success card shows after " + game.session.getClass().getSimpleName(), game.phase instanceof BoardScreen);
	}

	static void stop(FlAndroidApp app) throws InterruptedException {
		app.running = false;
		app.gameThread.join(5000);
	}

	/** Back and the right soft key pause, the right soft key (Resume) returns to working keys; a tap on the hold box holds. */
	@Test
	public void playStartsAChallengeGameWithAFallingPieceThatPausesResumesAndHolds() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		Piece piece = field.activePiece;
		assertTrue("a ghost shows from the spawn", field.ghostPiece != null);
		int row = piece.baseY;
		Thread.sleep(2500);
		assertTrue("the piece falls", field.activePiece == piece && piece.baseY > row);
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SOFT_RIGHT}) {
			StartScript.key(app, key);
			Thread.sleep(1500);
			assertEquals("paused", 6, game.state);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_RIGHT);
			Thread.sleep(1000);
			assertEquals("resumed", 3, game.state);
		}
		piece = field.activePiece;
		int x = piece.baseX;
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(300);
		assertEquals("the arrow keys move after a resume", x - 1, piece.baseX);

		Piece next = field.peekNext();
		for (int i = 0; i < 2; i++) {
			StartScript.tap(app, 40, 90);
			Thread.sleep(1000);
			assertTrue("the piece is held and the next comes, once", field.holdPiece == piece && field.activePiece == next);
		}
		stop(app);
	}

	@Test
	public void keysMoveAHardDropLocksAFullRowClearsAndATapTurns() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		Piece piece = field.activePiece;
		int x = piece.baseX;
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(300);
		assertEquals("left", x - 1, piece.baseX);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(100);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(300);
		assertEquals("right", x + 1, piece.baseX);

		synchronized (app.surfaceHolder) {
			// The bottom row is filled with single blocks the way a puzzle board is set up, except
			// below the piece's lowest cells, which land there when the piece is dropped.
			int low = 0;
			for (Mover c = piece.getCells(); c != null; c = c.nextNode) {
				low = Math.max(low, c.row);
			}
			boolean[] open = new boolean[10];
			for (Mover c = piece.getCells(); c != null; c = c.nextNode) {
				open[c.col] |= c.row == low;
			}
			for (int col = 0; col < 10; col++) {
				if (!open[col]) {
					Piece block = field.createPiece((byte) 17);
					block.setPosition(col, 39);
					field.board.placeCell(39, col, block.getCells());
					field.renderQueue.setLayer(block, (byte) 3);
				}
			}
		}
		int lines = field.linesLeft;
		swipeDown(app);
		Thread.sleep(3000);
		assertFalse("the dropped piece locked", field.activePiece == piece);
		int filled = 0;
		for (int col = 0; col < 10; col++) {
			filled += field.board.getRow(39).isSet(col) ? 1 : 0;
		}
		assertTrue("the full row cleared: " + filled + " blocks left in it", filled < 10);
		assertEquals("one line counted", lines - 1, field.linesLeft);

		// The O piece (shape 3) looks the same turned; other pieces turn clockwise on a tap on the right.
		for (int i = 0; i < 3 && field.activePiece.getShape() == 3; i++) {
			swipeDown(app);
			Thread.sleep(2000);
		}
		piece = field.activePiece;
		int rotation = piece.rotation;
		StartScript.tap(app, 250, 300);
		for (int i = 0; i < 10 && piece.rotation == rotation; i++) {
			Thread.sleep(100);
		}
		assertEquals("a tap on the right turns clockwise, shape " + piece.getShape(), (rotation + 1) % 4, piece.rotation);
		stop(app);
	}

	/** Back pauses with the first row marked; down marks the next; Options (no Reset) and Quit's No come back to it. */
	@Test
	public void thePauseMenuRowsResumeOpenTheOptionsAndQuitToTheMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		startGame(app);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		SelectableList rows = paused(app, game, KeyEvent.KEYCODE_BACK);
		assertTrue("the first row is marked", rows.getItem(0).highlighted);
		keys(app, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue("down marks the next row", rows.getItem(1).highlighted && !rows.getItem(0).highlighted);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		GameSlotView options = (GameSlotView) StartTest.waitForScene(17, new int[40]);
		assertEquals("Options without Reset", 4, options.item.getItemCount());
		keys(app, KeyEvent.KEYCODE_BACK);
		paused(app, game);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Resume returns to play", 3, game.state);
		// Quit: No returns to the pause menu, Yes goes to the main menu.
		paused(app, game, KeyEvent.KEYCODE_BACK);
		keys(app, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(29, new int[40]);
		paused(app, game, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		keys(app, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(29, new int[40]);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(9, new int[40]);
		stop(app);
	}

	static void keys(FlAndroidApp app, int... codes) throws InterruptedException {
		for (int code : codes) {
			Thread.sleep(700);
			StartScript.key(app, code);
		}
		Thread.sleep(700);
	}

	/** Presses the keys, then waits for the pause menu (state 6) and returns its rows. */
	static SelectableList paused(FlAndroidApp app, GameplayScreen2 game, int... codes) throws Exception {
		keys(app, codes);
		StartTest.waitForScene(35, new int[40]);
		for (int i = 0; i < 100 && (game.state != 6 || game.pauseOverlay == null); i++) {
			Thread.sleep(100);
		}
		assertEquals("the pause menu shows", 6, game.state);
		Thread.sleep(500);
		return game.pauseOverlay.listBox;
	}

	/** A quick downward swipe: a soft drop released at once, which the game turns into a hard drop. */
	static void swipeDown(FlAndroidApp app) {
		StartScript.drag(app, 160, 100, 160, 220, 0);
	}

	@Test
	public void theGoalCardOpensInPlayAndTheTimeLimitEndsTheGameThenTheRunGoesOn() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		Thread.sleep(1000);
		// The left soft key (Goal) opens the goal card and closes it, more than once
		for (int i = 0; i < 2; i++) {
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
			Thread.sleep(1000);
			assertTrue("the goal card shows", game.phase instanceof OptionsMenu);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
			Thread.sleep(1000);
			assertEquals("back in play", 3, game.state);
		}
		for (int i = 0; i < 600 && !(game.phase instanceof MenuScreen4); i++) {
			Thread.sleep(100);
		}
		assertTrue("the time limit ends the game with the failure card", game.phase instanceof MenuScreen4);
		Thread.sleep(1000);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		assertTrue("the next game of the run starts", play(app, game) != field);
		stop(app);
	}

	@Test
	public void wonGamesShowTheSuccessCardAndTheRunEndsWithItsSummaryThenTheMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		startGame(app);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		for (int g = 0; g < 3; g++) {
			if (g > 0) {
				play(app, game);
			}
			dropAndWin(app, game, true);
		}
		for (int i = 0; i < 100 && !(game.phase instanceof MapScreen && game.state == 5); i++) {
			Thread.sleep(100);
		}
		assertTrue("the run summary shows", game.phase instanceof MapScreen);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		StartTest.waitForScene(9, new int[40]);
		stop(app);
	}

	/** Puzzles 5 and 12 (no hold) are solved by dropping their first O piece into the hole; mode 6 pushes its rows and deals a piece. */
	@Test
	public void puzzleModesWithoutHoldAreSolvedAndTheCountdownModeDealsAPiece() throws Exception {
		FlAndroidApp app = StartScript.start();
		startGame(app, 5, 12, 6);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		dropAndWin(app, game, false);
		play(app, game);
		dropAndWin(app, game, false);
		PlayerField field = play(app, game);
		int filled = 0;
		for (int col = 0; col < 10; col++) {
			filled += field.board.getRow(39).isSet(col) ? 1 : 0;
		}
		assertTrue("mode 6 pushed a row", filled > 0 && filled < 10);
		stop(app);
	}
}
