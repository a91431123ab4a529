// Stand-in for AndEngine (GLES2): only its Path is used, a list of points built with to(x, y).
package org.andengine.entity.modifier;

public class PathModifier {
	public static class Path {
		private final float[] mCoordinatesX, mCoordinatesY;
		private int mIndex;

		public Path(final int pLength) {
			mCoordinatesX = new float[pLength];
			mCoordinatesY = new float[pLength];
		}

		public Path to(final float pX, final float pY) {
			mCoordinatesX[mIndex] = pX;
			mCoordinatesY[mIndex++] = pY;
			return this;
		}

		public float[] getCoordinatesX() {
			return mCoordinatesX;
		}

		public float[] getCoordinatesY() {
			return mCoordinatesY;
		}
	}
}
