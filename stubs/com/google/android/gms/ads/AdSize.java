// Stand-in for Google Mobile Ads' ad size (com.google.android.gms.ads.AdSize): a size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public class AdSize {
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidthInPixels(Context context) {
		return toPixels(context, mWidth);
	}

	public int getHeightInPixels(Context context) {
		return toPixels(context, mHeight);
	}

	/**
	 * Plain dp conversion; the real class resolves its negative full-width size markers.
	 */
	private static int toPixels(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}
}
