/*
 * Plays back one game record on a board view. On its first start, a background task downloads SGF
 * text from the Info's URL, parses it and wraps it in an SGFAdapter as the Go model. The board is
 * then painted and faded in, and the title is set from the players' names. The user steps through
 * moves by tapping the board with one finger to go forward or two to go back, or by using the seek
 * bar and buttons in the action bar's moves spinner. mInfo and mGo are shared by the task, the
 * menu, the tap handler and the info dialog, and both are saved in the bundle so a recreated
 * fragment skips the download.
 */
package com.evmenex.goban.fragment;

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
import com.evmenex.goban.model.go.Coordinate;
import com.evmenex.goban.model.go.Event;
import com.evmenex.goban.model.go.Go;
import com.evmenex.goban.model.go.Roll;
import com.evmenex.goban.model.kifu.Info;
import com.evmenex.goban.model.sgf.Parser;
import com.evmenex.goban.model.sgf.SGF;
import com.evmenex.goban.model.sgf.SGFAdapter;
import com.evmenex.goban.view.BoardContainerView;
import com.evmenex.goban.view.BoardView;
import com.evmenex.util.StringUtil;

import java.net.URL;

public class GoBoardFragment extends Fragment {
	public static final String ARG_INFO = "info";
	/**
	 * Bundle keys that InfoDialogFragment also uses to save its own copies.
	 */
	public static final String PERSISTENT_KEY_INFO = "info";
	public static final String PERSISTENT_KEY_GO = "go";

	private Info mInfo;
	/**
	 * Stays null until loading succeeds; the menu items and board setup all test it.
	 */
	private Go mGo;
	private BoardContainerView mBoardContainer;
	private BoardView mBoardView;
	private Spinner mSpinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu is never called for the moves and info items.
		this.setHasOptionsMenu(true);

		// 棋譜情報の初期化
		if(savedInstanceState != null) {
			mInfo = (Info)savedInstanceState.get(PERSISTENT_KEY_INFO);
			// A restored game makes onStart redraw the board instead of downloading again.
			mGo = (Go)savedInstanceState.get(PERSISTENT_KEY_GO);
			setTitle();
		}
		View rootView = inflater.inflate(R.layout.fragment_go_board, container, false);
		mBoardContainer = (BoardContainerView)rootView;
		mBoardView = (BoardView)rootView.findViewById(R.id.board);
		// The board stays invisible until initBoard fades it in, so a failed load leaves it
		// hidden.
		mBoardView.setAlpha(0);
		
		// actionBarの初期化
		ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_go_board, menu);
		final MenuItem moves = menu.findItem(R.id.moves);
		final MenuItem info = menu.findItem(R.id.info);
		
		// Both items stay disabled until the task's onPostExecute calls invalidateOptionsMenu,
		// which rebuilds this menu with mGo set.
		if(mGo == null) {
			// 読み込みまで無効
			moves.setEnabled(false);
			info.setEnabled(false);
		} else {
			// The moves item's action view is the spinner. Its adapter is built only once a game
			// exists, because the dropdown reads the move counts.
			mSpinner = (Spinner)moves.getActionView();
			initSpinner();
			moves.setEnabled(true);
			info.setEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean ret;
		
		if(item.getItemId() == R.id.info) {
			InfoDialogFragment dialog = new InfoDialogFragment();
			dialog.setInfo(mInfo);
			dialog.setGo(mGo);
			// Uses the platform fragment manager because InfoDialogFragment extends
			// android.app.DialogFragment rather than the support class.
			dialog.show(getActivity().getFragmentManager(), null);
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Only the first start downloads the game; later starts, and starts after a restore, just
		// redraw from the mGo already held.
		if(mGo == null) {
			(new LoadContentTask()).execute();
		} else {
			initBoard();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(PERSISTENT_KEY_INFO, mInfo);
		outState.putSerializable(PERSISTENT_KEY_GO, mGo);
	}
	
	public void setInfo(Info info) {
		mInfo = info;
	}
	
	/**
	 * Reverses the current move on the view. Captured stones come back in the colour opposite the
	 * mover, then the played stone is removed. The pointer moves to the previous move, or is
	 * cleared when no move is left.
	 */
	private void undo() {
		if(mGo.canUndo()) {
			Event e = mGo.undo();
			if(e != null) {
				for(Coordinate c : e.getCapturedCoordinates()) {
					mBoardView.setValue(c, e.getRoll().inverse());
				}
				mBoardView.removeValue(e.getCoordinate());
				
				Event lastEvent = mGo.lastEvent();
				if(lastEvent != null) {
					mBoardView.setPointer(lastEvent.getCoordinate());
				} else {
					mBoardView.removePointer();
				}
			}
		}
	}
	
	/**
	 * Replays the next move: it places the stone, points at it, then clears the stones it
	 * captured.
	 */
	private void redo() {
		if(mGo.canRedo()) {
			Event e = mGo.redo();
			if(e != null) {
				mBoardView.setValue(e.getCoordinate(), e.getRoll());
				mBoardView.setPointer(e.getCoordinate());
				
				for(Coordinate c : e.getCapturedCoordinates()) {
					mBoardView.removeValue(c);
				}
			}
		}
	}
	
	private void initBoard() {
		// Does nothing until both a game and the views exist; onStart and the load task each call
		// it.
		if(mGo != null && mBoardContainer != null && mBoardView != null) {
			mBoardContainer.setOnTapHandler(new BoardContainerView.OnTapHandler() {
				
				@Override
				public boolean onTap(View view, int numberOfFingers) {
					boolean ret = true;
					
					// Example: a one-finger tap advances one move, a two-finger tap goes back one,
					// and any other count returns false so the tap is left unhandled.
					if(numberOfFingers == 1) {
						redo();
					} else if (numberOfFingers == 2) {
						undo();
					} else {
						ret = false;
					}
					
					return ret;
				}
			});
			
			// 盤面の設定
			mBoardView.setBoardSize(mGo.getBoardSize());
			
			// Paints the stones on the board at mGo's current move, so a restored game resumes
			// where it stood.
			for(Coordinate c : mGo.getAllCoordinates(Roll.BLACK)) {
				mBoardView.setValue(c, Roll.BLACK);
			}
			for(Coordinate c : mGo.getAllCoordinates(Roll.WHITE)) {
				mBoardView.setValue(c, Roll.WHITE);
			}
			
			// 盤面の表示
			mBoardView.animate().alpha(1.0f).setDuration(500);
		}
	}
	
	private void initSpinner() {
		if(mSpinner != null) {
			// フォーカスを抑止
			mSpinner.setFocusable(false);
			mSpinner.setAdapter(new MovesSpinnerAdapter());
		}
	}

	private void setTitle() {
		if(mInfo != null && mGo != null) {
			String black = mInfo.getBlackPlayer();
			// Info's names win; for an SGF game the PB and PW tags fill in blanks. Example: black
			// "P1", with white blank and no PW tag, gives the title "P1 vs ".
			if(StringUtil.isBlank(black)) {
				if(mGo instanceof SGFAdapter) {
					black = mGo.getTag("PB");
				}
			}
			black = StringUtil.getEmptyIfNull(black);
			
			String white = mInfo.getWhitePlayer();
			if(StringUtil.isBlank(white)) {
				if(mGo instanceof SGFAdapter) {
					white = mGo.getTag("PW");
				}
			}
			white = StringUtil.getEmptyIfNull(white);
			
			getActivity().setTitle(black + " vs " + white);
		}
	}
	
	private class LoadContentTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success;
			try {
				// Runs off the UI thread because it fetches the URL's content. Any exception,
				// whether from a bad URL, the network or the parser, returns false and leaves mGo
				// null.
				SGF sgf = (new Parser(StringUtil.getContent(new URL(mInfo.getUrl()))).execute());
				mGo = new SGFAdapter(sgf);
				success = true;
			} catch(Exception e) {
				success = false;
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
			// A fragment no longer added, e.g. after recreation, drops the game; its new instance
			// loads it again.
			if(success && isAdded()) {
				// 盤面を初期化
				initBoard();
				// タイトルを設定
				setTitle();
				
				// メニューを有効にする
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * A spinner with a single item. The closed view shows only the moves label, and the dropdown
	 * holds a seek bar with undo and redo buttons that drive the board.
	 */
	private class MovesSpinnerAdapter extends BaseAdapter {
		/**
		 * Built when the adapter is created, which happens only from initSpinner while the
		 * fragment is attached.
		 */
		private LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@Override
		public int getCount() {
			// メニューの選択はテキストが表示されるだけなので1つだけ
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				// メニューの選択で表示される要素を作成
				convertView = mInflater.inflate(R.layout.action_view_spinner, parent, false);
			}
			((TextView)convertView).setText(R.string.moves);
			
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// A reused dropdown only needs its seek bar moved to the current move, because taps
			// may have changed the position while it was closed.
			if(convertView != null) {
				ViewHolder holder = (ViewHolder)convertView.getTag();
				holder.mSeekBar.setProgress(mGo.getCurrentNumberOfMoves());
			} else {
				convertView = mInflater.inflate(R.layout.action_view_spinner_dropdown_moves, parent, false);
				final SeekBar seekBar = (SeekBar)convertView.findViewById(R.id.seek);
				// The maximum is the total number of moves and the progress is the current move
				// number, so each progress step is one move.
				seekBar.setMax(mGo.getNumberOfMoves());
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar bar) {
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar bar) {
					}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Example: at move 10, dragging to 4 gives num 6 with isRedo false, so it
						// runs 6 undos. setProgress called from code also fires this, but with
						// progress equal to the current move, so num is 0 and nothing moves.
						final int num = Math.abs(mGo.getCurrentNumberOfMoves() - progress);
						// mGoのメソッドが呼ばれるループの外で計算
						final boolean isRedo = progress > mGo.getCurrentNumberOfMoves();
						for(int i = 0; i < num; i++) {
							if(isRedo) {
								redo();
							} else {
								undo();
							}
						}
					}
				});
				seekBar.setProgress(mGo.getCurrentNumberOfMoves());
				
				convertView.findViewById(R.id.undo).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						undo();
						// After undo the current move already matches, so this only moves the
						// thumb and causes no second step.
						seekBar.setProgress(mGo.getCurrentNumberOfMoves());
					}
				});
				convertView.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						redo();
						seekBar.setProgress(mGo.getCurrentNumberOfMoves());
					}
				});
				
				// The holder keeps the seek bar so the reuse branch above can resync it without
				// another lookup.
				ViewHolder holder = new ViewHolder();
				holder.mSeekBar = seekBar;
				convertView.setTag(holder);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			SeekBar mSeekBar;
		}
	}
}
