/*
 * Drives the Touch Tetris app under Robolectric. Helpers start MainScreen from the launcher
 * intent, click a new-game button, and build TouchTetris from the intent that click fires. Tests
 * then send synthetic touches to cell centres of the FieldView and read its tile grid, score and
 * level. In the field grid, 0 is empty, 1 is a cell touched for the drawing in progress, and
 * anything else counts as placed, which is how countPlaced works. Countdown tests use real time:
 * runClock sleeps and drains the main looper until a condition holds. High scores are read back
 * from the default shared preferences.
 */
package com.jalrevan.games.touchtetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qwapi.adclient.android.view.QWAdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What a player does, started from MainScreen, then the rules the game rests on. */
@RunWith(RobolectricTestRunner.class)
public class TouchTetrisTest {

	/**
	 * Four cells in one column, one per row; completeRows draws it into column 0.
	 */
	private static final int[][] BAR = { { 1 }, { 1 }, { 1 }, { 1 } };
	private static final int[][] L = { { 1, 0 }, { 1, 0 }, { 1, 1 } };

	// --- play ---

	@Test
	public void homeScreenShowsItsButtons() {
		MainScreen home = home();
		assertEquals("New classic game", ((Button) home.findViewById(R.id.btnNew_game1)).getText());
		assertEquals("New advanced game", ((Button) home.findViewById(R.id.btnNew_game2)).getText());
		assertEquals("Instructions", ((Button) home.findViewById(R.id.btnInstructions)).getText());
		// Rendering the whole tree to a bitmap runs each view's drawing code after layout has
		// given it a size.
		draw(home.getWindow().getDecorView());
	}

	@Test
	public void instructionsShowAndClose() {
		MainScreen home = home();
		home.findViewById(R.id.btnInstructions).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Instructions", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This is a Tetris-like game."));
		// The dialog closes through the looper, so it is idled before the check.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void classicGameOpensWithItsHighScoreAndFirstFiveFigures() {
		// Both keys are set to different values so that the Top label proves which mode's key was
		// read.
		prefs().edit().putInt("HighScore", 3).putInt("HighScoreAdvanced", 8).commit();
		ActivityController<TouchTetris> game = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC);
		TouchTetris t = game.get();
		assertEquals("5", text(t, R.id.timer));
		assertEquals("Score:\n0", text(t, R.id.score));
		assertEquals("Top:\n3", text(t, R.id.highscore));
		assertEquals("Pause", text(t, R.id.btnPause));
		assertEquals("Start!", ShadowToast.getTextOfLatestToast());
		// The views must be laid out at a non-zero size, or draw() below could not create its
		// bitmap.
		assertTrue(t.mFieldView.getWidth() > 0 && t.mFigureView.getWidth() > 0);
		draw(t.getWindow().getDecorView());
		// The first five figures have four cells each; the other four do not.
		for (int i = 0; i < 60; i++) {
			// Each restart draws a random figure, so 60 rounds sample the classic set without
			// proving it.
			t.mFieldView.restart();
			assertEquals(4, t.mFigureView.cellsCount);
		}
	}

	@Test
	public void advancedGameOpensWithItsHighScoreAndAllNineFigures() {
		prefs().edit().putInt("HighScore", 3).putInt("HighScoreAdvanced", 8).commit();
		TouchTetris t = startGame(R.id.btnNew_game2, TouchTetris.GAME_ADVANCED).get();
		assertEquals("Top:\n8", text(t, R.id.highscore));
		// The search stops at the first figure that does not have four cells. Because the draw is
		// random, 200 restarts only make a miss very unlikely.
		boolean otherSize = false;
		for (int i = 0; i < 200 && !otherSize; i++) {
			t.mFieldView.restart();
			otherSize = t.mFigureView.cellsCount != 4;
		}
		assertTrue(otherSize);
	}

	@Test
	public void drawingTheShownFigurePlacesItAndBringsANewOne() {
		TouchTetris t = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get();
		FieldView f = t.mFieldView;
		f.setTile(2, 5, 8);
		// A drawing that starts on a placed cell must mark nothing, even when the finger then
		// moves off the grid.
		touch(f, MotionEvent.ACTION_DOWN, 8, 5); // a filled cell
		touch(f, MotionEvent.ACTION_MOVE, 9, 0); // below the field
		assertEquals(0, countCells(f, 1));

		// A placed figure's cells hold its colour index plus 2, so 0 and 1 stay free for empty and
		// in-progress cells.
		int color = t.mFigureView.mCurrColor + 2;
		int cells = drawShown(f, 0, 0);
		// The figure's cells take its colour; the filled cell at the bottom holds 2.
		assertEquals(cells, countCells(f, color) - (color == 2 ? 1 : 0));
		// The extra placed cell is the one filled at row 8, column 5.
		assertEquals(cells + 1, countPlaced(f));
		assertEquals(0, countCells(f, 1));
		assertTrue(f.mNewFigure);

		// A move without a preceding down starts no drawing.
		touch(f, MotionEvent.ACTION_MOVE, 6, 0);
		assertEquals(0, f.mTileGrid[6][0]);
		touch(f, MotionEvent.ACTION_DOWN, 6, 0);
		touch(f, MotionEvent.ACTION_MOVE, 6, 1);
		assertEquals(2, countCells(f, 1));
	}

	@Test
	public void fullRowsVanishInPlaceAndScoreTheSquareOfTheirCount() {
		TouchTetris t = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get();
		FieldView f = t.mFieldView;
		// With 48 and three rows cleared, the score becomes 48 + 3² = 57.
		f.mScore = 48;
		completeRows(f, 3);
		assertEquals(57, f.mScore);
		assertEquals(1, f.mLvl);
		assertEquals("Score:\n57", text(t, R.id.score));
		assertEquals(57, prefs().getInt("HighScore", 0));
		// Row 5 holds the bar's top cell, which is in no full row. Nothing drops, so that cell
		// stays at row 5, and it is the only placed cell left.
		assertTrue(f.mTileGrid[5][0] >= 2);
		assertEquals(1, countPlaced(f));
		assertNotNull(f.mHiderView.getAnimation());
	}

	@Test
	public void countdownShowsWholeSecondsAndPlacesTheFigureAtZero() throws Exception {
		TouchTetris t = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get();
		List<String> shown = new ArrayList<>();
		shown.add(text(t, R.id.timer));
		// The timer text is logged each time it changes, until the countdown at zero places the
		// shown figure.
		runClock(8000, () -> {
			String s = text(t, R.id.timer);
			if (!s.equals(shown.get(shown.size() - 1))) shown.add(s);
			return countPlaced(t.mFieldView) > 0;
		});
		idle();
		// After 0 the display goes back to 5, which shows that a new countdown began once the
		// figure was placed.
		assertEquals(List.of("5", "4", "3", "2", "1", "0", "5"), shown.subList(0, Math.min(7, shown.size())));
		// Classic figures have four cells, so four placed cells means exactly one figure was
		// dropped.
		assertEquals(4, countPlaced(t.mFieldView));
	}

	@Test
	public void gameOverSavesTheScoreAndAsksToRestart() throws Exception {
		ActivityController<TouchTetris> game = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC);
		TouchTetris t = game.get();
		AlertDialog dialog = endGame(t, 7);
		assertEquals("The end", shadowOf(dialog).getTitle());
		assertEquals("The game is over. Restart?", shadowOf(dialog).getMessage());
		assertEquals(7, prefs().getInt("HighScore", 0));
		// The field is emptied so that any figure placed after game over would show up in the
		// count.
		t.mFieldView.clearTiles();
		runClock(600, () -> false);
		assertEquals(0, countPlaced(t.mFieldView));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(t.mFieldView.mGameOver);
		assertEquals("5", text(t, R.id.timer));
		assertEquals("Score:\n0", text(t, R.id.score));
		assertEquals("Top:\n7", text(t, R.id.highscore));
		// The positive button restarts the game in the same activity rather than closing it.
		assertFalse(t.isFinishing());

		endGame(t, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(t.isFinishing());
	}

	@Test
	public void pauseFreezesTouchesAndCountdown() throws Exception {
		ActivityController<TouchTetris> game = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC);
		TouchTetris t = game.get();
		Button pause = t.findViewById(R.id.btnPause);
		pause.performClick();
		assertEquals("Resume", pause.getText());
		touch(t.mFieldView, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(0, t.mFieldView.mTileGrid[0][0]);
		// While paused, 1.5 s of real time must not move the display off 5.
		runClock(1500, () -> false);
		assertEquals("5", text(t, R.id.timer));

		pause.performClick();
		assertEquals("Pause", pause.getText());
		touch(t.mFieldView, MotionEvent.ACTION_DOWN, 0, 0);
		assertEquals(1, t.mFieldView.mTileGrid[0][0]);

		// The activity lifecycle pause alone switches the button to its paused label.
		game.pause();
		assertEquals("Resume", pause.getText());
	}

	@Test
	public void menuRestartsAndCloses() throws Exception {
		ActivityController<TouchTetris> game = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC);
		TouchTetris t = game.get();
		RoboMenu menu = new RoboMenu(t);
		t.onCreateOptionsMenu(menu);
		t.mFieldView.setTile(3, 0, 0);
		t.mFieldView.mScore = 5;
		t.onOptionsItemSelected(item(menu, "Restart"));
		assertEquals(0, t.mFieldView.mTileGrid[0][0]);
		assertEquals("Score:\n0", text(t, R.id.score));
		assertFalse(t.isFinishing());
		t.onOptionsItemSelected(item(menu, "Close"));
		assertTrue(t.isFinishing());
		// Closing the game stops its countdown thread.
		Field timerField = TouchTetris.class.getDeclaredField("mTimer");
		timerField.setAccessible(true);
		Timer timer = (Timer) timerField.get(t);
		// Timer.schedule throws IllegalStateException once a Timer has been cancelled, so the
		// throw shows that destroy cancelled it.
		game.pause().stop().destroy();
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
	}

	@Test
	public void recreatedGameKeepsItsFieldAndFigureAndStartsPaused() {
		ActivityController<TouchTetris> game = startGame(R.id.btnNew_game2, TouchTetris.GAME_ADVANCED);
		// The score, the tile at row 8, column 0 and the figure are all set before recreation, to
		// show that each one survives.
		game.get().mFieldView.mScore = 6;
		game.get().mFieldView.setTile(3, 0, 8);
		setFigure(game.get().mFieldView, new int[][] { { 1, 1 } });
		TouchTetris t = game.recreate().get();
		assertEquals("Score:\n6", text(t, R.id.score));
		assertEquals(3, t.mFieldView.mTileGrid[8][0]);
		// The countdown starts again from 5 and the game comes back paused.
		assertEquals("5", text(t, R.id.timer));
		assertEquals("Resume", text(t, R.id.btnPause));
		t.findViewById(R.id.btnPause).performClick();
		// The figure was set to the same two-cell shape before recreation, so this drawing matches
		// and is placed.
		drawShape(t.mFieldView, new int[][] { { 1, 1 } }, 0, 0);
		assertEquals(0, countCells(t.mFieldView, 1));
		// Three placed cells: the tile from before recreation plus the two just drawn.
		assertEquals(3, countPlaced(t.mFieldView));
	}

	@Test
	public void adBannerSitsOnTopOfTheGame() {
		TouchTetris t = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get();
		ViewGroup content = t.findViewById(android.R.id.content);
		// The banner is the last child of the content frame, so it is drawn over the game views.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof QWAdView);
	}

	// --- the rules ---

	@Test
	public void aRotationMatchesAndAMirrorImageDoesNot() {
		FieldView f = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get().mFieldView;
		setFigure(f, L);
		// This is the L turned a quarter-turn, so it matches and is placed as four cells.
		drawShape(f, new int[][] { { 1, 1, 1 }, { 1, 0, 0 } }, 0, 0);
		assertEquals(0, countCells(f, 1));
		assertEquals(4, countPlaced(f));

		setFigure(f, L);
		// The mirror image, drawn in free rows 4–6, stays as four touched cells and is not placed.
		drawShape(f, new int[][] { { 0, 1 }, { 0, 1 }, { 1, 1 } }, 4, 0);
		assertEquals(4, countCells(f, 1));
		assertEquals(4, countPlaced(f));
	}

	@Test
	public void highScoresAreKeptPerModeAndNeverLowered() {
		prefs().edit().putInt("HighScore", 30).commit();
		TouchTetris t = startGame(R.id.btnNew_game2, TouchTetris.GAME_ADVANCED).get();
		RoboMenu menu = new RoboMenu(t);
		t.onCreateOptionsMenu(menu);
		completeRows(t.mFieldView, 2);
		// Two rows give 2² = 4, stored under the advanced key only.
		assertEquals(4, prefs().getInt("HighScoreAdvanced", 0));
		t.onOptionsItemSelected(item(menu, "Restart"));
		completeRows(t.mFieldView, 1);
		// After the restart, one row scores 1, which is below 4, so the stored value stays.
		assertEquals(4, prefs().getInt("HighScoreAdvanced", 0));
		assertEquals(30, prefs().getInt("HighScore", 0));
	}

	@Test
	public void forcedFigureTurnsToFitTheOnlyFreeSlot() {
		FieldView f = startGame(R.id.btnNew_game1, TouchTetris.GAME_CLASSIC).get().mFieldView;
		// This leaves a four-high gap in column 5 of rows 0–3, and one hole in each of rows 4–8 in
		// alternating columns 0 and 1. No two of those holes touch, so the bar fits only upright
		// in column 5.
		fill(f, 2);
		for (int row = 0; row < 4; row++) f.setTile(0, 5, row);
		for (int row = 4; row < 9; row++) f.setTile(0, row % 2, row);
		setFigure(f, new int[][] { { 1, 1, 1, 1 } });
		assertTrue(f.forceFigure());
		assertFalse(f.mGameOver);
		// Four rows cleared give 4² = 16.
		assertEquals(16, f.mScore);
		// The four cleared rows become empty in place (24 cells), plus the five single holes below
		// them.
		assertEquals(6 * 4 + 5, countCells(f, 0));
	}

	// --- helpers ---

	/** Starts MainScreen as the launcher does. */
	private static MainScreen home() {
		// The package's launch intent is resolved through the manifest, so the test also checks
		// that MainScreen is the launcher activity.
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainScreen.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainScreen.class, launch).setup().get();
	}

	private static ActivityController<TouchTetris> startGame(int button, int gameType) {
		MainScreen home = home();
		home.findViewById(button).performClick();
		// The click only records the intent it would start. The test builds the game activity from
		// that intent itself.
		Intent it = shadowOf(home).getNextStartedActivity();
		assertEquals(TouchTetris.class.getName(), it.getComponent().getClassName());
		assertEquals(gameType, it.getIntExtra("GAME_TYPE", -1));
		// This checks that the manifest declares the game activity.
		assertNotNull(home.getPackageManager().resolveActivity(it, 0));
		return Robolectric.buildActivity(TouchTetris.class, it).setup();
	}

	/** Fills the field, lets the countdown run out at a high level and returns the game-over dialog. */
	private static AlertDialog endGame(TouchTetris t, int score) throws Exception {
		fill(t.mFieldView, 2);
		t.mFieldView.mScore = score;
		// A level this high makes the countdown run out within runClock's 4 s limit. With the
		// field full, placing the next figure then ends the game.
		t.mFieldView.mLvl = 12;
		t.mFieldView.mNewFigure = true;
		assertTrue(runClock(4000, () -> t.mFieldView.mGameOver));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** Fills k bottom rows but their first cell, then draws a bar into the first column. */
	private static void completeRows(FieldView f, int k) {
		// For k = 3, rows 6–8 get columns 1–5. The bar then fills column 0 of rows 5–8, which
		// completes those k rows. The bar is four cells tall, so k above 4 would leave a row
		// unfinished.
		for (int row = 9 - k; row < 9; row++)
			for (int col = 1; col < 6; col++) f.setTile(2, col, row);
		setFigure(f, BAR);
		drawShape(f, BAR, 5, 0);
	}

	private static boolean runClock(long ms, BooleanSupplier until) throws InterruptedException {
		// Wall-clock time is used because the game's timer is a java.util.Timer, which does not
		// follow Robolectric's looper clock.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// The looper is drained before each check so that work queued for the main thread has
			// run.
			idle();
			if (until.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(TouchTetris t, int id) {
		return ((TextView) t.findViewById(id)).getText().toString();
	}

	private static MenuItem item(RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(menu.getItem(i).getTitle())) return menu.getItem(i);
		throw new AssertionError(title);
	}

	private static void draw(View root) {
		// Bitmap.createBitmap rejects a width or height of zero, so the view must have been laid
		// out.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void setFigure(FieldView f, int[][] shape) {
		f.mFigureView.clearTiles();
		// The cell count is recounted here so that it matches the new shape.
		f.mFigureView.cellsCount = 0;
		for (int r = 0; r < shape.length; r++)
			for (int c = 0; c < shape[0].length; c++)
				if (shape[r][c] == 1) {
					f.mFigureView.setTile(1, r, c);
					f.mFigureView.cellsCount++;
				}
	}

	/** Draws the shown figure with its top-left corner at the given cell; returns its cell count. */
	private static int drawShown(FieldView f, int row0, int col0) {
		int[][] grid = f.mFigureView.mTileGrid;
		// The starting value 4 is past the 4×4 grid, so any filled cell lowers it. A figure whose
		// top cell is at grid row 1, column 0 gives top = 1 and left = 0.
		int top = 4, left = 4;
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				if (grid[r][c] == 1) {
					top = Math.min(top, r);
					left = Math.min(left, c);
				}
		int cells = f.mFigureView.cellsCount;
		// Shifting by top and left puts the figure's topmost row and leftmost column at row0 and
		// col0.
		drawShape(f, grid, row0 - top, col0 - left);
		return cells;
	}

	/** One finger: down on the first cell, then moves over the others. */
	private static void drawShape(FieldView f, int[][] shape, int row0, int col0) {
		int action = MotionEvent.ACTION_DOWN;
		for (int r = 0; r < shape.length; r++)
			for (int c = 0; c < shape[0].length; c++)
				if (shape[r][c] == 1) {
					touch(f, action, row0 + r, col0 + c);
					// Only the first touched cell sends a down event. Every later cell, in
					// row-major order, is a move in the same gesture.
					action = MotionEvent.ACTION_MOVE;
				}
	}

	private static void touch(FieldView f, int action, int row, int col) {
		// Each touch lands at the centre of its cell, at offset plus index times tile size plus
		// half a tile. Rows map to y and columns map to x.
		float half = FieldView.mTileSize / 2f;
		f.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, FieldView.mXOffset + col * FieldView.mTileSize + half,
				FieldView.mYOffset + row * FieldView.mTileSize + half, 0));
	}

	private static void fill(FieldView f, int value) {
		for (int row = 0; row < 9; row++)
			for (int col = 0; col < 6; col++) f.setTile(value, col, row);
	}

	private static int countCells(FieldView f, int value) {
		int n = 0;
		for (int[] row : f.mTileGrid)
			for (int v : row) if (v == value) n++;
		return n;
	}

	private static int countPlaced(FieldView f) {
		// The grid is 9 rows by 6 columns, so 54 minus empty and in-progress cells leaves the
		// placed ones.
		return 9 * 6 - countCells(f, 0) - countCells(f, 1);
	}
}
