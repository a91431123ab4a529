/*
 * Wraps one interstitial ad. The constructor builds a request with the keyword "game" and
 * registers itself as the listener. loadAD sends that request. show displays the ad only once it
 * has loaded, so loadAD must run first. mAdShowMode gates both and is true after construction.
 */
package com.syvivel.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInter extends AdListener {
	
	private Activity activity;

	private boolean mAdShowMode;
	private int mServerFlag;
	
	private InterstitialAd interstitialAd;
	
	AdRequest adRequest;
	
	private Thread mAdConfigtThread;
	
	public AdmobInter(Activity pActivity) throws Exception{
		activity = pActivity;
		
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId("ca-app-pub-9178847554913325/1120553499");
		
		try {
			adRequest = new AdRequest.Builder().addKeyword("game").build(); 
				
			interstitialAd.setAdListener(this);
		}catch(Exception ex) {
			throw ex;
		}
		
		interstitialAd.setAdListener(this);
		mAdShowMode = true;
	}


	public void destroy() {
	}
	
	
	/**
	 * Does nothing if the ad has not finished loading.
	 */
	public void show() {
		if(mAdShowMode) {
			if(interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}
	
	/**
	 * 광고를 로딩한다.
	 */
	public void loadAD() {
		if(mAdShowMode) {
			interstitialAd.loadAd(adRequest);
		}
	}
	
}
