/*
 * Shows one game record. It hosts the board fragment declared in the layout and hands it the
 * record's Info, taken from the launching Intent. It also loads a banner ad and reports a screen
 * view to analytics on every start. An Intent with no action carries the Info as an extra under
 * "info"; an ACTION_VIEW Intent from another app supplies only a URL, which is wrapped in a new
 * Info.
 */
package com.evmenex.goban.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evmenex.goban.App;
import com.evmenex.goban.R;
import com.evmenex.goban.fragments.GoBoardFragment;
import com.evmenex.goban.models.kifu.Info;

public class GoBoardActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initAd and the fragment lookup, because both search this inflated
		// layout.
		setContentView(R.layout.activity_go_board);

		// 広告の初期化
		initAd();
		
		// Fragmentの設定
		GoBoardFragment fragment = (GoBoardFragment)getSupportFragmentManager().findFragmentById(R.id.go_board);
		Intent intent = getIntent();
		Info info = new Info();
		
		if(intent.getAction() == null) {
			// KifuListActivityから起動された場合
			info = (Info) intent.getExtras().get("info");
		} else if(intent.getAction().equals(Intent.ACTION_VIEW)) {
			// 他のアプリから起動された場合
			info.setUrl(intent.getDataString());
		}
		// Any other action passes the new, empty Info created above.
		fragment.setInfo(info);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((App)this.getApplication()).getTracker();
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean ret;
		
		// The action bar's home button closes this screen instead of navigating to a parent
		// activity.
		if(item.getItemId() == android.R.id.home) {
			finish();
			ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	private void initAd() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
