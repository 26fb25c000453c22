/*
 * Home screen with three buttons: camera, gallery and a settings dialog. A picked or captured
 * image goes to EditorActivity as a string URI under the "imagepath" extra. onClick shakes the
 * tapped view, waits one second, then acts according to the view id. The shared isclicked flag
 * blocks further clicks and the back key until a 1.5 second timer or a settings-dialog cancel sets
 * it again. The application object is cast in onCreate, and the lifecycle, dialog and back-key
 * code all rely on it, so onCreate must run first.
 */
package com.obnerix.photosketchbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ais.application.AdApplication;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.google.android.gms.ads.AdSize;

public class MainActivity extends ArthisoftActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * These codes go to AISCommon and are matched again in onActivityResult, so they must stay
	 * distinct.
	 */
	private static int REQ_CODE_PICK_IMAGE = 1;
	private static int REQ_CODE_CAMERA_IMAGE = 2;
	
	/**
	 * Static, so it outlives this instance; onResume uses it once and clears it, and onDestroy
	 * skips app.destroy while it is set.
	 */
	public static boolean isNeedToShowHomeAd=false;
	AdApplication app;
	LinearLayout laycamera, laygallery, laymore,adstud;
	Animation shake;
	/**
	 * Only size[0] is read, to set the width of both dialogs.
	 */
	int[] size;

	/**
	 * True while a click may be handled; onBackPressed also does nothing while it is false.
	 */
	boolean isclicked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (AdApplication) getApplication();
		if (!app.isAisPromotionLoaded) {
			app.loadAisPromotion(this);
		}
		size = new AISCommon(this).getScreenSizeInPixels();
		app.showHomeScreenAd(this);
		laycamera = (LinearLayout) findViewById(R.id.laycamera);
		laygallery = (LinearLayout) findViewById(R.id.laygallery);
		laymore = (LinearLayout) findViewById(R.id.laymore);
		adstud = (LinearLayout) findViewById(R.id.adstud);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		// Reserves the device's smart banner height for the ad strip.
		adstud.getLayoutParams().height = AdSize.SMART_BANNER.getHeightInPixels(MainActivity.this);
		// registering click event for all button
		laycamera.setOnClickListener(this);
		laygallery.setOnClickListener(this);
		laymore.setOnClickListener(this);

		laycamera.setOnTouchListener(this);
		laygallery.setOnTouchListener(this);
		laymore.setOnTouchListener(this);

		

	}
	
	/**
	 * Called on every onResume, so the adLayout container is handed to the application object each
	 * time the screen returns.
	 */
	void loadAd() {
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);

		app.setAdToLayout(adLayout, this);

		
	}

	
	@Override
	protected void onResume() {
		
		super.onResume();
		loadAd();
		if(isNeedToShowHomeAd){
			app.showHomeScreenAd(this);
			isNeedToShowHomeAd=false;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isNeedToShowHomeAd && app!=null){
			app.destroy();
		}
	}

	@Override
	public void onClick(final View v) {

		// Example: a tap at 0 ms starts the shake, the action runs at 1000 ms, and the flag is set
		// again at 1500 ms; a second tap at 800 ms is ignored.
		if (isclicked) {
			isclicked = false;
			
			v.startAnimation(shake);
			Handler disclickable = new Handler();
			disclickable.postDelayed(new Runnable() {

				@Override
				public void run() {
					switch (v.getId()) {
					case R.id.laycamera:
						new AISCommon(MainActivity.this).getImageFromCamera(REQ_CODE_CAMERA_IMAGE);
						break;
					case R.id.laygallery:
						
						// The gallery opens only in the callback, when the reported code equals
						// the requested one and permission was granted; a denial leaves the screen
						// unchanged.
						PermissionUtils.requestPermission(MainActivity.this, 9, new PermissionUtils.OnRequestedPermissionListener() {
							
							@Override
							public void onPermissionResult(int requestedPermission, boolean permissionResult) {
								if(requestedPermission==9 && permissionResult){
									new AISCommon(MainActivity.this).getImageFromGallery(REQ_CODE_PICK_IMAGE);
								}
								
							}
						});	
						
						break;
					case R.id.laymore:
						SettingDialog();
						break;
					}
				}
			}, 1000);
		}
		// Posted on every click, including ignored ones, so each tap schedules its own reset.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isclicked = true;
			}
		}, 1500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored. A gallery result uses the returned intent's
		// data URI, while a camera result asks AISCommon for its content URI, and nothing opens if
		// that is null.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CODE_PICK_IMAGE) {
				
				startActivity(new Intent(MainActivity.this, EditorActivity.class).putExtra("imagepath", data.getData().toString()));
			}
			if (requestCode == REQ_CODE_CAMERA_IMAGE) {
				Uri mImageCaptureUri = new AISCommon(MainActivity.this).getContentUriForCamera();
				if(mImageCaptureUri!=null){
					
					startActivity(new Intent(MainActivity.this, EditorActivity.class).putExtra("imagepath", mImageCaptureUri.toString()));
				}
			}
		}
	}

	/**
	 * Each option calls the application object and then cancels the dialog, which runs the cancel
	 * listener below.
	 */
	private void SettingDialog() {
		
		
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_settings);

			// Rate App option

			LinearLayout RateApp = (LinearLayout) dialog.findViewById(R.id.layrate);
			RateApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app.rateApp(MainActivity.this);
					dialog.cancel();

				}
			});

			// more app option

			LinearLayout MoreApp = (LinearLayout) dialog.findViewById(R.id.laymore);
			MoreApp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app.showMoreApps(MainActivity.this);
					dialog.cancel();
				}
			});

			// Like US Option

			LinearLayout LikeUS = (LinearLayout) dialog.findViewById(R.id.layfb);
			LikeUS.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app.likeOnFacebook(MainActivity.this);
					dialog.cancel();

				}
			});

			// Back Button
			ImageView btnback = (ImageView) dialog.findViewById(R.id.btnback);
			btnback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();

				}
			});

			android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());

			// The dialog takes three quarters of size[0]: for 1080, 1080 - 270 = 810 pixels.
			lp.width = size[0] - size[0] / 4;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;

			// Closing with any option, the back arrow or the back key re-enables clicks at once,
			// without waiting for the 1.5 second timer.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					isclicked = true;
				}
			});
			dialog.show();

			// The transparent background and the computed size are applied after show().
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.getWindow().setAttributes(lp);
		
	}

	

	@Override
	public void onBackPressed() {
		if (isclicked) {
			// The exit dialog is built only when the application object calls this listener.
			// ivapply dismisses the dialog and finishes the activity; ivcancel only closes the
			// dialog.
			app.onBackPressed(this,new AdApplication.OnAppBackPressedListener() {
				
				@Override
				public void onAppBackPressed() {
					final Dialog dialog = new Dialog(MainActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_exit);

					ImageView ivapply = (ImageView) dialog.findViewById(R.id.ivapply);
					ivapply.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();

						}
					});

					ImageView ivcancel = (ImageView) dialog.findViewById(R.id.ivcancel);
					ivcancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();

						}
					});

					android.view.WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog.getWindow().getAttributes());

					lp.width = size[0] - size[0] / 4;
					lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
					dialog.show();

					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					dialog.getWindow().setAttributes(lp);
				}
			});
			
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Down draws the frame and up clears it, giving the pressed look.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {

			v.setBackgroundResource(R.drawable.frame);
		} else if (MotionEvent.ACTION_UP == event.getAction()) {
			v.setBackground(null);
		}
		// Returning false leaves the event unconsumed, so onClick still fires.
		return false;
	}

}
