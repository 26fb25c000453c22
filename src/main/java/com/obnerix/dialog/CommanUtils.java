/*
 * Holds the promotion and interstitial switches as mutable static fields, plus helpers. One helper
 * tests whether the store package is installed. The others write or read a whole file as UTF-8
 * text.
 */
package com.obnerix.dialog;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommanUtils {
	//Promotion switches
	public static boolean enableAisPromotion = true;
	public static boolean enableAisTesting = false;
	public static boolean enableInterstitial = true;
	public static boolean enableTimerInterstitialAd = true;
	/**
	 * 60000 ms is one minute.
	 */
	public static int INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 60000;

	static final String AIS_STORE_PACKAGE = "com.arthisoft.aisstore";

	public static boolean isAisStoreInstalled(Context context) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which is
			// read as not installed.
			context.getPackageManager().getPackageInfo(AIS_STORE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Replaces any previous content of the file. On an IOException the stack trace is printed and
	 * nothing is returned to the caller.
	 */
	public static void storeDataToFile(File file, String data) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the stored data, or null when there is none
	 */
	public static String readDataFromFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			// The whole file is read into one array sized from its length. A missing file throws
			// FileNotFoundException, which is an IOException, so null is returned.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			try {
				while (read < data.length) {
					// read may return fewer bytes than asked, so the loop advances the offset
					// until the array is full.
					read += in.read(data, read, data.length - read);
				}
			} finally {
				in.close();
			}
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
