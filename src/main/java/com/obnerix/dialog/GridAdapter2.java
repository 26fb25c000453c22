/*
 * Feeds a grid from three parallel string lists: row i shows name i and logo URL i, and opens
 * store link i when tapped. The logo is loaded through ImageLoader into the row's image view.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.arthisoft.aispromotion.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridAdapter2 extends BaseAdapter {
	Activity context;
	ArrayList<String> gameNameList, gameLogoList, gameStoreLink;

	public GridAdapter2(Activity context, ArrayList<String> gameNameList, ArrayList<String> gameLogoList, ArrayList<String> gameStoreLink) {
		this.context = context;
		this.gameNameList = gameNameList;
		this.gameLogoList = gameLogoList;
		this.gameStoreLink = gameStoreLink;
	}

	@Override
	public int getCount() {
		// The count comes from the names alone, so the logo and link lists need at least as many
		// entries, or getView throws IndexOutOfBoundsException.
		return gameNameList.size();
	}

	@Override
	public Object getItem(int position) {
		// The item of a position is its store link.
		return gameStoreLink.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled. The name, logo and click listener are
			// then all set again, so nothing from the row's earlier position remains.
			convertView = LayoutInflater.from(context).inflate(R.layout.ais_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.gameName)).setText(gameNameList.get(position));
		ImageLoader.getInstance().displayImage(gameLogoList.get(position), (ImageView) convertView.findViewById(R.id.gameLogo));
		// A new listener replaces the old one on each bind, so a reused row opens its current
		// position's link.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gameStoreLink.get(position))));
			}
		});
		return convertView;
	}
}
