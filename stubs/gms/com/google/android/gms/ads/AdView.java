// Stand-in for Google Mobile Ads' AdView, which can't be had here: an empty view that takes no
// space and shows no ad. loadAd only keeps the last request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdRequest mAdRequest;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		mAdRequest = adRequest;
	}
}
