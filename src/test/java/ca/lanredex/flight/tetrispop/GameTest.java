package ca.lanredex.flight.tetrispop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import unnamed.BoardScreen;
import unnamed.ComboScene;
import unnamed.GameScreen;
import unnamed.GameMain;
import unnamed.MapScreen;
import unnamed.GameplayScreen2;
import unnamed.MenuScreen4;
import unnamed.OptionsMenu;
import unnamed.Mover;
import unnamed.Piece;
import unnamed.PlayerField;
import unnamed.SpawnerEntity;
import unnamed.StatusPanel;
import unnamed.Walker;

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
				// These modes at level 0 (for the puzzles: the first board); a longer list makes the run as long
				if (keys.length > GameMain.getInstance2().getGrid().count) {
					GameMain.getInstance2().getGrid().init(GameMain.getInstance2().getGrid().mode, keys.length);
				}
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

	@Test
	public void playStartsAChallengeGameWithAFallingPiece() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		Piece piece = field.activePiece;
		int row = piece.baseY;
		Thread.sleep(2500);
		assertTrue("the piece falls", field.activePiece == piece && piece.baseY > row);
		stop(app);
	}

	@Test
	public void keysMoveAHardDropLocksAFullRowClearsAndATapTurns() throws Exception {
		FlAndroidApp app = StartScript.start();
		// Plain rules (mode 0): modes 10 and 14 pull or keep pieces to a side
		PlayerField field = startGame(app, 0);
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

	/** A quick downward swipe: a soft drop released at once, which the game turns into a hard drop. */
	static void swipeDown(FlAndroidApp app) {
		long now = SystemClock.uptimeMillis();
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 100, 0));
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 160, 220, 0));
		app.gameView.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 160, 220, 0));
	}

	@Test
	public void theGoalCardOpensInPlayAndTheTimeLimitEndsTheGameThenTheRunGoesOn() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		Thread.sleep(1000);
		// The Goal key's code (15): its soft key stays down after the intro card closed on its press,
		// since releases in play go to the move queue (ButtonQueue.release), so the key is not pressed here
		synchronized (app.surfaceHolder) {
			game.isFlagSet(15);
		}
		Thread.sleep(1000);
		assertTrue("the goal card shows", game.phase instanceof OptionsMenu);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		Thread.sleep(1000);
		assertEquals("back in play", 3, game.state);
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

	/**
	 * Every mini-game (keys 0..16, level 0) opens with its name and goal, ends in failure on a top-out and, played
	 * again, ends in success by its own rule: a drop on a board prepared a step short of the goal.
	 */
	@Test
	public void everyMiniGameIsLostByATopOutAndWonByItsOwnRule() throws Exception {
		FlAndroidApp app = StartScript.start();
		int[] keys = new int[34];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = i / 2;
		}
		PlayerField field = startGame(app, keys);
		GameplayScreen2 game = (GameplayScreen2) GameMain.getInstance2().getController().peekTop();
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				field = play(app, game);
			}
			assertEquals("mode", keys[i], field.getKind());
			// Its own blocks (walkers, special blocks, targets, garbage, bases, pushed rows) and rows in the visible well
			for (Piece w = field.board.activePieces.first(); w != null; w = w.sibling) {
				assertTrue("the blocks of " + keys[i] + " show", w.baseY >= 20);
			}
			assertTrue(keys[i] != 2 || ((StatusPanel) field).columnB >= 20 && ((StatusPanel) field).columnA >= 20);
			assertTrue(keys[i] != 9 || ((unnamed.DrainEffect) field).row >= 20);
			if (i % 2 == 0) {
				// The intro card's name (its own) and goal (its tokens filled in)
				String goal = text(field.getHeightText());
				assertTrue(goal, names.add(text(field.indexText())) && !goal.contains("[") && !goal.startsWith("Text"));
				prepare(app, field, -1);
			}
			// The top-out: the piece locks where it stands. The goal: a drop on each new falling piece (up to four), the
			// time ones (6, 9) have their time run out.
			Piece last = null;
			for (int t = 0, drops = 0; t < 150 && !ended(game); t++) {
				if (i % 2 == 1 && drops < 4 && field.getStateCode() == 4 && field.activePiece != last) {
					last = field.activePiece;
					prepare(app, field, keys[i]);
					if (keys[i] != 6 && keys[i] != 9) {
						swipeDown(app);
					}
					drops++;
				}
				Thread.sleep(100);
			}
			assertTrue((i % 2 == 0 ? "a top-out fails " : "its rule wins ") + keys[i],
					i % 2 == 0 ? game.phase instanceof MenuScreen4 : game.phase instanceof BoardScreen);
			Thread.sleep(500);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		}
		stop(app);
	}

	/** The success or the failure card shows. */
	static boolean ended(GameplayScreen2 game) {
		return game.state == 5 && (game.phase instanceof BoardScreen || game.phase instanceof MenuScreen4);
	}

	/** Rows the top-out fills (mode -1) or the step short of mode k's goal, set up the way a puzzle board is. */
	static void prepare(FlAndroidApp app, PlayerField f, int mode) throws Exception {
		if (mode == 13) {
			for (int i = 0; i < 60 && !((ComboScene) f).comboMeter.running; i++) {
				Thread.sleep(100);
			}
		}
		synchronized (app.surfaceHolder) {
			for (int row = 20; row < 40 && mode == -1; row++) {
				fill(f, row, 0, 9, row % 2 * 9, -1);
			}
			// The lines left, in mode 16 the pushed rows
			for (int row = 39; row >= (mode == 16 ? f.board.topRow : 40 - f.linesLeft) && mode >= 0; row--) {
				fill(f, row, 0, 9, -1, -1);
			}
			if (mode == 2) {
				// A chain of the colour from column 9 of row B to column 0 of row A, no row of it full
				StatusPanel p = (StatusPanel) f;
				column(f, 5, p.columnB, 30, p.colorCode);
				column(f, 0, p.columnA, 30, p.colorCode);
				fill(f, 30, 0, 4, -1, p.colorCode);
				fill(f, p.columnB, 5, 9, -1, p.colorCode);
			}
			for (Piece w = f.board.activePieces.first(); w != null && mode >= 0; w = w.sibling) {
				if (mode == 3 && w.getCellType() == 10) {
					// Each special block joined to the bottom of the marked column
					int col = ((unnamed.CountdownPanel) f).columnIndex;
					column(f, w.baseX, w.baseY + 1, 39, -1);
					fill(f, 39, Math.min(w.baseX, col), Math.max(w.baseX, col), -1, -1);
				} else if (mode == 4 && w.getCellType() == 12) {
					fill(f, w.baseY, 0, 9, -1, -1);
				} else if (mode == 15 && w.getCellType() == 11) {
					column(f, w.baseX, w.baseY - ((unnamed.LineClearScreen) f).rowLimit, w.baseY - 1, -1);
				}
			}
			if (mode == 6 || mode == 9) {
				// The time a step short of the goal
				f.totalScore = f.goalScore - 500;
			} else if (mode == 7) {
				((SpawnerEntity) f).score = ((SpawnerEntity) f).maxScore - 1;
			}
		}
	}

	/** Single blocks (block image: colour, or -1 plain) in the free cells of a row from column a to b but column gap. */
	static void fill(PlayerField f, int row, int a, int b, int gap, int colour) {
		for (int col = a; col <= b; col++) {
			boolean free = col != gap && !f.board.hasBlockAt(col, row);
			for (Mover c = f.activePiece.getCells(); c != null; c = c.nextNode) {
				free &= c.col != col || c.row != row;
			}
			if (free) {
				// Kept with the locked pieces, out of the mode's list of its own blocks (walkers, targets, bases)
				Walker block = (Walker) f.board.pendingPieces.create((byte) -2, f.board);
				block.setMode((byte) 17);
				block.setPosition(col, row);
				if (colour >= 0) {
					block.setShape((byte) colour);
				}
				f.board.placeCell(row, col, block.getCells());
				f.renderQueue.setLayer(block, (byte) 3);
			}
		}
	}

	static void column(PlayerField f, int col, int from, int to, int colour) {
		for (int row = Math.min(from, to); row <= Math.max(from, to); row++) {
			fill(f, row, col, col, -1, colour);
		}
	}

	static String text(unnamed.ByteString s) {
		return new String(s.bytes, 0, s.length());
	}
}
