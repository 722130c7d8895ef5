package com.jb.gosms.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jb.gosmspro.theme.gjtheme2.R;

/**
 * A row of page marks, one per page; the focused page's mark uses the focus drawable.
 */
public class IndicatorView extends LinearLayout {
	private int mFocusResId = R.drawable.theme_preview_indicator_focus;
	private int mUnFocusResId = R.drawable.theme_preview_indicator_unfocus;
	private int mMargin;
	private int mFocusItem;

	public IndicatorView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setFocusResId(int resId) {
		mFocusResId = resId;
		updateItems();
	}

	public void setUnFocusResId(int resId) {
		mUnFocusResId = resId;
		updateItems();
	}

	/**
	 * The space on either side of each mark, in dp; applies to the marks made by the next
	 * setSize.
	 */
	public void setMargin(int margin) {
		mMargin = (int) (margin * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setSize(int size) {
		removeAllViews();
		for (int i = 0; i < size; i++) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = mMargin;
			params.rightMargin = mMargin;
			addView(new ImageView(getContext()), params);
		}
		updateItems();
	}

	public void setFocusItem(int index) {
		mFocusItem = index;
		updateItems();
	}

	private void updateItems() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			((ImageView) getChildAt(i)).setImageResource(i == mFocusItem ? mFocusResId : mUnFocusResId);
		}
	}
}
