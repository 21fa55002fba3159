/*
 * Builds an OK-only alert that lists three lines: the players, the event with its date, and the
 * decoded result. Each value is chosen the same way: the Info field first, then the matching SGF
 * tag (PB, PW, EV, DT, RE), and an empty string when neither is set. The result line reads the SGF
 * result notation, covering the winner, resignation, points, draw or nothing.
 */
package com.evmenex.goban.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evmenex.goban.R;
import com.evmenex.goban.model.go.Go;
import com.evmenex.goban.model.kifu.Info;
import com.evmenex.goban.model.sgf.SGFAdapter;
import com.evmenex.util.StringUtil;

/**
 * Shows the players, the event with its date, and the result. Info fields win and SGF tags fill
 * blanks. setInfo and setGo must be called before first showing; the saved state keeps both for
 * recreation.
 */
public class InfoDialogFragment extends DialogFragment {
	private Info mInfo;
	private Go mGo;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(savedInstanceState != null) {
			mInfo = (Info)savedInstanceState.getSerializable(GoBoardFragment.PERSISTENT_KEY_INFO);
			mGo = (Go)savedInstanceState.getSerializable(GoBoardFragment.PERSISTENT_KEY_GO);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.info));
		builder.setMessage(createMessage());
		// The only button just closes the dialog.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog ret = builder.create();
		return ret;
	}

	private String createMessage() {
		// The lines are joined with newlines even when empty. A missing event and date give the
		// line " ()", and a missing result leaves the last line blank.
		String playerMessage = createPlayerMessage() + "\n";
		String eventMessage = createEventMessage() + "\n";
		String resultMessage = createResultMessage();
		
		return playerMessage + eventMessage + resultMessage;
	}
	
	private String createPlayerMessage() {
		// プレイヤーの情報表示
		String black = mInfo.getBlackPlayer();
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
		
		return (black + " vs " + white);
	}
	
	private String createEventMessage() {
		String event = mInfo.getEvent();
		if(StringUtil.isBlank(event)) {
			if(mGo instanceof SGFAdapter) {
				event = mGo.getTag("EV");
			}
		}
		event = StringUtil.getEmptyIfNull(event);
		
		String date = mInfo.getDate();
		if(StringUtil.isBlank(date)) {
			if(mGo instanceof SGFAdapter) {
				date = mGo.getTag("DT");
			}
		}
		
		date = StringUtil.getEmptyIfNull(date);
		
		return event + " (" + date + ")";
	}
	
	private String createResultMessage() {
		String result = mInfo.getResult();
		if(StringUtil.isBlank(result)) {
			if(mGo instanceof SGFAdapter) {
				result = mGo.getTag("RE");
			}
		}
		
		final String ret;
		if(StringUtil.isBlank(result)) {
			// 結果なし
			ret = "";
		} else {
			StringBuilder builder = new StringBuilder();
			// The first character names the winner. Example: "B+R" gives a black win with
			// resignation.
			final String winner = result.substring(0, 1);
			if(winner.equalsIgnoreCase("w")) {
				builder.append(getString(R.string.white) + " " + getString(R.string.win));
			} else if(winner.equalsIgnoreCase("b")) {
				builder.append(getString(R.string.black) + " " + getString(R.string.win));
			} else {
				// 引き分けか未完
				ret = winner.equals("0") ? getString(R.string.draw): "";
				return ret;
			}
			
			// Example: "W+" or a lone "B" has nothing after the winner, so only the win is shown.
			if(result.length() < 3) {
				// みなし勝ちの場合はこれ以降は無いので抜ける
				ret = builder.toString();
			} else {
				// A second character other than "+" also leaves only the winner shown.
				final String detail = result.substring(1, 2);
				if(detail.equals("+")) {
					final String point =result.substring(2);
					// "R" or "Resign" after "+" means resignation. A number is shown as points, so
					// "W+3.5" shows a white win with 3.5 points; a time or forfeit win shows none.
					if(point.equalsIgnoreCase("r") || point.equalsIgnoreCase("resign")) {
						// 投了
						builder.append(" (" + getString(R.string.resign) + ")");
					} else {
						// 得点。時間切れ (T, Time)、反則 (F, Forfeit) は勝者のみ
						if(point.length() > 0 && Character.isDigit(point.charAt(0))) {
							builder.append(" (" + point + getString(R.string.point) + ")");
						}
					}
				}
				ret = builder.toString();
			}
		}
		
		return ret;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both are saved under the board fragment's keys; onCreateDialog reads them back when
		// savedInstanceState is present.
		outState.putSerializable(GoBoardFragment.PERSISTENT_KEY_INFO, mInfo);
		outState.putSerializable(GoBoardFragment.PERSISTENT_KEY_GO, mGo);
	}
	
	public void setGo(Go go) {
		mGo = go;
	}
	
	public void setInfo(Info info) {
		mInfo = info;
	}
	
}
