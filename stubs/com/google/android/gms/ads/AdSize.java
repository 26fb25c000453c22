/*
 * Stand-in for Google Mobile Ads' AdSize (AdMob is an ad service and is not rebuilt here).
 * Only the smart banner's height, as the app reads it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	/**
	 * 32, 50 or 90 dp for screens up to 400 dp, up to 720 dp and taller
	 */
	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenHeight = metrics.heightPixels / metrics.density;
		int height = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
		return Math.round(height * metrics.density);
	}
}
