/*
 * Hands the outcome of a storage permission request to a listener. requestPermission answers at
 * once when the permission is already held or the platform is older than Android M. Otherwise it
 * keeps the listener in a static field and asks the system. The activity's
 * onRequestPermissionsResult must then call onRequestPermissionsResult here, which passes the
 * stored listener the first grant result.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
	/**
	 * Only one request can wait at a time: a second request before the answer replaces the first
	 * listener, which is then never called.
	 */
	private static OnRequestedPermissionListener pendingListener;

	public interface OnRequestedPermissionListener {
		void onPermissionResult(int requestedPermission, boolean permissionResult);
	}

	/**
	 * Answers at once when the permission is granted, else asks the user and
	 * answers with the user's choice
	 */
	public static void requestPermission(Activity activity, int permissionId, OnRequestedPermissionListener listener) {
		// 9: storage
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Before Android M, permissions are granted at install time, so no runtime check is made.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			listener.onPermissionResult(permissionId, true);
		} else {
			// The system answers later through the activity, so the listener must outlive this
			// call.
			pendingListener = listener;
			activity.requestPermissions(new String[] { permission }, permissionId);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
		OnRequestedPermissionListener listener = pendingListener;
		// Cleared before the call, so a listener that asks again can store its new listener.
		pendingListener = null;
		if (listener != null) {
			// An empty grantResults array counts as denied.
			listener.onPermissionResult(requestCode,
					grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}
}
