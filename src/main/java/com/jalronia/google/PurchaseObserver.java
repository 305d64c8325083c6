package com.jalronia.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.adobe.fre.FREContext;

import java.lang.reflect.Method;

/**
 * An interface for observing changes related to purchases.
 * The public methods of this class are called on the main
 * thread of the application.
 */
public abstract class PurchaseObserver {

	private static final String TAG = "PurchaseObserver";

	/**
	 * Parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), looked
	 * up by reflection.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
		IntentSender.class, Intent.class, int.class, int.class,
		int.class
	};

	
    private final Activity mActivity;
    private final Handler mHandler;

    private Method mStartIntentSender;
    /**
     * Shared across calls; each call overwrites all five slots before invoking.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * The lookup is done once here so each purchase does not repeat it.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
        initCompatibilityLayer();
    }

    /**
     * A missing method or denied access leaves mStartIntentSender null, which selects the
     * PendingIntent.send path.
     */
    private void initCompatibilityLayer() {
        try {
        	mStartIntentSender = mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
        	mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
        	mStartIntentSender = null;
        }
    }

    /**
     * Failures are not thrown: the reflection path reports a "trace" event, the send path an
     * "exception" event.
     */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent, FREContext context) {
        if (mStartIntentSender != null) {         	
            // The in-app buying page activity must be on the activity stack
            // of the application.
	            try {	            	
	            	// Use reflection to call this method:
	            	// mActivity.startIntentSender(intent);
	        	    mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
	                mStartIntentSenderArgs[1] = intent;
	            	// Flags mask, flag values and extra flags are all zero.
	            	mStartIntentSenderArgs[2] = Integer.valueOf(0);
	            	mStartIntentSenderArgs[3] = Integer.valueOf(0);
                    mStartIntentSenderArgs[4] = Integer.valueOf(0);
					mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
	            } catch (Exception e) {
	                context.dispatchStatusEventAsync("trace",  TAG + ":error starting activity1 " + e);
	            }
        } else {
            // Without startIntentSender the pending intent is sent directly.
            try {
            	// Request code 0, with intent as the fill-in intent.
            	pendingIntent.send(mActivity, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                context.dispatchStatusEventAsync("exception",  TAG + ":error starting activity2 " + e);
            }
        }
    }
	
    /**
     * Called when the response code for a requested purchase or a restored
     * purchase is received.
     *
     * @param request the request that this response is for
     * @param responseCode the response code for the request
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    /**
     * Called when the response code for a requested purchase or a restored
     * purchase is received.
     *
     * @param request the request that this response is for
     * @param responseCode the response code for the request
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);

    /**
     * Called when an in-app billing supported response code is received.
     *
     * @param supported true if in-app billing is supported; otherwise false
     */
    public abstract void onBillingSupported(boolean supported);

    /**
     * Called when a purchase state change occurs. For example, if the purchase
     * state changes from PURCHASED to REFUNDED or to CANCELED, then this method
     * is called with the new purchase state (REFUNDED or CANCELED).
     *
     * @param purchaseState the new purchase state
     * @param itemId a string identifying a product for sale
     * @param quantity the quantity of items associated with the purchase
     * @param purchaseTime the time the product was purchased
     * @param developerPayload the developer-specified string associated with
     *         the purchase or null
     * @param orderId a string that identifies the order
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
        int quantity, long purchaseTime, String developerPayload, String signature,
        String notificationId, long nonce, String packageName, String orderId, String signedData );			

    /**
     * Posts to mHandler so onPurchaseStateChange runs on the handler's thread rather than the
     * caller's.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload, final String signature,
            final String notificationId, final long nonce, final String packageName, final String orderId, final String signedData) {
        mHandler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, signature, notificationId, nonce, packageName, orderId, signedData );
            }
        });
    }
    
    /**
     * 通知java层监听的订单交易成功
     * 
     */

    void orderSuccessed(final String data) 
    {
        // Same handler hop as postPurchaseStateChange, so orderSucceed runs on the handler's
        // thread.
        mHandler.post(new Runnable() {
            public void run() {
            	orderSucceed(data);
            }
        });
    }
    public abstract void orderSucceed(String data);
}
