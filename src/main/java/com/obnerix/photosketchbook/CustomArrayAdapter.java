/*
 * Backs a horizontal picker of overlay shapes, where each row shows a thumbnail loaded through the
 * shared image loader instance and one row carries a check mark. Row 0 shows the image path given
 * at construction, and every other row shows the entry named by the list under the shape prefix.
 * The caller sets the marked row with setSel and must then call notifyDataSetChanged, since
 * getView reads pos only when rows are rebound.
 */
package com.obnerix.photosketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class CustomArrayAdapter extends ArrayAdapter<String> {
	Context context;
	public static int Selected_frame;
	String imageUri,path;
	String shapePath;
	int pos;
	List<String> values;
	/**
	 * Thumbnails are cached in memory and on disk and decoded at a power-of-two sample size in
	 * RGB_565, which keeps many small rows cheap.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Kept on each row view through setTag, so recycled rows skip findViewById.
	 */
	class Holder {
		public ImageView ivStickerListItem;
		public ImageView ivStickerSelected;
	}
	public String getPath(){
		return shapePath;
	}
	public void setSel(int p){
		this.pos=p;
	}
	public void setPath(String shapePath){
		this.shapePath=shapePath;
	}
	public CustomArrayAdapter(Context context, List<String> values,String path) {
		super(context, R.layout.custom_data_view, values);
		this.context = context;
		this.values = values;
		// Prefix joined to each list entry in getView; setPath replaces it and getPath returns it.
		shapePath="assets://shape/";
		this.path=path;
	}

	private LayoutInflater mInflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// inflate the item layout
			convertView = mInflater.inflate(R.layout.custom_data_view, parent,
					false);
			// initialize the view holder
			Holder holder = new Holder();
			holder.ivStickerListItem = (ImageView) convertView
					.findViewById(R.id.ivStickerListItem);
			holder.ivStickerSelected = (ImageView) convertView
					.findViewById(R.id.ivStickerSelected);
			convertView.setTag(holder);
		}

		// position 0 shows the original image, the others show the shapes
		Holder holder = (Holder) convertView.getTag();
		if (position == 0) {
			ImageLoader.getInstance().displayImage(path, holder.ivStickerListItem, options);
		} else {
			imageUri= shapePath+ values.get(position);
			ImageLoader.getInstance().displayImage(imageUri, holder.ivStickerListItem, options);
		}

		// The mark is cleared explicitly on the other rows, otherwise a recycled view would keep
		// the check from the position it showed before.
		if (position == pos) {
			holder.ivStickerSelected.setImageResource(R.drawable.done);
		} else {
			holder.ivStickerSelected.setImageBitmap(null);
		}

		return convertView;
	}
}
