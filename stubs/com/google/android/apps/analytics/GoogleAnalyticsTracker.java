// Stand-in for the analytics service's tracker library. It sends nothing anywhere: it keeps the
// hits of the current session and logs them when dispatch() "sends" them.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "AnalyticsTracker";
	private static GoogleAnalyticsTracker sInstance;

	private String mAccountId;
	private boolean mSessionStarted = false;
	private final List<Hit> mPending = new ArrayList<Hit>();
	private final List<Hit> mDispatched = new ArrayList<Hit>();

	/** One recorded hit: a page view (page set) or an event (category, action, label, value). */
	public static class Hit {
		public final String accountId;
		public final String page;
		public final String category;
		public final String action;
		public final String label;
		public final int value;

		Hit(String accountId, String page, String category, String action, String label, int value) {
			this.accountId = accountId;
			this.page = page;
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}

		@Override
		public String toString() {
			if (page != null) {
				return "[" + accountId + "] pageview " + page;
			}
			return "[" + accountId + "] event " + category + "/" + action + "/" + label + "/" + value;
		}
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/** Starts a session for the account; the hits of an earlier session are dropped. */
	public synchronized void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
		mSessionStarted = true;
		mPending.clear();
		mDispatched.clear();
		Log.i(TAG, "session started for " + accountId);
	}

	public synchronized void trackPageView(String page) {
		if (mSessionStarted) {
			mPending.add(new Hit(mAccountId, page, null, null, null, 0));
		}
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		if (mSessionStarted) {
			mPending.add(new Hit(mAccountId, null, category, action, label, value));
		}
	}

	/** "Sends" the pending hits: logs them, moves them to the dispatched list. */
	public synchronized boolean dispatch() {
		if (!mSessionStarted || mPending.isEmpty()) {
			return false;
		}
		for (Hit hit : mPending) {
			Log.i(TAG, "dispatch " + hit);
		}
		mDispatched.addAll(mPending);
		mPending.clear();
		return true;
	}

	/** Ends the session; the kept hits stay readable. */
	public synchronized void stopSession() {
		mSessionStarted = false;
		Log.i(TAG, "session stopped for " + mAccountId);
	}

	public synchronized boolean isSessionStarted() {
		return mSessionStarted;
	}

	public synchronized String getAccountId() {
		return mAccountId;
	}

	/** Hits recorded but not yet dispatched. */
	public synchronized List<Hit> getPendingHits() {
		return new ArrayList<Hit>(mPending);
	}

	/** Hits that dispatch() has sent in this session. */
	public synchronized List<Hit> getDispatchedHits() {
		return new ArrayList<Hit>(mDispatched);
	}
}
