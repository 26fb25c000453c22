/*
 * Feeds a ViewPager one stretched ImageView per banner address. Each image is loaded through the
 * shared image loader, and a tap opens the banner's store link with a view intent. The three lists
 * are matched by index, and the page count comes from the image list alone.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ViewPagerAdapter2 extends PagerAdapter {
	Activity context;
	ArrayList<String> bannerNameList, bannerImageList, bannerStoreLink;

	public ViewPagerAdapter2(Activity context, ArrayList<String> bannerNameList, ArrayList<String> bannerImageList, ArrayList<String> bannerStoreLink) {
		this.context = context;
		this.bannerNameList = bannerNameList;
		this.bannerImageList = bannerImageList;
		this.bannerStoreLink = bannerStoreLink;
	}

	@Override
	public int getCount() {
		// A null image list gives no pages.
		return bannerImageList == null ? 0 : bannerImageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, because instantiateItem returns the view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView banner = new ImageView(context);
		// FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
		banner.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(bannerImageList.get(position), banner);
		banner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured when the page is built, so the store link must sit at the
				// same index as its image.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerStoreLink.get(position))));
			}
		});
		container.addView(banner);
		return banner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that the pager discards.
		container.removeView((View) object);
	}
}
