/*
 * Manages one medium-rectangle banner that is created and starts loading in the constructor. The
 * static self field points at the most recently built instance, so the static SetRectADPosition
 * methods move its view on the UI thread. showRectAD and hideRectAD add the view to
 * BounceBallActivity.Frame and remove it again. When isEcpmFloor is set, a load failure sends a
 * message asking for another ad source, chosen by locale.
 */
package com.syvivel.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;

public class Admob extends AdListener implements IAd{

	private final String rectCode = "ca-app-pub-9178847554913325/5564431897";

	/**
	 * The most recently constructed instance; the static positioning methods act on it.
	 */
	private static Admob self;
	/**
	 * Set true by the background thread that the constructor starts.
	 */
	public static boolean CanUseRectAD = false;
	private boolean isEcpmFloor;
	
	private Activity activity;
	public AdView rectView;

	private int adViewCount;
	
	/**
	 * Top-left gravity, so setX/setY place the view relative to the frame's origin.
	 */
	private FrameLayout.LayoutParams mRectViewLayoutParams;

	float rectX;
	float rectY;
	
	Thread setPositionThread;
	
	/**
	 * Any exception thrown by loadAd is passed on to the caller, so construction fails with it.
	 */
	public Admob(final Activity pActivity, boolean isEcpmFloor) throws Exception{
		self = this;
		this.isEcpmFloor = isEcpmFloor;
		
		mRectViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		
		activity = pActivity;
		rectView = new AdView(activity);
		rectView.setAdUnitId(rectCode);
		rectView.setAdSize( AdSize.MEDIUM_RECTANGLE);
		rectView.refreshDrawableState();
		
		try {
			rectView.loadAd(new AdRequest.Builder().build());
		}catch(Exception ex) {
			throw ex;
		}
		
		Thread mAdConfigtThread = new Thread(new Runnable() {
			@Override
			public void run() {
				
				try {		
					CanUseRectAD = true;
				}catch(Exception ex) {
					
				}
			}
		});
		mAdConfigtThread.start();
	}
	
	public void refresh() {

	}
	
	public void onAdLoaded() {
	}
	
	/**
	 * Acts only when isEcpmFloor is true. A locale of "한국어", "KOREAN" or "ko" (any case for "ko")
	 * sends AD_ADAM/ADAM_CREATE; any other locale sends AD_ADMOB/ADMOB_CREATE.
	 */
	public void onAdFailedToLoad(int errorCode) {
		if(isEcpmFloor) {
			String tempLocale = BounceBallActivity.getLocale();
			if ( tempLocale.equals("한국어") || tempLocale.equals("KOREAN") || tempLocale.equalsIgnoreCase("ko")) {
				BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM, BounceBallConstants.ADAM_CREATE);			
			}else {
				//영어
				BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB, BounceBallConstants.ADMOB_CREATE);
			}			
		}
	}
	
	public void onAdOpened() {
	}
	
	public void onAdClosed() {
	}
	
	
	public void onAdLeftApplication() {

	}
	@Override
	public void start() {
		


	}
	
	
	public void stop() {
	}



	@Override
	public void destroy() {
		if(rectView != null) {
			rectView.destroy();
		}
	}
	
	@Override
	public View getAdView() {
		// Returns null; the rectangle is reached through getRectAD or showRectAD instead.
		return null;
	}
	
	public View getRectAD() {
		return rectView;
	}
	
	/**
	 * Adds the view to the frame on every call. Android throws if a view that already has a parent
	 * is added again, so hideRectAD must come between two shows.
	 */
	public View showRectAD() {
		if(rectView != null) {

			rectView.setVisibility(View.VISIBLE);
			BounceBallActivity.Frame.addView(rectView, mRectViewLayoutParams);
		}
		return rectView;
	}
	
	public void hideRectAD() {
		
		if(rectView != null) {
			// The view is detached first and then made invisible, so it can be added again later.
			BounceBallActivity.Frame.removeView(rectView);
			rectView.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Takes x and y in camera units; they are scaled to pixels.
	 */
	public static void SetRectADPosition(final float x, final float y) {
		SetRectADPosition(x,y,true);
	}
	
	/**
	 * Takes x and y as screen pixels and applies them unchanged.
	 */
	public static void SetRectADPositionInScreen(final float x, final float y) {
		SetRectADPosition(x,y,false);
	}
	
	/**
	 * When isCameraSize is true, x and y are camera units scaled by ScreenPerCamera; for example,
	 * x=100 at a scale of 1.5 gives 150 pixels. Otherwise x and y are applied as given.
	 */
	public static void SetRectADPosition(final float x, final float y, final boolean isCameraSize) {
		Log.d("test" , "" + x + "," + y );
		// Does nothing until an instance with a view exists. The move runs on the UI thread
		// because Android views may only be changed there.
		if( self != null && self.rectView != null) {
			self.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if(isCameraSize) {		
						
						// rectX and rectY are stored only in camera mode; pixel-mode moves leave
						// them unchanged.
						self.rectX = x * BounceBallActivity.ScreenPerCamera.x;
						self.rectY = y * BounceBallActivity.ScreenPerCamera.y;
						
						self.rectView.setX(self.rectX);
						self.rectView.setY(self.rectY);
						
					}else {
						
						self.rectView.setX(x);
						self.rectView.setY(y);
					}

					// Forces a redraw and a new layout pass so the view shows at its new position.
					self.rectView.invalidate();
					self.rectView.requestLayout();
				}
			});
		}
	}
	
	
}
