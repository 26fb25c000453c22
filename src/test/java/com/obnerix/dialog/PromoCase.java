package com.obnerix.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ais.application.AdApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnerix.photosketchbook.EditorActivity;
import com.obnerix.photosketchbook.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoServer;

/**
 * Starts the app as the launcher does, against the promo server's stand-in
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PromoCase {
	/**
	 * Static: one stub server serves every test in the JVM. Created on the first test, it points
	 * the app's promo.liveUrl at itself.
	 */
	public static PromoServer server;
	public AdApplication app;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = new PromoServer(new File("stubs/promo"));
			System.setProperty("promo.liveUrl", server.getBaseUrl() + "PromoService.asmx");
		}
		// Reset each test because serve() swaps in a temporary file.
		server.dataFile = new File("stubs/promo/data.json");
		// Reset because a test may switch the timer interstitial off.
		CommanUtils.enableTimerInterstitialAd = true;
		app = (AdApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/** The server answers with this JSON array, "{base}" standing for its address */
	public void serve(String json) throws IOException {
		// A temporary file leaves the shared stub data unchanged. Single quotes become double
		// quotes, so any apostrophe in the text becomes a quote too.
		server.dataFile = File.createTempFile("promo", ".json");
		Files.write(server.dataFile.toPath(), json.replace('\'', '"').getBytes());
	}

	public MainActivity startApp() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls up to 1000 times at 10 ms, about 10 s of real time, for the promotion loaded off
		// the main thread. The looper runs between polls. It returns without failing when the
		// promotion never becomes ready.
		for (int i = 0; i < 1000 && !app.isAisPromotionReady; i++) {
			Thread.sleep(10);
			idle();
		}
		return main;
	}

	/** Picks the photo in the gallery, as the picker would, and opens the editor that the app starts */
	public EditorActivity openEditor(MainActivity main, File photo) {
		// Granted, so the gallery's storage check answers at once instead of asking.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		main.findViewById(com.obnerix.photosketchbook.R.id.laygallery).performClick();
		// 1.5 s of UI time lets the delayed picker start.
		wait(1500);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Cleared so openedLink sees only later starts.
		shadowOf(main).clearNextStartedActivities();
		idle();
		return editor;
	}

	/** Runs the UI thread for this many milliseconds */
	public static void wait(int millis) {
		// Advances the main looper's clock, running every task due within the time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The link of the next activity that was started */
	public static String openedLink(Activity activity) {
		// Consumes that start. It throws when nothing was started.
		return shadowOf(activity).getNextStartedActivity().getData().toString();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
