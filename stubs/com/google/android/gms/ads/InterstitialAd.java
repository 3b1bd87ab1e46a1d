// Stand-in for AdMob's interstitial: it reaches no ad server. A request for a set ad unit is
// filled at once; show prints the ad unit that it shows and uses the ad up.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded;

	/**
	 * Ignores the context, which AdMob's interstitial keeps to show the ad.
	 */
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = adUnitId != null && !adUnitId.isEmpty();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			System.out.println("AdMob interstitial shown: " + adUnitId);
			loaded = false;
		}
	}
}
