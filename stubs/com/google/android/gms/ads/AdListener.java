// Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads.AdListener): the callbacks this stand-in
// makes, each doing nothing until overridden.
package com.google.android.gms.ads;

public class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
