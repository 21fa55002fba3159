/*
 * Drives GoBoardActivity through Robolectric with KifuSiteServer running. Each test launches it
 * with an "info" extra, as the list screen does, or with a view link, then works the screen
 * through menu clicks, simulated multi-finger taps on the board's container, the moves slider and
 * recreation. mController holds the current controller; board(), drawn() and tap() each look the
 * board up through it, so they follow the new activity after recreate() and need start() or a
 * direct build first.
 */
package com.evmenex.goban.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.evmenex.goban.R;
import com.evmenex.goban.Screens;
import com.evmenex.goban.models.kifu.Info;
import com.evmenex.goban.stubs.KifuSiteServer;
import com.evmenex.goban.views.BoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board screen's jobs, against the sites' stand-in. The board is read off its drawing: 'X' a
 * black stone, 'O' a white one, '.' an empty point, and '*' where the red pointer is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoBoardActivityTest {
	/** Emil Strand vs Ben Carver on 9x9; black's 7th move, ge, takes the white stone on fe. */
	private static final String CAPTURE_GAME = "http://www.kihuu.net/sgf/g03.sgf";

	private KifuSiteServer mServer;
	private ActivityController<GoBoardActivity> mController;

	@Before
	public void setUp() throws Exception {
		mServer = KifuSiteServer.start();
	}

	/**
	 * setup() takes the activity to resumed; the wait then lasts until background loads are idle
	 * and the title contains " vs ", which these tests take as the game being loaded.
	 */
	private GoBoardActivity start(Intent intent) {
		mController = Robolectric.buildActivity(GoBoardActivity.class, intent).setup();
		Screens.waitUntil(() -> mController.get().getTitle().toString().contains(" vs "));
		return mController.get();
	}

	private GoBoardActivity startFromList(String url) {
		Info info = new Info();
		info.setBlackPlayer("Emil Strand");
		info.setWhitePlayer("Ben Carver");
		info.setUrl(url);
		Intent intent = new Intent();
		intent.putExtra("info", info);
		return start(intent);
	}

	/**
	 * Looked up on each call because recreation replaces the activity and its views.
	 */
	private BoardView board() {
		return (BoardView) mController.get().findViewById(R.id.board);
	}

	/** The board as drawn, one line a row from the top. */
	private String drawn() {
		// Needs a laid-out board, since createBitmap throws for a zero width or height.
		BoardView board = board();
		Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
		board.draw(new Canvas(bitmap));
		int size = board.getBoardSize();
		// Cells are taken as square and sized from the width: a 900 px wide 9x9 board gives a cell
		// of 100, so point (2, 6) has its centre at (250, 650).
		float cell = (float) board.getWidth() / size;
		StringBuilder text = new StringBuilder();
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				float cx = cell * (x + 0.5f);
				float cy = cell * (y + 0.5f);
				// The stone sample sits 0.28 of a cell right of and below the centre, still inside
				// the cell; for the example above that is pixel (278, 678).
				int stone = bitmap.getPixel((int) (cx + cell * 0.28f), (int) (cy + cell * 0.28f));
				// Pure red at the centre is checked first, so a point under the pointer reads '*'
				// whatever stone it holds.
				if (bitmap.getPixel((int) cx, (int) cy) == Color.RED) {
					text.append('*');
				} else if (Color.alpha(stone) == 0) {
					text.append('.');
				} else {
					// Only exact opaque black reads 'X'; any other drawn colour reads 'O', and a
					// fully transparent sample reads '.' above.
					text.append(stone == Color.BLACK ? 'X' : 'O');
				}
			}
			text.append('\n');
		}
		return text.toString();
	}

	/** A tap of that many fingers on the board's container; whether it was taken. */
	private boolean tap(int fingers) {
		return tap(fingers, 0f);
	}

	/** The same, with the fingers straying that many pixels while all are down. */
	private boolean tap(int fingers, float jitter) {
		// Events enter at the board's parent rather than at the board view itself.
		View container = (View) board().getParent();
		// Every event uses this one time as both down time and event time, so the whole tap takes
		// no time.
		long time = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100 + 20 * i;
			coords[i].y = 100;
		}
		// Ends as the result of the last dispatch, the final ACTION_UP, which is what the method
		// returns.
		boolean taken = false;
		for (int i = 0; i < 2 * fingers; i++) {
			// Fingers go down one by one, then lift in the reverse order.
			int count = i < fingers ? i + 1 : 2 * fingers - i;
			int action;
			// For two fingers the four events are DOWN with 1 pointer, POINTER_DOWN at index 1
			// with 2, POINTER_UP at index 1 with 2, then UP with 1.
			if (i == 0) {
				action = MotionEvent.ACTION_DOWN;
			} else if (i == 2 * fingers - 1) {
				action = MotionEvent.ACTION_UP;
			} else if (i < fingers) {
				// The index in the action bits is count - 1, the newest finger; each event carries
				// the first count entries of the shared arrays.
				action = MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			} else {
				action = MotionEvent.ACTION_POINTER_UP | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
			}
			MotionEvent event = MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			taken = container.dispatchTouchEvent(event);
			// Once the last finger is down, every x moves by jitter and one ACTION_MOVE is sent;
			// the arrays change in place, so the lift events use the moved positions too.
			if (jitter != 0f && i == fingers - 1) {
				for (MotionEvent.PointerCoords c : coords) {
					c.x += jitter;
				}
				container.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
		}
		return taken;
	}

	@Test
	public void aGameFromTheListShowsItsPlayersAndSetUpStones() {
		GoBoardActivity activity = startFromList("http://www.kihuu.net/sgf/g01.sgf");
		Screens.waitUntil(() -> board().getAlpha() == 1f);

		assertEquals("Emil Strand vs Ben Carver", activity.getTitle().toString());
		assertEquals(19, board().getBoardSize());
		String[] rows = drawn().split("\n");
		// Rows and columns count from 0 at the top left: black at columns 3 and 15 of row 3, white
		// at the same columns of row 15, and no other stone.
		assertEquals("...X...........X...", rows[3]);
		assertEquals("...O...........O...", rows[15]);
		assertEquals(4, drawn().replaceAll("[^XO]", "").length());
	}

	@Test
	public void aLinkFromAnotherAppShowsTheSgfPlayersAndHandicapStones() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://gokifu.com/f/g02.sgf"));
		// The package manager must resolve this link to GoBoardActivity before it is launched.
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
		assertEquals(GoBoardActivity.class.getName(), handler.activityInfo.name);
		GoBoardActivity activity = start(link);
		Screens.waitUntil(() -> board().getAlpha() == 1f);

		// With no info extra, the players in the title come from the fetched SGF.
		assertEquals("Chen Lu vs Dara Okafor", activity.getTitle().toString());
		String[] rows = drawn().split("\n");
		assertEquals("...X...........X...", rows[3]);
		assertEquals("...X...........X...", rows[15]);
		// All four stones are black, one on each point where rows and columns 3 and 15 cross.
		assertEquals("XXXX", drawn().replaceAll("[^XO]", ""));
	}

	@Test
	public void oneFingerPlaysTheNextMoveAndTwoFingersTakeItBack() {
		startFromList(CAPTURE_GAME);
		for (int i = 0; i < 6; i++) {
			assertTrue(tap(1));
		}
		String[] sixMoves = drawn().split("\n");
		// After six moves, row 4 has black at column 4 and white at 5, and the pointer marks the
		// sixth move at column 2 of row 6.
		assertEquals("....XO...", sixMoves[4]);
		assertEquals("..*......", sixMoves[6]);

		assertTrue(tap(1));
		// The seventh move, black at column 6 of row 4, takes the white stone at column 5; the
		// pointer moves there and column 2 of row 6 shows as plain white.
		String[] rows = drawn().split("\n");
		assertEquals("....X.*..", rows[4]);
		assertEquals("..O......", rows[6]);

		assertTrue(tap(2));
		// Two fingers take back the seventh move, restoring the captured stone and putting the
		// pointer back on the sixth move.
		assertEquals(String.join("\n", sixMoves) + "\n", drawn());

		assertFalse(tap(3));
		assertEquals(String.join("\n", sixMoves) + "\n", drawn());

		// Fingers that stray a little still tap.
		assertTrue(tap(1, 2f));
		assertEquals(String.join("\n", rows) + "\n", drawn());
		assertTrue(tap(2, 2f));
		assertEquals(String.join("\n", sixMoves) + "\n", drawn());
	}

	@Test
	public void theMovesSliderJumpsAndItsButtonsStep() {
		startFromList(CAPTURE_GAME);
		Screens.waitUntil(() -> Screens.find(mController.get().getWindow().getDecorView(), Spinner.class) != null);
		Spinner spinner = Screens.find(mController.get().getWindow().getDecorView(), Spinner.class);
		// The slider and its buttons are read from a drop-down view built fresh from the spinner's
		// adapter, and the board is expected to follow that view.
		View dropDown = spinner.getAdapter().getDropDownView(0, null, spinner);
		SeekBar seek = (SeekBar) dropDown.findViewById(R.id.seek);
		// A maximum of 8; the progress stands for the number of moves played, as the checks below
		// show.
		assertEquals(8, seek.getMax());

		seek.setProgress(7);
		assertEquals("....X.*..", drawn().split("\n")[4]);

		dropDown.findViewById(R.id.undo).performClick();
		assertEquals(6, seek.getProgress());
		assertEquals("....XO...", drawn().split("\n")[4]);

		dropDown.findViewById(R.id.redo).performClick();
		assertEquals(7, seek.getProgress());
		assertEquals("....X.*..", drawn().split("\n")[4]);

		seek.setProgress(0);
		// At progress 0 the board is empty and shows no pointer.
		assertEquals(".........\n.........\n.........\n.........\n.........\n.........\n.........\n.........\n.........\n",
				drawn());
	}

	@Test
	public void infoShowsThePlayersEventAndResultInWords() {
		// Only the black player and URL are set, yet the dialog expects the white player, event,
		// date and result, so those are filled from the fetched game while the given black name is
		// kept.
		Info info = new Info();
		info.setBlackPlayer("E. Strand");
		info.setUrl(CAPTURE_GAME);
		Intent intent = new Intent();
		intent.putExtra("info", info);
		start(intent);

		shadowOf(mController.get()).clickMenuItem(R.id.info);
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(dialog).getTitle().toString());
		assertEquals("E. Strand vs Ben Carver\nAutumn Open (2024-03-16)\nBlack win (12.5 points)",
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void theInfoDialogIsShownAgainAfterRecreation() {
		startFromList(CAPTURE_GAME);
		shadowOf(mController.get()).clickMenuItem(R.id.info);
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(before).getMessage().toString();

		// Recreation must bring back the open dialog as a new, showing instance with the same
		// text.
		mController.recreate();

		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, after);
		assertTrue(after.isShowing());
		assertEquals(message, shadowOf(after).getMessage().toString());
	}

	@Test
	public void theUpButtonIsShownAndFinishesTheBoard() {
		GoBoardActivity activity = startFromList(CAPTURE_GAME);
		assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aGameStillLoadingAtRecreationIsLoadedAgain() {
		// overrideExecutor stores each background task here instead of running it, so the first
		// activity's fetch is still pending at recreation.
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Info info = new Info();
		info.setUrl(CAPTURE_GAME);
		mController = Robolectric.buildActivity(GoBoardActivity.class, new Intent().putExtra("info", info)).setup();

		mController.recreate();
		// A copy is iterated, so tasks that queue further work while running do not change the
		// list being walked.
		for (Runnable load : new ArrayList<>(loads)) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Two tasks were queued, one by each activity instance, and the new one got the game; the
		// title comes from the SGF because the extra holds only the URL.
		assertEquals(2, loads.size());
		assertEquals("Emil Strand vs Ben Carver", mController.get().getTitle().toString());
	}

	@Test
	public void recreationKeepsTheGameAndMoveWithoutFetching() {
		startFromList(CAPTURE_GAME);
		for (int i = 0; i < 3; i++) {
			tap(1);
		}
		// The pointer sits on the third move, a black stone, and after recreation that point is
		// expected to draw as plain black.
		String threeMoves = drawn().replace('*', 'X');
		int requests = mServer.getRequests().size();

		mController.recreate();
		// Width is waited for too because drawn() needs a laid-out board.
		Screens.waitUntil(() -> board().getAlpha() == 1f && board().getWidth() > 0);

		assertEquals(threeMoves, drawn());
		assertEquals("Emil Strand vs Ben Carver", mController.get().getTitle().toString());
		// No new request was made, so the game and current move survive recreation without a
		// fetch.
		assertEquals(requests, mServer.getRequests().size());
		tap(1);
		// The next tap plays the fourth move, and the pointer appears at column 2 of row 2.
		assertEquals("..*......", drawn().split("\n")[2]);
	}
}
