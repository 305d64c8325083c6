/*
 * Accepts the Market's purchase data only after two checks. First, an RSA SHA1 signature over
 * signedData is checked with the base64 public key. Second, the data's nonce must be one that
 * generateNonce handed out and that is still in the set. Only then are the JSON orders turned into
 * VerifiedPurchase objects, and the nonce is removed, so the same signed answer is refused if it
 * arrives again. The nonce set is static and every access to it holds the class lock.
 */
package com.jalronia.google;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the Market's signed purchase data against the app's public key and the nonces of its
 * requests.
 */
public class Security {

	private static final String TAG = "Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The app's public key, base64 encoded; set by the start operation.
	 */
	public static String base64EncodedPublicKey;

	/**
	 * Holds nonces that have been handed out and not yet answered; an entry leaves only through
	 * removeNonce, which includes the removal at the end of a successful verifyPurchase.
	 */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	/**
	 * One order of the signed data.
	 */
	public static class VerifiedPurchase {
		public final Consts.PurchaseState purchaseState;
		public final String notificationId;
		public final String productId;
		public final String orderId;
		public final long purchaseTime;
		public final String developerPayload;
		public final String packageName;
		public final long nonce;

		VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId, String orderId,
				long purchaseTime, String developerPayload, String packageName, long nonce) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
			this.packageName = packageName;
			this.nonce = nonce;
		}
	}

	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	public static synchronized void removeNonce(long nonce) {
		sKnownNonces.remove(nonce);
	}

	private static synchronized boolean isNonceKnown(long nonce) {
		return sKnownNonces.contains(nonce);
	}

	/**
	 * Returns the orders of signedData, or null when it is unsigned, badly signed, unreadable or
	 * answers no request of ours (an unknown nonce).
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		// A null signedData, or a null or empty signature, returns null before any key work.
		if (signedData == null || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "unsigned data");
			return null;
		}
		try {
			// The key is parsed again on every call; a null or malformed base64EncodedPublicKey
			// throws here, and the catch below turns that into null.
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64EncodedPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the exact string, so any change to its text,
			// even in whitespace, fails the check.
			sig.update(signedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "signature does not match data");
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "signature not checked: " + e);
			return null;
		}

		ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		try {
			JSONObject jObject = new JSONObject(signedData);
			// A missing nonce field reads as 0, which passes only if 0 is in the set.
			long nonce = jObject.optLong("nonce");
			if (!isNonceKnown(nonce)) {
				Log.e(TAG, "nonce not found: " + nonce);
				return null;
			}
			JSONArray jTransactionsArray = jObject.optJSONArray("orders");
			// Without an orders array the list returns empty, and the nonce is still consumed.
			int numTransactions = jTransactionsArray == null ? 0 : jTransactionsArray.length();
			for (int i = 0; i < numTransactions; i++) {
				JSONObject jElement = jTransactionsArray.getJSONObject(i);
				// getInt, getString and getLong throw on a missing field, which makes the whole
				// answer null. A missing orderId becomes "" and a missing developerPayload becomes
				// null.
				purchases.add(new VerifiedPurchase(
						Consts.PurchaseState.valueOf(jElement.getInt("purchaseState")),
						jElement.has("notificationId") ? jElement.getString("notificationId") : null,
						jElement.getString("productId"),
						jElement.optString("orderId", ""),
						jElement.getLong("purchaseTime"),
						jElement.optString("developerPayload", null),
						jElement.getString("packageName"),
						nonce));
			}
			// Reached only after every order has parsed, so a parse failure leaves the nonce
			// known.
			removeNonce(nonce);
		} catch (JSONException e) {
			Log.e(TAG, "unreadable signed data: " + e);
			return null;
		}
		return purchases;
	}
}
