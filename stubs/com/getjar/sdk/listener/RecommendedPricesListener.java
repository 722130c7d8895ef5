// Stand-in for the GetJar SDK's recommended prices listener (outside billing SDK).
package com.getjar.sdk.listener;

import com.getjar.sdk.RecommendedPrices;

public interface RecommendedPricesListener {
	void recommendedPricesEvent(RecommendedPrices prices);
}
