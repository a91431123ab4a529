// Stand-in for AndEngine (GLES2): the EaseExponentialInOut ease (exponential, speeding up then slowing down).
package org.andengine.util.modifier.ease;

public class EaseExponentialInOut implements IEaseFunction {
	private static final EaseExponentialInOut INSTANCE = new EaseExponentialInOut();

	public static EaseExponentialInOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		if (p <= 0 || p >= 1) {
			return p <= 0 ? 0 : 1;
		}
		return p < 0.5f ? 0.5f * (float) Math.pow(2, 20 * p - 10) : 1 - 0.5f * (float) Math.pow(2, 10 - 20 * p);
	}
}
