/*
 * Holds one observer in a static field; every method is synchronized on the class, so a register
 * or unregister from the UI does not interleave with a forward from the billing service. Each
 * forward checks for an observer and hands the result to it.
 */
package com.jb.gosms.billing;

import android.app.PendingIntent;
import android.content.Intent;

import com.jb.gosms.billing.BillingService1.RequestPurchase;
import com.jb.gosms.billing.BillingService1.RestoreTransactions;
import com.jb.gosms.billing.Consts.PurchaseState;
import com.jb.gosms.billing.Consts.ResponseCode;

/**
 * Passes the billing service's results to the registered observer (one at a time);
 * without an observer they are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sObserver;

	public static synchronized void register(PurchaseObserver observer) {
		// Replaces any earlier observer; observers are not stacked.
		sObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Clears only when the given observer is the current one, so a late unregister of an old
		// observer keeps the newer one.
		if (sObserver == observer) {
			sObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sObserver != null) {
			sObserver.postBillingSupported(supported);
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sObserver != null) {
			sObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String productId,
		int quantity, long purchaseTime, String developerPayload) {
		if (sObserver != null) {
			sObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
				developerPayload);
		}
	}

	/**
	 * The overload is chosen by the request's static type.
	 */
	static synchronized void responseCodeReceived(RequestPurchase request,
		ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(RestoreTransactions request,
		ResponseCode responseCode) {
		if (sObserver != null) {
			sObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
