// Stand-in for AdMob's ad size: only the banner size that RAActivity asks for.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Holds only a height, while AdMob's BANNER is 320 by 50 dp.
	 */
	public static final AdSize BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
