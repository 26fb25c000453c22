/*
 * A plain record of one home-screen ad with public fields. HomeAdapter copies the name, logo URL
 * and store URL into its grid lists, and reads downloadText and textColor for each row.
 */
package com.obnerix.dialog;

public class HomeAd {
	public String gameName;
	public String imageLogoUrl;
	public String storeUrl;
	public String headerColor;
	public String textColor;
	public String downloadText;
	public String packageName;

	public HomeAd(String gameName, String imageLogoUrl, String storeUrl, String headerColor,
			String textColor, String downloadText, String packageName) {
		this.gameName = gameName;
		this.imageLogoUrl = imageLogoUrl;
		this.storeUrl = storeUrl;
		this.headerColor = headerColor;
		this.textColor = textColor;
		this.downloadText = downloadText;
		this.packageName = packageName;
	}
}
