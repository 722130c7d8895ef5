// Stand-in for the GetJar SDK's licensable product (outside billing SDK).
package com.getjar.sdk;

public class LicensableProduct extends Product {
	private final int mIconResId;
	private final License.LicenseScope mLicenseScope;

	public LicensableProduct(String productId, String productName, String productDescription,
			long amount, int iconResId, License.LicenseScope scope) {
		super(productId, productName, productDescription, amount);
		mIconResId = iconResId;
		mLicenseScope = scope;
	}
}
