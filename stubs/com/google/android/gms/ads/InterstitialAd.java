// Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd): a load reports loaded;
// show displays nothing and reports closed. Callbacks come on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void loadAd(AdRequest request) {
		mMain.post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				if (mListener != null) mListener.onAdLoaded();
			}
		});
	}

	/** An ad is shown once; the next needs another load. */
	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) mListener.onAdClosed();
			}
		});
	}
}
