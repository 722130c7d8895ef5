package com.jb.gosms.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The preview pages. Once laid out it gives each {@link ThemeScanView} its height, from which
 * the page builds its preview image.
 */
public class ThemeContainerView extends ScreenScrollerView {
	private int mPageHeight;

	public ThemeContainerView(Context context) {
		super(context);
	}

	public ThemeContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(ThemeListView[] views) {
		// new pages need the height again
		mPageHeight = 0;
		setScreenViews(views, true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int height = b - t;
		if (height > 0 && height != mPageHeight) {
			mPageHeight = height;
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child instanceof ThemeScanView) {
					((ThemeScanView) child).resetHeight(height);
				}
			}
		}
	}
}
