/*
 * Lists game records through the list fragment in its layout and loads a banner ad, sending an
 * analytics screen view on every start. When the fragment reports a chosen Info through Callbacks,
 * it opens GoBoardActivity for that record.
 */
package com.evmenex.goban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evmenex.goban.App;
import com.evmenex.goban.R;
import com.evmenex.goban.fragment.KifuListFragment;
import com.evmenex.goban.model.kifu.Info;

public class KifuListActivity extends ActionBarActivity implements KifuListFragment.Callbacks {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initAd must run after this, because it finds the ad view in this layout.
		setContentView(R.layout.activity_kifu_list);

		// 広告の初期化
		initAd();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Google Analyticsへの通知
		Tracker t = ((App)this.getApplication()).getTracker();
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onItemSelected(Info info) {
		// An explicit Intent has no action, so GoBoardActivity reads the "info" extra; the key
		// here must match that one.
		Intent intent = new Intent(this, GoBoardActivity.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}
	
	private void initAd() {
		// 広告の初期化
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
}
