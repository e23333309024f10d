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
import unnamed.ComboMode;
import unnamed.IntroCard;
import unnamed.GameSlotView;
import unnamed.GameMain;
import unnamed.RunSummary;
import unnamed.PlayScene;
import unnamed.FailureCard;
import unnamed.HintCard;
import unnamed.Mover;
import unnamed.Piece;
import unnamed.PlayerField;
import unnamed.SelectableList;
import unnamed.ChallengeMap;
import unnamed.SaveState;
import unnamed.Scene;
import unnamed.RetryCard;
import unnamed.ToggleCell;
import unnamed.ChallengeSummary;
import unnamed.PointsMode;
import unnamed.ColorPathMode;
import unnamed.Walker;

/**
 * Playing: the random run leads through its setup into a game whose pieces fall, move, turn, drop and clear rows; the
 * map and the custom playlist play their runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BitmapSurfaceShadow.class, qualifiers = "w320dp-h480dp-port-mdpi")
public class GameTest {

	/** From the main menu: Random, the intro card, the challenge length, the pre-game panel, the loading screen. */
	static PlayerField startGame(FlAndroidApp app, int... keys) throws Exception {
		int[] seen = new int[40];
		StartTest.waitForScene(9, seen);
		// Random is the main menu's item 6
		for (int i = 0; i < 2; i++) {
			Thread.sleep(700);
			StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		}
		Thread.sleep(1000);
		// Each centre press should reach the next code in turn; the keys are written at the press
		// that leaves scene 22, before loading starts.
		int[] scenes = {14, 21, 22, 23};
		for (int code : scenes) {
			Thread.sleep(300);
			if (code == 23 && keys.length > 0) {
				// These modes at level 0 (for the puzzles: the first board); a longer list makes the run as long
				if (keys.length > GameMain.instance().getProgress().count) {
					// The list only grows: entries past keys.length stay as they were.
					GameMain.instance().getProgress().init(GameMain.instance().getProgress().mode, keys.length);
				}
				System.arraycopy(keys, 0, GameMain.instance().getProgress().keys, 0, keys.length);
				java.util.Arrays.fill(GameMain.instance().getProgress().values, 0);
			}
			StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
			StartTest.waitForScene(code, seen);
		}
		PlayScene game = (PlayScene) StartTest.waitForScene(35, seen);
		return play(app, game);
	}

	/** The game's intro card shows; its left soft key starts play with a falling piece. */
	static PlayerField play(FlAndroidApp app, PlayScene game) throws Exception {
		// Waits up to 15 s (150 × 100 ms) for the card to reach state 5.
		for (int i = 0; i < 150 && !(game.phase instanceof IntroCard && game.state == 5); i++) {
			Thread.sleep(100);
		}
		assertTrue("the intro card shows", game.phase instanceof IntroCard);
		Thread.sleep(300);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		// Waits up to 10 s for play (state 3) with a piece.
		for (int i = 0; i < 100 && (game.state != 3 || game.session.activePiece == null); i++) {
			Thread.sleep(100);
		}
		assertEquals("in play", 3, game.state);
		assertTrue("a piece falls in " + game.session.getClass().getSimpleName(), game.session.activePiece != null);
		return game.session;
	}

	/** Drops the piece and waits for the success card. */
	static void dropAndWin(FlAndroidApp app, PlayScene game, boolean force) throws Exception {
		if (force) {
			// All direct changes to the field in these tests hold app.surfaceHolder, as
			// dropIntoRow and prepare do.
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
		// Waits at most 5 s; the test goes on even if the thread is still running.
		app.gameThread.join(5000);
	}

	/** Back and the right soft key pause, the right soft key (Resume) returns to working keys; a tap on the hold box holds. */
	@Test
	public void playStartsAChallengeGameWithAFallingPieceThatPausesResumesAndHolds() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		PlayScene game = (PlayScene) GameMain.instance().getController().peekTop();
		Piece piece = field.activePiece;
		assertTrue("a ghost shows from the spawn", field.ghostPiece != null);
		int row = piece.baseY;
		Thread.sleep(2500);
		assertTrue("the piece falls", field.activePiece == piece && piece.baseY > row);
		// Back and the right soft key each pause, and the right soft key then resumes.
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
		// The second tap must change nothing, because a piece is held only once.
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
		// Plain rules (mode 0): modes 10 and 14 pull or keep pieces to a side
		PlayerField field = startGame(app, 0);
		Piece piece = field.activePiece;
		int x = piece.baseX;
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(300);
		assertEquals("left", x - 1, piece.baseX);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two presses from x - 1 reach x + 1.
		Thread.sleep(100);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(300);
		assertEquals("right", x + 1, piece.baseX);

		int lines = field.linesLeft;
		dropIntoRow(app, field);
		Thread.sleep(3000);
		assertFalse("the dropped piece locked", field.activePiece == piece);
		int filled = 0;
		// Row 39 is the bottom row of ten columns; after a clear, the row above moves into it, so
		// it need not be empty.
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
		// Turn 3 wraps to 0.
		assertEquals("a tap on the right turns clockwise, shape " + piece.getShape(), (rotation + 1) % 4, piece.rotation);
		synchronized (app.surfaceHolder) {
			// Shape 1 lies flat (turn 0) on its base row, so that row may not pass the floor; in a column whose
			// cell up-left in row 39 is free, so the check gets past that cell
			Piece flat = field.board.obtainPiece((byte) 1);
			int col = 1;
			// Stops at column 8 even if every cell checked is taken.
			while (col < 8 && field.board.hasBlockAt(col - 1, 39)) {
				col++;
			}
			flat.setPosition(col, 40);
			assertFalse("shape 1 a row past the floor", flat.isAllowed(0, 0, 0));
			// Paired with obtainPiece above.
			field.board.releasePiece(flat);
		}
		stop(app);
	}

	/** Back pauses with the first row marked; down marks the next; Options (no Reset) and Quit's No come back to it. */
	@Test
	public void thePauseMenuRowsResumeOpenTheOptionsAndQuitToTheMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		startGame(app);
		PlayScene game = (PlayScene) GameMain.instance().getController().peekTop();
		SelectableList rows = paused(app, game, KeyEvent.KEYCODE_BACK);
		assertTrue("the first row is marked", rows.getItem(0).highlighted);
		keys(app, KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue("down marks the next row", rows.getItem(1).highlighted && !rows.getItem(0).highlighted);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		GameSlotView options = (GameSlotView) StartTest.waitForScene(17, new int[40]);
		assertEquals("Options without Reset", 4, options.list.getItemCount());
		keys(app, KeyEvent.KEYCODE_BACK);
		paused(app, game);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Resume returns to play", 3, game.state);
		// Quit: No returns to the pause menu, Yes goes to the main menu.
		paused(app, game, KeyEvent.KEYCODE_BACK);
		keys(app, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(29, new int[40]);
		// Right and centre pick No on the quit confirm, which returns to the pause menu.
		paused(app, game, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		keys(app, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(29, new int[40]);
		keys(app, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(9, new int[40]);
		stop(app);
	}

	/**
	 * The row the piece lands on is filled with single blocks the way a puzzle board is set up, except below the
	 * piece's lowest cells, which land there when the piece is dropped; with top, the rows from 19 down instead, but
	 * column 9 and the piece's cells, so the piece locks where it is and the next one finds no room.
	 */
	static void dropIntoRow(FlAndroidApp app, PlayerField field, boolean... top) {
		synchronized (app.surfaceHolder) {
			Piece piece = field.activePiece;
			// low is the piece's lowest row, since row numbers grow downward to 39. drop is the
			// least distance any cell can fall. For example, a cell in row 5 whose column is empty
			// falls until row 40 ends the scan, giving 40 - 1 - 5 = 34.
			int low = 0, drop = 40;
			for (Mover c = piece.getCells(); c != null; c = c.nextNode) {
				low = Math.max(low, c.row);
				int row = c.row + 1;
				while (row < 40 && !field.board.getRow(row).isSet(c.col)) {
					row++;
				}
				drop = Math.min(drop, row - 1 - c.row);
			}
			// Without top, only the landing row low + drop is filled; with top, rows 19-39 are
			// filled.
			for (int row = top.length > 0 ? 19 : low + drop; row <= (top.length > 0 ? 39 : low + drop); row++) {
				boolean[] open = new boolean[10];
				// With top, column 9 stays open, so no filled row is complete and nothing clears.
				open[9] = top.length > 0;
				for (Mover c = piece.getCells(); c != null; c = c.nextNode) {
					// Without top, columns under the piece's lowest cells stay open for them to
					// land in; with top, the piece's own cells stay free.
					open[c.col] |= top.length > 0 ? c.row == row : c.row == low;
				}
				for (int col = 0; col < 10; col++) {
					// Cells already taken keep their blocks.
					if (!open[col] && !field.board.getRow(row).isSet(col)) {
						Piece block = field.createPiece((byte) 17);
						block.setPosition(col, row);
						field.board.placeCell(row, col, block.getCells());
						field.renderQueue.setLayer(block, (byte) 3);
					}
				}
			}
		}
		// Swiped after the lock is released.
		swipeDown(app);
	}

	/** Clears a row with each piece until the game is won. */
	static void win(FlAndroidApp app, PlayScene game, PlayerField field) throws Exception {
		for (int i = 0; i < 20 && field.linesLeft > 0; i++) {
			Piece piece = field.activePiece;
			dropIntoRow(app, field);
			// Waits up to 5 s for a new, non-null piece unless the goal has already been met.
			for (int t = 0; t < 50 && field.linesLeft > 0 && (field.activePiece == piece || field.activePiece == null); t++) {
				Thread.sleep(100);
			}
			Thread.sleep(300);
		}
		for (int i = 0; i < 50 && !(game.phase instanceof BoardScreen); i++) {
			Thread.sleep(100);
		}
		assertTrue("the success card shows", game.phase instanceof BoardScreen);
	}

	/** Waits for the top scene to start a run: the pre-game panel (on the first run only), then the loading screen. */
	static PlayScene enterRun(FlAndroidApp app) throws Exception {
		Scene top = null;
		// Up to 10 s (200 × 50 ms) for scene 22 or 23 to be on top.
		for (int i = 0; i < 200 && (top == null || top.code != 22 && top.code != 23); i++) {
			Thread.sleep(50);
			top = GameMain.instance().getController().peekTop();
		}
		if (top.code == 22) {
			StartTest.waitForScene(22, new int[40]);
			Thread.sleep(300);
			StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		}
		return (PlayScene) StartTest.waitForScene(35, new int[40]);
	}

	static void waitForPhase(PlayScene game, Class<?> phase) throws InterruptedException {
		// The wait also requires state 5, but the assert checks only the phase.
		for (int i = 0; i < 150 && !(phase.isInstance(game.phase) && game.state == 5); i++) {
			Thread.sleep(100);
		}
		assertTrue(phase.getSimpleName() + " shows", phase.isInstance(game.phase));
		Thread.sleep(500);
	}

	/**
	 * Play opens the map: row 0 open, the rest locked, the final cell without stars. A cell's three games won end on
	 * the challenge summary; its continue shows the row-unlock card, then the map with the cell completed and row 1
	 * open. A lost game of a map run offers retry, which replays it, and quit, which leads to the main menu.
	 */
	@Test
	public void theMapPlaysACellToItsSummaryAndALostGameOffersRetryOrQuit() throws Exception {
		FlAndroidApp app = StartScript.start();
		StartTest.waitForScene(9, new int[40]);
		Thread.sleep(300);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		ChallengeMap map = (ChallengeMap) StartTest.waitForScene(12, new int[40]);
		Thread.sleep(1500);
		// Item 0 is the final cell, items 25-28 row 0
		for (int i = 0; i < 29; i++) {
			// Slot numbers: 0 locked, 17 open, and (below) 18 completed.
			assertEquals("cell " + i, i >= 25 ? 17 : 0, map.list.getItem(i).slotNumber);
		}
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(2000);
		assertFalse("the final cell shows no stars", map.stars.isVisible());
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(2000);
		assertTrue("a cell of row 0 shows its stars", map.stars.isVisible());
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		Thread.sleep(700);
		// Three games of plain rules
		java.util.Arrays.fill(GameMain.instance().getProgress().keys, 0);
		PlayScene game = enterRun(app);
		for (int g = 0; g < 3; g++) {
			win(app, game, play(app, game));
		}
		waitForPhase(game, ChallengeSummary.class);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		StartTest.waitForScene(16, new int[40]);
		Thread.sleep(1000);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		map = (ChallengeMap) StartTest.waitForScene(12, new int[40]);
		Thread.sleep(2000);
		assertEquals("cell 1-1 completed", 18, map.list.getItem(28).slotNumber);
		assertEquals("row 1 open", 17, map.list.getItem(24).slotNumber);
		int stars = map.stars.count;
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_RIGHT);
		Thread.sleep(2000);
		assertTrue("the completed cell has its stars", map.stars.count > stars);

		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		Thread.sleep(700);
		java.util.Arrays.fill(GameMain.instance().getProgress().keys, 0);
		game = enterRun(app);
		// The first try taps the left button (retry), which replays the same game; the second taps
		// the right (quit).
		for (int tries = 0; tries < 2; tries++) {
			PlayerField field = play(app, game);
			dropIntoRow(app, field, true);
			waitForPhase(game, FailureCard.class);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
			waitForPhase(game, RetryCard.class);
			// Cursor 0 shows the lost game did not move the run on.
			assertEquals("still the first game", 0, GameMain.instance().getProgress().cursor);
			RetryCard chooser = (RetryCard) game.phase;
			ToggleCell button = tries == 0 ? chooser.leftButton : chooser.rightButton;
			// Ten pixels inside the button's top-left corner.
			StartScript.tap(app, button.getScreenLeft() + 10, button.getScreenTop() + 10);
		}
		StartTest.waitForScene(9, new int[40]);
		stop(app);
	}

	static void keys(FlAndroidApp app, int... codes) throws InterruptedException {
		for (int code : codes) {
			// 700 ms before each key and after the last one.
			Thread.sleep(700);
			StartScript.key(app, code);
		}
		Thread.sleep(700);
	}

	/** Presses the keys, then waits for the pause menu (state 6) and returns its rows. */
	static SelectableList paused(FlAndroidApp app, PlayScene game, int... codes) throws Exception {
		keys(app, codes);
		StartTest.waitForScene(35, new int[40]);
		// Also waits for the overlay, whose listBox is returned.
		for (int i = 0; i < 100 && (game.state != 6 || game.pauseOverlay == null); i++) {
			Thread.sleep(100);
		}
		assertEquals("the pause menu shows", 6, game.state);
		Thread.sleep(500);
		return game.pauseOverlay.listBox;
	}

	/**
	 * Custom: its intro card the first time, then one row per open game (row 0's: Classic, Side pull, Switch), all on.
	 * All turns them off, and Start (a tap: OK toggles the row) then does nothing; OK turns the first row on; Start
	 * plays that game alone and ends on the run summary, then the menu.
	 */
	@Test
	public void theCustomPlaylistPlaysTheSelectedGamesToTheRunSummary() throws Exception {
		FlAndroidApp app = StartScript.start();
		StartTest.waitForScene(9, new int[40]);
		Thread.sleep(300);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_LEFT);
		Thread.sleep(1500);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(14, new int[40]);
		Thread.sleep(500);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		StartTest.waitForScene(13, new int[40]);
		Thread.sleep(1000);
		SaveState save = GameMain.instance().getSaveState();
		assertEquals("three games, on", 3, save.countFlags());
		StartScript.tap(app, 255, 406);
		Thread.sleep(1000);
		assertEquals("All turns them off", 0, save.countFlags());
		// Start with every row off leaves scene 13 on top.
		StartScript.tap(app, 50, 460);
		Thread.sleep(1000);
		assertEquals(13, GameMain.instance().getController().peekTop().code);
		StartScript.key(app, KeyEvent.KEYCODE_DPAD_CENTER);
		Thread.sleep(1000);
		assertTrue("the first row is on", save.hasFlag(0) && save.countFlags() == 1);
		StartScript.tap(app, 50, 460);
		PlayScene game = enterRun(app);
		win(app, game, play(app, game));
		waitForPhase(game, RunSummary.class);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		StartTest.waitForScene(9, new int[40]);
		stop(app);
	}

	/** A quick downward swipe: a soft drop released at once, which the game turns into a hard drop. */
	static void swipeDown(FlAndroidApp app) {
		StartScript.drag(app, 160, 100, 160, 220, 0);
	}

	@Test
	public void theGoalCardOpensInPlayAndTheTimeLimitEndsTheGameThenTheRunGoesOn() throws Exception {
		FlAndroidApp app = StartScript.start();
		PlayerField field = startGame(app);
		PlayScene game = (PlayScene) GameMain.instance().getController().peekTop();
		Thread.sleep(1000);
		// The left soft key (Goal) opens the goal card and closes it, more than once
		for (int i = 0; i < 2; i++) {
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
			Thread.sleep(1000);
			assertTrue("the goal card shows", game.phase instanceof HintCard);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
			Thread.sleep(1000);
			assertEquals("back in play", 3, game.state);
		}
		// Up to 60 s (600 × 100 ms) for the time limit.
		for (int i = 0; i < 600 && !(game.phase instanceof FailureCard); i++) {
			Thread.sleep(100);
		}
		assertTrue("the time limit ends the game with the failure card", game.phase instanceof FailureCard);
		Thread.sleep(1000);
		StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		// Compared by identity: the next game has a new field.
		assertTrue("the next game of the run starts", play(app, game) != field);
		stop(app);
	}

	@Test
	public void wonGamesShowTheSuccessCardAndTheRunEndsWithItsSummaryThenTheMenu() throws Exception {
		FlAndroidApp app = StartScript.start();
		startGame(app);
		PlayScene game = (PlayScene) GameMain.instance().getController().peekTop();
		for (int g = 0; g < 3; g++) {
			if (g > 0) {
				play(app, game);
			}
			dropAndWin(app, game, true);
		}
		for (int i = 0; i < 100 && !(game.phase instanceof RunSummary && game.state == 5); i++) {
			Thread.sleep(100);
		}
		assertTrue("the run summary shows", game.phase instanceof RunSummary);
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
		// i / 2 gives each mode 0-16 two entries in a row; for example, keys[4] and keys[5] are
		// both 2. The even entry is lost and the odd one won.
		int[] keys = new int[34];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = i / 2;
		}
		PlayerField field = startGame(app, keys);
		PlayScene game = (PlayScene) GameMain.instance().getController().peekTop();
		java.util.Set<String> names = new java.util.HashSet<>();
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				field = play(app, game);
			}
			assertEquals("mode", keys[i], field.getKind());
			// Its own blocks (walkers, special blocks, targets, garbage, bases, pushed rows) and rows in the visible well
			for (Piece w = field.board.blockPieces.first(); w != null; w = w.sibling) {
				// Rows 20-39 are the visible well.
				assertTrue("the blocks of " + keys[i] + " show", w.baseY >= 20);
			}
			assertTrue(keys[i] != 2 || ((ColorPathMode) field).rowB >= 20 && ((ColorPathMode) field).rowA >= 20);
			assertTrue(keys[i] != 9 || ((unnamed.LimitLineMode) field).row >= 20);
			if (i % 2 == 0) {
				// The intro card's name (its own) and goal (its tokens filled in)
				String goal = text(field.getGoalText());
				// The name is checked only on even entries, so each mode must have its own name.
				assertTrue(goal, names.add(text(field.getNameText())) && !goal.contains("[") && !goal.startsWith("Text"));
				prepare(app, field, -1);
			}
			// The top-out: the piece locks where it stands. The goal: a drop on each new falling piece (up to four), the
			// time ones (6, 9) have their time run out.
			Piece last = null;
			for (int t = 0, drops = 0; t < 150 && !ended(game); t++) {
				// Each drop waits for a new active piece, up to four drops.
				if (i % 2 == 1 && drops < 4 && field.getStateCode() == 4 && field.activePiece != last) {
					last = field.activePiece;
					prepare(app, field, keys[i]);
					// Time modes are not dropped; they wait for time to run out.
					if (keys[i] != 6 && keys[i] != 9) {
						swipeDown(app);
					}
					drops++;
				}
				Thread.sleep(100);
			}
			assertTrue((i % 2 == 0 ? "a top-out fails " : "its rule wins ") + keys[i],
					i % 2 == 0 ? game.phase instanceof FailureCard : game.phase instanceof BoardScreen);
			Thread.sleep(500);
			StartScript.key(app, KeyEvent.KEYCODE_SOFT_LEFT);
		}
		stop(app);
	}

	/** The success or the failure card shows. */
	static boolean ended(PlayScene game) {
		return game.state == 5 && (game.phase instanceof BoardScreen || game.phase instanceof FailureCard);
	}

	/** Rows the top-out fills (mode -1) or the step short of mode k's goal, set up the way a puzzle board is. */
	static void prepare(FlAndroidApp app, PlayerField f, int mode) throws Exception {
		if (mode == 13) {
			// Waits up to 6 s for the combo meter to run before the board is changed.
			for (int i = 0; i < 60 && !((ComboMode) f).comboMeter.running; i++) {
				Thread.sleep(100);
			}
		}
		synchronized (app.surfaceHolder) {
			for (int row = 20; row < 40 && mode == -1; row++) {
				// The gap alternates: even rows leave column 0 open and odd rows column 9, so no
				// row is complete.
				fill(f, row, 0, 9, row % 2 * 9, -1);
			}
			// The lines left, in mode 16 the pushed rows
			for (int row = 39; row >= (mode == 16 ? f.board.topRow : 40 - f.linesLeft) && mode >= 0; row--) {
				fill(f, row, 0, 9, -1, -1);
			}
			if (mode == 2) {
				// A chain of the colour from column 9 of row B to column 0 of row A, no row of it full
				ColorPathMode p = (ColorPathMode) f;
				column(f, 5, p.rowB, 30, p.colorCode);
				column(f, 0, p.rowA, 30, p.colorCode);
				fill(f, 30, 0, 4, -1, p.colorCode);
				fill(f, p.rowB, 5, 9, -1, p.colorCode);
			}
			for (Piece w = f.board.blockPieces.first(); w != null && mode >= 0; w = w.sibling) {
				if (mode == 3 && w.getCellType() == 10) {
					// Each special block joined to the bottom of the marked column
					int col = ((unnamed.DigOutMode) f).columnIndex;
					column(f, w.baseX, w.baseY + 1, 39, -1);
					fill(f, 39, Math.min(w.baseX, col), Math.max(w.baseX, col), -1, -1);
				} else if (mode == 4 && w.getCellType() == 12) {
					fill(f, w.baseY, 0, 9, -1, -1);
				} else if (mode == 15 && w.getCellType() == 11) {
					column(f, w.baseX, w.baseY - ((unnamed.ColumnsMode) f).rowLimit, w.baseY - 1, -1);
				}
			}
			if (mode == 6 || mode == 9) {
				// The time a step short of the goal
				f.totalScore = f.goalScore - 500;
			} else if (mode == 7) {
				((PointsMode) f).score = ((PointsMode) f).maxScore - 1;
			}
			// The ghost (where a hard drop lands) follows the new blocks, as it does when the game adds its own
			f.updateGhost();
		}
	}

	/** Single blocks (block image: colour, or -1 plain) in the free cells of a row from column a to b but column gap. */
	static void fill(PlayerField f, int row, int a, int b, int gap, int colour) {
		for (int col = a; col <= b; col++) {
			// Columns are never negative, so a gap of -1 never matches.
			boolean free = col != gap && !f.board.hasBlockAt(col, row);
			for (Mover c = f.activePiece.getCells(); c != null; c = c.nextNode) {
				// The active piece's cells stay free so no block overlaps it.
				free &= c.col != col || c.row != row;
			}
			if (free) {
				// Kept with the locked pieces, out of the mode's list of its own blocks (walkers, targets, bases)
				Walker block = (Walker) f.board.shapePieces.create((byte) -2, f.board);
				block.setMode((byte) 17);
				block.setPosition(col, row);
				// Colour -1 keeps the block's default image.
				if (colour >= 0) {
					block.setShape((byte) colour);
				}
				f.board.placeCell(row, col, block.getCells());
				f.renderQueue.setLayer(block, (byte) 3);
			}
		}
	}

	static void column(PlayerField f, int col, int from, int to, int colour) {
		// from and to may come in either order.
		for (int row = Math.min(from, to); row <= Math.max(from, to); row++) {
			fill(f, row, col, col, -1, colour);
		}
	}

	static String text(unnamed.ByteString s) {
		// The bytes are decoded with the platform's default charset.
		return new String(s.bytes, 0, s.length());
	}
}
