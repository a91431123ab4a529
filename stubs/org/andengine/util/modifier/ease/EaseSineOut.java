// Stand-in for AndEngine (GLES2): the EaseSineOut ease (quarter sine, slowing down).
package org.andengine.util.modifier.ease;

public class EaseSineOut implements IEaseFunction {
	private static final EaseSineOut INSTANCE = new EaseSineOut();

	public static EaseSineOut getInstance() {
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float p = pSecondsElapsed / pDuration;
		return (float) Math.sin(p * Math.PI / 2);
	}
}
