package com.jb.gosms.preview.scroller;

import android.graphics.Canvas;

/**
 * A page that {@link ScreenScroller} draws: it asks for the visibility, draws it at the current
 * offset and turns the drawing cache of its children on while scrolling and off once settled.
 */
public interface SubScreen {
	int getVisibility();

	void draw(Canvas canvas);

	void buildChildrenDrawingCache();

	void setChildrenDrawnWithCacheEnabled(boolean enabled);
}
