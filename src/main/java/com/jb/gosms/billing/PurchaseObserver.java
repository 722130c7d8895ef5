/*
 * Subclasses implement the four abstract callbacks; ResponseHandler calls the package-private
 * methods, which wrap each callback in a Runnable posted to mHandler, so callbacks run on that
 * handler's thread in posting order rather than on the billing service's. Only the buy page is
 * started directly, without posting, from mActivity.
 */
package com.jb.gosms.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.jb.gosms.billing.BillingService1.RequestPurchase;
import com.jb.gosms.billing.BillingService1.RestoreTransactions;
import com.jb.gosms.billing.Consts.PurchaseState;
import com.jb.gosms.billing.Consts.ResponseCode;

/**
 * Receives the results of in-app billing; each callback runs on the given handler.
 * Register it with {@link ResponseHandler#register(PurchaseObserver)}.
 */
public abstract class PurchaseObserver {
	private static final String TAG = "PurchaseObserver";
	/**
	 * Used only to start the store's buy page.
	 */
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * False also when the store's service cannot be bound or reached.
	 */
	public abstract void onBillingSupported(boolean supported);

	/**
	 * Quantity is always 1 from the billing service; an unknown state number arrives as CANCELED.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
		int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
		ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
		ResponseCode responseCode);

	/** Starts the store's buy page from the observer's activity. */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// No flags are changed and no result is requested; the intent is the fill-in merged
			// into the pending one.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "cannot start the buy page", e);
		}
	}

	void postBillingSupported(final boolean supported) {
		// The arguments are captured as finals, so the callback sees the values at posting time.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
		final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
					developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request,
		final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final RestoreTransactions request,
		final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
