package com.jb.gosms.analytic;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sponsorpay.tapjoy.getjar.utils.Config;

/**
 * Sends the theme's analytics for the tracker id Config.UA_NUMBER: the app start and the
 * channel uid the install came from.
 */
public class Analyst {
	private static final String CATEGORY_INSTALL = "install";
	private static final String ACTION_CHANNEL = "channel";

	private final Context mContext;
	private final GoogleAnalyticsTracker mTracker;

	public Analyst(Context context) {
		mContext = context;
		mTracker = GoogleAnalyticsTracker.getInstance();
	}

	public void startAnalysation() {
		mTracker.startNewSession(Config.UA_NUMBER, mContext);
		mTracker.trackPageView("/" + mContext.getPackageName() + "/start");
	}

	public void uploadReferrerInfo() {
		mTracker.trackEvent(CATEGORY_INSTALL, ACTION_CHANNEL,
				String.valueOf(Config.GO_SMS_CHANNEL), Config.GO_SMS_CHANNEL);
		mTracker.dispatch();
	}

	public void stopAnalysation() {
		mTracker.stopSession();
	}
}
