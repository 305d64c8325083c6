/*
 * Relays each billing answer to the one static PurchaseObserver and, for a purchase, first stores
 * the order so that the observer also learns how many of that product are owned. register replaces
 * any earlier observer. unregister clears the field only when it is handed that same observer, so
 * an old observer going away cannot remove a newer one. Every relay checks for null first, so it
 * runs only while an observer is set.
 */
package com.jalronia.google;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

/**
 * Hands the billing service's answers to the registered PurchaseObserver; with none registered
 * they are dropped.
 */
public class ResponseHandler {

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Compares identity, not equals, so only the exact registered instance can clear itself.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	/**
	 * Starts the Market's buy page for a purchase request.
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent, FREContext context) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent, context);
		}
	}

	/**
	 * Records a verified order in the database and hands it, with the quantity now owned, to the
	 * observer.
	 */
	public static void purchaseResponse(Context context, Security.VerifiedPurchase purchase, String signature,
			String signedData) {
		// The database is written even when no observer is set, so the stored counts stay right
		// for later answers. The finally closes it when updatePurchase throws, and that exception
		// then skips the observer.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(purchase.orderId, purchase.productId, purchase.purchaseState,
					purchase.purchaseTime, purchase.developerPayload);
		} finally {
			db.close();
		}
		if (sPurchaseObserver != null) {
			// quantity is whatever updatePurchase returned for this product after recording the
			// order, not a count taken from the answer itself.
			sPurchaseObserver.postPurchaseStateChange(purchase.purchaseState, purchase.productId, quantity,
					purchase.purchaseTime, purchase.developerPayload, signature, purchase.notificationId,
					purchase.nonce, purchase.packageName, purchase.orderId, signedData);
		}
	}

	/**
	 * Which of the two overloads runs depends on the request's type, so each kind of request
	 * reaches its own observer method.
	 */
	public static void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static void responseCodeReceived(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}

	/**
	 * The Market took the confirmation of these notifications, their ids joined by "/".
	 */
	public static void orderSuccessed(String notifyIds) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.orderSuccessed(notifyIds);
		}
	}
}
