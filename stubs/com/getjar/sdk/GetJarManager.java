// Stand-in for the GetJar SDK's entry point (outside billing SDK): creates the GetJarContext.
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {
	public static GetJarContext createContext(String applicationKey, String token,
			Context context, ResultReceiver receiver) {
		return new GetJarContext(applicationKey, token, context, receiver);
	}
}
