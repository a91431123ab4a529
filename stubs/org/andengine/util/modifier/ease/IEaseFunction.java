// Stand-in for AndEngine (GLES2): maps elapsed time to a completion percentage.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Linear: elapsed / duration. */
	IEaseFunction LINEAR = new IEaseFunction() {
		@Override
		public float getPercentage(final float pSecondsElapsed, final float pDuration) {
			return pSecondsElapsed / pDuration;
		}
	};

	float getPercentage(float pSecondsElapsed, float pDuration);
}
