// Stand-in for AndEngine (GLES2): random numbers and angle constants.
package org.andengine.util.math;

import java.util.Random;

public class MathUtils {
	public static final float RAD_TO_DEG = (float) (180 / Math.PI);
	public static final float DEG_TO_RAD = (float) (Math.PI / 180);
	public static final Random RANDOM = new Random();

	/** min..max, both included. */
	public static int random(final int pMin, final int pMax) {
		return pMin + RANDOM.nextInt(pMax - pMin + 1);
	}

	public static float random(final float pMin, final float pMax) {
		return pMin + RANDOM.nextFloat() * (pMax - pMin);
	}
}
