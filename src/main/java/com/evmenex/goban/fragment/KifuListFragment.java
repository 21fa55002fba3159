/*
 * Shows a paged, searchable list of game records (Info) from the site chosen in an action-bar
 * spinner, and passes a tapped record to the host activity through Callbacks. Every reload resets
 * mPageIndex to 0 and runs a LoadInfoTask, which clears the list on the UI thread, fetches one
 * page with Site.get(keyword, page) in the background, then appends the rows and advances the
 * page. Scrolling to the last row starts the next page unless a load is marked as running in
 * mLoadInfoTask. Site index, keyword, page, rows and scroll position are saved in the Bundle and
 * restored in onCreate and onStart.
 */
package com.evmenex.goban.fragment;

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
import com.evmenex.goban.model.kifu.Info;
import com.evmenex.goban.model.kifu.Site;
import com.evmenex.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * [棋譜一覧] fragment
 */
public class KifuListFragment extends ListFragment {

    // コールバック
    private Callbacks mCallbacks = sDummyCallbacks;
    private static Callbacks sDummyCallbacks = new Callbacks() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemSelected(Info info) {
            // 処理なし
        }
    };

    // 棋譜一覧
    private List<Info> mInfoList;

    // ページインデックス
    private int mPageIndex;

    // 対局サイトのインデックス
    private int mSiteIndex;

    // 対局サイトの一覧
    private Site[] mSites = Site.values();

    // 検索キーワード
    private String mKeyword;

    // 対局サイト選択用スピナー
    private Spinner mSpinner;

    // 検索ビュー
    private SearchView mSearchView;

    // 状態保持用
    public static final String PERSISTENT_KEY_LIST_VIEW_STATE = "list_view_state";
    public static final String PERSISTENT_KEY_INFO_ARRAY = "info_array";
    public static final String PERSISTENT_KEY_PAGE_INDEX = "page_index";
    public static final String PERSISTENT_KEY_SITE_INDEX = "site_index";
    public static final String PERSISTENT_KEY_KEYWORD = "keyword";
    /**
     * Non-null only between a restoring onCreate and the next onStart, because the list view can
     * only take the saved scroll state once it exists.
     */
    private Parcelable mSavedListViewState;

    // 実行中の読み込み
    private LoadInfoTask mLoadInfoTask;

    /**
     * [棋譜一覧] fragment 用のコールバックインターフェース
     */
    public interface Callbacks {

        /**
         * 棋譜が選択された場合に呼び出される
         *
         * @param info 棋譜情報
         */
        public void onItemSelected(Info info);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (i.e. upon
     * screen orientation changes).
     */
    public KifuListFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // コールバックの設定
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        // The host activity must implement Callbacks; any other activity fails here at attach time
        // rather than on the first click.
        mCallbacks = (Callbacks) activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // オプションメニュー
        setHasOptionsMenu(true);

        // 状態の表示
        if (savedInstanceState == null) {
            // 初回表示
            mInfoList = new ArrayList<Info>();
            // A fresh instance starts at page 0 with no keyword, so onStart fetches the first page
            // of the first site.
            mSiteIndex = 0;
            mKeyword = null;
            mPageIndex = 0;
        } else {
            // 状態の復帰
            mSiteIndex = savedInstanceState.getInt(PERSISTENT_KEY_SITE_INDEX);
            mKeyword = savedInstanceState.getString(PERSISTENT_KEY_KEYWORD);
            mPageIndex = savedInstanceState.getInt(PERSISTENT_KEY_PAGE_INDEX);
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList; clear and
            // addAll in LoadInfoTask would otherwise throw.
            mInfoList = new ArrayList<Info>(Arrays.asList((Info[]) savedInstanceState.getSerializable(PERSISTENT_KEY_INFO_ARRAY)));
            // onStart restores this scroll position once over the restored list. Page 0 is not
            // loaded again once it has come in.
            mSavedListViewState = savedInstanceState.getParcelable(PERSISTENT_KEY_LIST_VIEW_STATE);
        }

        // アダプタの設定
        setListAdapter(new InfoListAdapter());

        // アクションバーの表示
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The host must be an ActionBarActivity; the title is hidden because the site spinner set
        // as the custom view takes its place.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.title_spinner_site);
        // The root of title_spinner_site must be a Spinner, or this cast fails.
        mSpinner = (Spinner) actionBar.getCustomView();
        initSpinner();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // スクロールリスナーの設定
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 何もしない
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 一番下にスクロールされたか。読み込み中なら何もしない
                if (totalItemCount != 0 && totalItemCount == (firstVisibleItem + visibleItemCount) && mLoadInfoTask == null) {
                    // 棋譜情報の取得
                    new LoadInfoTask().execute();
                }
            }
        });

        // A restored instance keeps its saved rows and restores its scroll position once. Page 0
        // loads until it has come in, also when recreation cut its load short.
        if (mSavedListViewState != null) {
            // リスト状態を復帰
            getListView().onRestoreInstanceState(mSavedListViewState);
            mSavedListViewState = null;
        }
        // Still 0 means page 0 has not come in yet, whether on a fresh start or after a load that
        // never finished.
        if (mPageIndex == 0) {
            // 初回アクセス時は、リストを初期化
            new LoadInfoTask().execute();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 実行中の読み込みを取り消す
        if (mLoadInfoTask != null) {
            // With false the background fetch is not interrupted, but a cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so its rows are never added.
            mLoadInfoTask.cancel(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // アクションバーの表示
        inflater.inflate(R.menu.menu_kifu_list, menu);

        // [検索] アクション
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Must run after mSearchView is assigned; it attaches the listeners and puts a restored
        // keyword back into the box.
        initSearchView();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 検索ビューの初期化
     */
    private void initSearchView() {
        if (mSearchView != null) {
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // 検索キーワードの更新
                    mSearchView.clearFocus();
                    // Resetting to page 0 makes onPreExecute clear the old rows before the search
                    // results are fetched.
                    mKeyword = query;
                    mPageIndex = 0;

                    // 棋譜情報の取得
                    new LoadInfoTask().execute();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to SearchView's default handling; only a
                    // submit reloads.
                    return false;
                }
            });

            // 検索クローズ
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // キーワードが未設定の場合は、falseを返し、既定のクローズ処理に任せる
                    boolean closed = false;
                    // With no active keyword there is nothing to reload, so SearchView's default
                    // close runs.
                    if (mKeyword != null) {
                        mSearchView.clearFocus();
                        // 検索キーワードの更新
                        mKeyword = null;
                        mPageIndex = 0;

                        // 棋譜情報の取得
                        new LoadInfoTask().execute();
                        // Returning true tells SearchView the close was handled, so it skips its
                        // own default clearing and dismissing.
                        closed = true;
                    }

                    return closed;
                }
            });

            // 検索ボックスの初期化
            mSearchView.setQuery(mKeyword, false);
        }
    }

    /**
     * 対局サイト選択用スピナーの初期化
     */
    private void initSpinner() {
        if (mSpinner != null) {
            // Not focusable marks the first selection callback, which setSelection or the first
            // layout produces, so that callback does not start a second load beside the one from
            // onStart.
            mSpinner.setFocusable(false);
            mSpinner.setAdapter(new SiteSpinnerAdapter());
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // On the first callback only the flag is flipped; every later selection is a
                    // user change of site and reloads from page 0.
                    if (!mSpinner.isFocusable()) {
                        mSpinner.setFocusable(true);
                    } else {
                        // 対局サイトの変更
                        mSiteIndex = position;
                        mPageIndex = 0;

                        // 棋譜情報の取得
                        new LoadInfoTask().execute();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // 何もなし
                }
            });

            // 状態復帰
            mSpinner.setSelection(mSiteIndex);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 状態の保持
        outState.putInt(PERSISTENT_KEY_SITE_INDEX, mSpinner.getSelectedItemPosition());
        outState.putString(PERSISTENT_KEY_KEYWORD, mKeyword);
        // The rows are stored as an Info[] Serializable, which is the type onCreate casts back;
        // the site index saved just above comes from the spinner's current selection rather than
        // mSiteIndex.
        Info[] infoArray = new Info[mInfoList.size()];
        mInfoList.toArray(infoArray);
        outState.putSerializable(PERSISTENT_KEY_INFO_ARRAY, infoArray);
        outState.putInt(PERSISTENT_KEY_PAGE_INDEX, mPageIndex);
        // The list view's own state carries the scroll position, applied once in onStart.
        outState.putParcelable(PERSISTENT_KEY_LIST_VIEW_STATE, getListView().onSaveInstanceState());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // コールバックのリセット
        mCallbacks = sDummyCallbacks;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            // Refresh clears the list and fetches page 0 again for the current site and keyword.
            case R.id.action_refresh:
                // 更新
                mPageIndex = 0;
                new LoadInfoTask().execute();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position indexes mInfoList directly because InfoListAdapter shows that list in the
        // same order.
        super.onListItemClick(listView, view, position, id);

        // コールバック
        mCallbacks.onItemSelected(mInfoList.get(position));
    }

    /**
     * 対局サイト選択動作のアダプター
     */
    private class SiteSpinnerAdapter extends BaseAdapter {

        // インフレーター
        private LayoutInflater mInflater;

        /**
         * コンストラクター
         */
        public SiteSpinnerAdapter() {
            // インフレーターの取得
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Built from Site.values(), the same order as mSites, so a spinner position equals the
            // index used for mSites in LoadInfoTask.
            return Site.values().length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Site getItem(int position) {
            return Site.values()[position];
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            // Row ids are just positions; nothing here looks rows up by id.
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ビューを生成
            if (convertView == null) {
                // スピナー表示ビュー
                convertView = mInflater.inflate(R.layout.action_view_spinner, parent, false);
            }

            // 対局サイト
            Site site = getItem(position);

            // 内容の設定
            TextView textView = (TextView) convertView;
            // The root of action_view_spinner must be a TextView, since the recycled or inflated
            // view is cast to one.
            textView.setText(site.getName());

            return convertView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // ビューを生成
            if (convertView == null) {
                // ドロップダウン表示ビュー
                convertView = mInflater.inflate(R.layout.action_view_spinner_dropdown_site, parent, false);
            }

            // 対局サイト
            Site site = getItem(position);

            // 内容の設定
            TextView textView = (TextView) convertView;
            textView.setText(site.getName());

            return convertView;
        }
    }

    /**
     * 棋譜情報の表示に使用するアダプタ
     */
    private class InfoListAdapter extends BaseAdapter {

        // インフレータ
        private LayoutInflater mInflater;

        /**
         * コンストラクタ
         */
        public InfoListAdapter() {
            // インフレータの取得
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Reads mInfoList live, so every change to it must be followed by notifyDataSetChanged
            // on the UI thread.
            return mInfoList.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Info getItem(int position) {
            return mInfoList.get(position);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 表示の取得
            ViewHolder holder;

            // ビューを生成
            if (convertView == null) {
                // 棋譜情報ビュー
                convertView = mInflater
                        .inflate(android.R.layout.simple_list_item_2, parent, false);

                // ビューホルダー
                holder = new ViewHolder();
                // The two TextViews are found once per inflated row and kept in the tag, so
                // recycled rows skip findViewById.
                holder.mText1 = (TextView) convertView.findViewById(android.R.id.text1);
                holder.mText2 = (TextView) convertView.findViewById(android.R.id.text2);

                // ビューホルダーを保持
                convertView.setTag(holder);
            } else {
                // ビューホルダーの取得
                holder = (ViewHolder) convertView.getTag();
            }

            // 棋譜情報
            Info info = getItem(position);

            // 内容の設定
            holder.mText1.setText(StringUtil.getIfNull(info.getBlackPlayer(), "???")
                  + " vs "
                  + StringUtil.getIfNull(info.getWhitePlayer(), "???"));
            // The event line runs through StringUtil.getEmptyIfNull before " (" + date + ")" is
            // appended, e.g. a null event with date D gives " (D)".
            holder.mText2.setText(StringUtil.getEmptyIfNull(info.getEvent())
                  + " (" + info.getDate() + ")");

            return convertView;
        }

        /**
         * Holds the two text lines of simple_list_item_2 for one row.
         */
        private class ViewHolder {

            // 上に表示されるテキスト
            TextView mText1;

            // 下に表示されるテキスト
            TextView mText2;
        }
    }

    /**
     * 棋譜情報を読み込むための非同期タスク
     *
     * この非同期タスクでは、取得した棋譜情報を返す。取得に失敗した場合は null を返す。
     */
    private class LoadInfoTask extends AsyncTask<Void, Void, List<Info>> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only a new query starts while another load runs. That load's rows are dropped.
            if (mLoadInfoTask != null) {
                mLoadInfoTask.cancel(false);
            }
            // Marks this task as the running load; the scroll listener starts no new page while
            // this is non-null.
            mLoadInfoTask = this;

            // A reset (new site, keyword, refresh or first load) empties the list before fetching,
            // so old rows never mix with the new results.
            if (mPageIndex == 0) {
                // リスト初期化
                mInfoList.clear();
                ((InfoListAdapter) getListAdapter()).notifyDataSetChanged();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected List<Info> doInBackground(Void... params) {
            List<Info> newInfoList;

            // Site.get receives the keyword and page; any exception, such as a network or parse
            // failure, turns into null, which onPostExecute ignores.
            try {
                // 新規情報の取得
                newInfoList = mSites[mSiteIndex].get(mKeyword, mPageIndex);
            } catch (Exception e) {
                // 取得に失敗した場合。リストもページ番号もそのまま
                newInfoList = null;
            }

            return newInfoList;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(List<Info> newInfoList) {
            super.onPostExecute(newInfoList);
            // Cleared before the null check so a failed load does not block the next bottom scroll
            // from retrying the same page.
            mLoadInfoTask = null;
            if (newInfoList == null) {
                return;
            }

            // 更新の反映。リストへの追加は描画と同じスレッドで行う
            mInfoList.addAll(newInfoList);
            // An empty later page leaves the rows as they were. Redrawing them would report the
            // bottom again and ask for the page after it, without end.
            if (newInfoList.size() > 0 || mPageIndex == 0) {
                ((InfoListAdapter) getListAdapter()).notifyDataSetChanged();
            }

            // After a reset the list jumps back to the first row; after page 0 finishes,
            // mPageIndex becomes 1, so the next scroll fetches page 1.
            if (mPageIndex == 0) {
                getListView().setSelection(0);
            }
            // Advances after every finished load, including an empty one, so the next bottom
            // scroll asks for the following page.
            mPageIndex++;
        }
    }

}
