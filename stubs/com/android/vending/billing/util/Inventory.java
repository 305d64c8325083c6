/*
 * Stand-in for Play billing v3's helper classes (Google's sample code, not served): the purchases
 * owned when the inventory was queried, by sku.
 */
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> mPurchases;

	Inventory(Map<String, Purchase> purchases) {
		mPurchases = new HashMap<String, Purchase>(purchases);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	@Override
	public String toString() {
		return "Inventory" + mPurchases.keySet();
	}
}
