/*
 * Stand-in for Play billing v3's helper (Google's sample code, not served) and the store behind
 * it, in memory: the purchases that the app owns, kept per application. The store answers unpaid:
 * a purchase flow fails unless a test's own call (setPaid) marked that sku paid.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_ITEM_NOT_OWNED = -1009;

	private static final Map<Context, Map<String, Purchase>> sOwned = new WeakHashMap<Context, Map<String, Purchase>>();
	private static final Map<Context, Set<String>> sPaid = new WeakHashMap<Context, Set<String>>();
	private static int sOrders;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private boolean mDisposed;
	private int mRequestCode = -1;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// base64PublicKey is ignored: the sample helper verifies each purchase's signature against
		// it, and nothing here does.
		mContext = ctx.getApplicationContext();
	}

	/** A test's own call: the store takes payment for this sku from the app's user. */
	public static void setPaid(Context context, String sku) {
		paid(context.getApplicationContext()).add(sku);
	}

	private static Set<String> paid(Context app) {
		return sPaid.computeIfAbsent(app, key -> new HashSet<String>());
	}

	private Map<String, Purchase> owned() {
		return sOwned.computeIfAbsent(mContext, key -> new HashMap<String, Purchase>());
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	/** The stand-in logs nothing. */
	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// The listener is called at once, on the caller's thread and always with success; the
		// sample binds to the billing service and reports only when the bind completes.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** Starts the store's buy page; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkNotDisposed();
		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.BUY").putExtra("ITEM_ID", sku), requestCode);
	}

	/** Ends the purchase flow started with requestCode; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mDisposed || requestCode != mRequestCode) {
			return false;
		}
		mRequestCode = -1;
		if (resultCode != Activity.RESULT_OK || !paid(mContext).contains(mPurchasingSku)) {
			mPurchaseListener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase("order." + (++sOrders), mContext.getPackageName(), mPurchasingSku, "");
			owned().put(mPurchasingSku, purchase);
			mPurchaseListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		// The listener runs synchronously on the caller's thread, where the sample queries on a
		// background thread and posts the result back.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory(owned()));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		checkNotDisposed();
		if (owned().get(purchase.mSku) == purchase) {
			owned().remove(purchase.mSku);
			// The consume is also synchronous, unlike the sample's background-thread consume.
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku));
		} else {
			listener.onConsumeFinished(purchase, new IabResult(IABHELPER_ITEM_NOT_OWNED, "Item not owned: " + purchase.mSku));
		}
	}

	public void dispose() {
		mDisposed = true;
		mPurchaseListener = null;
	}
}
