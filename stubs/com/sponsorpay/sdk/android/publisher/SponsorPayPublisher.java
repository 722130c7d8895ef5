// Stand-in for the SponsorPay publisher SDK (outside offer-wall SDK). It only builds the intent
// for the SDK's offer-wall activity; nothing is paid (the host answers the activity result).
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;

public class SponsorPayPublisher {
	public static final String OFFER_WALL_ACTIVITY =
		"com.sponsorpay.sdk.android.publisher.OfferWallActivity";
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	public static final String EXTRA_SHOULD_STAY_OPEN = "EXTRA_SHOULD_STAY_OPEN";
	public static final String EXTRA_APP_ID = "EXTRA_APP_ID";

	public static Intent getIntentForOfferWallActivity(Context context, String userId,
			boolean shouldStayOpen, String appId) {
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), OFFER_WALL_ACTIVITY);
		intent.putExtra(EXTRA_USER_ID, userId);
		intent.putExtra(EXTRA_SHOULD_STAY_OPEN, shouldStayOpen);
		intent.putExtra(EXTRA_APP_ID, appId);
		return intent;
	}
}
