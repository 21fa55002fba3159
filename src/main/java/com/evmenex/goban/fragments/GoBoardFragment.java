/*
 * Shows one game record on a board: when no Go state exists it downloads the SGF text at the
 * Info's URL in a background task, parses it and wraps it as an SGFAdapter. The board view is
 * filled from the Go position, and the single-finger tap, two-finger tap, the moves dropdown's
 * seek bar and its buttons all step the game through undo and redo, which change the Go state and
 * repaint the affected points together. The options menu stays disabled until a game exists and is
 * rebuilt after loading. Info and Go are serialized on save and read back in onCreateView, so
 * setInfo must be called before the first onStart of a fresh instance.
 */
package com.evmenex.goban.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmenex.goban.R;
import com.evmenex.goban.models.go.Coordinate;
import com.evmenex.goban.models.go.Event;
import com.evmenex.goban.models.go.Go;
import com.evmenex.goban.models.go.Roll;
import com.evmenex.goban.models.kifu.Info;
import com.evmenex.goban.models.sgf.Parser;
import com.evmenex.goban.models.sgf.SGF;
import com.evmenex.goban.models.sgf.SGFAdapter;
import com.evmenex.goban.views.BoardContainerView;
import com.evmenex.goban.views.BoardView;
import com.evmenex.util.StringUtil;

import java.net.URL;

/**
 * 碁盤表示のためのフラグメント
 *
 * 表示対象の棋譜情報は、setInfo で設定される。
 * 状態復帰時は、保存しておいた棋譜情報と囲碁の状態をこのフラグメント内で復帰する。
 */
public class GoBoardFragment extends Fragment {

    // フラグメント状態保持のための状態IDの一覧
    public static final String PERSISTENT_KEY_INFO = "info";
    public static final String PERSISTENT_KEY_GO = "go";

    // パラメータのID
    public static final String ARG_INFO = "info";

    // 棋譜情報
    private Info mInfo;

    // 囲碁
    private Go mGo;

    // 盤のコンテナ
    private BoardContainerView mBoardContainer;

    // 盤
    private BoardView mBoardView;

    // 手数選択用スピナー
    private Spinner mSpinner;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GoBoardFragment() {
        // no op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // オプションメニュー
        setHasOptionsMenu(true);

        // 状態復帰の対応
        if (savedInstanceState != null) {
            // Both values come from onSaveInstanceState; a restored Go skips the download in
            // onStart and goes straight to initBoard.
            mInfo = (Info) savedInstanceState.get(PERSISTENT_KEY_INFO);
            mGo = (Go) savedInstanceState.get(PERSISTENT_KEY_GO);

            // タイトルの表示
            setTitle();
        }

        // ビューの取得
        View rootView = inflater.inflate(R.layout.fragment_go_board, container, false);
        // The root of fragment_go_board must be a BoardContainerView, since it receives the tap
        // handler.
        mBoardContainer = (BoardContainerView) rootView;

        // 棋盤の取得
        mBoardView = (BoardView) rootView.findViewById(R.id.board);
        // Kept invisible until initBoard has placed the stones and fades it in over 500 ms.
        mBoardView.setAlpha(0f);

        // ナビゲーションのタイトル表示
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // The title shown is the player line set by setTitle.
        actionBar.setDisplayShowTitleEnabled(true);

        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // アクションバーの表示
        inflater.inflate(R.menu.menu_go_board, menu);

        // [手数] アクション
        MenuItem movesMenuItem = menu.findItem(R.id.moves);
        MenuItem infoMenuItem = menu.findItem(R.id.info);

        // Before a game is loaded the moves and info actions cannot work, so both are disabled;
        // LoadContentTask invalidates the menu afterwards so this runs again with mGo set.
        if (mGo == null) {
            // 無効にする
            movesMenuItem.setEnabled(false);
            infoMenuItem.setEnabled(false);
        } else {
            // 手数選択用スピナーの初期化
            mSpinner = (Spinner) movesMenuItem.getActionView();
            // The spinner needs mGo, because its dropdown reads the current and total move counts.
            initSpinner();

            // 有効にする
            movesMenuItem.setEnabled(true);
            infoMenuItem.setEnabled(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // The dialog receives both the record and the loaded game; it is shown with the activity's
        // framework fragment manager.
        if (item.getItemId() == R.id.info) {
            // インフォメーションダイアログの表示
            InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
            infoDialogFragment.setInfo(mInfo);
            infoDialogFragment.setGo(mGo);
            infoDialogFragment.show(getActivity().getFragmentManager(), null);
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        // Each start without a game begins a new download, so a start before the previous load
        // finishes starts another one.
        super.onStart();

        // 囲碁があれば初期表示、なければ読み込み
        if (mGo == null) {
            // 棋譜情報の取得
            new LoadContentTask().execute();
        } else {
            // 盤面の初期表示
            initBoard();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 状態保持
        outState.putSerializable(PERSISTENT_KEY_INFO, mInfo);
        outState.putSerializable(PERSISTENT_KEY_GO, mGo);
    }

    /**
     * 棋譜情報の設定
     *
     * @param info 棋譜情報
     */
    public void setInfo(Info info) {
        // 棋譜情報の設定
        this.mInfo = info;
    }

    /**
     * 1手戻る
     */
    private void undo() {
        // canUndo guards the start of the game; at move 0 nothing changes, so extra calls from the
        // seek bar loop are harmless.
        if (mGo.canUndo()) {
            Event undo = mGo.undo();
            if (undo != null) {
                // 取られた石を元の状態に戻す
                for (Coordinate coordinate : undo.getCapturedCoordinates()) {
                    // Captured stones belonged to the opponent of the undone move, so they are put
                    // back in the inverse colour, e.g. a white move that captured two black stones
                    // restores those two as black.
                    mBoardView.setValue(coordinate, undo.getRoll().inverse());
                }

                // 対象の座標から石を削除
                mBoardView.removeValue(undo.getCoordinate());

                // ポインタを直前の手に移動
                Event lastEvent = mGo.lastEvent();
                // The pointer follows the move now last on the board; with no moves left it is
                // removed entirely.
                if (lastEvent != null) {
                    mBoardView.setPointer(lastEvent.getCoordinate());
                } else {
                    mBoardView.removePointer();
                }
            }
        }
    }

    /**
     * 1手進む
     */
    private void redo() {
        // At the last move canRedo is false and nothing changes, which bounds the seek bar loop.
        if (mGo.canRedo()) {
            Event redo = mGo.redo();
            if (redo != null) {
                // 対象の座標を設定
                mBoardView.setValue(redo.getCoordinate(), redo.getRoll());

                // ポインタを設定
                mBoardView.setPointer(redo.getCoordinate());

                // 取られた石を削除
                for (Coordinate coordinate : redo.getCapturedCoordinates()) {
                    // Captures are removed after the new stone is placed, mirroring undo in
                    // reverse order.
                    mBoardView.removeValue(coordinate);
                }
            }
        }
    }

    /**
     * 初期表示
     */
    private void initBoard() {
        // Called both from onStart and after a load, so it waits until the game and both views
        // exist.
        if (mGo != null && mBoardContainer != null && mBoardView != null) {
            // タップイベント
            mBoardContainer.setOnTapHandler(new BoardContainerView.OnTapHandler() {
                @Override
                public boolean onTap(View view, int numberOfFingers) {
                    boolean consumed;
                    // One finger steps forward, two fingers step back; any other count is left
                    // unconsumed for the container's default handling.
                    if (numberOfFingers == 1) {
                        redo();
                        consumed = true;
                    } else if (numberOfFingers == 2) {
                        undo();
                        consumed = true;
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }
            });

            // 盤の表示
            mBoardView.setBoardSize(mGo.getBoardSize());

            // 黒石の初期表示
            for (Coordinate coordinate : mGo.getAllCoordinates(Roll.BLACK)) {
                mBoardView.setValue(coordinate, Roll.BLACK);
            }

            // 白石の初期表示
            for (Coordinate coordinate : mGo.getAllCoordinates(Roll.WHITE)) {
                mBoardView.setValue(coordinate, Roll.WHITE);
            }

            // 表示のアニメーション
            mBoardView.animate().alpha(1f).setDuration(500L);
        }
    }

    /**
     * 手数選択用スピナーの初期化
     */
    private void initSpinner() {
        // Not focusable keeps the action-view spinner from taking focus; its single item carries
        // the moves controls.
        if (mSpinner != null) {
            mSpinner.setFocusable(false);
            mSpinner.setAdapter(new MovesSpinnerAdapter());
        }
    }

    /**
     * タイトルの表示
     */
    private void setTitle() {
        // Needs both record and game, so it does nothing on a fresh view until LoadContentTask
        // calls it.
        if (mInfo != null && mGo != null) {
            // 黒プレイヤー
            String blackPlayer = mInfo.getBlackPlayer();
            // A blank name in the record falls back to the SGF PB tag when the game came from an
            // SGFAdapter; PW below works the same for white.
            if (StringUtil.isBlank(blackPlayer) && mGo instanceof SGFAdapter) {
                blackPlayer = mGo.getTag("PB");
            }
            // A still-missing name becomes empty, so the title reads " vs " at worst rather than
            // containing null.
            blackPlayer = StringUtil.getEmptyIfNull(blackPlayer);

            // 白プレイヤー
            String whitePlayer = mInfo.getWhitePlayer();
            if (StringUtil.isBlank(whitePlayer) && mGo instanceof SGFAdapter) {
                whitePlayer = mGo.getTag("PW");
            }
            whitePlayer = StringUtil.getEmptyIfNull(whitePlayer);

            // タイトル
            String title = blackPlayer + " vs " + whitePlayer;
            getActivity().setTitle(title);
        }
    }

    /**
     * 手数選択用スピナーのアダプター
     */
    private class MovesSpinnerAdapter extends BaseAdapter {

        // インフレーター
        private LayoutInflater mInflater;

        /**
         * コンストラクター
         */
        public MovesSpinnerAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // The spinner has one entry: its closed view shows the moves label and its dropdown
            // holds the move controls.
            return 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return 0;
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

            // 内容の設定
            TextView textView = (TextView) convertView;
            textView.setText(R.string.moves);

            return convertView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled dropdown keeps its listeners but must have its seek bar moved to the
            // current move, since taps may have changed it while closed.
            ViewHolder viewHolder;

            // ビューを生成
            if (convertView != null) {
                // ホルダーの取得
                viewHolder = (ViewHolder) convertView.getTag();

                // 進行状況を復帰
                viewHolder.mSeekBar.setProgress(mGo.getCurrentNumberOfMoves());
            } else {
                // 手数選択ビュー
                convertView = mInflater.inflate(R.layout.action_view_spinner_dropdown_moves, parent,
                        false);

                // シークバー
                final SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.seek);
                // The range runs from 0 to the total number of moves, so a progress value is a
                // move count.
                seekBar.setMax(mGo.getNumberOfMoves());
                // The game is stepped one move at a time toward the new progress, e.g. at move 10
                // a progress of 4 gives six undo calls; fromUser is not checked, so programmatic
                // changes step too.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // 石を動かす数
                        int num = Math.abs(mGo.getCurrentNumberOfMoves() - progress);

                        // 増えているか減っているか
                        boolean increased = progress > mGo.getCurrentNumberOfMoves();

                        // 1手ずつ進めるか戻す
                        for (int i = 0; i < num; i++) {
                            if (increased) {
                                redo();
                            } else {
                                undo();
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // 何もしない
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // 何もしない
                    }
                });
                // Set after the listener, but it equals the current move, so the listener computes
                // zero steps.
                seekBar.setProgress(mGo.getCurrentNumberOfMoves());

                // [1手戻る] ボタン
                convertView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        undo();
                        // undo has already changed the move count, so this setProgress only moves
                        // the bar and the listener finds zero steps to take.
                        seekBar.setProgress(mGo.getCurrentNumberOfMoves());
                    }
                });

                // [1手進む] ボタン
                convertView.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        redo();
                        seekBar.setProgress(mGo.getCurrentNumberOfMoves());
                    }
                });

                // ホルダーの保持
                viewHolder = new ViewHolder();
                viewHolder.mSeekBar = seekBar;
                convertView.setTag(viewHolder);
            }

            return convertView;
        }

        /**
         * 手数選択ビューのホルダー
         */
        private class ViewHolder {
            // 手数表示のシークバー
            SeekBar mSeekBar;
        }
    }

    /**
     * 棋譜を読み込むための非同期タスク
     *
     * 非同期タスクでは、棋譜の読み込みが成功したかどうかを返す。
     */
    private class LoadContentTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * {@inheritDoc}
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean success;

            // Any failure, from a bad URL through download to SGF parsing, is caught and reported
            // as false, leaving mGo null.
            try {
                // コンテンツの取得
                String contentString = StringUtil.getContent(new URL(mInfo.getUrl()));

                // SGF
                SGF sgf = new Parser(contentString).execute();

                // 囲碁
                mGo = new SGFAdapter(sgf);
                // mGo is assigned here on the background thread, before onPostExecute draws the
                // board from it.
                success = true;
            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // Invalidating the menu reruns onCreateOptionsMenu, which now enables the moves and
            // info actions.
            super.onPostExecute(success);

            // On failure nothing changes: the board stays hidden and the menu items stay disabled.
            // A fragment no longer added, e.g. after recreation, drops the game; its new instance
            // loads it again.
            if (success && isAdded()) {
                // 盤面の初期表示
                initBoard();

                // タイトルの表示
                setTitle();

                // オプションメニューの更新
                getActivity().invalidateOptionsMenu();
            }
        }
    }
}
