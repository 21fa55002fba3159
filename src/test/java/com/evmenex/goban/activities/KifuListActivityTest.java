/*
 * Drives KifuListActivity through Robolectric against KifuSiteServer, checking each page request
 * by its exact URL in the server's request log and checking the rows the list shows. setUp starts
 * the server and the activity; start() must be called again with the controller that recreate()
 * returns, otherwise mList still points at the old activity's list. Some tests replace the
 * background executor with a list of held tasks and run them at chosen moments, to check what
 * happens to loads still pending when the user scrolls or refreshes or the activity is recreated.
 */
package com.evmenex.goban.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.evmenex.goban.R;
import com.evmenex.goban.Screens;
import com.evmenex.goban.models.kifu.Info;
import com.evmenex.goban.models.kifu.Site;
import com.evmenex.goban.stubs.KifuSiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list screen's jobs, against the sites' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KifuListActivityTest {
	/**
	 * Expected first row of the first page, both on the first site and after switching to the
	 * second.
	 */
	private static final String KIHUU_FIRST_ROW = "森田愛子 vs Ben Carver / Spring Cup (2024-03-02)";

	private KifuSiteServer mServer;
	private ActivityController<KifuListActivity> mController;
	private ListView mList;

	@Before
	public void setUp() throws Exception {
		mServer = KifuSiteServer.start();
		start(Robolectric.buildActivity(KifuListActivity.class).setup());
	}

	private void start(ActivityController<KifuListActivity> controller) {
		mController = controller;
		mList = (ListView) controller.get().findViewById(android.R.id.list);
	}

	/**
	 * Waits until the server has seen that request and both the list and its adapter report count
	 * rows, so the list itself has taken in the new data, not only the adapter.
	 */
	private void waitForRows(String request, int count) {
		Screens.waitUntil(() -> mServer.getRequests().contains(request) && mList.getCount() == count
				&& mList.getAdapter().getCount() == count);
	}

	private String lastRequest() {
		List<String> requests = mServer.getRequests();
		return requests.get(requests.size() - 1);
	}

	private Info info(int position) {
		return (Info) mList.getAdapter().getItem(position);
	}

	private Spinner siteSpinner() {
		return (Spinner) mController.get().getSupportActionBar().getCustomView();
	}

	@Test
	public void startListsTheFirstSitesFirstPage() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);

		List<String> rows = Screens.rows(mList);
		assertEquals(KIHUU_FIRST_ROW, rows.get(0));
		assertEquals("Emil Strand vs Ben Carver / Autumn Open (2024-03-16)", rows.get(2));
		assertEquals("http://www.kihuu.net/sgf/g01.sgf", info(0).getUrl());
		assertEquals("B+R", info(0).getResult());
	}

	@Test
	public void pickingAnotherSiteListsThatSitesGames() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);

		siteSpinner().setSelection(1);
		waitForRows("http://wiki.optus.nu/igo/index.php?cmd=kif&cmds=query3&pagex=0&pagey=100&dplay_check=checked&d_start=0000-00-00&d_end=9999-99-99",
				KifuSiteServer.PAGE_SIZE);
		// The new page has as many rows as the old one, so the wait goes on until the first row's
		// URL belongs to the new site.
		Screens.waitUntil(() -> info(0).getUrl().startsWith("http://wiki.optus.nu/"));

		assertEquals(KIHUU_FIRST_ROW, Screens.rows(mList).get(0));
		assertEquals("http://wiki.optus.nu/igo/index.php?cmd=kif&cmds=displaysgf&kid=g01", info(0).getUrl());
		// The selected Site's name is checked against a fixed Unicode string.
		assertEquals("\u56f2\u7881\u306e\u68cb\u8b5c\u3067\u30fc\u305f\u3079\u30fc\u3059",
				((Site) siteSpinner().getSelectedItem()).getName());
	}

	@Test
	public void searchListsMatchesAndClosingListsAllAgain() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);
		SearchView searchView = Screens.find(mController.get().getWindow().getDecorView(), SearchView.class);

		searchView.setQuery("Carver", true);
		// The search requests the first page for that keyword and lists 5 rows, each naming the
		// searched player.
		waitForRows("http://www.kihuu.net/index.php?type=3&key=Carver&pageID=0", 5);
		for (String row : Screens.rows(mList)) {
			assertTrue(row, row.contains("Ben Carver"));
		}

		// The close button first empties the field, then closes the search.
		int closeId = Resources.getSystem().getIdentifier("search_close_btn", "id", "android");
		searchView.findViewById(closeId).performClick();
		searchView.findViewById(closeId).performClick();
		// After closing, the last request is the plain first page again; the rows are waited for
		// separately.
		Screens.waitUntil(() -> lastRequest().equals("http://www.kihuu.net/index.php?pageID=0"));
		Screens.waitUntil(() -> mList.getCount() == KifuSiteServer.PAGE_SIZE);
		assertEquals(KIHUU_FIRST_ROW, Screens.rows(mList).get(0));
	}

	@Test
	public void scrollingToTheBottomAppendsTheNextPage() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);

		// Selecting the last row reaches the bottom and appends page 1, giving 12 rows with page
		// 0's rows first.
		mList.setSelection(KifuSiteServer.PAGE_SIZE - 1);
		waitForRows("http://www.kihuu.net/index.php?pageID=1", 12);

		List<String> rows = Screens.rows(mList);
		assertEquals(KIHUU_FIRST_ROW, rows.get(0));
		assertEquals("Ben Carver vs Dara Okafor / Spring Cup (2024-05-18)", rows.get(11));
	}

	/** Runs the held loads' fetches during a frame: after the list is measured, before its layout. */
	private void fetchDuringAFrame(List<Runnable> loads) {
		mList.requestLayout();
		mList.measure(View.MeasureSpec.makeMeasureSpec(mList.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(mList.getHeight(), View.MeasureSpec.EXACTLY));
		// The held fetches run between measure and layout, where ListView fails if its adapter's
		// count changed without a notification; a load must not change the rows before its result
		// reaches the main thread.
		for (Runnable load : loads) {
			load.run();
		}
		// Cleared so that a later call does not run the same tasks again.
		loads.clear();
		mList.layout(mList.getLeft(), mList.getTop(), mList.getRight(), mList.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLoadStillRunningIsNotRepeatedNorShownEarlyAndANewQueryReplacesIt() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		AbsListView.OnScrollListener scroll = shadowOf(mList).getOnScrollListener();
		// Two scroll callbacks at the end of the list queue only one load for the next page.
		scroll.onScroll(mList, 0, KifuSiteServer.PAGE_SIZE, KifuSiteServer.PAGE_SIZE);
		scroll.onScroll(mList, 0, KifuSiteServer.PAGE_SIZE, KifuSiteServer.PAGE_SIZE);
		assertEquals(1, loads.size());
		fetchDuringAFrame(loads);
		assertEquals(12, mList.getCount());

		// A scroll, a refresh and a 200 px scroll may each queue loads; once all the held ones
		// run, the list must hold just the refreshed first page with nothing appended.
		scroll.onScroll(mList, 4, KifuSiteServer.PAGE_SIZE, 12);
		shadowOf(mController.get()).clickMenuItem(R.id.action_refresh);
		mList.scrollListBy(200);
		fetchDuringAFrame(loads);

		assertEquals(KifuSiteServer.PAGE_SIZE, mList.getAdapter().getCount());
		assertEquals(KIHUU_FIRST_ROW, Screens.rows(mList).get(0));
	}

	@Test
	public void refreshLoadsTheFirstPageAgain() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);
		mList.setSelection(KifuSiteServer.PAGE_SIZE - 1);
		waitForRows("http://www.kihuu.net/index.php?pageID=1", 12);

		// Refresh requests page 0 again, drops page 1 and shows the list from its top.
		shadowOf(mController.get()).clickMenuItem(R.id.action_refresh);
		Screens.waitUntil(() -> lastRequest().equals("http://www.kihuu.net/index.php?pageID=0"));
		Screens.waitUntil(() -> mList.getCount() == KifuSiteServer.PAGE_SIZE);
		assertEquals(KIHUU_FIRST_ROW, Screens.rows(mList).get(0));
		assertEquals(0, mList.getFirstVisiblePosition());
	}

	@Test
	public void tappingARowOpensItsGameOnTheBoard() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);

		mList.performItemClick(mList.getChildAt(2), 2, 2);

		Intent intent = shadowOf(mController.get()).getNextStartedActivity();
		assertEquals(GoBoardActivity.class.getName(), intent.getComponent().getClassName());
		// An explicit intent with no action, carrying the row's Info as a Serializable extra.
		assertNull(intent.getAction());
		Info info = (Info) intent.getSerializableExtra("info");
		assertEquals("Emil Strand", info.getBlackPlayer());
		assertEquals("http://www.kihuu.net/sgf/g03.sgf", info.getUrl());

		// Coming back from the board fetches nothing.
		int requests = mServer.getRequests().size();
		// The lifecycle of leaving and coming back; the always-true wait just lets pending loads
		// and main-thread work finish before the count is compared.
		mController.pause().stop().restart().resume();
		Screens.waitUntil(() -> true);
		assertEquals(requests, mServer.getRequests().size());
		assertEquals(KifuSiteServer.PAGE_SIZE, mList.getAdapter().getCount());
	}

	@Test
	public void aFirstPageStillLoadingAtRecreationIsLoadedAgain() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		// Refresh queues a first-page load that is held, so it is still pending at recreation.
		shadowOf(mController.get()).clickMenuItem(R.id.action_refresh);

		start(mController.recreate());
		for (Runnable load : new ArrayList<>(loads)) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();

		// The recreated list still ends up with the first page.
		assertEquals(KifuSiteServer.PAGE_SIZE, mList.getAdapter().getCount());
		assertEquals(KIHUU_FIRST_ROW, Screens.rows(mList).get(0));
	}

	@Test
	public void recreationKeepsSiteKeywordPageAndRowsWithoutFetching() {
		waitForRows("http://www.kihuu.net/index.php?pageID=0", KifuSiteServer.PAGE_SIZE);
		siteSpinner().setSelection(2);
		waitForRows("http://gokifu.com/index.php?p=0", KifuSiteServer.PAGE_SIZE);
		Screens.find(mController.get().getWindow().getDecorView(), SearchView.class).setQuery("o", true);
		waitForRows("http://gokifu.com/index.php?p=0&q=o", KifuSiteServer.PAGE_SIZE);
		List<String> rows = Screens.rows(mList);
		int requests = mServer.getRequests().size();

		start(mController.recreate());
		Screens.waitUntil(() -> mList.getCount() == KifuSiteServer.PAGE_SIZE);

		assertEquals(rows, Screens.rows(mList));
		assertEquals(2, siteSpinner().getSelectedItemPosition());
		// Rows, selected site and request count all match after recreation, so the state was
		// restored without fetching.
		assertEquals(requests, mServer.getRequests().size());
		// The next page is the second one of the same search.
		mList.setSelection(KifuSiteServer.PAGE_SIZE - 1);
		// Page p=1 is requested with the same q=o, and the list grows to 10 rows.
		waitForRows("http://gokifu.com/index.php?p=1&q=o", 10);
	}
}
