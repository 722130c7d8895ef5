// Stand-in for the GetJar SDK's licence check listener (outside billing SDK).
package com.getjar.sdk.listener;

public interface IsUnmanagedProductLicensedListener {
	void isUnmanagedProductLicensedEvent(String productId, Boolean isLicensed);
}
