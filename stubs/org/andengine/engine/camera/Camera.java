// Stand-in for AndEngine (GLES2): the part of the scene shown on screen, from (xMin, yMin) to
// (xMax, yMax). It can chase an entity, keeping it at the centre on every update. The surface
// size is the render view's size in pixels.
package org.andengine.engine.camera;

import org.andengine.entity.IEntity;

public class Camera {
	protected float mXMin, mXMax, mYMin, mYMax;
	private int mSurfaceWidth, mSurfaceHeight;
	private IEntity mChaseEntity;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mXMin = pX;
		mXMax = pX + pWidth;
		mYMin = pY;
		mYMax = pY + pHeight;
		mSurfaceWidth = (int) pWidth;
		mSurfaceHeight = (int) pHeight;
	}

	public float getXMin() { return mXMin; }
	public float getXMax() { return mXMax; }
	public float getYMin() { return mYMin; }
	public float getYMax() { return mYMax; }
	public float getWidth() { return mXMax - mXMin; }
	public float getHeight() { return mYMax - mYMin; }
	public float getCenterX() { return (mXMin + mXMax) * 0.5f; }
	public float getCenterY() { return (mYMin + mYMax) * 0.5f; }
	public int getSurfaceWidth() { return mSurfaceWidth; }
	public int getSurfaceHeight() { return mSurfaceHeight; }

	public void setSurfaceSize(final int pSurfaceWidth, final int pSurfaceHeight) {
		mSurfaceWidth = pSurfaceWidth;
		mSurfaceHeight = pSurfaceHeight;
	}

	public void setCenter(final float pCenterX, final float pCenterY) {
		final float dX = pCenterX - getCenterX(), dY = pCenterY - getCenterY();
		mXMin += dX;
		mXMax += dX;
		mYMin += dY;
		mYMax += dY;
	}

	public void setChaseEntity(final IEntity pChaseEntity) {
		mChaseEntity = pChaseEntity;
	}

	public void updateChaseEntity() {
		if (mChaseEntity != null) {
			final float[] center = mChaseEntity.getSceneCenterCoordinates();
			setCenter(center[0], center[1]);
		}
	}

	public void onUpdate(final float pSecondsElapsed) {
		updateChaseEntity();
	}
}
