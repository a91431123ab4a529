// Stand-in for the in-app billing client's inventory (com.syvivel.util.Inventory, the billing service's client):
// the purchases the user owns, by sku.
package com.syvivel.util;

import java.util.HashMap;

public class Inventory {
	private final HashMap<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	/** Null when the sku is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
