/*
 * Sends in-app billing requests to the Market's billing service and passes its answers to
 * ResponseHandler. A request runs at once when the service is connected; otherwise the first
 * request binds the service, registers the broadcast receiver on the activity, and waits in
 * mPendingRequests until onServiceConnected drains the queue. Requests the service accepts wait in
 * mSentRequests, keyed by the request id it returns, until a RESPONSE_CODE broadcast with that id
 * reaches responseCodeReceived. IN_APP_NOTIFY broadcasts become GetPurchaseInformation requests,
 * whose signed answers come back as PURCHASE_STATE_CHANGED and are verified before being reported.
 */
package com.jalronia.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the Market's in-app billing service (v2) for the native context's activity. Requests
 * wait in a queue until the service is connected; the service answers each one later through a
 * RESPONSE_CODE broadcast, and purchases through IN_APP_NOTIFY and PURCHASE_STATE_CHANGED.
 */
public class BillingService implements ServiceConnection {

	private static final String TAG = "BillingService";

	/**
	 * Must be set through setContext before any request, since binding and every request bundle
	 * use its activity.
	 */
	private FREContext mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind; the receiver is registered exactly while
	 * this is true.
	 */
	private boolean mBound;

	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Holds each request only until its one RESPONSE_CODE broadcast; because remove() takes it
	 * out, a repeated broadcast finds nothing.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
				purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
						intent.getStringExtra(Consts.INAPP_SIGNATURE));
			} else if (Consts.ACTION_NOTIFY.equals(action)) {
				// Each notification is looked up on its own, as a one-element id array.
				new GetPurchaseInformation(new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
			} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
				// A missing request_id reads as -1 and a missing code as RESULT_ERROR's ordinal,
				// 6; a broadcast whose id matches no stored request is ignored.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
				if (request != null) {
					request.responseCodeReceived(Consts.ResponseCode.valueOf(
							intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
				}
			}
		}
	};

	/**
	 * One request to the service.
	 */
	abstract class BillingRequest {

		/**
		 * Runs the request now or once the service is connected; false when it cannot be bound.
		 */
		boolean runRequest() {
			if (mService != null) {
				run();
				return true;
			}
			// An already bound service makes this return true at once, so requests made while the
			// connection is pending all join the queue.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void run() {
			try {
				run(mService);
			} catch (RemoteException e) {
				Log.e(TAG, "remote billing service crashed", e);
				// With mService cleared, later requests are queued rather than run until
				// onServiceConnected is called again.
				mService = null;
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getActivity().getPackageName());
			return request;
		}

		/**
		 * Sends the request and keeps it for its RESPONSE_CODE broadcast; a request that the service
		 * refuses at once gets that code now.
		 */
		Bundle send(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			// An out-of-range code maps to RESULT_ERROR; a code of 3, RESULT_BILLING_UNAVAILABLE,
			// for example, is reported at once and nothing is stored.
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(
					response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Keyed by the answer's request id, which the receiver looks up when the
				// RESPONSE_CODE broadcast arrives.
				mSentRequests.put(response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID), this);
			} else {
				responseCodeReceived(responseCode);
			}
			return response;
		}

		abstract void run(IMarketBillingService service) throws RemoteException;

		void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		void run(IMarketBillingService service) throws RemoteException {
			// Sent without send(), so this request is never stored and its only answer is the
			// immediate code: billing counts as supported when that equals RESULT_OK's ordinal, 0.
			Bundle response = service.sendBillingRequest(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void run(IMarketBillingService service) throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// The payload key is left out when there is no payload.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = send(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			if (pendingIntent != null) {
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent(), mContext);
			}
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * A request whose purchase data comes back signed with a nonce of ours; the nonce is forgotten
	 * when the service refuses the request.
	 */
	abstract class NonceRequest extends BillingRequest {
		private long mNonce;

		Bundle makeNonceBundle(String method) {
			// The nonce is kept on the request so that responseCodeReceived can remove the same
			// value when the service refuses it.
			mNonce = Security.generateNonce();
			Bundle request = makeRequestBundle(method);
			request.putLong(Consts.BILLING_REQUEST_NONCE, mNonce);
			return request;
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				Security.removeNonce(mNonce);
			}
		}
	}

	public class RestoreTransactions extends NonceRequest {
		@Override
		void run(IMarketBillingService service) throws RemoteException {
			send(makeNonceBundle(Consts.RESTORE_TRANSACTIONS));
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			// The nonce is removed before ResponseHandler is told of the code.
			super.responseCodeReceived(responseCode);
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class GetPurchaseInformation extends NonceRequest {
		private final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		void run(IMarketBillingService service) throws RemoteException {
			Bundle request = makeNonceBundle(Consts.GET_PURCHASE_INFORMATION);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			send(request);
		}
	}

	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		void run(IMarketBillingService service) throws RemoteException {
			Bundle request = makeRequestBundle(Consts.CONFIRM_NOTIFICATIONS);
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			send(request);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			// Only a RESULT_OK code reports the order, with the ids joined by a slash: {"n1",
			// "n2"} gives "n1/n2". An immediate RESULT_OK is only stored, so the report waits for
			// the broadcast.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				ResponseHandler.orderSuccessed(TextUtils.join("/", mNotifyIds));
			}
		}
	}

	public void setContext(FREContext context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public boolean confirmNotifications(String[] notifyIds) {
		return new ConfirmNotifications(notifyIds).runRequest();
	}

	/**
	 * Binds to the service and starts receiving its broadcasts on the activity.
	 */
	private boolean bindToMarketBillingService() {
		if (mBound) {
			return true;
		}
		Activity activity = mContext.getActivity();
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE_NAME);
		try {
			// A SecurityException leaves mBound false, so the request is refused and runRequest
			// returns false.
			mBound = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "cannot bind to the billing service", e);
		}
		if (mBound) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Consts.ACTION_RESPONSE_CODE);
			filter.addAction(Consts.ACTION_NOTIFY);
			filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
			// From API 33 the export flag can be passed; RECEIVER_EXPORTED lets the broadcasts
			// sent by the billing service's own app reach this receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				activity.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				activity.registerReceiver(mReceiver, filter);
			}
		}
		return mBound;
	}

	private void purchaseStateChanged(String signedData, String signature) {
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		// Data that fails verification reports nothing.
		if (purchases == null) {
			return;
		}
		for (Security.VerifiedPurchase purchase : purchases) {
			// Every purchase in the signed data is reported together with the whole signed data
			// and its signature.
			ResponseHandler.purchaseResponse(mContext.getActivity(), purchase, signature, signedData);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Requests run in the order they were made; a RemoteException clears mService and stops
		// the loop, leaving the rest queued.
		while (mService != null && !mPendingRequests.isEmpty()) {
			mPendingRequests.remove().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later requests queue for the next connection rather than binding
		// again.
		mService = null;
	}

	public void unbind() {
		if (mBound) {
			mContext.getActivity().unbindService(this);
			// The receiver is unregistered only here, paired with its registration in
			// bindToMarketBillingService.
			mContext.getActivity().unregisterReceiver(mReceiver);
			mBound = false;
		}
		mService = null;
	}
}
