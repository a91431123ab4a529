/*
 * Creates one instance of each scene up front and swaps which one is the child of the parent
 * scene. change() maps a scene id to its target and prepares it: it sets the map mode, the world,
 * the level start or a share-list refresh. If an earlier scene exists, it is hidden first, and the
 * target is attached and shown in the callbacks. Otherwise the target is attached at once.
 * mLastScene records what to hide next time, and mCurrentScene stays null until a transition
 * finishes.
 */
package com.syvivel.bounceball.gamemanager;

import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.MAPMODE;
import com.syvivel.bounceball.scene.GameScene;
import com.syvivel.bounceball.scene.LevelEditorScene;
import com.syvivel.bounceball.scene.LevelScene;
import com.syvivel.bounceball.scene.MainScene;
import com.syvivel.bounceball.scene.SceneEX;
import com.syvivel.bounceball.scene.ShareScene;
import com.syvivel.bounceball.scene.SocialLevelScene;
import com.syvivel.bounceball.scene.WorldScene;
import com.syvivel.data.GameData;
import com.syvivel.util.RaonServer;

import org.andengine.entity.scene.Scene;

public class SceneManager {

	/**
	 * These ids are passed to change(); any other value shows nothing.
	 */
	public static final int SCENE_MAIN = 1;
	public static final int SCENE_WORLD = 2;
	public static final int SCENE_LEVEL = 3;
	public static final int SCENE_GAME = 4;
	public static final int SCENE_LEVEL_EDITOR = 5;
	public static final int SCENE_SHARE = 6;
	public static final int SCENE_SOCIAL_LEVEL = 7;
	
	/**
	 * Kept in a field so the hide and show callbacks can read the target after change() returns.
	 */
	private SceneEX mTargetScene;
	private Scene mParentScene;
	
	private MainScene mMainScene;
	private WorldScene mWorldScene;
	private LevelScene mLevelScene;
	private GameScene mGameScene;
	private LevelEditorScene mLevelEditorScene;
	private ShareScene mShareScene;
	private SocialLevelScene mSocialLevelScence;
	
	private SceneEX mCurrentScene;
	/**
	 * The scene to hide on the next change; it is null only before the first change completes.
	 */
	private SceneEX mLastScene;
	
	/**
	 * All scenes are built once here and reused on every change.
	 */
	public SceneManager(Scene pParentScene) {
		mParentScene = pParentScene;
		
		mMainScene = new MainScene();
		mWorldScene = new WorldScene();
		mLevelScene = new LevelScene();
		mGameScene = new GameScene();
		mLevelEditorScene = new LevelEditorScene();
		mShareScene = new ShareScene();
		mSocialLevelScence = new SocialLevelScene();
		
		mCurrentScene = null;
		mLastScene = null;
	}
	
	
	
	
	public void change(final int scene, final int arg) {
		// Cleared at once, so getCurrentScene() returns null while a hide/show transition runs.
		// mTargetScene is a field, so calling change() again before the callbacks finish retargets
		// them.
		mCurrentScene = null;
		mTargetScene = null;
		if(scene == SCENE_MAIN) {
			mTargetScene = mMainScene;
		} else if(scene == SCENE_WORLD) {
			
			((GameScene)GameData.getInstance().getSceneManager().getGame()).setMapMode(MAPMODE.CLASSIC);
			mTargetScene = mWorldScene;
			
		} else if(scene == SCENE_LEVEL) {
			mTargetScene = mLevelScene;
			// For SCENE_LEVEL, arg is passed straight through as the world.
			mLevelScene.setWorld(arg);
		} else if(scene == SCENE_GAME) {
			int tempArg = arg;
			mTargetScene = mGameScene;
			
			// arg encodes world * 100 + level, offset by 10000 for the flagged start
			if(10000 < tempArg) {
				tempArg -= 10000;
				// For example, 10305 becomes 305, which gives world 3, level 5, flagged. Exactly
				// 10000 is not above the threshold and goes to the next branch as world 100, level
				// 0.
				mGameScene.start(tempArg / 100, tempArg % 100, true);
			} else if( tempArg > 0) {
				// For example, 305 gives world 3, level 5.
				mGameScene.start(tempArg / 100, tempArg % 100, false);
			} else if (tempArg < 0) {
				// For example, -7 gives world 0, level 7.
				mGameScene.start( 0, -tempArg, false);
			} else if( tempArg == 0) {
				mGameScene.start(0,0,false);
			}
			
		} else if(scene == SCENE_LEVEL_EDITOR) {
			mTargetScene = mLevelEditorScene;
		} else if(scene == SCENE_SHARE) {
			((GameScene)GameData.getInstance().getSceneManager().getGame()).setMapMode(MAPMODE.SHARE);
			mTargetScene = mShareScene;
			
			// Only arg 1 clears the selection, sorts by newest and reloads the share list. Other
			// values keep its earlier state.
			if(arg == 1) {
				mShareScene.clickButton(null);
				mShareScene.setSortType(RaonServer.SORT.Newest);
				mShareScene.reset();
				mShareScene.refresh();
			}
			
			
		} else if( scene == SCENE_SOCIAL_LEVEL ) {
			((GameScene)GameData.getInstance().getSceneManager().getGame()).setMapMode(MAPMODE.SOCIAL);
			mTargetScene = mSocialLevelScence;
		}
		
		// For an unknown id the target stays null and nothing is shown, but mCurrentScene has
		// already been cleared.
		if(mTargetScene != null) {
			
			if( mLastScene != null) {
				mLastScene.hideScene(new IDefaultListener() {
					
					@Override
					public void started() {
					}
					
					@Override
					public void finishied() {
						// The target is attached only after the hide finishes, so the old scene
						// stays in place while it hides.
						mParentScene.setChildScene(mTargetScene);
						mTargetScene.showScene(new IDefaultListener() {
							
							@Override
							public void started() {
								
							}
							
							@Override
							public void finishied() {
								// The current scene becomes visible to callers only once the show
								// callback finishes.
								mCurrentScene = mTargetScene;
								mLastScene = mCurrentScene;
								
							}
						});
						
					}
				});
			} else {
				// First change: there is nothing to hide, so the target is attached and marked
				// current at once.
				mParentScene.setChildScene(mTargetScene);
				mCurrentScene = mTargetScene;
				mLastScene = mCurrentScene;
			}
		}
	}
	
	
	
	/**
	 * Returns null before the first change and during any hide/show transition.
	 */
	public SceneEX getCurrentScene() {
		return mCurrentScene;
	}
	
	
	
	public Scene getMain() {
		return mMainScene;
	}
	
	
	public Scene getWorld() {
		return mWorldScene;
	}

	/**
	 * Returns the concrete LevelScene type, while the other getters return Scene.
	 */
	public LevelScene getLevel() {
		return mLevelScene;
	}
	
	public Scene getGame() {
		return mGameScene;
	}
	
	public Scene getLevelEditor() {
		return mLevelEditorScene;
	}
	
	public Scene getShareScene() {
		return mShareScene;
	}
	
	public Scene getSocialLevel() {
		return mSocialLevelScence;
	}
	
}
