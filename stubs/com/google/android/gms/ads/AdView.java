// Stand-in for AdMob's banner: a plain coloured view that joins the layout. It reaches no ad
// server; loadAd prints the ad unit that it loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.YELLOW);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		// Sets only a minimum height; AdMob's view takes both width and height from the size.
		setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
		System.out.println("AdMob banner loaded: " + adUnitId);
	}

	public void pause() {
		System.out.println("AdMob banner paused: " + adUnitId);
	}

	public void resume() {
		System.out.println("AdMob banner resumed: " + adUnitId);
	}

	public void destroy() {
		System.out.println("AdMob banner destroyed: " + adUnitId);
	}
}
