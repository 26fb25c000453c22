/*
 * Robolectric tests drive the app's home screen through the inherited startApp, tap its tiles and
 * then read the resulting permission requests, started activities and dialogs through Robolectric
 * shadows. The gallery and camera tiles both start an activity for a result that the test feeds
 * back, and the editor must then receive the image address as the "imagepath" extra. The tests
 * that open a dialog call serve("[]") before startApp.
 */
package com.obnerix.photosketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.obnerix.dialog.PromoCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends PromoCase {

	/**
	 * Waits 1500 after the click, so the handling of the click has run before the caller asserts;
	 * aSecondTapWhileTheFirstIsHandledIsIgnored shows that a second click inside that window is
	 * dropped.
	 */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		wait(1500);
	}

	@Test
	public void startShowsTheHomeScreenAndLoadsThePromotion() throws Exception {
		MainActivity main = startApp();
		assertTrue(app.isAisPromotionLoaded);
		assertTrue(server.lastRequest.contains("<PackageID>com.obnerix.photosketchbook</PackageID>"));
		assertEquals(AdSize.SMART_BANNER.getHeightInPixels(main), main.adstud.getLayoutParams().height);
		// With the AdSize stub, a height of 50 px means density 1 and a screen height above 400 dp
		// and up to 720 dp, because 50 dp times 1 rounds to 50.
		assertEquals(50, main.adstud.getLayoutParams().height);

		View gallery = main.findViewById(R.id.laygallery);
		// A press puts the frame drawable behind the tile as a highlight, and the release that
		// follows removes it.
		main.onTouch(gallery, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.frame, shadowOf(gallery.getBackground()).getCreatedFromResId());
		main.onTouch(gallery, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertNull(gallery.getBackground());
		gallery.performClick();
		assertNotNull(gallery.getAnimation());
	}

	@Test
	public void galleryAsksForStorageAndOpensThePickedImage() throws Exception {
		MainActivity main = startApp();
		tap(main, R.id.laygallery);
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(9, request.requestCode);
		// The tap both asks for storage and starts an activity for a result, and both use request
		// code 9.
		assertEquals(9, shadowOf(main).getNextStartedActivityForResult().requestCode);

		// Only after the grant is a pick intent started; it is taken here as the next queued
		// start.
		main.onRequestPermissionsResult(9, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("content://media/1", editor.getStringExtra("imagepath"));
	}

	@Test
	public void deniedStorageStartsNothing() throws Exception {
		MainActivity main = startApp();
		tap(main, R.id.laygallery);
		// Drops the start that the tap itself queued, so the check below sees only what the denial
		// starts.
		shadowOf(main).getNextStartedActivityForResult();
		main.onRequestPermissionsResult(9, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void cameraWritesToAContentUriThatTheEditorOpens() throws Exception {
		MainActivity main = startApp();
		tap(main, R.id.laycamera);
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());

		// The result carries no data, so the editor's address must come from the EXTRA_OUTPUT the
		// activity chose itself.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(output.toString(), shadowOf(main).getNextStartedActivity().getStringExtra("imagepath"));
	}

	@Test
	public void aSecondTapWhileTheFirstIsHandledIsIgnored() throws Exception {
		serve("[]");
		MainActivity main = startApp();
		// Two clicks with no wait between them: only the camera start appears, and the second
		// click opens no dialog.
		main.findViewById(R.id.laycamera).performClick();
		main.findViewById(R.id.laymore).performClick();
		wait(1500);
		assertNotNull(shadowOf(main).getNextStartedActivityForResult());
		assertNull(ShadowDialog.getLatestDialog());

		tap(main, R.id.laymore);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Opens the settings dialog from the laymore tile and returns it as the latest shown dialog.
	 */
	Dialog settings(MainActivity main) {
		tap(main, R.id.laymore);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void settingsOpenTheStorePagesAndClose() throws Exception {
		serve("[]");
		MainActivity main = startApp();
		Dialog dialog = settings(main);
		dialog.findViewById(R.id.layrate).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("market://details?id=com.obnerix.photosketchbook", openedLink(main));
		assertTrue(main.isclicked);

		settings(main).findViewById(R.id.laymore).performClick();
		assertTrue(openedLink(main).startsWith("market://search"));
		settings(main).findViewById(R.id.layfb).performClick();
		assertTrue(openedLink(main).contains("facebook.com"));
		dialog = settings(main);
		// The back button closes the dialog without queuing any activity.
		dialog.findViewById(R.id.btnback).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backShowsTheExitDialog() throws Exception {
		serve("[]");
		MainActivity main = startApp();
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the exit dialog and leaves the activity running, while apply below
		// finishes it.
		dialog.findViewById(R.id.ivcancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivapply).performClick();
		assertTrue(main.isFinishing());
	}
}
