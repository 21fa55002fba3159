package com.evmenex.goban;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the one analytics Tracker that both screens send their hits to.
 */
public class App extends Application {
	private Tracker mTracker;

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		}
		return mTracker;
	}
}
