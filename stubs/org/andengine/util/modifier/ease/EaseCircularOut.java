// Stand-in for AndEngine (GLES2): the EaseCircularOut ease (quarter circle).
package org.andengine.util.modifier.ease;

public class EaseCircularOut implements IEaseFunction {
	private static final EaseCircularOut INSTANCE = new EaseCircularOut();

	public static EaseCircularOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		final float t = p - 1;
		return (float) Math.sqrt(1 - t * t);
	}
}
