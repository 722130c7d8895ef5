package com.jb.gosms.preview;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of an activity that shows pages in a {@link ThemeContainerView}; keeps the current page
 * across a restart.
 */
public abstract class ThemeActivity extends Activity {
	protected ThemeContainerView mScreenView;
	protected ThemeListView[] mScreenViews;
	protected int mCurrentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
		if (savedInstanceState != null) {
			// init has read mCurrentTab back from "current_tab"
			mScreenView.gotoScreen(mCurrentTab, false);
		}
	}

	/**
	 * Sets the content, fills mScreenView and mScreenViews, and on a restart reads mCurrentTab
	 * from "current_tab".
	 */
	protected abstract void init(Bundle savedInstanceState);

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current_tab", mCurrentTab);
	}
}
