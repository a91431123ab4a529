package com.syvivel.ad;

import android.view.View;

/**
 * A banner ad network as the activity drives it.
 */
public interface IAd {
	void start();
	void stop();
	void destroy();
	View getAdView();
}
