// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): no ad is fetched; a load
// shows a plain grey placeholder of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdSize mAdSize;
	private boolean mLoaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
		requestLayout();
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoaded = true;
				invalidate();
			}
		});
	}

	public void destroy() {
		mLoaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mAdSize == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLoaded) canvas.drawColor(Color.LTGRAY);
	}
}
