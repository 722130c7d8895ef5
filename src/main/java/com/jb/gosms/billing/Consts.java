package com.jb.gosms.billing;

/**
 * Names and numbers of the store's in-app billing, version 1.
 */
public class Consts {
	/** The store's answer to a request, as the store numbers it. */
	public enum ResponseCode {
		RESULT_OK(0),
		RESULT_USER_CANCELED(1),
		RESULT_SERVICE_UNAVAILABLE(2),
		RESULT_BILLING_UNAVAILABLE(3),
		RESULT_ITEM_UNAVAILABLE(4),
		RESULT_DEVELOPER_ERROR(5),
		RESULT_ERROR(6);

		private final int mValue;

		ResponseCode(int value) {
			mValue = value;
		}

		public static ResponseCode valueOf(int value) {
			for (ResponseCode code : values()) {
				if (code.mValue == value) {
					return code;
				}
			}
			return RESULT_ERROR;
		}
	}

	/** The state of an order, as the store numbers it. */
	public enum PurchaseState {
		PURCHASED(0),
		CANCELED(1),
		REFUNDED(2);

		private final int mValue;

		PurchaseState(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}

		public static PurchaseState valueOf(int value) {
			for (PurchaseState state : values()) {
				if (state.mValue == value) {
					return state;
				}
			}
			return CANCELED;
		}
	}

	// actions of this app's billing service
	public static final String ACTION_CHECK_SUPPORTED = "com.jb.gosms.billing.ACTION_CHECK_SUPPORTED";
	public static final String ACTION_REQUEST_PURCHASE = "com.jb.gosms.billing.ACTION_REQUEST_PURCHASE";
	public static final String ACTION_RESTORE_TRANSACTIONS = "com.jb.gosms.billing.RESTORE_TRANSACTIONS";
	public static final String ITEM_ID = "ITEM_ID";

	// the store's billing service
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	// broadcasts from the store
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";

	// keys of a request to the store
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";

	// methods of a request to the store
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// keys of the store's synchronous reply
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
}
