// Stand-in for the store's in-app billing service, version 1. It answers unpaid: billing is
// supported, a purchase request is answered RESULT_USER_CANCELED, a restore RESULT_OK with no
// orders. Its answers are protected methods, so that only a test subclass may report a purchase
// (with sendPurchaseStateChanged). Under Robolectric the test binds it for the action
// "com.android.vending.billing.MarketBillingService.BIND" in package "com.android.vending".
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingServiceStandIn extends IMarketBillingService.Stub {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_DEVELOPER_ERROR = 5;
	public static final int PURCHASED = 0;

	private final Context mContext;
	private long mNextRequestId = 1;
	private long mNonce;

	public MarketBillingServiceStandIn(Context context) {
		mContext = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		if (request.containsKey("NONCE")) {
			mNonce = request.getLong("NONCE");
		}
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return reply(checkBillingSupported(packageName));
		} else if ("REQUEST_PURCHASE".equals(method)) {
			return requestPurchase(packageName, request.getString("ITEM_ID"), mNextRequestId++);
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			return restoreTransactions(packageName, mNextRequestId++);
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			return getPurchaseInformation(packageName, request.getStringArray("NOTIFY_IDS"));
		}
		return reply(RESULT_DEVELOPER_ERROR);
	}

	/** Returns the response code of CHECK_BILLING_SUPPORTED. */
	protected int checkBillingSupported(String packageName) {
		return RESULT_OK;
	}

	/** Answers REQUEST_PURCHASE: the user cancels, nothing is bought. */
	protected Bundle requestPurchase(String packageName, String itemId, long requestId) {
		sendResponseCode(packageName, requestId, RESULT_USER_CANCELED);
		return reply(RESULT_OK, requestId);
	}

	/** Answers RESTORE_TRANSACTIONS: no orders. */
	protected Bundle restoreTransactions(String packageName, long requestId) {
		sendResponseCode(packageName, requestId, RESULT_OK);
		return reply(RESULT_OK, requestId);
	}

	/** Answers GET_PURCHASE_INFORMATION: nothing to report. */
	protected Bundle getPurchaseInformation(String packageName, String[] notifyIds) {
		return reply(RESULT_OK);
	}

	protected Bundle reply(int responseCode) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		return response;
	}

	protected Bundle reply(int responseCode, long requestId) {
		Bundle response = reply(responseCode);
		response.putLong("REQUEST_ID", requestId);
		return response;
	}

	/** Broadcasts the asynchronous response code of a request to the package. */
	protected void sendResponseCode(String packageName, long requestId, int responseCode) {
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
		intent.setPackage(packageName);
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		mContext.sendBroadcast(intent);
	}

	/** Broadcasts one order per product, in the given purchase state, to the package. */
	protected void sendPurchaseStateChanged(String packageName, int purchaseState,
		String... productIds) {
		try {
			JSONArray orders = new JSONArray();
			for (String productId : productIds) {
				orders.put(new JSONObject().put("notificationId", "notify." + productId)
					.put("orderId", "order." + productId).put("packageName", packageName)
					.put("productId", productId).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", purchaseState).put("developerPayload", ""));
			}
			Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			intent.setPackage(packageName);
			intent.putExtra("inapp_signed_data",
				new JSONObject().put("nonce", mNonce).put("orders", orders).toString());
			intent.putExtra("inapp_signature", "");
			mContext.sendBroadcast(intent);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
