/*
 * Checks the photo editor opened on a generated 200 x 100 picture: fitting, the sketch effect,
 * overlays, pencil and eraser, saving, sharing, denied storage and the back dialog. openThePhoto
 * runs before each test and serves an empty promotion list, so no promotion dialog is created. The
 * helpers click and then run the UI queue, send raw touch events, draw views into bitmaps, and
 * poll for results that arrive later.
 */
package com.obnerix.photosketchbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obnerix.dialog.PromoCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EditorActivityTest extends PromoCase {
	EditorActivity editor;

	/** Opens the editor on a white photo of 200 x 100 with a black square from (50, 25) to (100, 75) */
	@Before
	public void openThePhoto() throws Exception {
		serve("[]");
		int[] pixels = new int[200 * 100];
		for (int i = 0; i < pixels.length; i++) {
			int x = i % 200, y = i / 200;
			// Example: index 5050 gives x = 5050 % 200 = 50 and y = 5050 / 200 = 25, the square's
			// top-left corner, so it is black.
			pixels[i] = x >= 50 && x < 100 && y >= 25 && y < 75 ? Color.BLACK : Color.WHITE;
		}
		File photo = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(pixels, 200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		editor = openEditor(startApp(), photo);
	}

	void click(View view) {
		view.performClick();
		// 600 ms lets delayed UI work started by the click run.
		wait(600);
	}

	static Bitmap bitmapOf(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static Bitmap decode(String path) throws Exception {
		FileInputStream in = new FileInputStream(path);
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		in.close();
		return bitmap;
	}

	static void touch(View view, int action, float x, float y) {
		// Uses down time, event time and meta state 0; x and y are in the view's own frame.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static Bitmap picture(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void openFitsThePhotoAndShowsItsSketchOverIt() {
		// The 200 x 100 photo is fitted to the 320 px screen width: the height becomes 100 * 320 /
		// 200 = 160.
		assertEquals(320, editor.layoutresize.getLayoutParams().width);
		assertEquals(160, editor.layoutresize.getLayoutParams().height);
		assertSame(editor.imagebitmap, bitmapOf(editor.ivshowimage));
		assertEquals(View.VISIBLE, editor.gpuimage.getVisibility());

		Bitmap sketch = editor.gpuimage.getImage();
		// The sketch keeps flat areas white and draws black along the square's edges: (49, 50)
		// just left of it, (75, 24) just above it and (100, 74) just right of it.
		assertEquals(Color.WHITE, sketch.getPixel(10, 10));
		assertEquals(Color.WHITE, sketch.getPixel(75, 50));
		assertEquals(Color.BLACK, sketch.getPixel(49, 50));
		assertEquals(Color.BLACK, sketch.getPixel(75, 24));
		assertEquals(Color.BLACK, sketch.getPixel(100, 74));
	}

	boolean marked(int item) {
		// An item counts as selected when its marker shows a GradientDrawable.
		ImageView selected = (ImageView) editor.hlimage.getChildAt(item).findViewById(R.id.ivStickerSelected);
		return selected.getDrawable() instanceof GradientDrawable;
	}

	@Test
	public void shapesAreLaidOverTheSketchAndItemZeroBringsBackThePhoto() {
		click(editor.layeffect);
		assertEquals(View.VISIBLE, editor.hlimage.getVisibility());
		assertEquals(4, editor.hlimage.getAdapter().getCount());
		assertTrue(marked(0));

		// x = 180 lands on item 2, as the checks below confirm.
		touch(editor.hlimage, MotionEvent.ACTION_DOWN, 180, 10);
		touch(editor.hlimage, MotionEvent.ACTION_UP, 180, 10);
		wait(100);
		assertFalse(marked(0));
		assertTrue(marked(2));
		assertSame(editor.gpuimage.getImage(), bitmapOf(editor.ivshowimage));
		assertNotNull(bitmapOf(editor.ivoverlay));
		// The overlay starts at alpha 150, and slider progress 30 gives alpha 80.
		assertEquals(150, editor.ivoverlay.getImageAlpha());
		assertEquals(View.VISIBLE, editor.seekalpha.getVisibility());
		editor.seekalpha.setProgress(30);
		assertEquals(80, editor.ivoverlay.getImageAlpha());

		// Item 0 brings back the photo and removes the overlay and the slider.
		touch(editor.hlimage, MotionEvent.ACTION_DOWN, 10, 10);
		touch(editor.hlimage, MotionEvent.ACTION_UP, 10, 10);
		assertSame(editor.imagebitmap, bitmapOf(editor.ivshowimage));
		assertNull(bitmapOf(editor.ivoverlay));
		assertEquals(View.GONE, editor.seekalpha.getVisibility());

		click(editor.layeffect);
		assertEquals(View.GONE, editor.hlimage.getVisibility());
	}

	@Test
	public void pencilDrawsBlackStrokesThatTheEraserRemoves() {
		click(editor.laypencil);
		DrawingView drawing = editor.drawview;
		assertEquals(View.VISIBLE, editor.laydraw.getVisibility());
		assertEquals(View.GONE, editor.gpuimage.getVisibility());
		// In pencil mode the slider runs from 0 to 10 and sets the stroke width directly: progress
		// 8 gives 8f.
		assertEquals(10, editor.seekalpha.getMax());
		assertNotNull(bitmapOf(drawing));
		int before = picture(drawing).getPixel(60, 10);

		touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
		// The tool panel hides while a stroke is in progress and returns when the finger lifts.
		assertEquals(View.GONE, editor.laydraw.getVisibility());
		touch(drawing, MotionEvent.ACTION_MOVE, 100, 10);
		touch(drawing, MotionEvent.ACTION_UP, 100, 10);
		assertEquals(View.VISIBLE, editor.laydraw.getVisibility());
		assertEquals(Color.BLACK, picture(drawing).getPixel(60, 10));
		editor.seekalpha.setProgress(8);
		assertEquals(8f, drawing.drawPaint.getStrokeWidth(), 0f);

		click(editor.iverase);
		touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
		touch(drawing, MotionEvent.ACTION_UP, 100, 10);
		// The eraser restores the pixel to its colour from before any drawing.
		assertEquals(before, picture(drawing).getPixel(60, 10));

		click(editor.ivdraw);
		touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
		touch(drawing, MotionEvent.ACTION_UP, 100, 10);
		assertEquals(Color.BLACK, picture(drawing).getPixel(60, 10));

		click(editor.laypencil);
		assertEquals(View.GONE, editor.laydraw.getVisibility());
		// Turning the pencil off clears the drawing's bitmap and makes the view ignore touches.
		assertNull(bitmapOf(drawing));
		assertFalse(drawing.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}

	/**
	 * Retries the check up to 500 times, running the UI queue each time and sleeping 10 ms after
	 * each failure. It then runs the check once more so that a last failure reaches the test.
	 */
	void waitFor(Runnable ready) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			try {
				idle();
				ready.run();
				return;
			} catch (AssertionError e) {
				Thread.sleep(10);
			}
		}
		ready.run();
	}

	@Test
	public void saveWritesThePictureToThePicturesFolder() throws Exception {
		final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		click(editor.laysave);
		// Saving shows a progress dialog and reports through a toast later, so the toast is polled
		// for.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(new Runnable() {
			public void run() {
				assertEquals(editor.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Bitmap saved = decode(pictures.listFiles()[0].getPath());
		// The saved file has the size of layoutsave.
		assertEquals(editor.layoutsave.getWidth(), saved.getWidth());
		assertEquals(editor.layoutsave.getHeight(), saved.getHeight());

		for (File file : pictures.listFiles()) {
			file.delete();
		}
		// The folder is removed first so that the symbolic link can take its path.
		pictures.delete();
		// a folder where no file can be written
		Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
		click(editor.laysave);
		waitFor(new Runnable() {
			public void run() {
				assertEquals(editor.getString(R.string.notsaved), ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void deniedStorageSavesNothing() {
		shadowOf(editor.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		click(editor.laysave);
		// The denial is delivered by hand with request code 9, the storage code in
		// PermissionUtils. Afterwards no dialog exists and laysave has no background.
		editor.onRequestPermissionsResult(9, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(editor.laysave.getBackground());
	}

	@Test
	public void shareStartsAChooserWithThePicture() throws Exception {
		click(editor.layshare);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		final Intent[] chooser = new Intent[1];
		waitFor(new Runnable() {
			public void run() {
				chooser[0] = shadowOf(editor).peekNextStartedActivityForResult().intent;
			}
		});
		// Sharing starts the chooser for a result with this request code.
		assertEquals(71782, shadowOf(editor).getNextStartedActivityForResult().requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The streamed file holds a picture as wide as layoutsave.
		assertEquals(editor.layoutsave.getWidth(), decode(picture.getPath()).getWidth());

		click(editor.layshare);
		// A second share before the chooser returns starts nothing; once its result arrives,
		// sharing starts a chooser again.
		assertNull(shadowOf(editor).peekNextStartedActivityForResult());
		shadowOf(editor).receiveResult(chooser[0], Activity.RESULT_OK, null);
		click(editor.layshare);
		waitFor(new Runnable() {
			public void run() {
				assertNotNull(shadowOf(editor).peekNextStartedActivityForResult());
			}
		});
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Back shows a confirm dialog: ivcancel dismisses it and stays, while ivapply finishes the
		// activity.
		editor.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ivcancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivapply).performClick();
		assertTrue(editor.isFinishing());
	}
}
