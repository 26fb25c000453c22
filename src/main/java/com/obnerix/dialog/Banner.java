/*
 * One rotating banner: its image, the store link opened when it is clicked, and how many
 * milliseconds AisPromotion keeps it up before moving on.
 */
package com.obnerix.dialog;

import android.graphics.Bitmap;

public class Banner {
	Bitmap bannerBitmap;
	String bannerStoreLink;
	long refreshMiliSeconds;

	public Banner(Bitmap bannerBitmap, String bannerStoreLink, long refreshMiliSeconds) {
		this.bannerBitmap = bannerBitmap;
		this.bannerStoreLink = bannerStoreLink;
		this.refreshMiliSeconds = refreshMiliSeconds;
	}

	public Bitmap getBannerBitmap() {
		return bannerBitmap;
	}

	public String getBannerStoreLink() {
		return bannerStoreLink;
	}

	public long getRefreshMiliSeconds() {
		return refreshMiliSeconds;
	}
}
