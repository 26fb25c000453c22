/*
 * Runs the app's promotions: onCreate sets up the image loader, and loadAisPromotion prepares the
 * promotion data on a worker thread, then, back on the UI thread, marks it ready and carries out
 * what was asked for while it loaded. The banner goes into the last layout passed to
 * setAdToLayout, and a home ad requested early is shown once. The readiness flag, the pending
 * home-ad request and the kept layout are shared by all the show methods. After destroy they are
 * all cleared and the timers are stopped, so loadAisPromotion must run again before anything is
 * shown. onBackPressed registers one BackAdListener with four dialog classes, so whichever dialog
 * is closed with back reports to the app's listener.
 */
package com.ais.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arthisoft.aispromotion.AisPromotion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnerix.dialog.AISAlertDialog2;
import com.obnerix.dialog.AISDialog2;
import com.obnerix.dialog.AISHomeDialog;
import com.obnerix.dialog.AISImageDialog2;
import com.obnerix.dialog.AISNewDialog2;
import com.obnerix.dialog.CommanUtils;

public class AdApplication extends Application {
	/**
	 * Store search that showMoreApps opens when the promotion cannot show its own list.
	 */
	static final String MAKER_STORE_URL = "market://search?q=pub:Obnerix";
	static final String MAKER_FACEBOOK_URL = "https://www.facebook.com/obnerix";

	/**
	 * Raised as soon as loading starts, not when it ends; only destroy clears it.
	 */
	public boolean isAisPromotionLoaded;
	/**
	 * Set only inside the UI-thread callback of loadAisPromotion. It gates showHomeScreenAd,
	 * showMoreApps and onBackPressed.
	 */
	public boolean isAisPromotionReady;
	/**
	 * Remembers a home-ad request made before the promotion was ready; the ready callback uses it
	 * once.
	 */
	boolean isHomeAdRequested;
	/**
	 * Kept so that the ready callback can fill the layout; it is held until destroy.
	 */
	LinearLayout adLayout;

	public interface OnAppBackPressedListener {
		void onAppBackPressed();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The image loader has to be initialised before any adapter row asks it to display a logo.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Loads the promotion off the UI thread; once done, the banner goes into the
	 * screen's ad layout and a home ad asked for meanwhile is shown
	 */
	public void loadAisPromotion(final Activity activity) {
		isAisPromotionLoaded = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The setup runs on the worker thread. Everything after it touches views, so it is
				// posted back to the UI thread.
				AISNewDialog2.setupDialog(activity, getPackageName(), AisPromotion.myStore);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Readiness is set before the replays so that showHomeScreenAd below takes
						// its show branch instead of queueing the request again.
						isAisPromotionReady = true;
						if (adLayout != null) {
							setAdToLayout(adLayout, activity);
						}
						if (isHomeAdRequested) {
							// Cleared before the call, so one early request gives at most one home
							// ad.
							isHomeAdRequested = false;
							showHomeScreenAd(activity);
						}
					}
				});
			}
		}).start();
	}

	public void showHomeScreenAd(Activity activity) {
		// Before the promotion is ready, the request is only recorded. Several calls made then
		// still give one show, and if getHomeStatus is false once ready, the request is dropped.
		if (!isAisPromotionReady) {
			isHomeAdRequested = true;
		} else if (AISNewDialog2.getHomeStatus()) {
			AISNewDialog2.showHomeAd(activity);
		}
	}

	public void setAdToLayout(LinearLayout layout, Activity activity) {
		// The layout is stored even when there is no banner, so a later ready callback can fill
		// it.
		adLayout = layout;
		ImageView banner = AisPromotion.bannerView;
		if (banner != null) {
			// A view can have only one parent. The shared static banner is detached from the
			// previous screen's layout first, or addView would throw IllegalStateException.
			if (banner.getParent() != null) {
				((ViewGroup) banner.getParent()).removeView(banner);
			}
			// The banner becomes the only child of the layout.
			layout.removeAllViews();
			layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void loadInterstitial(Activity activity) {
		// Both switches must be on. readyToShowInterstitial stays false while a cooldown counts
		// down.
		if (!CommanUtils.enableInterstitial || !AisPromotion.readyToShowInterstitial) {
			return;
		}
		// The house interstitial is preferred, then a loaded ad. When neither can show, the method
		// returns without starting a cooldown.
		if (AISNewDialog2.getInterstitialStatus()) {
			AISNewDialog2.shownInterstitialAd(activity);
		} else if (AisPromotion.interstitialAd != null && AisPromotion.interstitialAd.isLoaded()) {
			AisPromotion.interstitialAd.show();
		} else {
			return;
		}
		// Cooldown: the gate is closed and the timer is started, and AisPromotion reopens the gate
		// when the interval ends. With an interval of 30000 ms, any call within 30 s returns at
		// once.
		if (CommanUtils.enableTimerInterstitialAd) {
			AisPromotion.readyToShowInterstitial = false;
			AisPromotion.startTimerForInterstital(activity);
		}
	}

	public void rateApp(Activity activity) {
		// Opens the store page of this app's own package.
		openLink(activity, "market://details?id=" + getPackageName());
	}

	public void showMoreApps(Activity activity) {
		// The store search is opened when the promotion is not ready or has no more-apps list.
		if (isAisPromotionReady && AISNewDialog2.getMoreStatus()) {
			AISNewDialog2.showMoreAd(activity);
		} else {
			openLink(activity, MAKER_STORE_URL);
		}
	}

	public void likeOnFacebook(Activity activity) {
		openLink(activity, MAKER_FACEBOOK_URL);
	}

	void openLink(Activity activity, String link) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	/**
	 * Shows the main promotion when the server asked for a back ad; the listener is
	 * called when that promotion is left with back, or at once when there is none
	 */
	public void onBackPressed(Activity activity, OnAppBackPressedListener listener) {
		// All three must hold: the promotion is ready, backAdType is positive and the main ad is
		// available. Otherwise the listener runs at once.
		if (isAisPromotionReady && AISNewDialog2.backAdType > 0 && AISNewDialog2.getMainStatus()) {
			// The listener is registered before the ad is shown, so a back press on the shown
			// dialog reaches it.
			setBackAdListener(new BackAdListener(listener));
			AISNewDialog2.showMainAd(activity);
		} else {
			listener.onAppBackPressed();
		}
	}

	public void destroy() {
		// Stops every pending banner and interstitial callback so that nothing posted fires after
		// the screen is gone.
		AisPromotion.stopTimers();
		isAisPromotionLoaded = false;
		isAisPromotionReady = false;
		isHomeAdRequested = false;
		adLayout = null;
	}

	/**
	 * Sets the same listener on all four dialog classes; passing null unregisters it from all of
	 * them.
	 */
	static void setBackAdListener(BackAdListener backAdListener) {
		AISAlertDialog2.setOnAlertBackPressedListener(backAdListener);
		AISDialog2.setOnDialogBackPressedListener(backAdListener);
		AISImageDialog2.setOnImageBackPressedListener(backAdListener);
		AISHomeDialog.setOnHomeDialogBackPressedListener(backAdListener);
	}

	/**
	 * One object serves all four dialog callback interfaces, and each callback forwards to onBack.
	 */
	static class BackAdListener implements AISAlertDialog2.OnAlertBackPressedListener,
			AISDialog2.OnDialogBackPressedListener, AISImageDialog2.OnImageBackPressedListener,
			AISHomeDialog.OnHomeDialogBackPressedListener {
		OnAppBackPressedListener listener;

		BackAdListener(OnAppBackPressedListener listener) {
			this.listener = listener;
		}

		void onBack(boolean shouldShowExitDialog) {
			// The listener is unregistered from all four dialogs first, so a later back press on
			// any of them cannot reach this old listener. The app listener runs only when the
			// dialog asks for the exit step.
			setBackAdListener(null);
			if (shouldShowExitDialog) {
				listener.onAppBackPressed();
			}
		}

		@Override
		public void onAlertBackPressed(boolean shouldShowExitDialog) {
			onBack(shouldShowExitDialog);
		}

		@Override
		public void onDialogBackPressed(boolean shouldShowExitDialog) {
			onBack(shouldShowExitDialog);
		}

		@Override
		public void onImageBackPressed(boolean shouldShowExitDialog) {
			onBack(shouldShowExitDialog);
		}

		@Override
		public void onHomeDialogBackPressed(boolean shouldShowExitDialog) {
			onBack(shouldShowExitDialog);
		}
	}
}
