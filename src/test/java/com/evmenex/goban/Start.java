/*
 * Runs the app under Robolectric after starting KifuSiteServer: without the url system property it
 * opens the launcher screen, otherwise the board screen on that URL. Each branch waits until its
 * screen has content, prints that content to standard output and saves the window as a PNG under
 * target; native graphics mode makes that drawing produce real pixels.
 */
package com.evmenex.goban;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.evmenex.goban.activities.GoBoardActivity;
import com.evmenex.goban.stubs.KifuSiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app in Robolectric against the sites' stand-in. With -Durl=... it
 * opens that URL on the board screen instead of the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		KifuSiteServer.start();
		String url = System.getProperty("url");
		if (url == null) {
			// The launcher class is read from the package's launch intent, so it follows whatever
			// the manifest marks as launcher.
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
			ListView list = activity.findViewById(android.R.id.list);
			Screens.waitUntil(() -> list.getCount() > 0);
			for (String row : Screens.rows(list)) {
				System.out.println(row);
			}
			Screens.savePng(activity, "target/start-list.png");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Activity activity = Robolectric.buildActivity(GoBoardActivity.class, intent).setup().get();
			// Two waits, first for the title naming both players and then for a fully opaque
			// board, before the capture.
			Screens.waitUntil(() -> activity.getTitle().toString().contains(" vs "));
			Screens.waitUntil(() -> activity.findViewById(R.id.board).getAlpha() == 1f);
			System.out.println(activity.getTitle());
			Screens.savePng(activity, "target/start-board.png");
		}
	}
}
