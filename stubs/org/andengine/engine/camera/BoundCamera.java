// Stand-in for AndEngine (GLES2): a camera that, with bounds enabled, stays inside its bounds
// (centred on them along an axis where they are smaller than the camera).
package org.andengine.engine.camera;

public class BoundCamera extends Camera {
	private boolean mBoundsEnabled;
	private float mBoundsXMin, mBoundsXMax, mBoundsYMin, mBoundsYMax;

	public BoundCamera(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void setBounds(final float pBoundsXMin, final float pBoundsYMin, final float pBoundsXMax, final float pBoundsYMax) {
		mBoundsXMin = pBoundsXMin;
		mBoundsYMin = pBoundsYMin;
		mBoundsXMax = pBoundsXMax;
		mBoundsYMax = pBoundsYMax;
		setCenter(getCenterX(), getCenterY());
	}

	public void setBoundsEnabled(final boolean pBoundsEnabled) {
		mBoundsEnabled = pBoundsEnabled;
		setCenter(getCenterX(), getCenterY());
	}

	public float getBoundsWidth() {
		return mBoundsXMax - mBoundsXMin;
	}

	@Override
	public void setCenter(float pCenterX, float pCenterY) {
		if (mBoundsEnabled) {
			pCenterX = bound(pCenterX, mBoundsXMin, mBoundsXMax, getWidth());
			pCenterY = bound(pCenterY, mBoundsYMin, mBoundsYMax, getHeight());
		}
		super.setCenter(pCenterX, pCenterY);
	}

	private static float bound(final float pCenter, final float pMin, final float pMax, final float pSize) {
		if (pMax - pMin < pSize) {
			return (pMin + pMax) * 0.5f;
		}
		return Math.max(pMin + pSize * 0.5f, Math.min(pMax - pSize * 0.5f, pCenter));
	}
}
