/*
 * Shows one full-image ad, picked at random from a list of Image records. Tapping the image opens
 * that record's store link, and the close button just dismisses. The first record's bitmap fixes
 * the aspect ratio, and after layout the image view is resized to keep that ratio against its
 * measured width in portrait or height in landscape. showDialog creates a new instance over the
 * same list, passes a random index through pos, and shows it; onCreate renders that index. Every
 * close goes through dismissDialog and a static listener.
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
import java.util.Random;

public class AISImageDialog2 extends Dialog
{
	public Activity context;
	ArrayList<Image> imageAdList;
	ImageView adImage;
	private ImageButton closeAdBtn;
	String imageStoreLink;
	int imageHeight,imageWidth ;
	
	int pos;
	AISImageDialog2 tempDialog;

	public AISImageDialog2(Context context, ArrayList<Image> imageAdList)
	{
		super(context);
		this.context = (Activity) context;	
		this.imageAdList = imageAdList;			
		// Every ad is scaled with the first bitmap's ratio, so the list must be non-empty and its
		// first bitmap non-null.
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
					
						// Runs after layout, so getHeight and getWidth return measured sizes.
						// Landscape example: a 600 by 400 bitmap with a view height of 1026 gives
						// a width of 600 × 1026 / 400 = 1539.
						int newHeight = adImage.getHeight();
						int newWidth = (imageWidth*newHeight)/imageHeight;							
						FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)adImage.getLayoutParams();
						ll.width = newWidth;
						ll.height = newHeight;
						adImage.setLayoutParams(ll);
					
				}
				else
				{			
					int newWidth = adImage.getWidth();
					// Portrait example: with a view width of 1059, a 600 by 400 bitmap gives a
					// height of 400 × 1059 / 600 = 706.
					int newHeight = (imageHeight*newWidth)/imageWidth;					
					FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams)adImage.getLayoutParams();
					ll.width = newWidth;
					ll.height = newHeight;
					adImage.setLayoutParams(ll);
				}
				// FIT_XY stretches the bitmap to exactly the bounds computed above.
				adImage.setScaleType(ScaleType.FIT_XY);
			}
		});		
		
		// Uses the pos copied in by showDialog, or 0 when the dialog is shown without it.
		setupImageDialog(pos);
		getWindow().setAttributes(lp);		
		setCancelable(false);	
		
		
	}
	
	void setupImageDialog (int position)
	{
		 imageStoreLink = imageAdList.get(position).getImageStoreLink();
		 adImage.setImageBitmap(imageAdList.get(position).getImageBitmap());
	}
	
	boolean getStatus()
	{
		// False only for a non-null empty list; a null list yields true.
		return imageAdList == null || imageAdList.size() != 0;		
	}
	
	boolean showDialog(Context context)
	{
		boolean flag = false;
		if(tempDialog == null || !tempDialog.isShowing())
		{	
			tempDialog = new AISImageDialog2(context,imageAdList);
			// nextInt needs a positive bound; with five ads the index is 0 to 4.
			pos = new Random().nextInt(imageAdList.size());
			tempDialog.pos = pos;
			try {
				// The new dialog's views are bound only when show() runs onCreate, so any
				// exception here is dropped and onCreate applies pos.
				tempDialog.setupImageDialog(pos);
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
			listener.onImageBackPressed(shouldShowExitDialog);
		}
		dismiss();			
	}
	
	static OnImageBackPressedListener listener;
	
	public interface OnImageBackPressedListener{
		void onImageBackPressed(boolean shouldShowExitDialog);
	}
	
	/**
	 * Attach Listener that'll be used to determine when user presses the back button
	 * @param onBackPressedListener
	 */
	public static void setOnImageBackPressedListener(OnImageBackPressedListener onBackPressedListener)
	{
		listener = onBackPressedListener;
	}
}
