/*
 * Holds one promotion picture: its decoded bitmap, the address it came from and the store link it
 * opens. Only the bitmap and the link have getters.
 */
package com.obnerix.dialog;

import android.graphics.Bitmap;

public class Image {
	Bitmap imageBitmap;
	String imageUrl;
	String imageStoreLink;

	public Image(Bitmap imageBitmap, String imageUrl, String imageStoreLink) {
		this.imageBitmap = imageBitmap;
		this.imageUrl = imageUrl;
		this.imageStoreLink = imageStoreLink;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public String getImageStoreLink() {
		return imageStoreLink;
	}
}
