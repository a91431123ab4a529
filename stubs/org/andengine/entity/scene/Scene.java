// Stand-in for AndEngine (GLES2): the root of an entity tree, with a background, an optional
// child scene and touch handling. A child scene is updated and offered touches before its parent.
// A touch goes to the first touch area that contains it and handles it, in registration order
// (back to front, the default) or newest first (front to back); then to the scene touch listener.
// With binding on action down, the area that handled a down gets that pointer's later moves and
// ups even outside itself.
package org.andengine.entity.scene;

import android.util.SparseArray;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private final SparseArray<ITouchArea> mBoundTouchAreas = new SparseArray<ITouchArea>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private boolean mOnAreaTouchTraversalBackToFront = true;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private Background mBackground = new Background(0, 0, 0);
	private Scene mChildScene;

	public Background getBackground() { return mBackground; }
	public void setBackground(final Background pBackground) { mBackground = pBackground; }
	public Scene getChildScene() { return mChildScene; }
	public void setChildScene(final Scene pChildScene) { mChildScene = pChildScene; }
	public void clearChildScene() { mChildScene = null; }
	public void setOnSceneTouchListener(final IOnSceneTouchListener pListener) { mOnSceneTouchListener = pListener; }
	public void setOnAreaTouchTraversalBackToFront() { mOnAreaTouchTraversalBackToFront = true; }
	public void setOnAreaTouchTraversalFrontToBack() { mOnAreaTouchTraversalBackToFront = false; }
	public void registerTouchArea(final ITouchArea pTouchArea) { mTouchAreas.add(pTouchArea); }

	public boolean unregisterTouchArea(final ITouchArea pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		mTouchAreaBindingOnActionDownEnabled = pEnabled;
		if (!pEnabled) {
			mBoundTouchAreas.clear();
		}
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		final Scene childScene = mChildScene;
		if (childScene != null) {
			childScene.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final Scene childScene = mChildScene;
		if (childScene != null && childScene.onSceneTouchEvent(pSceneTouchEvent)) {
			return true;
		}
		final int action = pSceneTouchEvent.getAction();
		final int pointer = pSceneTouchEvent.getPointerID();
		final boolean ends = action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL;
		final ITouchArea bound = mBoundTouchAreas.get(pointer);
		if (ends) {
			mBoundTouchAreas.remove(pointer);
		}
		if (bound != null && action != TouchEvent.ACTION_DOWN && deliver(bound, pSceneTouchEvent)) {
			return true;
		}
		final ArrayList<ITouchArea> areas = new ArrayList<ITouchArea>(mTouchAreas);
		final int count = areas.size();
		for (int i = 0; i < count; i++) {
			final ITouchArea area = areas.get(mOnAreaTouchTraversalBackToFront ? i : count - 1 - i);
			if (area != bound && mTouchAreas.contains(area) && area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY())
					&& deliver(area, pSceneTouchEvent)) {
				if (mTouchAreaBindingOnActionDownEnabled && action == TouchEvent.ACTION_DOWN) {
					mBoundTouchAreas.put(pointer, area);
				}
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean deliver(final ITouchArea pArea, final TouchEvent pSceneTouchEvent) {
		final float[] local = pArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
