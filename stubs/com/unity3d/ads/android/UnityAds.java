// Stand-in for Unity Ads 1.x (com.unity3d.ads.android.UnityAds): after init, show() plays no video and reports it
// watched to the registered listener (video completed, not skipped, then hidden) on the main thread.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	/** The reward item a watched video reports; the stand-in has one. */
	public static final String DEFAULT_ITEM_KEY = "default";

	private static IUnityAdsListener sListener;
	private static boolean sInitialized;
	private static boolean sShowing;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		sListener = listener;
		sInitialized = true;
	}

	public static boolean isSupported() {
		return true;
	}

	public static boolean canShowAds() {
		return sInitialized;
	}

	public static boolean canShow() {
		return sInitialized && !sShowing;
	}

	public static boolean show() {
		if (!canShow()) return false;
		sShowing = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sShowing = false;
				if (sListener != null) {
					sListener.onVideoCompleted(DEFAULT_ITEM_KEY, false);
					sListener.onHide();
				}
			}
		});
		return true;
	}
}
