/*
 * Presents a "more apps" dialog with an auto-advancing banner carousel above a grid of games, both
 * filled from parallel lists of names, logos, images and store links. A CountDownTimer moves the
 * banner pager forward one page every three seconds, wrapping to the first page, and restarts
 * itself after each step. The timer, pager, grid and close button are static, so whichever dialog
 * was most recently constructed or inflated owns them. showDialog builds a new instance, whose
 * constructor replaces the timer, then starts that timer and shows the dialog. Closing goes
 * through dismissDialog, which notifies a static listener and cancels the timer.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthisoft.aispromotion.R;
import com.arthisoftlib.AISCommon;

import java.util.ArrayList;

public class AISDialog2 extends Dialog
{
	public Activity context;
	/**
	 * Shared by all instances; each constructor overwrites it with a new countdown.
	 */
	private static CountDownTimer myTimer;	
	ArrayList<String> bannerStoreLink, bannerImageList, gameStoreLink, gameNameList, gameLogoList;
	TextView enjoyView;
	String enjoyMessage;
	static GridView gameGrid;
	static ViewPager pager;
	static ImageButton close;
	public static ArrayList<Integer> orderByList;
	AISDialog2 tempDialog;
	
	public AISDialog2(Context context, ArrayList<String> bannerImageList, ArrayList<String> bannerStoreLink, ArrayList<String> gameNameList, ArrayList<String> gameLogoList, ArrayList<String> gameStoreLink, String enjoyMessage)
	{
		super(context);
		this.context = (Activity) context;
		this.bannerStoreLink = bannerStoreLink;
		this.bannerImageList = bannerImageList;
		this.gameStoreLink = gameStoreLink;
		this.gameNameList = gameNameList;
		this.gameLogoList = gameLogoList;
		this.enjoyMessage = enjoyMessage;		
		
		// onTick does nothing; only onFinish matters. With three banners the pager goes 0, 1, 2,
		// 0, one step per 3000 ms.
		myTimer = new CountDownTimer(3000, 1000) 
		{
			@Override
			public void onTick(long millisUntilFinished){}

			@Override
			public void onFinish() 
			{
				// pager is the static field assigned in onCreate; the first finish arrives 3 s
				// after start, by which time show() has inflated it.
				if(pager.getCurrentItem() == bannerImageList.size()-1)
				{
					pager.setCurrentItem(0);
				}
				else
				{
					pager.setCurrentItem(pager.getCurrentItem()+1);
				}
					
				// Restarting from onFinish makes the single countdown repeat until dismissDialog
				// cancels it.
				myTimer.start();
			}
		};		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ais_dialog_more);
		setCancelable(false);
		
		enjoyView = (TextView)findViewById(R.id.enjoyView);
		// A null or empty message falls back to the enjoy_more_apps string resource.
		enjoyView.setText(enjoyMessage == null || enjoyMessage.isEmpty() ? context.getString(R.string.enjoy_more_apps) : enjoyMessage);		
		
		close = (ImageButton)findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(false);				
			}
		});
		
		pager = (ViewPager)findViewById(R.id.pager);
		
		gameGrid = (GridView)findViewById(R.id.gameGrid);
		gameGrid.setAdapter(new GridAdapter2(context, gameNameList, gameLogoList, gameStoreLink));		
		
		/************ImageSlider************/
		
		if(bannerImageList == null || bannerImageList.size()==0)
		{
			// The pager is hidden when there are no banners, but it still gets an adapter below.
			pager.setVisibility(View.GONE);
		}
		
		pager.setAdapter(new ViewPagerAdapter2(context, null, bannerImageList, bannerStoreLink));
		
		
		/************set dialog size***************/
		int[] screenSize = new AISCommon(context).getScreenSizeInPixels();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		
		if( context.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
		{
			// Landscape: width minus a tenth, height minus a twentieth, three columns; screenSize
			// 1920 by 1080 gives 1728 by 1026. Portrait: width minus a fiftieth, height minus a
			// tenth, two columns; 1080 by 1920 gives 1059 by 1728, since 1080/50 truncates to 21.
			lp.width = screenSize[0]-screenSize[0]/10;
			lp.height = screenSize[1]-screenSize[1]/20;
			gameGrid.setNumColumns(3);
		}
		else
		{
			lp.width = screenSize[0]-screenSize[0]/50;
			lp.height = screenSize[1]-screenSize[1]/10;			
			gameGrid.setNumColumns(2);
		}		
		// Banner height is 22% of the dialog width, for example 1059 × 0.22 = 232.98, truncated to
		// 232.
		pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (lp.width * 0.22)));				
		getWindow().setAttributes(lp);		
	}
	
	boolean showDialog(Context context)
	{
		boolean flag = false;
		if(tempDialog == null || !tempDialog.isShowing())
		{
			tempDialog = new AISDialog2(context, bannerImageList, bannerStoreLink, gameNameList, gameLogoList, gameStoreLink, enjoyMessage);
			// Starts the timer that the new dialog's constructor just put in the static field.
			myTimer.start();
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
			listener.onDialogBackPressed(shouldShowExitDialog);
		}
		dismiss();
		// Cancels whichever timer the static field currently holds.
		myTimer.cancel();
	}
	
	static OnDialogBackPressedListener listener;
	
	public interface OnDialogBackPressedListener{
		void onDialogBackPressed(boolean shouldShowExitDialog);
	}
	
	/**
	 * Attach Listener that'll be used to determine when user presses the back button
	 * @param onDialogBackPressedListener
	 */
	public static void setOnDialogBackPressedListener(OnDialogBackPressedListener onDialogBackPressedListener)
	{
		listener = onDialogBackPressedListener;
	}

}
