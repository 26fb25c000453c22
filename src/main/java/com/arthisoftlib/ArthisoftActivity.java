/*
 * Forwards every permission answer to PermissionUtils, so activities that extend this one complete
 * the requests started with PermissionUtils.requestPermission.
 */
package com.arthisoftlib;

import android.app.Activity;

import com.aispermission.PermissionUtils;

public class ArthisoftActivity extends Activity {

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
	}
}
