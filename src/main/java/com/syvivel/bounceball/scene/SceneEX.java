package com.syvivel.bounceball.scene;

import com.syvivel.bounceball.IDefaultListener;

import org.andengine.entity.scene.Scene;

/**
 * A screen that SceneManager shows and hides. A screen without a transition of its own reports
 * both at once, so the change goes on.
 */
public abstract class SceneEX extends Scene {

	public void showScene(IDefaultListener pListener) {
		pListener.started();
		pListener.finishied();
	}

	public void hideScene(IDefaultListener pListener) {
		pListener.started();
		pListener.finishied();
	}

	/**
	 * The back key. Returns true when the screen handled it.
	 */
	public abstract boolean cancelKeyDown();
}
