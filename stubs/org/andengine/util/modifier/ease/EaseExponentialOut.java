// Stand-in for AndEngine (GLES2): the EaseExponentialOut ease (exponential, slowing down).
package org.andengine.util.modifier.ease;

public class EaseExponentialOut implements IEaseFunction {
	private static final EaseExponentialOut INSTANCE = new EaseExponentialOut();

	public static EaseExponentialOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		return p == 1 ? 1 : 1 - (float) Math.pow(2, -10 * p);
	}
}
