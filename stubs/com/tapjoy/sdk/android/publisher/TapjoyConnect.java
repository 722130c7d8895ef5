// Stand-in for the Tapjoy SDK's connection (outside offers SDK). It keeps the ids it was
// connected with; showOffers() shows nothing and pays nothing, it only logs.
package com.tapjoy.sdk.android.publisher;

import android.content.Context;

public class TapjoyConnect {
	private static final String TAG = "TapjoyConnect";
	private static TapjoyConnect sInstance;

	private final Context mContext;
	private final String mAppId;
	private final String mSecretKey;

	private TapjoyConnect(Context context, String appId, String secretKey) {
		mContext = context;
		mAppId = appId;
		mSecretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(context, appId, secretKey);
		TapjoyLog.i(TAG, "connect " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getSecretKey() {
		return mSecretKey;
	}

	public void showOffers() {
		TapjoyLog.i(TAG, "showOffers " + mAppId);
	}
}
