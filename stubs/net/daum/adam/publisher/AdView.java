// Stand-in for Ad@m's banner view (net.daum.adam.publisher.AdView): no ad is fetched; once the view has a client id
// and is on screen, a load shows a plain grey 320x50 dp placeholder and reports loaded on the main thread.
package net.daum.adam.publisher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {
	public interface OnAdClickedListener {
		void OnAdClicked();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdWillLoadListener {
		void OnAdWillLoad(String url);
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}

	public enum AnimationType {
		NONE
	}

	private OnAdLoadedListener mLoadedListener;
	private String mClientId;
	private boolean mLoaded;
	private boolean mDestroyed;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The clicked, failed, will-load and closed listeners are dropped, so none is ever called; the
	 * real Ad@m view calls them when an ad is clicked, fails, starts loading or closes.
	 */
	public void setOnAdClickedListener(OnAdClickedListener listener) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		mLoadedListener = listener;
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
		if (isAttachedToWindow()) load();
	}

	/**
	 * The interval is ignored and no timed reload happens; the real Ad@m view requests a new ad at
	 * this interval.
	 */
	public void setRequestInterval(int seconds) {
	}

	public void setAdCache(boolean cache) {
	}

	public void setAnimationType(AnimationType type) {
	}

	public void destroy() {
		mDestroyed = true;
		mLoadedListener = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mClientId != null) load();
	}

	private void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) return;
				mLoaded = true;
				invalidate();
				if (mLoadedListener != null) mLoadedListener.OnAdLoaded();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(dp(320), dp(50));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLoaded) canvas.drawColor(Color.LTGRAY);
	}

	private int dp(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
	}
}
