/*
 * Scrolling changes only scrollOffset and asks for a new layout. onLayout rebuilds the children
 * from scratch on every pass, handing the old children back to the adapter for reuse and placing
 * only the items that show. A tap finds the child under its x and fires an item click for it. A
 * data change from the adapter also brings a new layout.
 */
package com.obnerix.photosketchbook;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Lays out the items of its adapter in one row that scrolls sideways;
 * each item is as wide as the row is high
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	ListAdapter adapter;
	/**
	 * Pixels scrolled from the first item's left edge; onLayout keeps it in range.
	 */
	int scrollOffset;
	/**
	 * Adapter position of the first child, so child i is position firstPosition + i. onLayout sets
	 * it and the tap handler reads it.
	 */
	int firstPosition;
	GestureDetector gestureDetector;

	DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			// A new layout picks up the new count and rebinds every visible row.
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed, or the detector sends no scroll or tap for
				// the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging the finger left
				// makes it positive, which raises the offset and moves the content left.
				scrollOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// Only x is checked, since each child fills the full height.
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(dataObserver);
		// A new adapter starts at its first item.
		scrollOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The old children are kept and then handed out in order as convertViews, whatever their
		// position was before.
		ArrayList<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		// Items are square, with a side equal to the view's height.
		int size = bottom - top;
		int width = right - left;
		// The offset is clamped to between 0 and the content width minus the view width. With 10
		// items of size 100 in a 350 px view, the upper bound is 650. When the content is narrower
		// than the view, that bound is negative and the offset becomes 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, adapter.getCount() * size - width));
		// Continuing the example: 650 / 100 gives position 6, whose left edge is at 600 - 650 =
		// -50.
		firstPosition = size == 0 ? 0 : scrollOffset / size;
		for (int position = firstPosition; position < adapter.getCount(); position++) {
			int childLeft = position * size - scrollOffset;
			// Stops at the first item that starts past the right edge; the example places
			// positions 6 to 9 at -50, 50, 150 and 250.
			if (childLeft >= width) {
				break;
			}
			View child = adapter.getView(position, recycled.isEmpty() ? null : recycled.remove(0), this);
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			// Each child is measured as exactly size by size, whatever its own layout params say.
			child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
			child.layout(childLeft, 0, childLeft + size, size);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
