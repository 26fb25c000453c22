/*
 * Shows HomeAd items in the base grid and adds, for each row, a download label and a text colour
 * for both labels.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arthisoft.aispromotion.R;

import java.util.ArrayList;

public class HomeAdapter extends GridAdapter2 {
	ArrayList<HomeAd> homeDataList;

	public HomeAdapter(Activity context, ArrayList<HomeAd> homeDataList) {
		// Empty lists are passed up and then filled from homeDataList, so the three lists line up
		// index for index with homeDataList.
		super(context, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		this.homeDataList = homeDataList;
		for (HomeAd homeAd : homeDataList) {
			gameNameList.add(homeAd.gameName);
			gameLogoList.add(homeAd.imageLogoUrl);
			gameStoreLink.add(homeAd.storeUrl);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base call binds the name, logo and click. The row layout must also contain
		// gameDownload.
		View row = super.getView(position, convertView, parent);
		TextView name = (TextView) row.findViewById(R.id.gameName);
		TextView download = (TextView) row.findViewById(R.id.gameDownload);
		download.setText(homeDataList.get(position).downloadText);
		// Color.parseColor rejects malformed strings, such as one without a leading #. The
		// exception is swallowed, so the row keeps the colours its views already had. A value of
		// "#FF0000" turns both labels red.
		try {
			int textColor = Color.parseColor(homeDataList.get(position).textColor);
			name.setTextColor(textColor);
			download.setTextColor(textColor);
		} catch (Exception e) {
		}
		return row;
	}
}
