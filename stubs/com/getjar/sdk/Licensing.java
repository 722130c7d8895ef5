// Stand-in for the GetJar SDK's licence check (outside billing SDK). It answers "not licensed"
// on the main looper; only a test subclass may override isLicensed().
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

public class Licensing {
	private final GetJarContext mContext;

	public Licensing(GetJarContext context) {
		mContext = context;
	}

	public void isUnmanagedProductLicensedAsync(final String productId,
			final IsUnmanagedProductLicensedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.isUnmanagedProductLicensedEvent(productId, isLicensed(productId));
			}
		});
	}

	protected boolean isLicensed(String productId) {
		return false;
	}
}
