// Stand-in for the in-app billing client (com.syvivel.util.IabHelper, the game's link to the Play Store billing
// service, which can't be had here). It always answers unpaid: setup succeeds, the inventory owns nothing and a
// purchase flow fails. Results come on the main thread.
package com.syvivel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** Skus that answer paid. Only tests add to it; this class never does. */
	public static final Set<String> sTestPaidSkus = new HashSet<String>();

	private final Handler mMain = new Handler(Looper.getMainLooper());

	public IabHelper(Context context) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		for (String sku : sTestPaidSkus) inventory.addPurchase(new Purchase(sku, ""));
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, final String payload) {
		final boolean paid = sTestPaidSkus.contains(sku);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (paid) listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku, payload));
				else listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable"), null);
			}
		});
	}

	/** No billing screen is started, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
