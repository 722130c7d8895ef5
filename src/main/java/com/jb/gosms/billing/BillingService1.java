/*
 * Each start command becomes a request object that runRequest sends at once when the store's
 * service is bound, or queues while a single bind is in flight. On connect the queue is sent in
 * arrival order; on a failed bind or a null interface each queued request is told the service is
 * unavailable. A request whose synchronous reply is OK and carries a request id waits in
 * mSentRequests until the store's RESPONSE_CODE broadcast names that id. Notifications turn into
 * purchase-information requests, and purchase-state broadcasts are parsed, stored and forwarded.
 */
package com.jb.gosms.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.jb.gosms.billing.Consts.PurchaseState;
import com.jb.gosms.billing.Consts.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Speaks the store's in-app billing (version 1): checks support, requests a purchase,
 * restores transactions, records reported orders in {@link PurchaseDatabase} and
 * reports to the observer through {@link ResponseHandler}.
 */
public class BillingService1 extends Service {
	private static final String TAG = "BillingService1";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Null until connected and again after a disconnect; runRequest sends directly only when it is
	 * set.
	 */
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService call until onServiceConnected, so requests arriving
	 * meanwhile are queued without binding twice.
	 */
	private boolean mBinding;
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Maps the request id from a synchronous reply to the request awaiting its asynchronous code;
	 * remove() on arrival delivers each code at most once.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				BillingRequest request = mSentRequests.remove(
					intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
				if (request != null) {
					// A missing code reads as -1, which ResponseCode.valueOf maps to RESULT_ERROR.
					request.responseCodeReceived(ResponseCode.valueOf(
						intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
				}
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				// The notification carries only an id, so the order details are asked for with a
				// new request.
				runRequest(new GetPurchaseInformation(intent.getStringExtra(Consts.NOTIFICATION_ID)));
			} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			}
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Cleared before anything else so that, if the interface below is null, a later
			// runRequest binds again.
			mBinding = false;
			mService = IMarketBillingService.Stub.asInterface(binder);
			if (mService == null) {
				unbindService(this);
				failPendingRequests();
				return;
			}
			while (!mPendingRequests.isEmpty()) {
				mPendingRequests.removeFirst().send();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/** A request to the store, sent once the store's service is bound. */
	abstract class BillingRequest {
		/** Sends the request and returns the store's synchronous reply. */
		abstract Bundle run() throws RemoteException;

		/**
		 * Codes are dropped by default; only the purchase and restore requests pass them to the
		 * observer.
		 */
		void responseCodeReceived(ResponseCode responseCode) {
		}

		void onServiceUnavailable() {
			responseCodeReceived(ResponseCode.RESULT_SERVICE_UNAVAILABLE);
		}

		/**
		 * Common keys of every request: the method name, API version 1 and this app's package
		 * name.
		 */
		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/**
		 * A reply code other than OK (a missing code becomes RESULT_ERROR) is reported at once; OK
		 * with a REQUEST_ID parks this request in mSentRequests for the broadcast; OK without one
		 * ends here. A remote failure counts as service unavailable.
		 */
		void send() {
			try {
				Bundle response = run();
				ResponseCode code = ResponseCode.valueOf(
					response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE, -1));
				if (code != ResponseCode.RESULT_OK) {
					responseCodeReceived(code);
				} else if (response.containsKey(Consts.BILLING_RESPONSE_REQUEST_ID)) {
					mSentRequests.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), this);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "billing request failed", e);
				onServiceUnavailable();
			}
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		Bundle run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(
				makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			ResponseHandler.checkBillingSupportedResponse(ResponseCode.valueOf(response.getInt(
				Consts.BILLING_RESPONSE_RESPONSE_CODE, -1)) == ResponseCode.RESULT_OK);
			return response;
		}

		@Override
		void onServiceUnavailable() {
			ResponseHandler.checkBillingSupportedResponse(false);
		}
	}

	/** The purchase request of one item; the observer gets the store's answer. */
	public class RequestPurchase extends BillingRequest {
		private final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}

		@Override
		Bundle run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			Bundle response = mService.sendBillingRequest(request);
			// When the reply carries the buy-page intent, the observer's activity starts it, with
			// an empty fill-in intent.
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (pendingIntent != null) {
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			}
			return response;
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** The restore request; the store reports the orders as purchase state changes. */
	public class RestoreTransactions extends BillingRequest {
		@Override
		Bundle run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return mService.sendBillingRequest(request);
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Has no responseCodeReceived override, so its codes and its unavailability are dropped.
	 */
	class GetPurchaseInformation extends BillingRequest {
		private final String mNotifyId;

		GetPurchaseInformation(String notifyId) {
			mNotifyId = notifyId;
		}

		@Override
		Bundle run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.GET_PURCHASE_INFORMATION);
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, new String[] { mNotifyId });
			return mService.sendBillingRequest(request);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_NOTIFY);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		// Registered for the service's whole life and unregistered in onDestroy; broadcasts
		// arriving while the service is not running are not seen here.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action starts no request.
		String action = intent != null ? intent.getAction() : null;
		if (Consts.ACTION_CHECK_SUPPORTED.equals(action)) {
			runRequest(new CheckBillingSupported());
		} else if (Consts.ACTION_REQUEST_PURCHASE.equals(action)) {
			runRequest(new RequestPurchase(intent.getStringExtra(Consts.ITEM_ID)));
		} else if (Consts.ACTION_RESTORE_TRANSACTIONS.equals(action)) {
			runRequest(new RestoreTransactions());
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		if (mBinding || mService != null) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	/**
	 * Example: three requests arriving before connect are queued, only the first triggers
	 * bindService, and all three are sent in order from onServiceConnected.
	 */
	private void runRequest(BillingRequest request) {
		if (mService != null) {
			request.send();
			return;
		}
		mPendingRequests.add(request);
		if (!mBinding) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE);
			// bindService returns false when no matching store service can be bound; the queued
			// requests then fail at once.
			mBinding = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			if (!mBinding) {
				failPendingRequests();
			}
		}
	}

	private void failPendingRequests() {
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().onServiceUnavailable();
		}
	}

	/** Records each reported order, then hands it to the observer. */
	private void purchaseStateChanged(String signedData) {
		try {
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			if (orders == null) {
				return;
			}
			PurchaseDatabase db = new PurchaseDatabase(this);
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// An unknown state number maps to CANCELED.
				PurchaseState state = PurchaseState.valueOf(order.getInt("purchaseState"));
				String productId = order.getString("productId");
				long purchaseTime = order.getLong("purchaseTime");
				String developerPayload = order.optString("developerPayload", null);
				// Keyed by order id, so a later report for the same order replaces the stored
				// state.
				db.updatePurchase(order.getString("orderId"), productId, state, purchaseTime,
					developerPayload);
				ResponseHandler.purchaseResponse(state, productId, 1, purchaseTime, developerPayload);
			}
			db.close();
		} catch (JSONException e) {
			// A parse error stops at the failing order; orders handled before it stay recorded and
			// reported.
			Log.e(TAG, "cannot read the purchase state", e);
		}
	}
}
