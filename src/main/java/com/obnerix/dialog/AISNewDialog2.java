/*
 * Fetches promotion settings from a SOAP web service and turns them into the app's promotional
 * dialogs, then shows one on request for the main, home or more slot. setupDialog resets every
 * static field and picks the service URL. It then calls GetObneRixListTask, which posts the
 * request and caches the reply in a file, falling back to that file when the call fails. It parses
 * each JSON entry by its DisplayType into ad types, flags and data lists, and finally builds the
 * dialog objects on the UI thread. The show and status methods only read that shared static state,
 * so setupDialog must run first: the show methods post through the stored context.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.arthisoft.aispromotion.AisPromotion;
import com.arthisoft.aispromotion.R;
import com.arthisoftlib.AISCommon;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in static fields, so one configuration is shared by the whole process and each
 * setupDialog call replaces it.
 */
public class AISNewDialog2 {
	//URLs
	final static String localUrl = "http://192.168.10.11:8989/PromoService.asmx";
	final static String liveUrl = "https://www.promo-host.example/PromoService.asmx";
	/**
	 * Set by setupDialog from a system property, with the matching constant as the default;
	 * makeWebServiceCall posts to it.
	 */
	static String url;
	/**
	 * Used both as the element name inside the SOAP body and, appended to NAMESPACE, as the
	 * SOAPAction header.
	 */
	static String METHOD_NAME = "GetAllPackageDetailByPackageIDAndInsertToken";
	static String NAMESPACE = "http://tempuri.org/";

	//Displaying Types
	private static final int DISPLAY_TYPE_MORE_BUTTONS = 0;
	/**
	 * These values, with the one above, are matched against each entry's "DisplayType" field; the
	 * negative values mark configuration entries rather than ad slots.
	 */
	private static final int DISPLAY_TYPE_MAIN_AD = 1;
	private static final int DISPLAY_TYPE_MORE_AD = 2;
	private static final int DISPLAY_TYPE_HOME_AD = 3;
	private static final int DISPLAY_TYPE_FRAME_BUTTON = -1;
	private static final int DISPLAY_TYPE_BACK_FROM_HOME = -2;
	private static final int DISPLAY_TYPE_AD_CONFIGURATION = -3;
	private static final int DISPLAY_TYPE_BANNER_AD = 5;
	private static final int DISPLAY_TYPE_INTERSTITIAL_AD = 6;

	//AdTypes
	private static final int AD_TYPE_ALERT = 1;
	/**
	 * Compared against an entry's "AdsType" field. The reset value 0 matches none of them, so a
	 * slot that never got an entry shows nothing from showMainAd or showMoreAd.
	 */
	private static final int AD_TYPE_IMAGE = 2;
	private static final int AD_TYPE_MORE = 3;
	private static final int AD_TYPE_HOME = 4;

	//GET DATA COLLECTION
	private static ImageLoader imageLoader;
	/**
	 * Built in setupDialog and passed to every loadImageSync call for interstitial, image and
	 * banner entries.
	 */
	private static DisplayImageOptions options;

	//USING FOR WEBVIEW 
	private static Dialog webAlert;
	/**
	 * One list shared by all three HTML slots, and showWebDialog picks from it at random. For
	 * example, if the main and more slots are both HTML, either slot may open either page.
	 */
	private static ArrayList<String> webUrlList;
	/**
	 * Replaced on every createWebDialog call, so it always belongs to the current webAlert.
	 */
	private static HTML5WebView webView;
	//FOR Web config
	static boolean isMainHtml  = false,
			isMoreHtml = false,
			isHomeHtml = false,
			isLoadFirstTime;

	//FOR BANNER ADS
	public static ArrayList<Banner> bannerAdDataList;

	//FOR INTERSTITIAL ADS
	static ArrayList<Image> interstitialAdDataList;
	/**
	 * Created on the UI thread at the end of parsing, and only when at least one interstitial
	 * image loaded.
	 */
	public static AISInterstitialDialog aisInterstitial;

	//FOR ALERT DIALOG
	static ArrayList<Alert> alertAdDataList;

	//FOR IMAGE DIALOG
	static ArrayList<Image> imageAdDataList;
	/**
	 * Filled from DISPLAY_TYPE_MORE_BUTTONS entries and recreated only when the response array has
	 * entries.
	 */
	static ArrayList<String> moreImagesUrlList;

	//FOR MORE DIALOG
	private static ArrayList<String> moreBannerImageList;
	/**
	 * Parallel to moreBannerImageList: entry i holds the store link for banner image i.
	 */
	private static ArrayList<String> moreBannerStoreLinkList;
	private static String moreEnjoyMessage;
	/**
	 * These three game lists are parallel and are always appended together in
	 * getDataForMoreDialog.
	 */
	private static ArrayList<String> moreGameStoreLinkList;
	private static ArrayList<String> moreGamesNameList;
	private static ArrayList<String> moreGamesLogoUrlList;

	//FOR HOME DIALOG
	public static ArrayList<HomeAd> homeAdDataList;

	//FOR FRAME DIALOG
	static String frameUrl;
	public static Bitmap frameBitmap; 

	//INITIALISE
	public static AISAlertDialog2 aisAlertDialog;
	/**
	 * Built in setupDialog whenever any slot's ad type is AD_TYPE_MORE.
	 */
	public static AISDialog2 aisMoreApps;
	public static AISImageDialog2 aisImage;
	public static AISHomeDialog aisHome;
	static String appStoreId;
	/**
	 * Cast from the Context passed to setupDialog. The show methods post to its UI thread, so
	 * calling them before setupDialog dereferences null.
	 */
	static Activity context;
	/**
	 * Ad type per slot, read from "AdsType"; setupDialog sets all four to 0.
	 */
	public static int mainAdType,
	moreAdType,
	homeAdType,
	backAdType;

	/**
	 * Does nothing unless promotion is enabled and testing is off, so earlier state stays in place
	 * in that case. Otherwise it resets state, fetches and parses the configuration, then builds
	 * dialogs on the UI thread.
	 */
	public static void setupDialog(Context con, String pName, String storeId){
		if(CommanUtils.enableAisPromotion && !CommanUtils.enableAisTesting){
			// The service URL depends on whether CommanUtils.isAisStoreInstalled reports true.
			if(CommanUtils.isAisStoreInstalled(con))
				url = System.getProperty("promo.localUrl", localUrl);
			else
				url = System.getProperty("promo.liveUrl", liveUrl);

			//INIT WITH DATA VALUES
			imageLoader = ImageLoader.getInstance();

			// Images are cached in memory and on disk, EXIF orientation is honoured, and RGB_565
			// stores two bytes per pixel instead of four.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			//INITIALISE
			aisAlertDialog = null;
			// Clearing the dialogs matters because the status getters treat a non-null dialog as
			// ready; otherwise a repeated setup would report dialogs from the previous
			// configuration.
			aisMoreApps = null;
			aisImage = null;
			aisInterstitial = null;
			aisHome = null;
			webAlert = null;

			// Must be set before GetObneRixListTask, because both the request's StoreID parameter
			// and the HTML URLs use it.
			appStoreId = storeId;
			alertAdDataList = null;
			imageAdDataList = null;
			interstitialAdDataList = null;
			bannerAdDataList = null;

			// Set back to null here; the parse recreates them only when a response is available
			// and parses as a JSON array.
			moreBannerImageList = null;
			moreBannerStoreLinkList = null;
			moreEnjoyMessage = null;
			moreGameStoreLinkList = null;
			moreGamesNameList = null;
			moreGamesLogoUrlList = null;

			homeAdDataList = null;
			// The chained assignment sets all four slot types to 0.
			mainAdType = moreAdType = homeAdType = backAdType = 0;
			// Reset so the URLs from a previous setup do not pile up in the random pick.
			webUrlList = null;
			isMainHtml = isMoreHtml = isHomeHtml = false;

			// Store "6" is rewritten to "4" and interstitials are turned off; store "7" only turns
			// interstitials off.
			if (AisPromotion.myStore.equalsIgnoreCase("6")){
				AisPromotion.myStore = "4";
				CommanUtils.enableInterstitial = false;
			} else if (AisPromotion.myStore.equalsIgnoreCase("7")){
				CommanUtils.enableInterstitial = false;
			}

			// Throws ClassCastException if the caller passes a Context that is not an Activity.
			context = (Activity)con;

			AisPromotion.setTimerForInterstitialAd(context);

			// The parse below can set this back to false through the ad-configuration entry.
			AisPromotion.readyToShowInterstitial = true;

			// Runs on the caller's thread and finishes before the runnable below is created, so
			// the runnable sees the parsed types, flags and lists.
			GetObneRixListTask(pName);

			((Activity)con).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AisPromotion.loadBannerAd(con);

					AisPromotion.loadAdmobInterstitialAd(con);

					// isLoadFirstTime is not reset above, so with no configuration entry it keeps
					// its value from an earlier setup (false at first).
					if(isLoadFirstTime)
						AisPromotion.readyToShowInterstitial = true;

					//FOR WEB
					if( isMainHtml || isMoreHtml || isHomeHtml)
						createWebDialog((Activity)con);

					//FOR ALERT PROMOTION
					if((mainAdType == AD_TYPE_ALERT ||
							moreAdType == AD_TYPE_ALERT ||
							homeAdType == AD_TYPE_ALERT ) &&
							alertAdDataList!=null &&
							alertAdDataList.size() != 0){
						//setup alert dilalog
						setupAlert();
					}

					//FOR MORE PROMOTION
					if(mainAdType == AD_TYPE_MORE ||
							moreAdType == AD_TYPE_MORE ||
							homeAdType == AD_TYPE_MORE ){
						// Built on the ad type alone, without a size check. The lists exist at
						// this point because the parse creates them before it sets any slot type,
						// but they may be empty.
						aisMoreApps  = new AISDialog2(context, moreBannerImageList, 
								moreBannerStoreLinkList,
								moreGamesNameList,
								moreGamesLogoUrlList, 
								moreGameStoreLinkList, 
								moreEnjoyMessage);
					}

					//FOR AD IMAGE PROMOTION
					if((mainAdType == AD_TYPE_IMAGE ||
							moreAdType == AD_TYPE_IMAGE ||
							homeAdType == AD_TYPE_IMAGE ) &&
							imageAdDataList!=null && 
							imageAdDataList.size() != 0){
						// Only built when at least one image loaded, so aisImage stays null if
						// every image download failed.
						aisImage  = new AISImageDialog2( context, imageAdDataList);
					}

					//FOR HOME SCREEN PROMOTION
					if((mainAdType == AD_TYPE_HOME ||
							moreAdType == AD_TYPE_HOME ||
							homeAdType == AD_TYPE_HOME ) &&
							homeAdDataList!=null && 
							homeAdDataList.size()!= 0){
						aisHome  = new AISHomeDialog( context, homeAdDataList );
					}
				}
			});

		}
	}

	/**
	 * The HTML flag takes priority over the ad type. Otherwise one dialog is chosen by mainAdType
	 * and shown only if it exists and is hidden. For example, with mainAdType 2 and aisImage null,
	 * nothing is shown. Posts through the stored context but shows on con, and prints any
	 * exception.
	 */
	public static void showMainAd(final Context con){
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if(isMainHtml){
						showWebDialog(webUrlList,(Activity)con);
					} else 	//FOR ALERT PROMOTION
						if(mainAdType == AD_TYPE_ALERT){
							displayAlert(con);
						} else //FOR AD IMAGE PROMOTION
							if(mainAdType == AD_TYPE_IMAGE){
								if(aisImage!=null &&
										aisImage.getStatus() &&
										!aisImage.isShowing())
									aisImage.showDialog( con);
							} else //FOR MORE PROMOTION
								if(mainAdType == AD_TYPE_MORE){
									if(aisMoreApps!=null && !aisMoreApps.isShowing())
										aisMoreApps.showDialog(con);
								} else //FOR HOME SCREEN PROMOTION
									if(mainAdType == AD_TYPE_HOME ){
										if(aisHome!=null && !aisHome.isShowing())
											aisHome.showDialog(con);
									}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Same dispatch as showMainAd but for homeAdType. Unlike the other two slots, an unmatched
	 * type, such as 0, falls back to the main slot.
	 */
	public static void showHomeAd(final Context con){
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if(isHomeHtml){
						showWebDialog(webUrlList,(Activity)con);
					} else 	//FOR ALERT PROMOTION
						if(homeAdType == AD_TYPE_ALERT){
							displayAlert(con);
						} else //FOR AD IMAGE PROMOTION
							if(homeAdType == AD_TYPE_IMAGE){
								if(aisImage!=null &&
										aisImage.getStatus() &&
										!aisImage.isShowing())
									aisImage.showDialog(con);
							} else //FOR MORE PROMOTION
								if(homeAdType == AD_TYPE_MORE){
									if(aisMoreApps!=null && !aisMoreApps.isShowing())
										aisMoreApps.showDialog(con);
								} else //FOR HOME SCREEN PROMOTION
									if(homeAdType == AD_TYPE_HOME ){
										if(aisHome!=null && !aisHome.isShowing())
											aisHome.showDialog(con);
									} else{
										// showMainAd posts another runnable, so the main ad
										// appears on a later pass of the UI loop.
										showMainAd(con);
									}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Always returns true, because the work is only posted; the value says nothing about whether a
	 * dialog was shown.
	 */
	public static boolean showMoreAd(final Context con){
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if(isMoreHtml){
						showWebDialog(webUrlList,(Activity)con);
					} else 	//FOR ALERT PROMOTION
						if(moreAdType == AD_TYPE_ALERT){
							displayAlert(con);
						} else //FOR AD IMAGE PROMOTION
							if(moreAdType == AD_TYPE_IMAGE){
								if(aisImage!=null &&
										aisImage.getStatus() &&
										!aisImage.isShowing())
									aisImage.showDialog(con);
							} else //FOR MORE PROMOTION
								if(moreAdType == AD_TYPE_MORE){
									if(aisMoreApps!=null && !aisMoreApps.isShowing())
										aisMoreApps.showDialog(con);
								} else //FOR HOME SCREEN PROMOTION
									if(moreAdType == AD_TYPE_HOME ){
										if(aisHome!=null && !aisHome.isShowing())
											aisHome.showDialog(con);
									}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return true;
	}
	
	/**
	 * Posts through its own parameter rather than the stored context, so it does not need
	 * setupDialog to have set context. Always returns true.
	 */
	public static boolean shownInterstitialAd(final Context context){
		((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					if(aisInterstitial!=null &&
							aisInterstitial.getStatus() &&
							!aisInterstitial.isShowing())
						aisInterstitial.showDialog(context);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
		return true;
	}

	/**
	 * Reports whether the more slot has something to show. The MORE case checks the parsed
	 * store-link list rather than aisMoreApps. isMoreHtml is not consulted, so an HTML-only slot
	 * with type 0 returns false.
	 */
	public static boolean getMoreStatus(){
		boolean result = false;
		if(moreAdType == AD_TYPE_ALERT){
			if(aisAlertDialog!=null)
				result = true;
		} else if(moreAdType == AD_TYPE_IMAGE){
			if(aisImage!=null &&
					aisImage.getStatus())
				result = true;
		} else if(moreAdType == AD_TYPE_MORE){
			if(moreGameStoreLinkList!=null &&
					moreGameStoreLinkList.size()!=0)
				result = true;
		} else if(moreAdType == AD_TYPE_HOME){
			if(aisHome!=null)
				result = true;
		} 
		return result;
	}

	/**
	 * Matches showHomeAd: an unmatched homeAdType falls back to getMainStatus.
	 */
	public static boolean getHomeStatus(){
		boolean result = false;
		if(homeAdType == AD_TYPE_ALERT){
			if(aisAlertDialog!=null)
				result = true;
		} else if(homeAdType == AD_TYPE_IMAGE){
			if(aisImage!=null &&
					aisImage.getStatus())
				result = true;
		} else if(homeAdType == AD_TYPE_MORE){
			if(moreGameStoreLinkList!=null &&
					moreGameStoreLinkList.size()!=0)
				result = true;
		} else if(homeAdType == AD_TYPE_HOME){
			if(aisHome!=null)
				result = true;
		} else {
			result = getMainStatus();
		}
		return result;
	}

	/**
	 * Same checks as getMoreStatus but for mainAdType; an unmatched type returns false.
	 */
	public static boolean getMainStatus(){
		boolean result = false;
		if(mainAdType == AD_TYPE_ALERT){
			if(aisAlertDialog!=null)
				result = true;
		} else if(mainAdType == AD_TYPE_IMAGE){
			if(aisImage!=null &&
					aisImage.getStatus())
				result = true;
		} else if(mainAdType == AD_TYPE_MORE){
			if(moreGameStoreLinkList!=null &&
					moreGameStoreLinkList.size()!=0)
				result = true;
		} else if(mainAdType == AD_TYPE_HOME){
			if(aisHome!=null)
				result = true;
		}
		return result;
	}

	/**
	 * True once at least one banner loaded during parsing.
	 */
	public static boolean getBannerStatus(){
		if(bannerAdDataList!=null &&
				bannerAdDataList.size() > 0){
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean getInterstitialStatus(){
		if(aisInterstitial!=null &&
				aisInterstitial.getStatus()){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing if setupAlert never ran or the alert is already visible.
	 */
	static void displayAlert(Context context){
		if(aisAlertDialog!=null && !aisAlertDialog.isShowing())
			aisAlertDialog.showDialog(context);
	}
	/**
	 * Uses the stored context, so it must run after setupDialog has set it.
	 */
	static void setupAlert(){
		//setup alert dilalog
		aisAlertDialog = new AISAlertDialog2(context, alertAdDataList);
	}

	/**
	 * Setup Web dialog
	 */
	private static void createWebDialog(final Activity context){

		// A new Dialog is made on each call and replaces the previous one, along with the previous
		// webView.
		webAlert = new Dialog(context);

		// Returns false for every key, so the back key goes to the dialog's default handling,
		// which cancels it and runs the cancel listener below.
		webAlert.setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK ){
					return false;
				}
				return false;
			}
		});

		//FOR DIALOG
		webAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window animation and transparent background apply to the window of this new Dialog
		// before it is shown.
		webAlert.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		webAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// The dialog shows the layout returned by webView.getLayout(), not the WebView alone.
		webView = new HTML5WebView(context);

		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);

		webAlert.setContentView(webView.getLayout());

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!url.contains("IsCancel=1") && url.contains("com.")){
					context.startActivity(new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(
									url.substring(
											url.indexOf("RedirectURL=" ) + 
											"RedirectURL=".length())
									)));
					webAlert.dismiss();
				} else if(url.contains("IsCancel=1")){
					// cancel, unlike dismiss, triggers the cancel listener, which also blanks the
					// page.
					webAlert.cancel();	
				} else {
					// Any other link stays inside the same WebView.
					view.loadUrl(url);	
				}

				// Returning true tells WebView the app handled the URL itself, in every branch.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// dismiss does not run the cancel listener, so after a load error the failed page
				// is not blanked.
				webAlert.dismiss();
			}
		});

		// Index 0 of the array is used as the width and index 1 as the height. Integer math
		// truncates: in landscape, 1920x1080 gives 1728x1026; in portrait, a height of 1920 gives
		// 1728, with the width matching the parent.
		int width = new AISCommon(context).getScreenSizeInPixels()[0];
		int height = new AISCommon(context).getScreenSizeInPixels()[1];

		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			webAlert.getWindow().setLayout(width*90/100, height*95/100);	
		else 
			webAlert.getWindow().setLayout(LayoutParams.MATCH_PARENT, height*90/100);	

		webAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Writes an empty document into the WebView so the cancelled page's content is
				// cleared.
				webView.loadUrl("javascript:document.open();document.close();");
			}
		});
	}

	/**
	 * Proceeds only if a dialog already exists and is hidden, then builds a fresh one before
	 * loading. nextInt picks an index from 0 to size-1, e.g. 0 to 2 for three URLs. An empty list
	 * makes nextInt throw IllegalArgumentException, which the calling show method catches and
	 * prints.
	 */
	static void showWebDialog(ArrayList<String> urlList,Activity context){
		if (webAlert!=null &&
				!webAlert.isShowing()) {
			createWebDialog(context);
			String webLink = urlList.get(new Random().nextInt(urlList.size()));
			// Clears any earlier document first, so the old page does not show while the new one
			// loads.
			webView.loadUrl("javascript:document.open();document.close();");				
			webView.loadUrl(webLink);
			webAlert.show();
		}
	}

	/**
	 * Builds the request, calls the service, caches or restores the reply, then parses each entry
	 * into the static fields. Running it twice without the reset in setupDialog would add to the
	 * existing lists.
	 */
	private static void GetObneRixListTask(String packageName) {

		String response = "";
		ArrayList<String> nameList = new ArrayList<String>();
		// nameList and valueList are parallel; makeWebServiceCall pairs them by index in this
		// order: PackageID, DeviceType, DeviceToken, StoreID.
		ArrayList<String> valueList = new ArrayList<String>();
		nameList.add("PackageID");
		valueList.add(packageName);
		nameList.add("DeviceType");
		valueList.add("0");
		nameList.add("DeviceToken");
		valueList.add("token");
		nameList.add("StoreID");
		valueList.add(appStoreId);

		response = makeWebServiceCall(nameList, valueList);		

		// Stored in the app's internal files directory. Each successful reply overwrites it, and a
		// failed call reads back the last stored reply.
		File dataFile = new File(context.getFilesDir(), "response.txt");

		if(response == null){
			Log.e("WebService Error", "Response null");
			response = CommanUtils.readDataFromFile(dataFile);
		} else {
			//Store response
			CommanUtils.storeDataToFile(dataFile, response);
		}

		// If both the call and the file give null, nothing is parsed and every slot type stays 0.
		if (response != null) {
			JSONArray jArray;
			try {
				Log.e("Response:", "Temp: " + response);
				jArray = new JSONArray(response);
				JSONObject jObj;

				// Recreated before the loop, even for an empty array, so later adds in
				// getDataForMoreDialog find non-null lists.
				moreBannerImageList = new ArrayList<String>();
				moreBannerStoreLinkList = new ArrayList<String>();
				moreGamesNameList = new ArrayList<String>();
				moreGamesLogoUrlList = new ArrayList<String>();
				moreGameStoreLinkList = new ArrayList<String>();

				if (jArray.length() > 0) {
					moreImagesUrlList = new ArrayList<String>();

					for (int i = 0; i < jArray.length(); i++) {
						jObj = jArray.getJSONObject(i);
						Log.d("Response:",jObj.toString(4));

						// getInt throws if "DisplayType" is missing. The outer catch then ends the
						// whole loop, which also skips the interstitial setup.
						if (jObj.getInt("DisplayType") == DISPLAY_TYPE_AD_CONFIGURATION) {
							getDataForAdConfiguration(jObj);

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_BACK_FROM_HOME) {
							backAdType = jObj.getInt("AdsType");

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_FRAME_BUTTON) {
							try {
								frameUrl = jObj.getString("Url");
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_MORE_BUTTONS) {
							try {
								moreImagesUrlList.add(jObj.getString("Url"));
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_MAIN_AD) {
							// Each slot entry sets the slot's type and HTML flag, so a later entry
							// for the same slot overwrites them while the data lists keep growing.
							// For example, two main entries of type 2 add both images, and
							// mainAdType keeps the last value.
							try {
								mainAdType = jObj.getInt("AdsType");
								isMainHtml = jObj.getBoolean("IsHTMLView");
								if(isMainHtml){
									String mainUrl = jObj.getString("Url")+ 
											"?DeviceType=0" + 
											"&PkgName=" + 
											context.getPackageName() +
											"&StoreID=" + 
											appStoreId;
									if(webUrlList==null)
										webUrlList = new ArrayList<String>();
									webUrlList.add(mainUrl);
								}

								//FOR ALERT PROMOTION
								if(mainAdType == AD_TYPE_ALERT){
									getDataForAlertDialog(jObj);
								} else //FOR AD IMAGE PROMOTION
									if(mainAdType == AD_TYPE_IMAGE ){
										getDataForImageDialog(jObj);
									} else //FOR MORE PROMOTION
										if(mainAdType == AD_TYPE_MORE ){
											getDataForMoreDialog(jObj);
										} else //FOR HOME SCREEN PROMOTION
											if(mainAdType == AD_TYPE_HOME  ){
												getDataForHomeDialog(jObj);
											}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_MORE_AD) {
							try {
								// Same handling as the main-slot entry, applied to the more slot.
								moreAdType = jObj.getInt("AdsType");
								isMoreHtml = jObj.getBoolean("IsHTMLView");
								if(isMoreHtml){
									String moreUrl = jObj.getString("Url")+ 
											"?DeviceType=0" + 
											"&PkgName=" + 
											context.getPackageName() +
											"&StoreID=" + 
											appStoreId;
									if(webUrlList==null)
										webUrlList = new ArrayList<String>();
									webUrlList.add(moreUrl);
								}

								//FOR ALERT PROMOTION
								if(moreAdType == AD_TYPE_ALERT){
									getDataForAlertDialog(jObj);
								} else //FOR AD IMAGE PROMOTION
									if(moreAdType == AD_TYPE_IMAGE ){
										getDataForImageDialog(jObj);
									} else //FOR MORE PROMOTION
										if(moreAdType == AD_TYPE_MORE ){
											getDataForMoreDialog(jObj);
										} else //FOR HOME SCREEN PROMOTION
											if(moreAdType == AD_TYPE_HOME  ){
												getDataForHomeDialog(jObj);
											}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_HOME_AD) {
							try {
								// Same handling as the main-slot entry, applied to the home slot.
								homeAdType = jObj.getInt("AdsType");
								isHomeHtml = jObj.getBoolean("IsHTMLView");

								if(isHomeHtml){
									String homeUrl = jObj.getString("Url")+ 
											"?DeviceType=0" + 
											"&PkgName=" + 
											context.getPackageName() +
											"&StoreID=" + 
											appStoreId;
									if(webUrlList==null)
										webUrlList = new ArrayList<String>();
									webUrlList.add(homeUrl);
								}

								//FOR ALERT PROMOTION
								if(homeAdType == AD_TYPE_ALERT){
									getDataForAlertDialog(jObj);
								} else //FOR AD IMAGE PROMOTION
									if(homeAdType == AD_TYPE_IMAGE ){
										getDataForImageDialog(jObj);
									} else //FOR MORE PROMOTION
										if(homeAdType == AD_TYPE_MORE ){
											getDataForMoreDialog(jObj);
										} else //FOR HOME SCREEN PROMOTION
											if(homeAdType == AD_TYPE_HOME  ){
												getDataForHomeDialog(jObj);
											}
								

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_BANNER_AD) {

							getDataForBannerAd(jObj);

						} else if (jObj.getInt("DisplayType") == DISPLAY_TYPE_INTERSTITIAL_AD) {

							getDataForInterstitialDialog(jObj);

						}
					}
					// runOnUiThread runs this at once when already on the UI thread; otherwise it
					// is posted, ahead of the runnable that setupDialog posts later.
					if(interstitialAdDataList!=null &&
							interstitialAdDataList.size() > 0){
						
						//setup interstitial dialog
						context.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								aisInterstitial = new AISInterstitialDialog(context, 
										interstitialAdDataList);
								
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each setting is read in its own try, so a missing key skips only that setting. Types outside
	 * 0 to 3 for banners and 0 to 5 for interstitials are ignored.
	 */
	private static void getDataForAdConfiguration(JSONObject jObj){
		/* FOR BANNER AND INTERSTITIAL AD */
		//SET THE AD TYPE
		try {
			int bannerAdType = jObj.getInt("BannerAdsType");

			if(bannerAdType >= 0 &&
					bannerAdType <= 3) 
				AisPromotion.BANNER_AD_TYPE = bannerAdType;
		} catch (Exception e) {
			e.printStackTrace();
		}

		//SET THE INTERSTITIAL AD TYPE
		try {
			int interstitialAdType = jObj.getInt("InterstitialAdsType");

			if(interstitialAdType >= 0 &&
					interstitialAdType <= 5) 
				AisPromotion.INTERSTITIAL_AD_TYPE = interstitialAdType;
		} catch (Exception e) {
			e.printStackTrace();
		}

		//AD LOAD FOR FRIST TIME
		try {
			// If this key is missing, isLoadFirstTime keeps its previous value, and the interval
			// block below still reads it.
			isLoadFirstTime = jObj.getBoolean("IsLoadFirstTime");
			
			if(isLoadFirstTime)
				AisPromotion.readyToShowInterstitial = true;
			else AisPromotion.readyToShowInterstitial = false;
		} catch (Exception e) {
			e.printStackTrace();
		}

		//FOR INTERSTITIAL REFRESH RATE
		try {
			// A positive interval turns the timer on. The (int) cast keeps only the low 32 bits of
			// the long.
			long intervalMiliseconds = jObj.getLong("IntervalMiliseconds");
			
			Log.e("IntervalMiliseconds", "IntervalMiliseconds:"+intervalMiliseconds);
			
			if(intervalMiliseconds > 0){
				CommanUtils.enableTimerInterstitialAd = true;
				CommanUtils.INTERSTITIAL_INTERVAL_IN_MILLISECONDS = (int)intervalMiliseconds;
				
				AisPromotion.changeTimerForInterstital(context);
				
				//ALREADY TIMER STARTED FIRST TIME BY DEFAULT
				if(!isLoadFirstTime)
					AisPromotion.startTimerForInterstital(context);
			} else {
				// A zero or negative interval turns the timer off and allows an interstitial to
				// show immediately.
				CommanUtils.enableTimerInterstitialAd = false;
				
				AisPromotion.readyToShowInterstitial = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * loadImageSync blocks until the image is downloaded or the attempt fails. An entry with a
	 * null bitmap is skipped, and there is no duplicate check here, unlike banners.
	 */
	private static void getDataForInterstitialDialog(JSONObject jObj){
		//FOR INTERSTITIAL PROMOTION
		try {
			//get the image
			Bitmap adImageBitmap = imageLoader.loadImageSync(jObj.getString("ImageURL"),options);
			String adImageStoreLink = jObj.getString("StoreURL");

			if (adImageBitmap != null) {

				Image image = new Image(adImageBitmap, 
						null,
						adImageStoreLink);

				if(interstitialAdDataList == null)
					interstitialAdDataList = new ArrayList<Image>();
				interstitialAdDataList.add(image);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * All eleven fields are required; any missing key throws, and the entry is dropped. Duplicates
	 * by package name are skipped so the first entry wins, and the alert is added only if its
	 * getStatus() is true.
	 */
	private static void getDataForAlertDialog(JSONObject jObj){
		try {
			String alertGameName = jObj.getString("GameName");
			String alertGamePackageName = jObj.getString("PackageName");
			String alertButtonColor = jObj.getString("ButtonColor");
			String alertButtonTextColor = jObj.getString("ButtonTextColor");
			String alertButtonText = jObj.getString("ButtonText");
			String alertHeaderColor = jObj.getString("HeaderColor");
			String alertHeaderTextColor = jObj.getString("HeaderTextColor");
			String alertBackgroundColor = jObj.getString("BackgroundColor");
			String alertBackgroundTextColor = jObj.getString("BackgroundTextColor");
			String alertMessage = jObj.getString("BackgroundMessage");
			String alertStoreUrl = jObj.getString("StoreURL");

			Alert alert = new Alert(alertGameName, 
					alertGamePackageName, 
					alertButtonColor, 
					alertButtonTextColor, 
					alertButtonText, 
					alertHeaderColor, 
					alertHeaderTextColor, 
					alertBackgroundColor, 
					alertBackgroundTextColor, 
					alertMessage, 
					alertStoreUrl);

			//FOR ADD THE DATA IN ALERT DATA LIST
			if(alertAdDataList == null)
				alertAdDataList = new ArrayList<Alert>();

			boolean needToInsert = true;

			for(int i=0; i < alertAdDataList.size(); i++){
				if(alertGamePackageName.equals(alertAdDataList.get(i).getAlertGamePackageName())){
					needToInsert = false; 
					break;
				}
			}

			if(needToInsert && alert.getStatus())
				alertAdDataList.add(alert);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same loading and null-bitmap skip as the interstitial entries, but appended to
	 * imageAdDataList with no duplicate check.
	 */
	private static void getDataForImageDialog(JSONObject jObj){
		//FOR IMAGE PROMOTION
		Image image;
		try {
			//get the image
			Bitmap adImageBitmap = imageLoader.loadImageSync(jObj.getString("ImageURL"),options);
			String adImageStoreLink = jObj.getString("StoreURL");

			if (adImageBitmap != null) {

				image = new Image(adImageBitmap, 
						null,
						adImageStoreLink);

				if(imageAdDataList == null)
					imageAdDataList = new ArrayList<Image>();
				imageAdDataList.add(image);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The four required keys are read first, and any missing one returns before anything is added.
	 * The banner part then swallows its own errors.
	 */
	private static void getDataForMoreDialog(JSONObject jObj){
		String gameName = null;
		String imageLogoUrl = null;
		String storeUrl = null;
		String headerText = null;
		try {
			gameName = jObj.getString("GameName");
			imageLogoUrl = jObj.getString("ImageLogoURL");
			storeUrl = jObj.getString("StoreURL");
			headerText = jObj.getString("HeaderText");

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		try {
			boolean isBanner = jObj.getBoolean("IsBanner");
			if(isBanner){
				// If "BannerImageURL" is missing, getString throws before either add, so the two
				// banner lists stay aligned.
				moreBannerImageList.add(jObj.getString("BannerImageURL"));
				moreBannerStoreLinkList.add(jObj.getString("StoreURL"));
			}
		}catch(Exception e){
		}

		// An entry with an empty name, logo or store URL is left out. moreEnjoyMessage takes the
		// header text of the last entry accepted.
		if(gameName!=null &&
				!gameName.isEmpty() &&
				imageLogoUrl!=null &&
				!imageLogoUrl.isEmpty() &&
				storeUrl!=null &&
				!storeUrl.isEmpty()) {
			moreGamesNameList.add(gameName);
			moreGamesLogoUrlList.add(imageLogoUrl);
			moreGameStoreLinkList.add(storeUrl);
			moreEnjoyMessage = headerText;
		}
	}

	/**
	 * Reads seven keys and drops the entry if any is missing. Name, logo and store URL must also
	 * be non-empty, and duplicates by package name are skipped so the first entry wins.
	 */
	private static void getDataForHomeDialog(JSONObject jObj){
		//GET THE DATA FOR HOME
		String gameName = null;
		String imageLogoUrl = null;
		String packageName = null;
		String storeUrl = null;
		String textColor = null;
		String downloadText = null;
		String headerColor = null;
		try {
			gameName = jObj.getString("GameName");
			imageLogoUrl = jObj.getString("ImageLogoURL");
			packageName = jObj.getString("PackageName");
			storeUrl = jObj.getString("StoreURL");
			textColor = jObj.getString("BackgroundTextColor");
			downloadText = jObj.getString("HeaderText");
			headerColor = jObj.getString("HeaderColor");

		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		if(gameName!=null &&
				!gameName.isEmpty() &&
				imageLogoUrl!=null &&
				!imageLogoUrl.isEmpty() &&
				storeUrl!=null &&
				!storeUrl.isEmpty()) {

			HomeAd homeAd = new HomeAd(gameName,
					imageLogoUrl,
					storeUrl,
					headerColor,
					textColor,
					downloadText,
					packageName);

			if(homeAdDataList == null)
				homeAdDataList = new ArrayList<HomeAd>();

			boolean needToInsert = true;

			for(int i=0; i < homeAdDataList.size(); i++){
				if(packageName.equals(homeAdDataList.get(i).packageName)){
					needToInsert = false; 
					break;
				}
			}

			if(needToInsert)
				homeAdDataList.add(homeAd);

		}
	}

	/**
	 * The interval is read with getInt and widened to long. An entry is added only if its image
	 * loaded and no earlier banner has the same store link.
	 */
	private static void getDataForBannerAd(JSONObject jObj){
		//FOR BANNER PROMOTION
		Banner banner;
		try {
			//get the image
			Bitmap adImageBitmap = imageLoader.loadImageSync(jObj.getString("BannerAdUrl"),options);
			String adBannerStoreLink = jObj.getString("StoreURL");
			long refreshMiliSeconds = jObj.getInt("IntervalMiliseconds");

			if (adImageBitmap != null) {

				banner = new Banner(adImageBitmap, adBannerStoreLink, refreshMiliSeconds);

				if(bannerAdDataList == null)
					bannerAdDataList = new ArrayList<Banner>();
				
				boolean needToInsert = true;
				for(int i=0; i < bannerAdDataList.size(); i++){
					if(adBannerStoreLink.equals(bannerAdDataList.get(i).getBannerStoreLink())){
						needToInsert = false; 
						break;
					}
				}

				if(needToInsert)
					bannerAdDataList.add(banner);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one SOAP POST and returns the reply body as one string, or null on any exception,
	 * including an error status thrown by getInputStream. The caller then falls back to the cached
	 * file.
	 */
	private static String makeWebServiceCall(
			ArrayList<String> nameList, 
			ArrayList<String> valueList){

		HttpURLConnection con = null;
		try {
			URL oURL = new URL(url);

			con = (HttpURLConnection) oURL.openConnection();
			con.setDoOutput(true);
			con.setRequestMethod("POST");

			con.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction",NAMESPACE+METHOD_NAME);

			String reqXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					"<soap:Body>" +
					"<"+METHOD_NAME+" xmlns=\""+NAMESPACE+"\">";
			for(int i=0;i<nameList.size();i++){
				// Each pair becomes one child element of the method element; for example,
				// ("PackageID", "p") gives <PackageID>p</PackageID>.
				reqXML = reqXML + "<"+nameList.get(i)+">"+valueList.get(i)+"</"+nameList.get(i)+">";
			}

			reqXML = reqXML + "</"+METHOD_NAME+ ">" + "</soap:Body></soap:Envelope>";

			OutputStream reqStream = con.getOutputStream();
			reqStream.write(reqXML.getBytes());

			InputStream resStream = con.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(resStream));

			StringBuilder out = new StringBuilder();
			String line;
			// readLine drops line breaks, so the lines are joined without them before the caller
			// parses the text as a JSON array.
			while ((line = reader.readLine()) != null) {
				out.append(line);
			}

			return out.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on success and on failure alike, releasing the connection either way.
			if(con != null)
				con.disconnect();
		}
	}
}
