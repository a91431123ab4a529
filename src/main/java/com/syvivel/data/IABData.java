/*
 * Holds the in-app billing callbacks and the IabHelper used to buy items. The constructor builds
 * two listeners: one reads a queried inventory, the other handles a finished purchase. When either
 * finds the "ad_free" item, it marks ad-free in GameData's inventory and sends a message through
 * BounceBallActivity. init must supply the helper before buyItem is called.
 */
package com.syvivel.data;

import android.util.Log;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.util.IabHelper;
import com.syvivel.util.IabResult;
import com.syvivel.util.Inventory;
import com.syvivel.util.Purchase;

public class IABData {
	//variable
	
	//Item variable
    final String AB_TAG = "IAB";
    
    private IabHelper mABHelper;
    
    // request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    //end
	
	public IABData()
	{
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query is ignored with no log, and the ad-free state stays unchanged.
                if (!result.isFailure()) {
                	Log.d(AB_TAG, "Query inventory was successful.");
                	
                	// Only the "ad_free" product is looked up; getPurchase gives null when it is
                	// not owned.
                	Purchase gasPurchase = inventory.getPurchase("ad_free");
                	if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                        
                		GameData.getInstance().getInventory().setHasAdFree(true);
                		BounceBallActivity.sendMessage(3, 0, 12);
                	}
                }
            }
        };
        
        // Callback for when a purchase is finished
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                // A failed or cancelled purchase returns without touching the inventory.
                if (result.isFailure()) {
                    return;
                	
                }
                else if (verifyDeveloperPayload(purchase)) {
                    Log.d(AB_TAG, "Purchase successful.");
                    
                    // Only the "ad_free" SKU is acted on; any other successful purchase is logged
                    // but not recorded.
                    if (purchase.getSku().equals("ad_free")) {
                    	GameData.getInstance().getInventory().setHasAdFree(true);
                    	BounceBallActivity.sendMessage(3, 0, 12);
                    }
                }
            }
        };
	}
	
	/**
	 * Without this call mABHelper stays null and buyItem throws.
	 */
	public void init(IabHelper helper)
	{
		mABHelper = helper;
	}
	
	public void buyItem(String code)
	{
		String payload = "";
		// Uses the activity stored by GameData.init, so that must have run first.
		mABHelper.launchPurchaseFlow(GameData.getInstance().getActivity(), code, RC_REQUEST, mPurchaseFinishedListener, payload);
	}
	
	
	//get
	public IabHelper.QueryInventoryFinishedListener getGotInventoryListener()
	{
		return mGotInventoryListener;
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
	    p.getDeveloperPayload();
	    
	    return true;
	}
	
	public IabHelper getHelper()
	{
		return mABHelper;
	}
}
