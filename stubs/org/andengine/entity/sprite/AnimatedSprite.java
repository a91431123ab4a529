// Stand-in for AndEngine (GLES2): a sprite over a tiled region whose frames (tiles) advance with
// the update time, once or in a loop, telling an IAnimationListener.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	private static final int LOOP_CONTINUOUSLY = -1;

	private int mCurrentTileIndex;
	private boolean mAnimationRunning, mAnimationStarted, mLoop;
	private long mFrameDuration;
	private float mAnimationSeconds;
	private int mLoopsDone;
	private IAnimationListener mAnimationListener;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(final float pX, final float pY, final float pWidth, final float pHeight, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public int getTileCount() {
		return ((TiledTextureRegion) mTextureRegion).getTileCount();
	}

	public int getCurrentTileIndex() {
		return mCurrentTileIndex;
	}

	public void animate(final long pFrameDurationEach, final boolean pLoop) {
		animate(pFrameDurationEach, pLoop, null);
	}

	/** Every frame shows for pFrameDurationEach milliseconds, from the first tile to the last. */
	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		mFrameDuration = Math.max(1, pFrameDurationEach);
		mLoop = pLoop;
		mAnimationListener = pAnimationListener;
		mAnimationSeconds = 0;
		mLoopsDone = 0;
		mCurrentTileIndex = 0;
		mAnimationStarted = false;
		mAnimationRunning = true;
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (mAnimationRunning) {
			updateAnimation(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void updateAnimation(final float pSecondsElapsed) {
		final IAnimationListener listener = mAnimationListener;
		if (!mAnimationStarted) {
			mAnimationStarted = true;
			if (listener != null) {
				listener.onAnimationStarted(this, mLoop ? LOOP_CONTINUOUSLY : 0);
			}
		}
		mAnimationSeconds += pSecondsElapsed;
		final int tileCount = getTileCount();
		final int frame = (int) (mAnimationSeconds * 1000 / mFrameDuration);
		if (!mLoop && frame >= tileCount) {
			mAnimationRunning = false;
			setFrame(tileCount - 1, listener);
			if (listener != null) {
				listener.onAnimationFinished(this);
			}
			return;
		}
		while (mLoopsDone < frame / tileCount) {
			mLoopsDone++;
			if (listener != null) {
				listener.onAnimationLoopFinished(this, LOOP_CONTINUOUSLY, LOOP_CONTINUOUSLY);
			}
		}
		setFrame(frame % tileCount, listener);
	}

	private void setFrame(final int pTileIndex, final IAnimationListener pListener) {
		final int old = mCurrentTileIndex;
		if (old != pTileIndex) {
			// Only the stored index changes here; AndEngine's AnimatedSprite is a TiledSprite, so
			// the same change also switches the tile it draws.
			mCurrentTileIndex = pTileIndex;
			if (pListener != null) {
				pListener.onAnimationFrameChanged(this, old, pTileIndex);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
