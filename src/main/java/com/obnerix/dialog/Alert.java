/*
 * Holds the texts, colours and links of one alert promotion. The constructor sets them once, the
 * getters read them back, and getStatus decides whether the alert can be shown at all.
 */
package com.obnerix.dialog;

public class Alert {
	String alertGameName;
	String alertGamePackageName;
	/**
	 * Colours are kept as the strings given; nothing here parses or checks them.
	 */
	String alertButtonColor;
	String alertButtonTextColor;
	String alertButtonText;
	String alertHeaderColor;
	String alertHeaderTextColor;
	String alertBackgroundColor;
	String alertBackgroundTextColor;
	String alertMessage;
	String alertStoreUrl;

	public Alert(String alertGameName, String alertGamePackageName, String alertButtonColor,
			String alertButtonTextColor, String alertButtonText, String alertHeaderColor,
			String alertHeaderTextColor, String alertBackgroundColor, String alertBackgroundTextColor,
			String alertMessage, String alertStoreUrl) {
		this.alertGameName = alertGameName;
		this.alertGamePackageName = alertGamePackageName;
		this.alertButtonColor = alertButtonColor;
		this.alertButtonTextColor = alertButtonTextColor;
		this.alertButtonText = alertButtonText;
		this.alertHeaderColor = alertHeaderColor;
		this.alertHeaderTextColor = alertHeaderTextColor;
		this.alertBackgroundColor = alertBackgroundColor;
		this.alertBackgroundTextColor = alertBackgroundTextColor;
		this.alertMessage = alertMessage;
		this.alertStoreUrl = alertStoreUrl;
	}

	/**
	 * An alert can be shown when it has a game and a store link to open
	 */
	public boolean getStatus() {
		// Returns false when the game name is null or the store link is null or empty; an alert
		// with the link "" is never shown. The colours and texts are not checked, so they may
		// still be null.
		return alertGameName != null && alertStoreUrl != null && !alertStoreUrl.isEmpty();
	}

	public String getAlertGameName() {
		return alertGameName;
	}

	public String getAlertGamePackageName() {
		return alertGamePackageName;
	}

	public String getAlertButtonColor() {
		return alertButtonColor;
	}

	public String getAlertButtonTextColor() {
		return alertButtonTextColor;
	}

	public String getAlertButtonText() {
		return alertButtonText;
	}

	public String getAlertHeaderColor() {
		return alertHeaderColor;
	}

	public String getAlertHeaderTextColor() {
		return alertHeaderTextColor;
	}

	public String getAlertBackgroundColor() {
		return alertBackgroundColor;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public String getAlertStoreUrl() {
		return alertStoreUrl;
	}
}
