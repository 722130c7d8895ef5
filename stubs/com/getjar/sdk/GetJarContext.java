// Stand-in for the GetJar SDK's context (outside billing SDK): it keeps the app id, token,
// Android context and the ResultReceiver that GetJar pages answer to.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext {
	private final String mApplicationKey;
	private final String mToken;
	private final Context mAndroidContext;
	private final ResultReceiver mResultReceiver;

	GetJarContext(String applicationKey, String token, Context context, ResultReceiver receiver) {
		mApplicationKey = applicationKey;
		mToken = token;
		mAndroidContext = context;
		mResultReceiver = receiver;
	}

	/** The receiver that page responses (Close, PurchaseSucceeded) are sent to. */
	public ResultReceiver getResultReceiver() {
		return mResultReceiver;
	}
}
