/*
 * Starts the app through PromoCase and saves PNGs of the main screen, and of the editor when the
 * photo property names a file. For each screen it draws the window, and any dialog still showing,
 * into bitmaps.
 */
package com.obnerix.photosketchbook;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.obnerix.dialog.PromoCase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: mvn -q test -Dtest=AppStart [-Dphoto=FILE]
 * writes a PNG of each screen that it reaches to target/screens/
 */
public class AppStart extends PromoCase {

	@Test
	public void start() throws Exception {
		MainActivity main = startApp();
		screen(main, "home");
		String photo = System.getProperty("photo");
		if (photo != null) {
			EditorActivity editor = openEditor(main, new File(photo));
			screen(editor, "editor");
		}
	}

	static void screen(Activity activity, String name) throws Exception {
		// Gives background loading time to finish: 50 rounds of a 10 ms sleep, each followed by
		// running the UI queue.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			idle();
		}
		new File("target/screens").mkdirs();
		write(activity.getWindow().getDecorView(), name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed, so only a showing one is written.
		if (dialog != null && dialog.isShowing()) {
			write(dialog.getWindow().getDecorView(), name + "-dialog");
		}
	}

	static void write(View view, String name) throws Exception {
		// The view must be laid out, because createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		// PNG is lossless, so the quality value has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/screens/" + name + ".png");
	}
}
