/*
 * A FrameLayout page that builds and drops drawing caches for its children when the scroller asks.
 */
package com.jb.gosms.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jb.gosms.preview.scroller.SubScreen;

/**
 * A page of a {@link ScreenScrollerView}.
 */
public class ScrollerFrameLayout extends FrameLayout implements SubScreen {

	public ScrollerFrameLayout(Context context) {
		super(context);
	}

	public ScrollerFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void buildChildrenDrawingCache() {
		// Both flags are set before building, then each direct child builds its own auto-scaled
		// cache bitmap.
		setChildrenDrawingCacheEnabled(true);
		setChildrenDrawnWithCacheEnabled(true);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).buildDrawingCache(true);
		}
	}

	@Override
	public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
		if (!enabled) {
			// also drops the caches built while scrolling
			setChildrenDrawingCacheEnabled(false);
		}
	}
}
