// Stand-in for the GetJar SDK's user sign-in (outside billing SDK). No account is asked for:
// it completes with a user on the main looper.
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {
	private final GetJarContext mContext;

	public UserAuth(GetJarContext context) {
		mContext = context;
	}

	public void ensureUserAsync(String title, final EnsureUserAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.userAuthCompleted(new User());
			}
		});
	}
}
