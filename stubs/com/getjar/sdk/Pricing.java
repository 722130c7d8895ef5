// Stand-in for the GetJar SDK's pricing request (outside billing SDK): a base price.
package com.getjar.sdk;

public class Pricing {
	private final int mBasePrice;

	public Pricing(int basePrice) {
		mBasePrice = basePrice;
	}

	public int getBasePrice() {
		return mBasePrice;
	}
}
