/*
 * Stand-in for GPUImage's sketch filter (GPUImage renders with OpenGL, which does not run here,
 * and the 1.x package that the app imports is not served). It does the same work on the CPU:
 * the grey level of each pixel, the Sobel edge strength around it, inverted into dark lines on white.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageSketchFilter {

	public Bitmap filter(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		float[] grey = new float[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			grey[i] = (0.2125f * Color.red(c) + 0.7154f * Color.green(c) + 0.0721f * Color.blue(c)) / 255f;
		}
		for (int y = 0; y < height; y++) {
			int up = Math.max(y - 1, 0) * width;
			int row = y * width;
			int down = Math.min(y + 1, height - 1) * width;
			for (int x = 0; x < width; x++) {
				int left = Math.max(x - 1, 0);
				int right = Math.min(x + 1, width - 1);
				float h = -grey[up + left] - 2f * grey[row + left] - grey[down + left]
						+ grey[up + right] + 2f * grey[row + right] + grey[down + right];
				float v = -grey[up + left] - 2f * grey[up + x] - grey[up + right]
						+ grey[down + left] + 2f * grey[down + x] + grey[down + right];
				int level = Math.round(255f * (1f - Math.min(1f, (float) Math.sqrt(h * h + v * v))));
				pixels[row + x] = Color.rgb(level, level, level);
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
