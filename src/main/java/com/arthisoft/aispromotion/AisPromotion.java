/*
 * Holds the promotion's shared static state: the banner view, the interstitial, and two timers
 * posted on one main-looper handler. loadBannerAd builds the banner view and runs bannerTimer once
 * to show the first banner. When there is more than one banner, bannerTimer re-posts itself using
 * each banner's own refresh time. startTimerForInterstital posts interstitialTimer, which reopens
 * readyToShowInterstitial when the interval ends. stopTimers removes everything pending on the
 * handler.
 */
package com.arthisoft.aispromotion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.obnerix.dialog.AISNewDialog2;
import com.obnerix.dialog.Banner;
import com.obnerix.dialog.CommanUtils;

import java.util.ArrayList;

public class AisPromotion {
	/**
	 * Passed by AdApplication to setupDialog.
	 */
	public static String myStore = "1";
	/**
	 * Gate read by AdApplication.loadInterstitial: set false when a cooldown starts, and true when
	 * the timer fires while timer mode is on.
	 */
	public static boolean readyToShowInterstitial;
	public static int BANNER_AD_TYPE;
	public static int INTERSTITIAL_AD_TYPE;

	public static ImageView bannerView;
	public static InterstitialAd interstitialAd;

	// the timers run on the UI thread, whichever thread sets them
	static Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * True from the start of a countdown until it fires or is cancelled; changeTimerForInterstital
	 * restarts the countdown only when this is set.
	 */
	static boolean interstitialTimerRunning;
	static ArrayList<Banner> banners;
	/**
	 * Index of the banner shown; it is -1 before the first run, so the first advance gives 0.
	 */
	static int bannerIndex;

	static Runnable interstitialTimer = new Runnable() {

		@Override
		public void run() {
			interstitialTimerRunning = false;
			// If timer mode was switched off meanwhile, the gate is not reopened here.
			if (CommanUtils.enableTimerInterstitialAd) {
				readyToShowInterstitial = true;
			}
		}
	};

	static Runnable bannerTimer = new Runnable() {

		@Override
		public void run() {
			// Wraps around: with 3 banners the index runs 0, 1, 2, 0.
			bannerIndex = (bannerIndex + 1) % banners.size();
			bannerView.setImageBitmap(banners.get(bannerIndex).getBannerBitmap());
			// A single banner is set once and never re-posted.
			if (banners.size() > 1) {
				// The delay is the refresh time of the banner just shown; 5000 ms keeps it up for
				// 5 s.
				handler.postDelayed(this, banners.get(bannerIndex).getRefreshMiliSeconds());
			}
		}
	};

	public static void setTimerForInterstitialAd(Context context) {
		// Cancels a pending countdown without reopening the interstitial gate.
		handler.removeCallbacks(interstitialTimer);
		interstitialTimerRunning = false;
	}

	/**
	 * The interval has changed: a running count starts again with the new one
	 */
	public static void changeTimerForInterstital(Context context) {
		if (interstitialTimerRunning) {
			startTimerForInterstital(context);
		}
	}

	public static void startTimerForInterstital(Context context) {
		// Removing the runnable first keeps only one countdown pending, and a restart discards the
		// time already counted.
		handler.removeCallbacks(interstitialTimer);
		interstitialTimerRunning = true;
		handler.postDelayed(interstitialTimer, CommanUtils.INTERSTITIAL_INTERVAL_IN_MILLISECONDS);
	}

	public static void loadBannerAd(Context context) {
		// The old rotation is stopped and the old view dropped before the status check. When the
		// status is false, bannerView stays null and setAdToLayout adds nothing.
		handler.removeCallbacks(bannerTimer);
		bannerView = null;
		if (!AISNewDialog2.getBannerStatus()) {
			return;
		}
		// The list is used as AISNewDialog2 holds it; it is not copied here.
		banners = AISNewDialog2.bannerAdDataList;
		bannerIndex = -1;
		bannerView = new ImageView(context);
		bannerView.setAdjustViewBounds(true);
		bannerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the link of the banner on screen at click time, since the timer moves
				// bannerIndex.
				v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(banners.get(bannerIndex).getBannerStoreLink())));
			}
		});
		// Called directly rather than posted, so the first image is set before this method
		// returns.
		bannerTimer.run();
	}

	public static void loadAdmobInterstitialAd(Context context) {
		interstitialAd = new InterstitialAd(context);
	}

	public static void stopTimers() {
		// A null token removes every pending callback of this handler, which covers both timers.
		handler.removeCallbacksAndMessages(null);
		interstitialTimerRunning = false;
	}
}
