/*
 * Stores one row per order in the orders table of purchase.db: updatePurchase inserts or
 * overwrites by order id, and hasPurchased asks whether any row for a product is in the PURCHASED
 * state. The helper creates the table when the database is first created; each instance holds its
 * own helper, which close releases.
 */
package com.jb.gosms.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jb.gosms.billing.Consts.PurchaseState;

/**
 * The orders that the store reported, kept in SQLite.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_ORDERS = "orders";
	private static final String COLUMN_ORDER_ID = "orderId";
	private static final String COLUMN_PRODUCT_ID = "productId";
	private static final String COLUMN_STATE = "state";
	private static final String COLUMN_PURCHASE_TIME = "purchaseTime";
	private static final String COLUMN_DEVELOPER_PAYLOAD = "developerPayload";

	private final DatabaseHelper mHelper;

	public PurchaseDatabase(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	/** Records an order, replacing the earlier state of the same order. */
	public void updatePurchase(String orderId, String productId, PurchaseState state,
		long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_ID, orderId);
		values.put(COLUMN_PRODUCT_ID, productId);
		values.put(COLUMN_STATE, state.getValue());
		values.put(COLUMN_PURCHASE_TIME, purchaseTime);
		values.put(COLUMN_DEVELOPER_PAYLOAD, developerPayload);
		// replace is INSERT OR REPLACE, so with orderId as primary key a repeated report
		// overwrites the row; a null payload is stored as NULL.
		mHelper.getWritableDatabase().replace(TABLE_ORDERS, null, values);
	}

	/** True when an order for the product is in the state PURCHASED. */
	public boolean hasPurchased(String productId) {
		// Example: an order reported PURCHASED and later REFUNDED holds state 2, so it no longer
		// matches.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE_ORDERS,
			new String[] { COLUMN_ORDER_ID }, COLUMN_PRODUCT_ID + "=? AND " + COLUMN_STATE + "=?",
			new String[] { productId, String.valueOf(PurchaseState.PURCHASED.getValue()) },
			null, null, null);
		try {
			// True when at least one matching row exists.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Closes the open database; a later call on this object reopens it through the helper.
	 */
	public void close() {
		mHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_ORDERS + " (" + COLUMN_ORDER_ID + " TEXT PRIMARY KEY, "
				+ COLUMN_PRODUCT_ID + " TEXT, " + COLUMN_STATE + " INTEGER, "
				+ COLUMN_PURCHASE_TIME + " INTEGER, " + COLUMN_DEVELOPER_PAYLOAD + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// only one version so far
		}
	}
}
