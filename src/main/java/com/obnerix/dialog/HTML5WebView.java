/*
 * A web view that, when built, places itself in its own FrameLayout that it fills. Callers add
 * getLayout() to their screens, since the web view already has that parent.
 */
package com.obnerix.dialog;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView {
	FrameLayout layout;

	public HTML5WebView(Context context) {
		super(context);
		layout = new FrameLayout(context);
		layout.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @return the view that holds the web view
	 */
	public FrameLayout getLayout() {
		return layout;
	}
}
