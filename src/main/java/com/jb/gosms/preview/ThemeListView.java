/*
 * A page of the preview container that adds nothing to ScrollerFrameLayout; each of its three
 * constructors passes its arguments straight to the matching super constructor.
 */
package com.jb.gosms.preview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A page of the {@link ThemeContainerView}.
 */
public class ThemeListView extends ScrollerFrameLayout {

	public ThemeListView(Context context) {
		super(context);
	}

	public ThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThemeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
