/*
 * Stand-in for Play billing v3's helper classes (Google's sample code, not served): one in-app
 * purchase, its data as JSON and a signature computed from that data.
 */
package com.android.vending.billing.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Purchase {

	final String mSku;
	private final String mDeveloperPayload;
	private final String mOriginalJson;
	private final String mSignature;

	Purchase(String orderId, String packageName, String sku, String developerPayload) throws JSONException {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOriginalJson = new JSONObject().put("orderId", orderId).put("packageName", packageName)
				.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).toString();
		try {
			// The signature is only a SHA-256 digest of the JSON; real purchases carry the store's
			// RSA signature, checkable with the app's public key.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes(StandardCharsets.UTF_8));
			mSignature = Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:inapp):" + mOriginalJson;
	}
}
