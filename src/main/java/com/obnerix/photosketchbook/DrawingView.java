/*
 * Lets the user draw freehand over the shown image. Strokes go into an off-screen bitmap the size
 * of the view, and onDraw draws that bitmap on top of the image. Touch draws only while enabled
 * and after the first size change has made the bitmap. The listener is told when a stroke starts
 * and ends. Erase mode clears pixels of the stroke bitmap only, so the image under them shows
 * again.
 */
package com.obnerix.photosketchbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DrawingView extends ImageView {
	Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// the strokes, kept apart from the image so that erasing leaves the image as it is
	Bitmap strokeBitmap;
	Canvas strokeCanvas;
	float lastX, lastY;
	boolean touchEnable;
	setontouch listener;

	public interface setontouch {
		void touchdown();

		void touchup();
	}

	public DrawingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPaint.setColor(Color.BLACK);
		drawPaint.setStyle(Paint.Style.STROKE);
		drawPaint.setStrokeJoin(Paint.Join.ROUND);
		drawPaint.setStrokeCap(Paint.Cap.ROUND);
		// The size is in dp; at a density of 2.0, 3 dp becomes a 6 px stroke.
		setBrushSize(3);
	}

	public void setontouchlistner(setontouch listener) {
		this.listener = listener;
	}

	public void setTouchEnable(boolean touchEnable) {
		this.touchEnable = touchEnable;
	}

	public void setColor(int color) {
		drawPaint.setColor(color);
	}

	public void setBrushSize(float size) {
		drawPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				getResources().getDisplayMetrics()));
	}

	public void setErase(boolean erase) {
		// CLEAR makes the covered stroke pixels transparent; null goes back to painting in the
		// current colour.
		drawPaint.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
	}

	/**
	 * A new image starts a new drawing
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (strokeBitmap != null) {
			strokeBitmap.eraseColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// A new bitmap is made on every size change, so strokes drawn before a resize are
			// lost. Its origin matches the view's, the same frame as the touch x and y.
			strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			strokeCanvas = new Canvas(strokeBitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strokeBitmap != null) {
			canvas.drawBitmap(strokeBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on the down event means the rest of that gesture is not delivered here.
		if (!touchEnable || strokeCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			if (listener != null) {
				listener.touchdown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds one straight segment from the last point, so a stroke is a chain of
			// short lines; the round join and cap keep the chain smooth.
			strokeCanvas.drawLine(lastX, lastY, x, y, drawPaint);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Up adds the last segment to the lift point before the listener is told.
			strokeCanvas.drawLine(lastX, lastY, x, y, drawPaint);
			if (listener != null) {
				listener.touchup();
			}
			break;
		default:
			// Other actions, such as cancel, are not consumed and do not redraw.
			return false;
		}
		invalidate();
		return true;
	}
}
