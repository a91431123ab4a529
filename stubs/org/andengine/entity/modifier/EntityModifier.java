// Stand-in for AndEngine (GLES2): base of the timed entity modifiers. Each value runs from its
// start to its end over the duration, shaped by the ease; the listener hears start and finish.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {
	private final float mDuration;
	private final float[] mFrom, mTo, mValues;
	private final IEntityModifierListener mListener;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted, mFinished;

	protected EntityModifier(final float pDuration, final float[] pFrom, final float[] pTo, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mFrom = pFrom;
		mTo = pTo;
		mValues = new float[pFrom.length];
		mListener = pListener;
		mEaseFunction = pEaseFunction != null ? pEaseFunction : IEaseFunction.LINEAR;
	}

	/** Sets the values for the given completion percentage on the entity. */
	protected abstract void onSetValues(IEntity pItem, float pPercentageDone, float[] pValues);

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		final float used = Math.max(0, Math.min(pSecondsElapsed, mDuration - mSecondsElapsed));
		mSecondsElapsed += used;
		final boolean done = mSecondsElapsed >= mDuration;
		final float percentage = done ? 1 : mEaseFunction.getPercentage(mSecondsElapsed, mDuration);
		for (int i = 0; i < mValues.length; i++) {
			mValues[i] = mFrom[i] + (mTo[i] - mFrom[i]) * percentage;
		}
		onSetValues(pItem, percentage, mValues);
		if (done) {
			mFinished = true;
			if (mListener != null) {
				mListener.onModifierFinished(this, pItem);
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mSecondsElapsed = 0;
		mStarted = false;
		mFinished = false;
	}

	@Override
	public float getDuration() {
		return mDuration;
	}
}
