// Stand-in for AndEngine (GLES2): runs the game. Once started it ticks from a Handler on the main
// looper about 60 times a second (every 16 ms, with the time since the last tick from
// SystemClock, at most 0.1 s). A tick runs the runnables queued by runOnUpdateThread (any thread
// may queue), then the engine's update handlers, then the scene, then the camera (chase entity).
// Touches on the render view become TouchEvents in camera coordinates for the scene; they are
// handled at once, on the main thread. Nothing draws.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Engine implements View.OnTouchListener {
	private static final long TICK_MILLISECONDS = 16;
	private static final float MAX_SECONDS_ELAPSED = 0.1f;

	private final EngineOptions mEngineOptions;
	private final Camera mCamera;
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Scene mScene;
	private boolean mRunning;
	private long mLastTick;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			final long now = SystemClock.uptimeMillis();
			final float secondsElapsed = Math.min((now - mLastTick) / 1000f, MAX_SECONDS_ELAPSED);
			mLastTick = now;
			mHandler.postDelayed(this, TICK_MILLISECONDS);
			onUpdate(secondsElapsed);
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mCamera = pEngineOptions.getCamera();
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager(5) : null;
	}

	public EngineOptions getEngineOptions() { return mEngineOptions; }
	public Camera getCamera() { return mCamera; }
	public Scene getScene() { return mScene; }
	public void setScene(final Scene pScene) { mScene = pScene; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }

	/** Throws IllegalStateException unless the EngineOptions' audio options asked for sound. */
	public SoundManager getSoundManager() throws IllegalStateException {
		if (mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return mSoundManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }
	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) { mUpdateHandlers.remove(pUpdateHandler); }

	/** Runs the runnable at the start of the next tick. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTick = SystemClock.uptimeMillis();
			mHandler.postDelayed(mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	/** One tick; the runnables queued while it runs wait for the next. */
	public void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = mUpdateThreadRunnables.toArray(new Runnable[0]);
			mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : mUpdateHandlers.toArray(new IUpdateHandler[0])) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		if (mScene != null) {
			mScene.onUpdate(pSecondsElapsed);
		}
		mCamera.onUpdate(pSecondsElapsed);
	}

	/**
	 * A view position maps to the camera by view size / camera size. Each pointer that goes
	 * down or up, or every pointer on a move, becomes one TouchEvent.
	 */
	@Override
	public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
		final int action = pMotionEvent.getActionMasked();
		final int touchAction = action == MotionEvent.ACTION_POINTER_DOWN ? TouchEvent.ACTION_DOWN
				: action == MotionEvent.ACTION_POINTER_UP ? TouchEvent.ACTION_UP : action;
		final float scaleX = mCamera.getWidth() / (pView.getWidth() > 0 ? pView.getWidth() : mCamera.getWidth());
		final float scaleY = mCamera.getHeight() / (pView.getHeight() > 0 ? pView.getHeight() : mCamera.getHeight());
		final boolean all = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL;
		for (int i = 0; i < pMotionEvent.getPointerCount(); i++) {
			if (all || i == pMotionEvent.getActionIndex()) {
				final TouchEvent touchEvent = new TouchEvent(mCamera.getXMin() + pMotionEvent.getX(i) * scaleX,
						mCamera.getYMin() + pMotionEvent.getY(i) * scaleY, touchAction, pMotionEvent.getPointerId(i), pMotionEvent);
				if (mScene != null) {
					mScene.onSceneTouchEvent(touchEvent);
				}
			}
		}
		return true;
	}
}
