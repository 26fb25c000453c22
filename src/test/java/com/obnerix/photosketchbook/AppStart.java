package com.obnerix.photosketchbook;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.obnerix.dialog.PromoCase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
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
			shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			main.findViewById(R.id.laygallery).performClick();
			shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(1500));
			Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo))));
			EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
					shadowOf(main).getNextStartedActivity()).setup().get();
			idle();
			screen(editor, "editor");
		}
	}

	static void screen(Activity activity, String name) throws Exception {
		new File("target/screens").mkdirs();
		write(activity.getWindow().getDecorView(), name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			write(dialog.getWindow().getDecorView(), name + "-dialog");
		}
	}

	static void write(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote target/screens/" + name + ".png");
	}
}
