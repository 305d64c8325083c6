/*
 * Stand-in for the Market's in-app billing service (v2), which is not here: bound in place of the
 * service's action, it answers requests from the orders it holds, in memory. It answers unpaid: a
 * purchase is cancelled by the user unless a test's own call set another answer for that product.
 * Its broadcasts are sent to the app; purchase data is signed with the key that it is given.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MarketBillingService extends IMarketBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_SERVICE_UNAVAILABLE = 2;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int PURCHASED = 0;

	private final Context context;
	private final PrivateKey signingKey;
	private final Map<String, Integer> purchaseAnswers = new HashMap<String, Integer>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final Set<String> unconfirmed = new HashSet<String>();
	private boolean online = true;
	private long lastId;

	public MarketBillingService(Context context, PrivateKey signingKey) {
		this.context = context;
		this.signingKey = signingKey;
	}

	/** A test's own call: how the buy page ends for this product (RESULT_OK: it is paid). */
	public void setPurchaseAnswer(String productId, int responseCode) {
		purchaseAnswers.put(productId, responseCode);
	}

	/** A test's own call: offline, the requests that need the store's server are unavailable. */
	public void setOnline(boolean online) {
		this.online = online;
	}

	/** A test's own call: the orders of the product change state (refunded, cancelled), and the app is notified. */
	public void setPurchaseState(String productId, int purchaseState) throws JSONException {
		for (JSONObject order : orders) {
			if (order.getString("productId").equals(productId)) {
				order.put("purchaseState", purchaseState);
				notifyApp(order);
			}
		}
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		long requestId = ++lastId;
		Bundle response = new Bundle();
		response.putLong("REQUEST_ID", requestId);
		response.putInt("RESPONSE_CODE", RESULT_OK);
		try {
			if ("CHECK_BILLING_SUPPORTED".equals(method)) {
				return response;
			}
			if (!online) {
				answer(requestId, RESULT_SERVICE_UNAVAILABLE);
			} else if ("REQUEST_PURCHASE".equals(method)) {
				String productId = request.getString("ITEM_ID");
				Intent buyPage = new Intent("com.android.vending.billing.BUY").putExtra("ITEM_ID", productId);
				response.putParcelable("PURCHASE_INTENT",
						PendingIntent.getActivity(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
				Integer result = purchaseAnswers.get(productId);
				// The response code is broadcast at once, before the app starts PURCHASE_INTENT,
				// and a paid order is recorded and announced at once too; in the Market both come
				// only after the user has been through the checkout page.
				answer(requestId, result == null ? RESULT_USER_CANCELED : result);
				if (result != null && result == RESULT_OK) {
					JSONObject order = new JSONObject().put("orderId", "order-" + requestId)
							.put("packageName", request.getString("PACKAGE_NAME")).put("productId", productId)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", PURCHASED)
							.putOpt("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
					orders.add(order);
					notifyApp(order);
				}
			} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
				List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
				List<JSONObject> notified = new ArrayList<JSONObject>();
				for (JSONObject order : orders) {
					if (ids.contains(order.optString("notificationId"))) {
						notified.add(order);
					}
				}
				answer(requestId, RESULT_OK);
				sendOrders(request.getLong("NONCE"), notified);
			} else if ("RESTORE_TRANSACTIONS".equals(method)) {
				answer(requestId, RESULT_OK);
				if (!orders.isEmpty()) {
					sendOrders(request.getLong("NONCE"), orders);
				}
			} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
				List<String> ids = Arrays.asList(request.getStringArray("NOTIFY_IDS"));
				boolean known = unconfirmed.containsAll(ids);
				unconfirmed.removeAll(ids);
				answer(requestId, known ? RESULT_OK : RESULT_DEVELOPER_ERROR);
			} else {
				response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			}
		} catch (JSONException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return response;
	}

	private void answer(long requestId, int responseCode) {
		context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	private void notifyApp(JSONObject order) throws JSONException {
		String notificationId = "notify-" + (++lastId);
		order.put("notificationId", notificationId);
		unconfirmed.add(notificationId);
		context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
				.putExtra("notification_id", notificationId));
	}

	private void sendOrders(long nonce, List<JSONObject> sent) throws JSONException, GeneralSecurityException {
		String signedData = new JSONObject().put("nonce", nonce).put("orders", new JSONArray(sent)).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signingKey);
		signature.update(signedData.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData)
				.putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
	}
}
