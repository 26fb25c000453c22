/*
 * Shows one picture for editing: the image named by the imagepath extra is decoded once, fitted
 * into the screen area, and handed to a GPU view with a sketch filter. The effect tab opens a
 * strip of shape overlays whose opacity the seek bar sets. The pencil tab swaps in a drawing view
 * seeded with a snapshot of the current picture, and the same seek bar then sets brush size. Save
 * and share both render the layoutsave view to a bitmap in an AsyncTask. The effect flag records
 * which mode owns the seek bar, and isclicked throttles the tab buttons.
 */
package com.obnerix.photosketchbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ais.application.AdApplication;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.obnerix.photosketchbook.DrawingView.setontouch;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditorActivity extends ArthisoftActivity implements OnClickListener, OnTouchListener {
	ImageView ivshowimage, ivdraw, ivback, iverase, ivoverlay;
	HorizontalListView hlimage;
	/**
	 * isclicked gates onClick so taps inside the re-arm window are ignored; shareopen stays true
	 * from starting a share until onActivityResult or a failed share clears it.
	 */
	boolean isclicked = true, shareopen;
	SeekBar seekalpha;
	String[] shape;
	LinearLayout layeffect, laysave, layshare, laypencil, laydraw, laydraww, layerasee;
	GPUImageView gpuimage;
	/**
	 * True while the overlay strip owns the seek bar, where progress sets overlay alpha; false
	 * while drawing, where progress sets brush size.
	 */
	boolean effect = true;
	Bitmap imagebitmap;
	Animation shake;
	RelativeLayout layoutmain, layoutresize, rellayout, layoutsave;
	List<String> list;
	DrawingView drawview;
	/**
	 * Pixel size of the fitted image computed in setLayout and reused by onClick to size the GPU
	 * view; both are 0 until that posted runnable runs.
	 */
	float height, width, ratio, imgRatio;
	CustomArrayAdapter adp;
	int[] size;

	AdApplication app;
	/**
	 * Caching is off here, unlike the adapter, so the loader keeps no copy of the picture or the
	 * overlays.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editor);
		app = (AdApplication) getApplication();

		// Skipped when the application already reports its promotion content as loaded.
		if (!app.isAisPromotionLoaded) {
			app.loadAisPromotion(EditorActivity.this);
		}

		size = new AISCommon(this).getScreenSizeInPixels();
		String imagepath = getIntent().getStringExtra("imagepath");
		// Evicting the path from both caches first makes the load below read the file as it is
		// now, not a copy cached earlier under the same path.
		DiskCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(imagepath, ImageLoader.getInstance().getMemoryCache());
		ivshowimage = (ImageView) findViewById(R.id.ivshowimage);
		ivback = (ImageView) findViewById(R.id.ivback);
		iverase = (ImageView) findViewById(R.id.iverase);
		ivdraw = (ImageView) findViewById(R.id.ivdraw);
		laydraww = (LinearLayout) findViewById(R.id.laydraww);
		layerasee = (LinearLayout) findViewById(R.id.layerasee);
		laypencil = (LinearLayout) findViewById(R.id.laypencil);
		laysave = (LinearLayout) findViewById(R.id.laysave);
		layshare = (LinearLayout) findViewById(R.id.layshare);
		layeffect = (LinearLayout) findViewById(R.id.layeffect);
		laydraw = (LinearLayout) findViewById(R.id.layoutdraw);
		layoutmain = (RelativeLayout) findViewById(R.id.layoutmain);
		layoutresize = (RelativeLayout) findViewById(R.id.layoutresize);
		rellayout = (RelativeLayout) findViewById(R.id.rellayout);
		layoutsave = (RelativeLayout) findViewById(R.id.layoutsave);
		hlimage = (HorizontalListView) findViewById(R.id.hlimage);
		gpuimage = (GPUImageView) findViewById(R.id.gpuimage);
		ivoverlay = (ImageView) findViewById(R.id.ivoverlay);
		seekalpha = (SeekBar) findViewById(R.id.seekalpha);
		drawview = (DrawingView) findViewById(R.id.ivdrawing);
		shake = AnimationUtils.loadAnimation(EditorActivity.this, R.anim.shake);
		drawview.setTouchEnable(false);
		// Decoded synchronously; setLayout does nothing if this returns null.
		imagebitmap = ImageLoader.getInstance().loadImageSync(imagepath,options);
		// Must run after imagebitmap is set, because its posted runnable reads the bitmap's width
		// and height.
		setLayout();
		gpuimage.setImage(imagebitmap);
		gpuimage.setFilter(new GPUImageSketchFilter());
		gpuimage.setEnabled(false);
		app.loadInterstitial(this);
		ivdraw.setBackgroundResource(R.drawable.frame);
		try {
			// Asset names under shape; their order fixes the adapter positions and also the index
			// onItemClick uses for the overlay file.
			shape = getAssets().list("shape");
		} catch (Exception e) {
			e.printStackTrace();
		}
		list = new ArrayList<>();
		// The adapter keeps this list, so filling it after construction still reaches the adapter.
		adp = new CustomArrayAdapter(EditorActivity.this, list,imagepath);
		list.addAll(Arrays.asList(shape));
		// Marks row 0, the unshaped picture, as selected at start.
		adp.setSel(0);
		hlimage.setAdapter(adp);
		iverase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivdraw.setBackground(null);
				iverase.setBackgroundResource(R.drawable.frame);
				view.startAnimation(shake);
				drawview.setErase(true);
			}
		});
		ivdraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				iverase.setBackground(null);
				ivdraw.setBackgroundResource(R.drawable.frame);
				view.startAnimation(shake);
				// Switching back from erase restores a black brush at the seek bar's current
				// value.
				drawview.setBrushSize(seekalpha.getProgress());
				drawview.setColor(Color.BLACK);
				drawview.setErase(false);
			}
		});

		seekalpha.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@SuppressLint("NewApi")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (effect) {
					// ImageView.setImageAlpha exists only from API 16, so older devices use
					// setAlpha(int) instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						// Adding 50 keeps the overlay visible at the left end of the slider; with
						// max 100, alpha runs from 50 to 150 out of 255.
						ivoverlay.setAlpha(progress + 50);
					} else {
						ivoverlay.setImageAlpha(progress + 50);
					}
				} else {
					// In draw mode the max is 10, so the brush size runs 0 to 10.
					drawview.setBrushSize(progress);
				}
			}
		});

		hlimage.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection is pushed to the adapter and redrawn so the check mark moves to
				// the tapped row.
				adp.setSel(position);
				adp.notifyDataSetChanged();
				if (position != 0) {
					try {
						if (seekalpha.getVisibility() == View.GONE) {
							seekalpha.setVisibility(View.VISIBLE);
						}
						// Progress 100 maps through the seek listener to 100 + 50 = 150, the same
						// alpha that is set directly below.
						seekalpha.setProgress(100);
						// The base view takes its picture from the GPU view before the shape is
						// drawn on top.
						ivshowimage.setImageBitmap(gpuimage.getImage());
						ivoverlay
						.setImageBitmap(ImageLoader.getInstance().loadImageSync(
								"assets://shape/" + shape[position], options));
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							ivoverlay.setAlpha(150);
						} else {
							ivoverlay.setImageAlpha(150);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Position 0 restores the unfiltered picture and clears the overlay, and hides
					// the slider because there is no overlay alpha to set.
					if (seekalpha.getVisibility() == View.VISIBLE) {
						seekalpha.setVisibility(View.GONE);
					}
					ivshowimage.setImageBitmap(imagebitmap);
					ivoverlay.setImageBitmap(null);
				}
			}

		});
		laypencil.setOnClickListener(this);
		laysave.setOnClickListener(this);
		layshare.setOnClickListener(this);
		ivback.setOnClickListener(this);
		layeffect.setOnClickListener(this);

		// The tool bar and slider hide while a stroke is in progress and come back when it ends.
		drawview.setontouchlistner(new setontouch() {

			@Override
			public void touchup() {
				laydraw.setVisibility(View.VISIBLE);
				seekalpha.setVisibility(View.VISIBLE);
			}

			@Override
			public void touchdown() {
				laydraw.setVisibility(View.GONE);
				seekalpha.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}

	void loadAd() {
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		app.setAdToLayout(adLayout, this);
	}

	@Override
	public void onClick(View v) {
		// A click is ignored until the timer posted at the end sets isclicked back to true.
		if (isclicked) {
			isclicked = false;
			laypencil.setBackground(null);
			layeffect.setBackground(null);
			laysave.setBackground(null);
			layshare.setBackground(null);
			// Resets the GPU view to the fitted size from setLayout.
			gpuimage.getLayoutParams().height = (int) height;
			gpuimage.getLayoutParams().width = (int) width;
			switch (v.getId()) {
			case R.id.ivback:
				v.startAnimation(shake);
				onBackPressed();
				break;
			case R.id.laypencil:
				iverase.setBackground(null);
				ivdraw.setBackgroundResource(R.drawable.frame);
				// A second tap on pencil closes drawing mode, drops the drawing view's bitmap and
				// stops it taking touches.
				if (laydraw.getVisibility() == View.VISIBLE) {
					seekalpha.setVisibility(View.GONE);
					laydraw.setVisibility(View.GONE);
					laypencil.setBackground(null);
					drawview.setImageBitmap(null);
					drawview.setTouchEnable(false);
				} else {
					// Clearing effect first hands the seek bar to brush size before its progress
					// and max change below.
					effect = false;
					gpuimage.setVisibility(View.GONE);
					drawview.setTouchEnable(true);
					// The drawing surface starts from a snapshot of rellayout, so strokes land on
					// a copy of what is on screen.
					drawview.setImageBitmap(new AISCommon(this).getBitmapFromView(rellayout));
					hlimage.setVisibility(View.GONE);
					laydraw.setVisibility(View.VISIBLE);
					// The brush starts at 3 on a 0 to 10 scale; setBrushSize is also called
					// directly, so the size holds even if the progress did not change.
					seekalpha.setProgress(3);
					seekalpha.setMax(10);
					seekalpha.setVisibility(View.VISIBLE);
					drawview.setErase(false);
					drawview.setBrushSize(3);
					drawview.setColor(Color.BLACK);
					laypencil.setBackgroundResource(R.drawable.frame);
				}
				break;
			case R.id.layeffect:
				// The effect tab toggles the shape strip; opening it shows the GPU view, turns off
				// drawing and gives the seek bar back to overlay alpha with max 100.
				if (hlimage.getVisibility() == View.VISIBLE) {
					seekalpha.setVisibility(View.GONE);
					hlimage.setVisibility(View.GONE);
					layeffect.setBackground(null);
					drawview.setImageBitmap(null);
					drawview.setTouchEnable(false);
				} else {
					gpuimage.setVisibility(View.VISIBLE);
					drawview.setImageBitmap(null);
					drawview.setTouchEnable(false);
					hlimage.setVisibility(View.VISIBLE);
					laydraw.setVisibility(View.GONE);
					layeffect.setBackgroundResource(R.drawable.frame);
					effect = true;
					seekalpha.setMax(100);
					seekalpha.setVisibility(View.GONE);
				}
				break;
			case R.id.laysave:
				hlimage.setVisibility(View.GONE);
				laydraw.setVisibility(View.GONE);
				// Saving starts only when the callback reports request id 9 as granted; otherwise
				// the save tab's highlight is removed.
				PermissionUtils.requestPermission(EditorActivity.this, 
						9, 
						new PermissionUtils.OnRequestedPermissionListener() {
							@Override
							public void onPermissionResult(int requestPermissionID,
														   boolean isPermissionGranted) {
								if (requestPermissionID == 9
										&& isPermissionGranted) {
									new SaveImage().execute();
								} else {
									laysave.setBackground(null);
								}
							}
						});
				laysave.setBackgroundResource(R.drawable.frame);
				break;
			case R.id.layshare:
				hlimage.setVisibility(View.GONE);
				laydraw.setVisibility(View.GONE);
				seekalpha.setVisibility(View.GONE);
				// Another share task cannot start until shareopen is reset.
				if (!shareopen) {
					shareopen = true;
					new ShareImage().execute();
					layshare.setBackgroundResource(R.drawable.frame);
				}
				break;
			default:
				break;
			}
		}
		// Every click, accepted or ignored, posts its own timer, so the flag returns 500 ms after
		// the earliest pending timer, not after the last tap.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isclicked = true;
			}
		}, 500);
	}

	@Override
	public void onBackPressed() {
		// Back opens a confirm dialog instead of leaving; only the apply button finishes the
		// activity.
		final Dialog dialog = new Dialog(EditorActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exitactivity);
		ImageView ivapply = (ImageView) dialog.findViewById(R.id.ivapply);
		ivapply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		ImageView ivcancel = (ImageView) dialog.findViewById(R.id.ivcancel);
		ivcancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// The dialog is three quarters of the screen width; for example, 1080 px gives 1080 - 270
		// = 810.
		lp.width = size[0] - (size[0] / 4);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setAttributes(lp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that comes back, from the share or not, clears the share highlight and allows
		// another share.
		layshare.setBackground(null);
		shareopen = false;
	}

	/**
	 * Posted to layoutmain so that its measured size is available, then the image is fitted by
	 * whichever side limits it. Example: a 1000x1500 area (ratio 0.667) and a 2000x1000 image
	 * (ratio 2) take the else branch, so width is 1000 and height is 1000*1000/2000 = 500.
	 */
	void setLayout() {
		if (imagebitmap != null) {
			layoutmain.post(new Runnable() {
				@Override
				public void run() {
					ratio = (float) layoutmain.getWidth() / layoutmain.getHeight();
					imgRatio = (float) imagebitmap.getWidth() / imagebitmap.getHeight();
					if (ratio > imgRatio) {
						height = layoutmain.getHeight();
						width = height * imagebitmap.getWidth()
								/ imagebitmap.getHeight();
					} else {
						width = layoutmain.getWidth();
						height = width * imagebitmap.getHeight()
								/ imagebitmap.getWidth();
					}
					Log.v("Resize Layout:", "Width-"+width+" : Height-"+height);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					layoutresize.setLayoutParams(params);
					ivshowimage.setImageBitmap(imagebitmap);
				}
			});
		}
	}

	/**
	 * Renders layoutsave, with whatever overlay or drawing it holds, into the gallery and shows a
	 * progress dialog while it runs.
	 */
	private class SaveImage extends AsyncTask<Void, Void, Void> {
		Bitmap savebitmap;
		File saved;
		ProgressDialog progressDialog;
		AISCommon aisComman;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(
					EditorActivity.this,
					getResources().getString(R.string.plzwait) + "...",
					getResources().getString(R.string.savingImage) + "...",
					false);
			seekalpha.setVisibility(View.GONE);
			aisComman = new AISCommon(EditorActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// saved is null when saving failed, and that choice picks the toast text in
			// onPostExecute.
			savebitmap=aisComman.getBitmapFromView(layoutsave);
			saved = aisComman.saveBitmapToGallery(savebitmap);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(getBaseContext(),
					getResources().getString(saved != null ? R.string.saved : R.string.notsaved),
					Toast.LENGTH_LONG).show();
			laysave.setBackground(null);
		}
	}

	/**
	 * Captures layoutsave in the background, then hands the bitmap to the share helper after the
	 * dialog closes.
	 */
	private class ShareImage extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		Bitmap sharebitmap;
		private AISCommon aisComman;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(
					EditorActivity.this,
					getResources().getString(R.string.plzwait) + "...",
					getResources().getString(R.string.sharingimage) + "...",
					false);
			aisComman = new AISCommon(EditorActivity.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			sharebitmap=aisComman.getBitmapFromView(layoutsave);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A false return means no share was started, so the highlight and shareopen are reset
			// here, since onActivityResult will not do it.
			if (!aisComman.shareBitmap(sharebitmap, null, null, null, 71782)) {
				layshare.setBackground(null);
				shareopen = false;
			}
			// The bitmap is recycled as soon as the share call returns, and the field is cleared.
			sharebitmap.recycle();
			sharebitmap=null;
		}
	}
}
