/*
 * Stand-in for the ads SDK, which is not served here; no ad service is rebuilt. A plain, empty view
 * with only the members that MainActivity calls, so that myAdSpace can hold it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	/**
	 * Empty here; the SDK's AdView fetches and shows an ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
