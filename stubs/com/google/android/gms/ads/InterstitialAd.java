/*
 * Stand-in for Google Mobile Ads' InterstitialAd (AdMob is an ad service and is not rebuilt here).
 * It never has an ad to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
