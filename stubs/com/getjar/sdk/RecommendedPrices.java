// Stand-in for the GetJar SDK's recommended prices (outside billing SDK): a price per Pricing.
package com.getjar.sdk;

import java.util.HashMap;
import java.util.Map;

public class RecommendedPrices {
	private final Map<Pricing, Integer> mPrices = new HashMap<Pricing, Integer>();

	RecommendedPrices() {
	}

	void put(Pricing pricing, int price) {
		mPrices.put(pricing, price);
	}

	public Integer getRecommendedPrice(Pricing pricing) {
		return mPrices.get(pricing);
	}
}
