/*
 * Builds the text of a game-info dialog with three lines: the players, the event with its date,
 * and the result. Each field comes from Info first and falls back to an SGF tag when it is blank
 * and the game is an SGFAdapter. onCreateDialog restores both fields when it is given a saved
 * state, then asks createMessage, which joins the three helper strings with newlines.
 * onSaveInstanceState writes the fields under the keys that GoBoardFragment defines.
 */
package com.evmenex.goban.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evmenex.goban.R;
import com.evmenex.goban.models.go.Go;
import com.evmenex.goban.models.kifu.Info;
import com.evmenex.goban.models.sgf.SGFAdapter;
import com.evmenex.util.StringUtil;

/**
 * Dialog showing players, event and result of one game. setGo and setInfo must both be called
 * before the dialog is first created, because createMessage reads both fields. The dialog keeps
 * both in its saved state, so it can be created again after recreation.
 */
public class InfoDialogFragment extends DialogFragment {

	private Go mGo;
	private Info mInfo;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The bundle is non-null only on recreation, and then the fields come from it because the
		// setters are not called again; a first creation keeps the setter values.
		if (savedInstanceState != null) {
			mInfo = (Info) savedInstanceState.getSerializable(GoBoardFragment.PERSISTENT_KEY_INFO);
			mGo = (Go) savedInstanceState.getSerializable(GoBoardFragment.PERSISTENT_KEY_GO);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.info));
		builder.setMessage(createMessage());
		// The button only closes the dialog, so nothing is handed back to the caller.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
		Dialog dialog = builder.create();

		return dialog;
	}

	private String createMessage() {
		// Each helper always returns a string, so the message always has three lines; some may be
		// empty or hold only separators.
		String infoMessage = createPlayerMessage() + "\n";
		infoMessage += createEventMessage() + "\n";
		infoMessage += createResultMessage();
		return infoMessage;
	}

	private String createPlayerMessage() {
		String blackPlayer = mInfo.getBlackPlayer();
		// The PB tag is used only when the Info name is blank and the game is an SGFAdapter; any
		// other Go type keeps the blank value.
		if (StringUtil.isBlank(blackPlayer) && mGo instanceof SGFAdapter) {
			blackPlayer = mGo.getTag("PB");
		}
		blackPlayer = StringUtil.getEmptyIfNull(blackPlayer);

		String whitePlayer = mInfo.getWhitePlayer();
		if (StringUtil.isBlank(whitePlayer) && mGo instanceof SGFAdapter) {
			whitePlayer = mGo.getTag("PW");
		}
		whitePlayer = StringUtil.getEmptyIfNull(whitePlayer);

		return blackPlayer + " vs " + whitePlayer;
	}

	private String createEventMessage() {
		String event = mInfo.getEvent();
		if (StringUtil.isBlank(event) && mGo instanceof SGFAdapter) {
			event = mGo.getTag("EV");
		}
		event = StringUtil.getEmptyIfNull(event);

		String date = mInfo.getDate();
		if (StringUtil.isBlank(date) && mGo instanceof SGFAdapter) {
			date = mGo.getTag("DT");
		}
		date = StringUtil.getEmptyIfNull(date);

		// For example, event "Meijin" with no date and no DT tag gives "Meijin ()".
		return event + " (" + date + ")";
	}

	private String createResultMessage() {
		String resultMessage = "";

		// SGF results look like "W+6.5", "B+R" or "0". The first character picks the winner, and
		// anything else leaves the message empty.
		String result = mInfo.getResult();
		if (StringUtil.isBlank(result) && mGo instanceof SGFAdapter) {
			result = mGo.getTag("RE");
		}

		if (!StringUtil.isBlank(result)) {
			StringBuilder builder = new StringBuilder();
			String winner = result.substring(0, 1);
			if (winner.equalsIgnoreCase("w")) {
				builder.append(getString(R.string.white) + " " +
						getString(R.string.win));
			} else if (winner.equalsIgnoreCase("b")) {
				builder.append(getString(R.string.black) + " " +
						getString(R.string.win));
			} else if (winner.equals("0")) {
				// A draw sets the message directly and leaves the builder empty, so the score
				// suffix below is skipped and the draw text stands alone.
				resultMessage = getString(R.string.draw);
			}

			if (builder.length() > 0) {
				// The suffix needs "X+" plus at least one character. "B+R" or "B+Resign" adds resign
				// and "W+6.5" adds "6.5" followed by the point string. Any other form, such as a
				// time or forfeit win, shows the winner only.
				if (result.length() >= 3) {
					String scoreType = result.substring(1, 2);
					if (scoreType.equals("+")) {
						String scoreValue = result.substring(2);
						if (scoreValue.equalsIgnoreCase("r") || scoreValue.equalsIgnoreCase("resign")) {
							builder.append(" (" + getString(R.string.resign) + ")");
						} else if (Character.isDigit(scoreValue.charAt(0))) {
							builder.append(" (" + scoreValue + getString(R.string.point) + ")");
						}
					}
				}
				resultMessage = builder.toString();
			}
		}

		return resultMessage;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both objects go in as Serializable, so Info and Go must be serializable for the dialog
		// to come back after recreation.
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
