/*
 * Lists game records fetched page by page from a site picked in an action-bar spinner and
 * optionally filtered by a search keyword. LoadInfoTask does each fetch: onPreExecute clears the
 * list when mPageIndex is 0, doInBackground asks the chosen Site for that page, and onPostExecute
 * appends the rows and advances mPageIndex. Loads are started by scrolling to the end and from
 * onStart while no page has arrived. Refresh, a search submit or close, and a change of site also
 * start one after resetting the index to 0. Site, keyword, page, rows and scroll position survive
 * recreation, and a tapped row's Info goes to the host through Callbacks.
 */
package com.evmenex.goban.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmenex.goban.R;
import com.evmenex.goban.models.kifu.Info;
import com.evmenex.goban.models.kifu.Site;
import com.evmenex.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KifuListFragment extends ListFragment {

	public static final String PERSISTENT_KEY_SITE_INDEX = "site_index";
	public static final String PERSISTENT_KEY_KEYWORD = "keyword";
	public static final String PERSISTENT_KEY_PAGE_INDEX = "page_index";
	public static final String PERSISTENT_KEY_INFO_ARRAY = "info_array";
	public static final String PERSISTENT_KEY_LIST_VIEW_STATE = "list_view_state";

	/**
	 * Index into mSites; the spinner lists Site.values() in the same order, so a spinner position
	 * is a site index.
	 */
	private int mSiteIndex;
	private String mKeyword;
	/**
	 * Next page to request; 0 means the next load replaces the list instead of extending it.
	 */
	private int mPageIndex;

	private Site[] mSites = Site.values();
	private List<Info> mInfoList;
	private Spinner mSpinner;

	private SearchView mSearchView;
	/**
	 * The load in flight, or null; it is set in onPreExecute and cleared in onPostExecute, and the
	 * scroll listener tests it.
	 */
	private LoadInfoTask mLoadInfoTask;

	/**
	 * Points at the no-op sDummyCallbacks while detached, so a row tap never calls through null.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;
	/**
	 * Read in onCreate and applied once in onStart, after the restored rows are back in the
	 * adapter.
	 */
	private Parcelable mSavedListViewState;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		if (savedInstanceState == null) {
			mInfoList = new ArrayList<>();
		} else {
			mSiteIndex = savedInstanceState.getInt(PERSISTENT_KEY_SITE_INDEX);
			mKeyword = savedInstanceState.getString(PERSISTENT_KEY_KEYWORD);
			mPageIndex = savedInstanceState.getInt(PERSISTENT_KEY_PAGE_INDEX);
			// Arrays.asList is fixed-size, so it is copied into an ArrayList that later loads can
			// clear and extend.
			mInfoList = new ArrayList<>(Arrays.asList((Info[]) savedInstanceState.getSerializable(PERSISTENT_KEY_INFO_ARRAY)));
			mSavedListViewState = savedInstanceState.getParcelable(PERSISTENT_KEY_LIST_VIEW_STATE);
		}

		setListAdapter(new InfoListAdapter());

		// The host must be an ActionBarActivity; the app title is replaced by a custom view whose
		// root the code below casts to a Spinner.
		ActionBar actionbar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setLogo(R.mipmap.ic_launcher);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setCustomView(R.layout.title_spinner_site);

		mSpinner = (Spinner) actionbar.getCustomView();
		initSpinner();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The listener is set again on every start and replaces the previous one.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount == 0) {
					return;
				}

				// This fires when the last row is visible, e.g. total 20, first 12, visible 8. It
				// can fire on every scroll while the end stays visible, so a running load is not
				// started again.
				if (totalItemCount == firstVisibleItem + visibleItemCount && mLoadInfoTask == null) {
					new LoadInfoTask().execute();
				}
			}
		});

		// After recreation, the restored rows and scroll position are reused once. The first page
		// is fetched until it has come in, also when recreation cut its load short.
		if (mSavedListViewState != null) {
			getListView().onRestoreInstanceState(mSavedListViewState);
			mSavedListViewState = null;
		}
		if (mPageIndex == 0) {
			new LoadInfoTask().execute();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mLoadInfoTask != null) {
			// A cancelled AsyncTask does not reach onPostExecute, so its rows never land in a list
			// whose view is gone.
			mLoadInfoTask.cancel(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_kifu_list, menu);

		MenuItem menuItem = menu.findItem(R.id.action_search);
		mSearchView = (SearchView) menuItem.getActionView();
		initSearchView();

		super.onCreateOptionsMenu(menu, inflater);
	}

	private void initSearchView() {
		// The search action view can be absent, and then no search listeners are set.
		if (mSearchView == null) {
			return;
		}

		// キーワードDone
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				mSearchView.clearFocus();
				mKeyword = s;
				mPageIndex = 0;
				new LoadInfoTask().execute();
				return true;
			}
			@Override
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});

		// キーワード消去×
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				boolean isConsume = false;
				// キーワードが空白の場合はキーワード指定は無し。
				// ただし、初回起動時は値がnullなので処理しない。
				if (mKeyword != null) {
					mSearchView.clearFocus();
					mKeyword = null;
					mPageIndex = 0;
					new LoadInfoTask().execute();
					isConsume = true;
				}
				return isConsume;
			}
		});
		// Puts a restored keyword back in the field; false means no submit, so no load starts
		// here.
		mSearchView.setQuery(mKeyword, false);
	}

	private void initSpinner() {
		if (mSpinner == null) {
			return;
		}

		// Non-focusable marks the next selection callback as programmatic. The callback from
		// setSelection below only re-enables focus and is swallowed. A restore can send another
		// for the site already shown, so only user picks of another site reload the list.
		mSpinner.setFocusable(false);
		mSpinner.setAdapter(new SiteSpinnerAdapter());
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
				if (!mSpinner.isFocusable()) {
					mSpinner.setFocusable(true);
					return;
				}
				if (position == mSiteIndex) {
					return;
				}

				mSiteIndex = position;
				mPageIndex = 0;
				new LoadInfoTask().execute();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		mSpinner.setSelection(mSiteIndex);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The site is saved from the spinner's current position rather than from mSiteIndex.
		outState.putInt(PERSISTENT_KEY_SITE_INDEX, mSpinner.getSelectedItemPosition());
		outState.putString(PERSISTENT_KEY_KEYWORD, mKeyword);
		// Rows are saved as an Info array because the Bundle takes a Serializable.
		Info[] array = new Info[mInfoList.size()];
		mInfoList.toArray(array);
		outState.putSerializable(PERSISTENT_KEY_INFO_ARRAY, array);
		outState.putInt(PERSISTENT_KEY_PAGE_INDEX, mPageIndex);
		outState.putParcelable(PERSISTENT_KEY_LIST_VIEW_STATE, getListView().onSaveInstanceState());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume;
		if (item.getItemId() == R.id.action_refresh) {
			mPageIndex = 0;
			new LoadInfoTask().execute();
			isConsume = true;
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// Positions map straight into mInfoList because the adapter counts and reads that same
		// list.
		mCallbacks.onItemSelected(mInfoList.get(position));
	}

	/**
	 * Reads mInfoList live, so every change to the list has to be followed by
	 * notifyDataSetChanged.
	 */
	private class InfoListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public InfoListAdapter() {
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Info getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;

			// A new row caches its two TextViews in a ViewHolder tag, so recycled rows skip the
			// lookups.
			if (view == null) {
				view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);

				holder = new ViewHolder();
				holder.mText1 = (TextView) view.findViewById(android.R.id.text1);
				holder.mText2 = (TextView) view.findViewById(android.R.id.text2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Info info = getItem(position);
			// Missing player names show as "???", unlike the blank the info dialog uses.
			holder.mText1.setText(StringUtil.getIfNull(info.getBlackPlayer(), "???") + " vs " + StringUtil.getIfNull(info.getWhitePlayer(), "???"));
			holder.mText2.setText(StringUtil.getEmptyIfNull(info.getEvent()) + " (" + info.getDate() + ")");
			return view;
		}

		private class ViewHolder {
			TextView mText1;
			TextView mText2;
		}

	}

	private class SiteSpinnerAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SiteSpinnerAdapter() {
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Site.values() yields the same order as mSites, keeping spinner positions and
			// mSiteIndex aligned.
			return Site.values().length;
		}

		@Override
		public Site getItem(int position) {
			return Site.values()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.action_view_spinner, parent, false);
			}
			Site site = getItem(position);
			((TextView) view).setText(site.getName());
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.action_view_spinner_dropdown_site, parent, false);
			}
			Site site = getItem(position);
			((TextView) view).setText(site.getName());
			return view;
		}
	}

	private class LoadInfoTask extends AsyncTask<Void, Void, List<Info>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a new query starts while another load runs. That load's rows are dropped.
			if (mLoadInfoTask != null) {
				mLoadInfoTask.cancel(false);
			}
			mLoadInfoTask = this;
			if (mPageIndex == 0) {
				mInfoList.clear();
				((InfoListAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}

		@Override
		protected List<Info> doInBackground(Void... params) {
			List<Info> infoList;
			try {
				// This runs off the UI thread and reads site, keyword and page at the moment it
				// runs, not when the load was started.
				infoList = mSites[mSiteIndex].get(mKeyword, mPageIndex);
			} catch (Exception e) {
				// A failed fetch leaves the list and the page index as they were.
				infoList = null;
			}
			return infoList;
		}

		@Override
		protected void onPostExecute(List<Info> infoList) {
			super.onPostExecute(infoList);
			// Clearing the field lets the scroll listener start the next page.
			mLoadInfoTask = null;
			if (infoList == null) {
				return;
			}
			// The rows join the list here, on the thread that draws it.
			mInfoList.addAll(infoList);
			int count = infoList.size();
			// An empty later page leaves the rows as they were. Redrawing them would report the
			// bottom again and ask for the page after it, without end.
			if (count > 0 || mPageIndex == 0) {
				((InfoListAdapter) getListAdapter()).notifyDataSetChanged();
			}
			if (mPageIndex == 0) {
				// A new first page jumps to the top instead of keeping the old scroll offset.
				getListView().setSelection(0);
			}
			// The index advances after every finished load, even an empty one, so the next load
			// asks for the following page.
			mPageIndex++;
		}
	}

	public interface Callbacks {
		public void onItemSelected(Info info);
	}

	/**
	 * Used while detached; taps are ignored.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(Info info) {
		}
	};

}
