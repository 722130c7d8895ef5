// Stand-in for the GetJar SDK's user sign-in listener (outside billing SDK).
package com.getjar.sdk.listener;

import com.getjar.sdk.User;

public interface EnsureUserAuthListener {
	void userAuthCompleted(User user);
}
