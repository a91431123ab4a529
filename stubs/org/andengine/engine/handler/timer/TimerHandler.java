// Stand-in for AndEngine (GLES2): an update handler that calls back after a number of seconds,
// once, or every time that many seconds pass (auto reset).
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final boolean mAutoReset;
	private final ITimerCallback mTimerCallback;
	private float mTimerSecondsElapsed;
	private boolean mTimerCallbackTriggered;

	public TimerHandler(final float pTimerSeconds, final boolean pAutoReset, final ITimerCallback pTimerCallback) {
		mTimerSeconds = pTimerSeconds;
		mAutoReset = pAutoReset;
		mTimerCallback = pTimerCallback;
	}

	public float getTimerSeconds() {
		return mTimerSeconds;
	}

	public float getTimerSecondsElapsed() {
		return mTimerSecondsElapsed;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (mTimerCallbackTriggered) {
			return;
		}
		mTimerSecondsElapsed += pSecondsElapsed;
		if (mTimerSecondsElapsed >= mTimerSeconds) {
			if (mAutoReset) {
				// the rest carries over, so the callbacks keep the given rate on average
				mTimerSecondsElapsed = Math.min(mTimerSecondsElapsed - mTimerSeconds, mTimerSeconds);
			} else {
				mTimerCallbackTriggered = true;
			}
			mTimerCallback.onTimePassed(this);
		}
	}

	@Override
	public void reset() {
		mTimerCallbackTriggered = false;
		mTimerSecondsElapsed = 0;
	}
}
