/*
 * Keeps two SQLite tables. history has one row per order id, holding its latest state, product,
 * time and payload; purchased has one row per product, holding how many of its orders are in the
 * PURCHASED state. updatePurchase writes an order, recounts its product from history and stores
 * that count, so purchased is always derived from history.
 */
package com.jalronia.google;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Each order's history and the quantity owned of each product.
 */
public class PurchaseDatabase {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
	private static final String HISTORY_ORDER_ID_COL = "_id";
	private static final String HISTORY_STATE_COL = "state";
	private static final String HISTORY_PRODUCT_ID_COL = "productId";
	private static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

	private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
	private static final String PURCHASED_PRODUCT_ID_COL = "_id";
	private static final String PURCHASED_QUANTITY_COL = "quantity";

	private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// The database is opened for writing at once, which creates both tables on first use.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Records the order in its latest state and returns the quantity of productId now owned: its
	 * orders in the PURCHASED state.
	 */
	public synchronized int updatePurchase(String orderId, String productId, Consts.PurchaseState purchaseState,
			long purchaseTime, String developerPayload) {
		// The synchronized method keeps the write, the count and the stored quantity of one update
		// together.
		ContentValues values = new ContentValues();
		values.put(HISTORY_ORDER_ID_COL, orderId);
		values.put(HISTORY_PRODUCT_ID_COL, productId);
		values.put(HISTORY_STATE_COL, purchaseState.ordinal());
		values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		// replace works on the order id primary key, so a later state for the same order
		// overwrites the earlier row rather than adding one.
		mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null, values);

		// For example, orders A and B for the same product both PURCHASED, then A REFUNDED, leave
		// a count of 1.
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + PURCHASE_HISTORY_TABLE_NAME + " WHERE "
				+ HISTORY_PRODUCT_ID_COL + " = ? AND " + HISTORY_STATE_COL + " = ?",
				new String[] { productId, String.valueOf(Consts.PurchaseState.PURCHASED.ordinal()) });
		int quantity = 0;
		try {
			if (cursor.moveToFirst()) {
				quantity = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}

		ContentValues owned = new ContentValues();
		owned.put(PURCHASED_PRODUCT_ID_COL, productId);
		owned.put(PURCHASED_QUANTITY_COL, quantity);
		// The product's row is replaced, so its quantity is set to the count rather than added to.
		mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, owned);
		return quantity;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "(" + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
					+ HISTORY_STATE_COL + " INTEGER, " + HISTORY_PRODUCT_ID_COL + " TEXT, "
					+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, " + HISTORY_PURCHASE_TIME_COL + " INTEGER)");
			db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "(" + PURCHASED_PRODUCT_ID_COL
					+ " TEXT PRIMARY KEY, " + PURCHASED_QUANTITY_COL + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
