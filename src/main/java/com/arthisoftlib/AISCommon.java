/*
 * Does Android chores for a context: reading the screen size, starting the gallery picker or the
 * camera for a result, drawing a view into a bitmap, and writing a bitmap as JPEG. The JPEG goes
 * to the public Pictures folder, or to the external cache for sharing. The camera path keeps its
 * output URI in a private preferences file, which outlives the activity instance, so
 * getContentUriForCamera can return it when the result arrives. Methods that start activities cast
 * the context to Activity, so they need an Activity here.
 */
package com.arthisoftlib;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class AISCommon {
	static final String CAMERA_URI = "cameraUri";
	Context context;

	public AISCommon(Context context) {
		this.context = context;
	}

	public int[] getScreenSizeInPixels() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Index 0 holds the width and index 1 the height, in pixels.
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public void getImageFromGallery(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	/**
	 * Starts the camera, which writes the picture to a new content URI;
	 * getContentUriForCamera returns it once the camera is back
	 */
	public void getImageFromCamera(int requestCode) {
		// The insert creates an empty media entry whose URI the camera fills in; the result may be
		// null.
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// Putting null removes the key, so getContentUriForCamera then returns null. commit writes
		// synchronously, so the value is on disk before the camera starts.
		getPreferences().edit().putString(CAMERA_URI, uri == null ? null : uri.toString()).commit();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public Uri getContentUriForCamera() {
		String uri = getPreferences().getString(CAMERA_URI, null);
		return uri == null ? null : Uri.parse(uri);
	}

	SharedPreferences getPreferences() {
		return context.getSharedPreferences("AISCommon", Context.MODE_PRIVATE);
	}

	public Bitmap getBitmapFromView(View view) {
		// The view must already be laid out, because createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Writes the picture to the public Pictures folder and makes it known to the media scanner
	 */
	public File saveBitmapToGallery(Bitmap bitmap) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The millisecond clock keeps file names apart from one save to the next.
		File file = writeBitmap(bitmap, new File(folder, "Sketch_" + System.currentTimeMillis() + ".jpg"));
		if (file != null) {
			// Scanning runs in the background, and with a null callback the caller is not told
			// when it finishes.
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
		}
		return file;
	}

	/**
	 * @return false when the picture could not be written, and no chooser was started
	 */
	public boolean shareBitmap(Bitmap bitmap, String subject, String text, String chooserTitle, int requestCode) {
		// Every share reuses share.jpg, so each share overwrites the previous picture.
		File file = writeBitmap(bitmap, new File(context.getExternalCacheDir(), "share.jpg"));
		if (file == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		((Activity) context).startActivityForResult(Intent.createChooser(intent, chooserTitle), requestCode);
		return true;
	}

	/**
	 * Returns the file when compress reports success at quality 95. Returns null when compress
	 * reports failure or when any step throws, for example a folder that cannot be created or
	 * opened.
	 */
	File writeBitmap(Bitmap bitmap, File file) {
		try {
			// The result of mkdirs is not checked: an existing folder is fine, and a missing one
			// shows up as the stream's exception.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return written ? file : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
