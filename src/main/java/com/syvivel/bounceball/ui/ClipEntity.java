package com.syvivel.bounceball.ui;

import android.opengl.GLES20;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.opengl.util.GLState;

/**
 * Entity that limits its children's drawing to a rectangle given in 800x480 camera units, scaled
 * to the surface size.
 */
public class ClipEntity extends Entity {
	
	private boolean mClippingEnabled = true; // 클리핑 여부
	private float mHeight, mWidth; // Clipping될 크기 범위
	private float mClipStartX, mClipStartY; // 처음 위치
	
	/**
	 * 
	 * @param pX 클리핑이 적용될 처음 부분의 x 좌표 
	 * @param pY 클리핑이 적용될 처음 부분의 y 좌표
	 * @param pWidth 클리핑 되는 넓이
	 * @param pHeight 클리핑 되는 높이
	 */
	public ClipEntity(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY);
		mClipStartX = pX;
		mClipStartY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/**
	 * These constructors leave the clip start and size at 0 while clipping stays enabled.
	 */
	public ClipEntity(float pX, float pY) {
		super(pX, pY);
	}
	
	public ClipEntity() {
		super();
	}

	
	public boolean isClippingEnabled() {
		return mClippingEnabled;
	}

	public void setClippingEnabled(boolean pClippingEnabled) {
		mClippingEnabled = pClippingEnabled;
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {

		if(mClippingEnabled) {
			final boolean wasScissorTestEnabled = pGLState.enableScissorTest();
			final int surfaceHeight = pCamera.getSurfaceHeight();
			final int surfaceWidth = pCamera.getSurfaceWidth();

			// Converts from the 800x480 design size to surface pixels. For example, on a 1600x960
			// surface a clip 200 wide becomes 400 pixels.
			float percentWidth = (float) surfaceWidth / 800.0f;
			float percentHeight = (float) surfaceHeight / 480.0f;
			
			final int x = (int)(mClipStartX * percentWidth);
			final int y = (int)(mClipStartY * percentHeight);
			final int width = (int) (mWidth * percentWidth);
			final int height = (int) (mHeight * percentHeight);
			
			GLES20.glScissor(
					x,  // 클리핑될 부분의 왼쪽
					surfaceHeight - y - height, // 클리핑될 아래 부분
					width, // 클리핑될 넓이
					height //클리핑될 높이
					);
			
			super.onManagedDraw(pGLState, pCamera); // 클리핑될 객체들 다시 그린다
			// Restores the scissor state saved above, so entities drawn afterwards are not
			// clipped.
			pGLState.setScissorTestEnabled(wasScissorTestEnabled);	
			
		} else
			super.onManagedDraw(pGLState, pCamera);
	}
}
