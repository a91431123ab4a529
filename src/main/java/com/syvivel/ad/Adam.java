/*
 * Wraps a banner AdView and decides when to give up on it. The constructor starts a background
 * thread that sets how many failed loads to allow, then calls the listener's started() or
 * finishied(). start(listener) registers callbacks and configures the view. Each failed load is
 * counted, and once the count reaches the limit the view is destroyed and the listener is told it
 * is finished.
 */
package com.syvivel.ad;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.syvivel.bounceball.IDefaultListener;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class Adam implements IAd{

	private Activity activity;
	public AdView adView;
	
	private boolean mStarted;
	private boolean mAding;
	private boolean isResetWhenAdRecieve;
	/**
	 * Count of failed loads, compared against mMaxAdCount in the failure callback.
	 */
	private int mAdCount;
	private int mMaxAdCount;
	private Thread mAdConfigtThread;
	
	private FrameLayout relativeLayout = null;
	
	final String LOGTAG = "Ad@m";
	
	
	public Adam(final Activity pActivity, final IDefaultListener pListener) {
		activity = pActivity;
		mStarted = false;
		mAding = false;
		isResetWhenAdRecieve = false;
		mAdCount = 0;
		mMaxAdCount = 1;
		
		
		adView = new AdView(activity);
		
		
		// The listener's started() or finishied() is called from this background thread, not the
		// UI thread.
		Thread mAdConfigtThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mMaxAdCount = 0;
					
					// A negative limit means the failure count resets on each successful load, and
					// its magnitude is used; for example, -3 becomes 3 with resets.
					if(mMaxAdCount < 0) {
						isResetWhenAdRecieve = true;
						mMaxAdCount = Math.abs(mMaxAdCount);
					}
					
					// On platform version 8 and below the limit becomes 99999.
					if(Build.VERSION.SDK_INT <= 8) {
						mMaxAdCount = 99999;
					}
					
					if(mMaxAdCount > 0) {
						pListener.started();
					} else {
						pListener.finishied();
					}
				}catch(Exception ex) {
					
				}
			}
		});
		mAdConfigtThread.start();
	}
	
	public void start(final IDefaultListener pListner) {
		// The mStarted guard keeps callbacks and settings from being registered twice.
		if(mStarted == false) {
			mStarted = true;
			adView.setOnAdClickedListener(new AdView.OnAdClickedListener() {

				@Override
				public void OnAdClicked() {
					
				}
			});
			adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
				
				@Override
				public void OnAdFailed(AdError error, String message) {
					mAdCount++;
					
					//로딩을 다 하면 그냥 아담 뷰를 삭제한다.
					if(mMaxAdCount <= mAdCount && adView != null) {
						adView.destroy();
						adView = null;
						pListner.finishied();
					}
				}
			});
			
			
			adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
				
				@Override
				public void OnAdLoaded() {
					mAding = true;
					
					//리셋 필요하면 리셋함.
					if(isResetWhenAdRecieve){
						mAdCount = 0;
					}
				}
			});
			
			adView.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {
				
				@Override
				public void OnAdWillLoad(String url) {
				}
			});
			
			adView.setOnAdClosedListener(new AdView.OnAdClosedListener() {
				
				@Override
				public void OnAdClosed() {
					
				}
			});
			
			adView.setClientId("335aZ1IT138b706e6ab");
			adView.setRequestInterval(45);
			adView.setAdCache(true);
			adView.setAnimationType(AdView.AnimationType.NONE);
		}
	}
	
	@Override
	public void start() {
		
	}
	@Override
	public void stop() {
		
	}
	@Override
	public void destroy() {
		// Nulling the field keeps repeat calls harmless, and getAdView then returns null.
		if(adView != null) {
			adView.destroy();
			adView = null;
		}
	}
	@Override
	public View getAdView() {
		return adView;
	}
	
}
