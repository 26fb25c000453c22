/*
 * Shows image interstitials from a list in turn, one per showDialog call, returning to the first
 * after the last. Layout and sizing follow the image dialog: the first bitmap's size fixes the
 * aspect ratio, and a posted runnable resizes the image view after layout. showDialog keeps a
 * running index on the launcher instance, passes it to a new dialog through indexToShow, and shows
 * it; onCreate then renders that entry. Tapping the image opens its store link. Tap, close and
 * back all report to a static listener.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.arthisoft.aispromotion.R;
import com.arthisoftlib.AISCommon;

import java.util.ArrayList;

public class AISInterstitialDialog extends Dialog
{
	public Activity context;
	ArrayList<Image> interstitialAdList;
	ImageView adImage;
	private ImageButton closeAdBtn;
	String imageStoreLink;
	int imageHeight,imageWidth ;
	
	/**
	 * -1 means nothing has been shown yet, so the first showDialog moves it to 0.
	 */
	int indexToShow=-1;
	AISInterstitialDialog tempDialog;

	public AISInterstitialDialog(Context context, ArrayList<Image> imageAdList)
	{
		super(context);
		this.context = (Activity) context;	
		interstitialAdList = imageAdList;			
		// The first bitmap sets the aspect ratio for every interstitial, so the list must be
		// non-empty and its first bitmap non-null.
		imageWidth = imageAdList.get(0).getImageBitmap().getWidth();
		imageHeight = imageAdList.get(0).getImageBitmap().getHeight();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getWindow().getAttributes().windowAnimations = R.style.ImageAnimation;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);		
		setContentView(R.layout.ais_dialog_image);
		
		adImage = (ImageView)findViewById(R.id.adImage);
		adImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The store link opens before the dialog dismisses, and the listener is told
				// false.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageStoreLink)));
				dismissDialog(false);
			}
		});
		
		closeAdBtn = (ImageButton)findViewById(R.id.closeAdBtn);
		closeAdBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			dismissDialog(false);
			}
		});
		
		/************set dialog size***************/
		int[] screenSize = new AISCommon(context).getScreenSizeInPixels();		
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());				
		
		if( context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape: width wraps the content, height is screen height minus a twentieth.
			// Portrait: width is screen width minus a fiftieth, height wraps.
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.height = screenSize[1]-screenSize[1]/20;			
		}
		else
		{
			lp.width = screenSize[0]-screenSize[0]/50;		
			lp.height = LayoutParams.WRAP_CONTENT;			
		}	
		
		// scale the image view to keep the bitmap's aspect ratio
		adImage.post(new Runnable() {
			
			@Override
			public void run() {
				
				if(context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
				{
					
						int newHeight = adImage.getHeight();
						// After layout the width follows the measured height: a 600 by 400 bitmap
						// at height 1026 gives 1539.
						int newWidth = (imageWidth*newHeight)/imageHeight;							
						FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)adImage.getLayoutParams();
						ll.width = newWidth;
						ll.height = newHeight;
						adImage.setLayoutParams(ll);
					
				}
				else
				{			
					int newWidth = adImage.getWidth();
					// Portrait: a view width of 1059 with a 600 by 400 bitmap gives a height of
					// 706.
					int newHeight = (imageHeight*newWidth)/imageWidth;					
					FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)adImage.getLayoutParams();
					ll.width = newWidth;
					ll.height = newHeight;
					adImage.setLayoutParams(ll);
				}
				adImage.setScaleType(ScaleType.FIT_XY);
			}
		});		
		
		
		// A null or empty list skips setup. A negative index, as on a dialog shown without
		// showDialog, falls back to entry 0.
		if(interstitialAdList!= null && interstitialAdList.size()>0)
		setupImageDialog(indexToShow < 0 ? 0 : indexToShow);
		getWindow().setAttributes(lp);		
		setCancelable(false);	
		
		
	}
	
	void setupImageDialog (int position)
	{
		 imageStoreLink = interstitialAdList.get(position).getImageStoreLink();
		 adImage.setImageBitmap(interstitialAdList.get(position).getImageBitmap());
	}
	
	boolean getStatus()
	{
		// False only for a non-null empty list; a null list yields true.
		return interstitialAdList == null || interstitialAdList.size() != 0;		
	}
	
	boolean showDialog(Context context)
	{
		boolean flag = false;
		if(tempDialog == null || !tempDialog.isShowing())
		{	
			tempDialog = new AISInterstitialDialog(context,interstitialAdList);
			// Round robin: the index is compared to the size after the increment, so three images
			// give 0, 1, 2, 0, and so on.
			indexToShow ++;
			if(indexToShow == interstitialAdList.size())
				indexToShow = 0;
			tempDialog.indexToShow = indexToShow;
			try {
				// Views exist only after show() runs onCreate, so any exception here is dropped
				// and onCreate renders indexToShow.
				tempDialog.setupImageDialog(indexToShow);
			} catch (Exception e) 
			{
			}			
			tempDialog.show();			
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {
		dismissDialog(true);
	}
	
	void dismissDialog(boolean shouldShowExitDialog){
		if(listener!=null)
		{
			// This boolean callback is separate from Dialog.onBackPressed(): back reports true,
			// while tap and close report false.
			listener.onBackPressed(shouldShowExitDialog);
		}
		dismiss();			
	}
	
	/**
	 * Static, so one listener is shared by every instance, and the setter replaces it.
	 */
	static OnBackPressedListener listener;
	
	public interface OnBackPressedListener{
		void onBackPressed(boolean shouldShowExitDialog);
	} 
	
	/**
	 * Attach Listener that'll be used to determine when user presses the back button
	 * @param onBackPressedListener
	 */
	public static void setOnBackPressedListener(OnBackPressedListener onBackPressedListener)
	{
		listener = onBackPressedListener;
	}
}
