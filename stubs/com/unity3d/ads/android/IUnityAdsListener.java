// Stand-in for Unity Ads 1.x's listener (com.unity3d.ads.android.IUnityAdsListener): the callbacks this stand-in makes.
package com.unity3d.ads.android;

public interface IUnityAdsListener {
	void onVideoCompleted(String itemKey, boolean skipped);

	void onHide();
}
