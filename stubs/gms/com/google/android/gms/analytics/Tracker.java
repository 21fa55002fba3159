// Stand-in for Google Analytics' Tracker: send logs the hit instead of sending it anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	Tracker() {
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", "hit " + hit);
	}
}
