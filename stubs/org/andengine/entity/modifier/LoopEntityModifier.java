// Stand-in for AndEngine (GLES2): repeats a modifier forever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Loops forever only; AndEngine's version also takes a loop count and a loop listener.
 */
public class LoopEntityModifier implements IEntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		mModifier = pModifier;
	}

	@Override
	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float used = 0;
		while (used < pSecondsElapsed) {
			final float step = mModifier.onUpdate(pSecondsElapsed - used, pItem);
			used += step;
			if (!mModifier.isFinished()) {
				break;
			}
			mModifier.reset();
			if (step <= 0) {
				break;
			}
		}
		return pSecondsElapsed;
	}

	@Override
	public boolean isFinished() {
		return false;
	}

	@Override
	public void reset() {
		mModifier.reset();
	}

	@Override
	public float getDuration() {
		return Float.POSITIVE_INFINITY;
	}
}
