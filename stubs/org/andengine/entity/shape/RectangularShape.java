// Stand-in for AndEngine (GLES2): base of Rectangle, Sprite and Text, a width x height box whose
// rotation and scale centres start at its middle. It is a touch area: contains() hit-tests the
// box in scene coordinates, rotation and scale included.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

public abstract class RectangularShape extends Entity implements IAreaShape, ITouchArea {
	protected float mWidth, mHeight;
	protected boolean mCullingEnabled;

	public RectangularShape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		mWidth = pWidth;
		mHeight = pHeight;
		setRotationCenter(pWidth * 0.5f, pHeight * 0.5f);
		mScaleCenterX = pWidth * 0.5f;
		mScaleCenterY = pHeight * 0.5f;
	}

	@Override
	public float getWidth() { return mWidth; }
	@Override
	public float getHeight() { return mHeight; }
	@Override
	public float getWidthScaled() { return mWidth * mScaleX; }
	@Override
	public float getHeightScaled() { return mHeight * mScaleY; }
	public void setWidth(final float pWidth) { mWidth = pWidth; }
	public void setHeight(final float pHeight) { mHeight = pHeight; }

	public void setSize(final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public void setCullingEnabled(final boolean pCullingEnabled) {
		mCullingEnabled = pCullingEnabled;
	}

	@Override
	public float[] getSceneCenterCoordinates() {
		return convertLocalToSceneCoordinates(mWidth * 0.5f, mHeight * 0.5f);
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
