// Stand-in for the Tapjoy SDK's logger (outside offers SDK): logs only when enabled.
package com.tapjoy.sdk.android.publisher;

import android.util.Log;

public class TapjoyLog {
	private static boolean sLoggingEnabled = false;

	public static void enableLogging(boolean enable) {
		sLoggingEnabled = enable;
	}

	static void i(String tag, String msg) {
		if (sLoggingEnabled) {
			Log.i(tag, msg);
		}
	}
}
