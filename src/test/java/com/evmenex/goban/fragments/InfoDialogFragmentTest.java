/*
 * Checks how InfoDialogFragment words a game's result, by showing the dialog for Info objects that
 * differ only in their result and reading the last line of its message.
 */
package com.evmenex.goban.fragments;

import android.app.Activity;

import com.evmenex.goban.models.kifu.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogFragmentTest {
	/** The dialog's last line, for a game with that result and no SGF to fall back on. */
	private static String resultLine(String result) {
		// A plain Activity leaves the dialog only the Info to go on; executePendingTransactions
		// makes the show take effect before the dialog is read.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Info info = new Info();
		info.setBlackPlayer("A");
		info.setWhitePlayer("B");
		info.setResult(result);
		InfoDialogFragment fragment = new InfoDialogFragment();
		fragment.setInfo(info);
		fragment.show(activity.getFragmentManager(), null);
		activity.getFragmentManager().executePendingTransactions();

		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// With event and date null, the second line reads " ()", so null fields print as empty.
		assertEquals("A vs B\n ()", message.substring(0, message.lastIndexOf('\n')));
		return message.substring(message.lastIndexOf('\n') + 1);
	}

	@Test
	public void theResultIsPutInWords() {
		// The side letter matches in either case, "0" is a draw, a missing margin gives no
		// brackets, and blank or unknown results give an empty line.
		assertEquals("Black win (resign)", resultLine("B+R"));
		assertEquals("White win (3.5 points)", resultLine("w+3.5"));
		assertEquals("Draw", resultLine("0"));
		assertEquals("Black win", resultLine("B+"));
		assertEquals("", resultLine(" "));
		assertEquals("", resultLine("Void"));
	}
}
