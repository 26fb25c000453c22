/*
 * Runs the app's promotions end to end under Robolectric against the local promo server. Each test
 * serves a JSON list of entries, starts the main activity, and checks which dialog or banner
 * appears, which link a tap opens, and how timers and back presses act. Static promotion state and
 * the server's data file carry over between tests. The test that points the live URL elsewhere
 * restores it in finally.
 */
package com.obnerix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arthisoft.aispromotion.AisPromotion;
import com.arthisoft.aispromotion.R;
import com.obnerix.photosketchbook.EditorActivity;
import com.obnerix.photosketchbook.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PromotionTest extends PromoCase {
	/**
	 * A more-apps entry. serve turns its single quotes into double quotes, and {base} stands for
	 * the server's address. In this entry "false" occurs only in IsHTMLView and "true" only in
	 * IsBanner, so tests flip one of them with a plain replace.
	 */
	static final String MORE = "{'DisplayType':2,'AdsType':3,'IsHTMLView':false,'GameName':'Game','ImageLogoURL':'{base}logo.png',"
			+ "'StoreURL':'market://game','HeaderText':'More','IsBanner':true,'BannerImageURL':'{base}banner.png'}";
	/**
	 * A served alert with colours, texts and a store link. ButtonText gives labels with suffixes,
	 * which the button-text test maps onto the two buttons.
	 */
	static final String ALERT = "{'DisplayType':3,'AdsType':1,'IsHTMLView':false,'GameName':'Puzzle','PackageName':'p.a',"
			+ "'ButtonColor':'#112233','ButtonTextColor':'#FFFFFF','ButtonText':'Later_0,Install_1','HeaderColor':'#445566',"
			+ "'HeaderTextColor':'#FFFFFF','BackgroundColor':'#778899','BackgroundTextColor':'#000000',"
			+ "'BackgroundMessage':'Play it','StoreURL':'market://alert'}";

	/**
	 * The last dialog Robolectric saw shown; it may already be dismissed.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The served pictures differ in width, so the width of the shown bitmap tells them apart (300,
	 * 320 or 64 in these tests).
	 */
	static int widthOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	static WebView webView(Dialog web) {
		// Steps from the content frame to its first child and then to that child's first child,
		// which is where these dialogs hold the WebView.
		return (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Calls the application's destroy, then starts the main activity again and waits for readiness
	 * as startApp does.
	 */
	MainActivity restart() throws Exception {
		app.destroy();
		return startApp();
	}

	@Test
	public void loadPostsTheRequestAndKeepsTheAnswerForWhenTheServerIsDown() throws Exception {
		MainActivity main = startApp();
		assertTrue(server.lastRequest.contains("<PackageID>com.obnerix.photosketchbook</PackageID><DeviceType>0</DeviceType>"
				+ "<DeviceToken>token</DeviceToken><StoreID>1</StoreID>"));
		File kept = new File(main.getFilesDir(), "response.txt");
		assertTrue(new String(Files.readAllBytes(kept.toPath())).contains("\"BannerAdUrl\": \"" + server.getBaseUrl() + "banner.png\""));

		String live = System.getProperty("promo.liveUrl");
		// Nothing is expected to listen on port 1 of the loopback address, so loading fails
		// quickly.
		System.setProperty("promo.liveUrl", "http://127.0.0.1:1/PromoService.asmx");
		try {
			// Cleared so that a banner after the restart can only come from the kept file.
			AISNewDialog2.bannerAdDataList = null;
			restart();
			assertTrue(AISNewDialog2.getBannerStatus());

			kept.delete();
			restart();
			assertTrue(app.isAisPromotionReady);
			assertFalse(AISNewDialog2.getBannerStatus());
			assertFalse(AISNewDialog2.getMoreStatus());
			assertNull(AisPromotion.bannerView);
		} finally {
			System.setProperty("promo.liveUrl", live);
		}
	}

	@Test
	public void bannerShowsOnBothScreensOpensItsLinkAndEachShowsForItsInterval() throws Exception {
		MainActivity main = startApp();
		ImageView banner = AisPromotion.bannerView;
		assertSame(banner, ((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0));
		banner.performClick();
		assertEquals("market://details?id=com.obnerix.colorbook", openedLink(main));
		EditorActivity editor = openEditor(main, new File("stubs/promo/logo.png"));
		assertSame(banner, ((LinearLayout) editor.findViewById(R.id.adLayout)).getChildAt(0));

		serve("[{'DisplayType':5,'BannerAdUrl':'{base}banner.png','StoreURL':'market://a','IntervalMiliseconds':1000},"
				+ "{'DisplayType':5,'BannerAdUrl':'{base}logo.png','StoreURL':'market://b','IntervalMiliseconds':3000}]");
		restart();
		banner = AisPromotion.bannerView;
		assertEquals(320, widthOf(banner));
		wait(1000);
		assertEquals(64, widthOf(banner));
		wait(2000);
		assertEquals(64, widthOf(banner));
		wait(1000);
		assertEquals(320, widthOf(banner));
	}

	@Test
	public void homeAdListsTheGamesAndCloses() throws Exception {
		MainActivity main = startApp();
		Dialog home = dialog();
		assertTrue(home instanceof AISHomeDialog && home.isShowing());
		ListView list = (ListView) home.findViewById(R.id.homeGridview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Photo Frames", ((TextView) row.findViewById(R.id.gameName)).getText().toString());
		assertEquals("Download", ((TextView) row.findViewById(R.id.gameDownload)).getText().toString());
		row.performClick();
		assertEquals("market://details?id=com.obnerix.photoframes", openedLink(main));
		home.findViewById(R.id.closeAdBtn).performClick();
		assertFalse(home.isShowing());
	}

	@Test
	public void moreAppsShowsTheGamesAndTurnsTheBannersRoundEveryThreeSeconds() throws Exception {
		serve("[" + MORE + "," + MORE.replace("market://game", "market://two") + ","
				+ MORE.replace("market://game", "market://three").replace("true", "false") + "]");
		MainActivity main = startApp();
		main.findViewById(com.obnerix.photosketchbook.R.id.laymore).performClick();
		wait(1500);
		// The first tap opens a dialog with its own more button; tapping that button opens the
		// promotion grid.
		dialog().findViewById(com.obnerix.photosketchbook.R.id.laymore).performClick();
		idle();
		Dialog more = dialog();
		assertTrue(more instanceof AISDialog2);
		assertEquals(3, ((android.widget.GridView) more.findViewById(R.id.gameGrid)).getAdapter().getCount());
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) more.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		wait(3000);
		assertEquals(1, pager.getCurrentItem());
		wait(3000);
		assertEquals(0, pager.getCurrentItem());
		more.findViewById(R.id.close).performClick();
		assertFalse(more.isShowing());
	}

	@Test
	public void alertShowsTheServersColoursAndTextsAndOpensItsLink() throws Exception {
		serve("[" + ALERT + "]");
		MainActivity main = startApp();
		AISAlertDialog2 alert = (AISAlertDialog2) dialog();
		assertEquals("Puzzle", alert.alertTitle.getText().toString());
		assertEquals(Color.parseColor("#445566"), ((ColorDrawable) alert.alertTitle.getBackground()).getColor());
		assertEquals(Color.parseColor("#778899"), ((ColorDrawable) alert.alertLayout.getBackground()).getColor());
		assertEquals("Play it", alert.alertDesc.getText().toString());
		alert.alertOk.performClick();
		assertFalse(alert.isShowing());
		wait(600);
		assertEquals("market://alert", openedLink(main));

		AISNewDialog2.displayAlert(main);
		alert = (AISAlertDialog2) dialog();
		alert.alertCancel.performClick();
		assertFalse(alert.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void alertButtonsTakeTheirTextsFromTheServer() throws Exception {
		MainActivity main = startApp();
		for (String[] texts : new String[][] { { "Later_0,Install_1", "Install", "Later" },
				{ "Install_1,Later_0", "Install", "Later" }, { "Go", "Ok", "Cancel" } }) {
			Alert data = new Alert("Puzzle", "p", "#000000", "#FFFFFF", texts[0], "#000000", "#FFFFFF", "#FFFFFF",
					"#000000", "Play", "market://alert");
			new AISAlertDialog2(main, new ArrayList<Alert>(Arrays.asList(data))).showDialog(main);
			AISAlertDialog2 alert = (AISAlertDialog2) dialog();
			assertEquals(texts[1], alert.alertOk.getText().toString());
			assertEquals(texts[2], alert.alertCancel.getText().toString());
		}
	}

	@Test
	public void imagePromotionShowsThePictureThatOpensItsLink() throws Exception {
		serve("[{'DisplayType':3,'AdsType':2,'IsHTMLView':false,'ImageURL':'{base}interstitial.png','StoreURL':'market://image'}]");
		MainActivity main = startApp();
		AISImageDialog2 image = (AISImageDialog2) dialog();
		assertEquals(300, widthOf(image.adImage));
		image.adImage.performClick();
		assertFalse(image.isShowing());
		assertEquals("market://image", openedLink(main));

		app.showHomeScreenAd(main);
		idle();
		image = (AISImageDialog2) dialog();
		image.findViewById(R.id.closeAdBtn).performClick();
		assertFalse(image.isShowing());
	}

	@Test
	public void interstitialsTakeTurnsAfterTheInterval() throws Exception {
		serve("[{'DisplayType':-3,'IsLoadFirstTime':true,'IntervalMiliseconds':5000},"
				+ "{'DisplayType':6,'ImageURL':'{base}interstitial.png','StoreURL':'market://a'},"
				+ "{'DisplayType':6,'ImageURL':'{base}logo.png','StoreURL':'market://b'}]");
		MainActivity main = startApp();
		File photo = new File("stubs/promo/logo.png");
		openEditor(main, photo);
		AISInterstitialDialog first = (AISInterstitialDialog) dialog();
		assertEquals(300, widthOf(first.adImage));
		first.findViewById(R.id.closeAdBtn).performClick();

		openEditor(main, photo);
		assertSame(first, dialog());
		wait(5000);
		openEditor(main, photo);
		AISInterstitialDialog second = (AISInterstitialDialog) dialog();
		assertNotSame(first, second);
		assertEquals(64, widthOf(second.adImage));
	}

	@Test
	public void webPromotionLoadsTheServersPageAndFollowsItsLinks() throws Exception {
		serve("[" + MORE.replace("false", "true").replace("'IsHTMLView':true", "'IsHTMLView':true,'Url':'{base}page'") + "]");
		MainActivity main = startApp();
		app.showMoreApps(main);
		idle();
		Dialog web = dialog();
		WebView view = webView(web);
		assertEquals(server.getBaseUrl() + "page?DeviceType=0&PkgName=com.obnerix.photosketchbook&StoreID=1",
				shadowOf(view).getLastLoadedUrl());
		// Everything after RedirectURL= is taken as the target, including that target's own query.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://x/go?RedirectURL=market://details?id=com.game");
		assertEquals("market://details?id=com.game", openedLink(main));
		assertFalse(web.isShowing());

		app.showMoreApps(main);
		idle();
		web = dialog();
		view = webView(web);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://x/close?IsCancel=1");
		assertFalse(web.isShowing());
	}

	@Test
	public void homeWebPromotionShowsItsPageAndClosesWhenThePageFails() throws Exception {
		serve("[{'DisplayType':3,'AdsType':4,'IsHTMLView':true,'Url':'{base}home','GameName':'Game','ImageLogoURL':'{base}logo.png',"
				+ "'PackageName':'p.h','StoreURL':'market://h','BackgroundTextColor':'#000000','HeaderText':'Get','HeaderColor':'#FFFFFF'}]");
		startApp();
		Dialog web = dialog();
		WebView view = webView(web);
		String page = server.getBaseUrl() + "home?DeviceType=0&PkgName=com.obnerix.photosketchbook&StoreID=1";
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
		assertFalse(web.isShowing());
	}

	@Test
	public void anAlertWithoutAStoreLinkIsNotShownAndBackLeaves() throws Exception {
		serve("[{'DisplayType':-2,'AdsType':1}," + ALERT.replace("'DisplayType':3", "'DisplayType':1").replace("market://alert", "") + "]");
		MainActivity main = startApp();
		assertNull(dialog());
		main.onBackPressed();
		idle();
		assertTrue(dialog().findViewById(com.obnerix.photosketchbook.R.id.ivapply) != null);
	}

	@Test
	public void backAdLeftWithBackShowsTheExitDialog() throws Exception {
		serve("[{'DisplayType':-2,'AdsType':1}," + ALERT.replace("'DisplayType':3", "'DisplayType':1") + "]");
		MainActivity main = startApp();
		((AISAlertDialog2) dialog()).alertCancel.performClick();

		main.onBackPressed();
		idle();
		AISAlertDialog2 alert = (AISAlertDialog2) dialog();
		alert.onBackPressed();
		assertTrue(dialog().findViewById(com.obnerix.photosketchbook.R.id.ivapply) != null);

		main.onBackPressed();
		idle();
		((AISAlertDialog2) dialog()).alertCancel.performClick();
		assertTrue(dialog() instanceof AISAlertDialog2);
	}
}
