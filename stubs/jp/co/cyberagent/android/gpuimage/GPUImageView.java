/*
 * Stand-in for GPUImage's GPUImageView (GPUImage renders with OpenGL, which does not run here).
 * A FrameLayout that shows its image through the filter, computed on the CPU.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
	ImageView imageView;
	Bitmap image;
	Bitmap filteredImage;
	GPUImageSketchFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setImage(Bitmap image) {
		this.image = image;
		render();
	}

	public void setFilter(GPUImageSketchFilter filter) {
		this.filter = filter;
		render();
	}

	/**
	 * @return the filtered image
	 */
	public Bitmap getImage() {
		return filteredImage;
	}

	void render() {
		filteredImage = image == null || filter == null ? image : filter.filter(image);
		imageView.setImageBitmap(filteredImage);
	}
}
