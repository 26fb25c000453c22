/*
 * Shows a list of home ads in a sized dialog with a close button, using the first entry's header
 * color as the list background. showDialog creates and shows a new instance over the same data
 * unless the one it created before is still on screen. getStatus tells whether there is anything
 * to show. The close button and the back key both go through dismissDialog, which notifies a
 * static listener before dismissing.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.arthisoft.aispromotion.R;
import com.arthisoftlib.AISCommon;

import java.util.ArrayList;

public class AISHomeDialog extends Dialog
{
	public Activity context;
	ArrayList<HomeAd> homeDataList;
	private ListView gameGrid;
	static ImageButton close;
	AISHomeDialog tempDialog;

	public AISHomeDialog(Context context,ArrayList<HomeAd> homeDataList)
	{
		super(context);
		this.context = (Activity) context;
		this.homeDataList = homeDataList;		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ais_dialog_home);
		setCancelable(false);
		
		close = (ImageButton)findViewById(R.id.closeAdBtn);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(false);				
			}
		});		
		
		gameGrid = (ListView)findViewById(R.id.homeGridview);
		// If the list is null or empty, or the color string cannot be parsed, the exception is
		// dropped and the list keeps its layout background.
		try
		{
			gameGrid.setBackgroundColor(Color.parseColor(homeDataList.get(0).headerColor));
		}
		catch(Exception e)
		{
			
		}
		
		gameGrid.setAdapter(new HomeAdapter(context,homeDataList));
		
		/************set dialog size***************/
		int[] screenSize = new AISCommon(context).getScreenSizeInPixels();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		if( context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape width comes from screenSize[1], adding a third of it: 1080 gives 1080 +
			// 360 = 1440, and the height 1080 − 54 = 1026. Portrait: width minus a fiftieth,
			// height minus a tenth.
			lp.width = screenSize[1]+screenSize[1]/3;
			lp.height = screenSize[1]-screenSize[1]/20;
		}
		else
		{
			lp.width = screenSize[0]-screenSize[0]/50;
			lp.height = screenSize[1]-screenSize[1]/10;
		}					
		getWindow().setAttributes(lp);		
	}
	
	boolean showDialog(Context context)
	{
		boolean flag = false;
		// At most one dialog per launcher is on screen; the method returns false while the earlier
		// one is still showing.
		if(tempDialog == null || !tempDialog.isShowing())
		{			
			tempDialog = new AISHomeDialog(context,homeDataList);
			tempDialog.show();			
			flag = true;
		}
		return flag;
	}
	
	@Override
	public void onBackPressed() {
		// The back key reports true to the listener, and the close button reports false.
		dismissDialog(true);
	}
	
	void dismissDialog(boolean shouldShowExitDialog){
		if(listener!=null)
		{
			listener.onHomeDialogBackPressed(shouldShowExitDialog);
		}
		dismiss();
		
	}
	
	static OnHomeDialogBackPressedListener listener;
	
	public interface OnHomeDialogBackPressedListener{
		void onHomeDialogBackPressed(boolean shouldShowExitDialog);
	}
	
	/**
	 * Attach Listener that'll be used to determine when user presses the back button
	 * @param onHomeDialogBackPressedListener
	 */
	public static void setOnHomeDialogBackPressedListener(OnHomeDialogBackPressedListener onHomeDialogBackPressedListener)
	{
		listener = onHomeDialogBackPressedListener;
	}
	
	public boolean getStatus()
	{
		// False for a null or empty list, true otherwise.
		if(homeDataList == null || homeDataList.size()==0)
			return false;
		else
			return true;
	}
}
