// Stand-in for the GetJar SDK's product (outside billing SDK): what a GetJar page sells.
package com.getjar.sdk;

public class Product {
	private final String mProductId;
	private final String mProductName;
	private final String mProductDescription;
	private final long mAmount;

	protected Product(String productId, String productName, String productDescription, long amount) {
		mProductId = productId;
		mProductName = productName;
		mProductDescription = productDescription;
		mAmount = amount;
	}

	public String getProductId() {
		return mProductId;
	}

	public long getAmount() {
		return mAmount;
	}

	@Override
	public String toString() {
		return mProductId + " (" + mProductName + ") " + mAmount;
	}
}
