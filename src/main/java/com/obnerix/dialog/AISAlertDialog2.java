/*
 * Shows one promotional alert, picked at random from a list of Alert records and styled with that
 * record's colors and texts. The OK button opens the record's store URL and the cancel button just
 * closes. An existing instance acts as a launcher: showDialog builds a fresh AISAlertDialog2 over
 * the same list, gives it a random index through pos, and shows it. onCreate then applies that
 * index once the views exist. Both buttons and the back key close through dismissDialog, which
 * reports to one listener held statically for the whole class.
 */
package com.obnerix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arthisoft.aispromotion.R;

import java.util.ArrayList;
import java.util.Random;

public class AISAlertDialog2 extends Dialog{
	
	public Context context;
	/**
	 * Source records, read by index, so the list must be non-empty before showDialog is called.
	 */
	ArrayList<Alert> alertList;
	TextView alertTitle,alertDesc,alertOk,alertCancel;
	LinearLayout alertLayout;
	String storeUrl;
	/**
	 * Index into alertList that onCreate renders; it must be set before show() so onCreate sees
	 * it.
	 */
	int pos;
	
	/**
	 * Dialog last created by this launcher's showDialog; checked so a second copy is not stacked
	 * while it is visible.
	 */
	AISAlertDialog2 temp;
	
	public AISAlertDialog2(Context context,ArrayList<Alert> alertList) {
		super(context, R.style.dialog_theme);
		this.context = context;
		this.alertList = alertList;
		for(Alert adata : alertList)
		{
			Log.e("alert","Alert:"+adata.getAlertGamePackageName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		getWindow().getAttributes().windowAnimations = R.style.AlertAnimation;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.ais_dialog_alert);
		// The framework's default cancel on back is off; the overridden onBackPressed handles the
		// back key instead.
		setCancelable(false);
		
		alertLayout = (LinearLayout)findViewById(R.id.alertLayout);
		alertTitle = (TextView)findViewById(R.id.alertTitle);
		alertDesc = (TextView)findViewById(R.id.alertDesc);
		alertOk = (TextView)findViewById(R.id.alertOk);
		alertCancel = (TextView)findViewById(R.id.alertCancel);
		
		alertOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first and the store URL is opened 600 ms later, using
				// whatever storeUrl the last setupDialog stored.
				dismissDialog(false);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));		
					}
				}, 600);
			}
		});
		
		alertCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissDialog(false);				
			}
		});
		
		setupDialog(pos);
	}
	
	boolean showDialog(Context context)
	{
		boolean flag = false;		
		
		if(temp != null && temp.isShowing())
		{
			// already showing, nothing to do
		}
		else
		{
			temp = new AISAlertDialog2(context, alertList);
			// Random.nextInt needs a bound above zero, so an empty list throws here; with four
			// alerts the index is 0 to 3.
			pos = new Random().nextInt(alertList.size());
			temp.pos = pos;
			try {
				// temp's views are bound only in its onCreate, which runs inside show(), so any
				// exception from this early call is dropped and onCreate applies temp.pos again.
				temp.setupDialog(pos);
			} catch (Exception e) 
			{
			}
			temp.show();
			flag = true;
		}	
		return flag;
	}
	
	void setupDialog(int position)
	{		
		Alert alertData = null;
		String buttonText = null;
		alertData = alertList.get(position);	
		// A record whose status is false leaves the layout's default texts and colors. Every color
		// string must be accepted by Color.parseColor, which throws IllegalArgumentException
		// otherwise.
		if(alertData != null && alertData.getStatus())
		{
			storeUrl = alertData.getAlertStoreUrl();
			
			alertLayout.setBackgroundColor(Color.parseColor(alertData.getAlertBackgroundColor()));
			
			alertTitle.setBackgroundColor(Color.parseColor(alertData.getAlertHeaderColor()));
			alertTitle.setTextColor(Color.parseColor(alertData.getAlertHeaderTextColor()));
			alertTitle.setText(alertData.getAlertGameName());
			
			// The description color is fixed here and not taken from the alert record.
			alertDesc.setTextColor(Color.parseColor("#123456"));
			alertDesc.setText(alertData.getAlertMessage());
			
			alertOk.setTextColor(Color.parseColor(alertData.getAlertButtonTextColor()));
			alertOk.setBackgroundColor(Color.parseColor(alertData.getAlertButtonColor()));
			buttonText = alertData.getAlertButtonText();
			String okText = null, cancelText = null;			
			// Button text holds two comma-separated entries: the one containing "0" becomes cancel
			// and the other becomes OK, each cut at its first underscore. For example,
			// "Later_0,Install_1" gives cancel "Later" and OK "Install". If both entries contain
			// "0", the second check wins. Fewer than two entries lands in the catch and uses "Ok"
			// and "Cancel". If neither entry contains "0", both labels stay null.
			String[] alertButtons = buttonText.split(",");
			try 
			{			
				if(alertButtons[0].contains("0"))
				{
					cancelText = alertButtons[0].split("_")[0];
					okText = alertButtons[1].split("_")[0];
				}
				if(alertButtons[1].contains("0"))
				{
					cancelText = alertButtons[1].split("_")[0];
					okText = alertButtons[0].split("_")[0];
				}
			}
			catch(Exception e)
			{
				okText = "Ok";
				cancelText = "Cancel";
			}
			
			alertOk.setText(okText);
			
			alertCancel.setTextColor(Color.parseColor(alertData.getAlertButtonTextColor()));
			alertCancel.setBackgroundColor(Color.parseColor(alertData.getAlertButtonColor()));
			alertCancel.setText(cancelText);		
			
		}		
	}
	
	@Override
	public void onBackPressed() {
		// The back key reports true to the listener, while the buttons report false.
		dismissDialog(true);
	}
	
	void dismissDialog(boolean shouldShowExitDialog){
		if(listener!=null)
		{
			listener.onAlertBackPressed(shouldShowExitDialog);
		}
		dismiss();
	}
	
	/**
	 * Static, so one listener serves every instance, and each call to the setter replaces the
	 * previous one.
	 */
	private static OnAlertBackPressedListener listener;
	
	public interface OnAlertBackPressedListener{
		void onAlertBackPressed(boolean shouldShowExitDialog);
	}
	
	/**
	 * Attach Listener that'll be used to determine when user presses the back button
	 * @param onAlertBackPressedListener
	 */
	public static void setOnAlertBackPressedListener(OnAlertBackPressedListener onAlertBackPressedListener)
	{
		listener = onAlertBackPressedListener;
	}

}
