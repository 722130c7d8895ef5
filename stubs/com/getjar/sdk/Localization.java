// Stand-in for the GetJar SDK's localized pricing (outside billing SDK). It recommends each
// asked price unchanged, answering on the main looper.
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.RecommendedPricesListener;

import java.util.ArrayList;
import java.util.List;

public class Localization {
	private final GetJarContext mContext;

	public Localization(GetJarContext context) {
		mContext = context;
	}

	public void getRecommendedPricesAsync(List<Pricing> pricingList,
			final RecommendedPricesListener listener) {
		final List<Pricing> asked = new ArrayList<Pricing>(pricingList);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RecommendedPrices prices = new RecommendedPrices();
				for (Pricing pricing : asked) {
					prices.put(pricing, pricing.getBasePrice());
				}
				listener.recommendedPricesEvent(prices);
			}
		});
	}
}
