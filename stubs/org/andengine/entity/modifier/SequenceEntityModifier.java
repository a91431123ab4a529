// Stand-in for AndEngine (GLES2): runs modifiers one after another; time left over by one goes
// to the next.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Takes no listeners, unlike AndEngine's version, which can also report the whole sequence and
 * each sub-modifier starting and finishing.
 */
public class SequenceEntityModifier implements IEntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(final IEntityModifier... pModifiers) throws IllegalArgumentException {
		if (pModifiers.length == 0) {
			throw new IllegalArgumentException("pModifiers must not be empty!");
		}
		mModifiers = pModifiers;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		while (mCurrent < mModifiers.length) {
			final IEntityModifier modifier = mModifiers[mCurrent];
			used += modifier.onUpdate(pSecondsElapsed - used, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			mCurrent++;
			if (used >= pSecondsElapsed) {
				break;
			}
		}
		return used;
	}

	@Override
	public boolean isFinished() {
		return mCurrent >= mModifiers.length;
	}

	@Override
	public void reset() {
		mCurrent = 0;
		for (final IEntityModifier modifier : mModifiers) {
			modifier.reset();
		}
	}

	@Override
	public float getDuration() {
		float duration = 0;
		for (final IEntityModifier modifier : mModifiers) {
			duration += modifier.getDuration();
		}
		return duration;
	}
}
