package com.syvivel.bounceball;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.common.AccountPicker;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.scene.GameScene;
import com.syvivel.bounceball.scene.SceneEX;
import com.syvivel.bounceball.scene.SocialLevelScene;
import com.syvivel.bounceball.scene.WorldScene;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouncyball.social.Social;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.sql.SQL;
import com.syvivel.util.BackUpDatabase;
import com.syvivel.util.GameHelper;

import org.andengine.engine.camera.BoundCamera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import java.util.Locale;

/**
 * The game's activity: it owns the engine and the 800x480 camera, builds every scene through
 * SceneManager, and carries out the messages the scenes send with sendMessage.
 */
public class BounceBallActivity extends SimpleBaseGameActivity implements GameHelper.GameHelperListener, IUnityAdsListener {

	/** Screen pixels per camera unit. */
	public static Vector2 ScreenPerCamera = new Vector2(1, 1);
	/** Holds the engine's view and the ad views. */
	public static FrameLayout Frame;
	/** True while the banner ad shows; ScreenADEndY is its bottom edge in camera units. */
	public static boolean IsShowindAD;
	public static float ScreenADEndY;

	private static BounceBallActivity sActivity;
	private static final Handler sHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (sActivity != null)
				sActivity.onMessage(msg.what, msg.arg1, msg.arg2);
		}
	};

	private BoundCamera mCamera;
	private SceneManager mSceneManager;
	private ICallBack mAccountCallBack;

	/**
	 * Safe from any thread: the message is carried out on the main thread.
	 */
	public static void sendMessage(int what, int arg1, int arg2) {
		sHandler.obtainMessage(what, arg1, arg2).sendToTarget();
	}

	public static String getLocale() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Asks the player for a Google account with the picker; the callback gets its name, or "" when
	 * the picker is cancelled. The callback may come on any thread.
	 */
	public static void getAccount(final ICallBack pCallBack, boolean pShowPicker) {
		final BounceBallActivity activity = sActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.mAccountCallBack = pCallBack;
				activity.startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), BounceBallConstants.ACCOUNT_PICKER_CODE);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sActivity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		mCamera = new BoundCamera(0, 0, BounceBallConstants.CAMERA_WIDTH, BounceBallConstants.CAMERA_HEIGHT);
		EngineOptions options = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new FillResolutionPolicy(), mCamera);
		options.getAudioOptions().setNeedsSound(true);
		return options;
	}

	@Override
	protected void onSetContentView() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		ScreenPerCamera = new Vector2(metrics.widthPixels / (float) BounceBallConstants.CAMERA_WIDTH, metrics.heightPixels / (float) BounceBallConstants.CAMERA_HEIGHT);
		Frame = new FrameLayout(this);
		Frame.addView(mRenderSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(Frame);
	}

	@Override
	protected void onCreateResources() {
		GameData.getInstance().init(this, this, getEngine(), mCamera);
		GameData.getInstance().setGameHelper(new GameHelper(this));
		UnityAds.init(this, "bounceball", this);
		GameData.getInstance().getTexture().loadTexturePack();
	}

	/**
	 * Signed in to Play Games: the social road map opens with the clear times.
	 */
	@Override
	public void onSignInSucceeded() {
		final SocialLevelScene social = (SocialLevelScene) mSceneManager.getSocialLevel();
		getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				social.loadRoadMap();
				social.loadClearTime(new ICallBack() {
					@Override
					public void callback(int status, String result) {
						// Only the cloud save keeps the times as JSON; the server mode keeps them
						// in memory and answers "{}".
						Social data = GameData.getInstance().getSocial();
						if (status == 0 && !data.isUseRaonServer())
							data.loadFromJson(result);
						sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SOCIAL_LEVEL, 0);
					}
				});
			}
		});
	}

	/** A rewarded video ended: a watched one skips the level. */
	@Override
	public void onVideoCompleted(String itemKey, boolean skipped) {
		((GameScene) mSceneManager.getGame()).onCompleteVideoAD(skipped);
	}

	@Override
	public void onHide() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BounceBallConstants.ACCOUNT_PICKER_CODE && mAccountCallBack != null) {
			ICallBack callBack = mAccountCallBack;
			mAccountCallBack = null;
			String account = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : "";
			callBack.callback(resultCode, account == null ? "" : account);
		}
	}

	@Override
	protected Scene onCreateScene() {
		Scene root = new Scene();
		mSceneManager = new SceneManager(root);
		GameData.getInstance().setSceneManager(mSceneManager);
		mSceneManager.change(SceneManager.SCENE_MAIN, 0);
		return root;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// No current scene while a change runs: the key is dropped.
			SceneEX current = mSceneManager == null ? null : mSceneManager.getCurrentScene();
			return current == null || current.cancelKeyDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (sActivity == this)
			sActivity = null;
		super.onDestroy();
	}

	private void onMessage(final int what, final int arg1, final int arg2) {
		if (what == BounceBallConstants.SCENE_CHANGE) {
			getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mSceneManager.change(arg1, arg2);
				}
			});
		} else if (what == BounceBallConstants.GAME_DESTROY) {
			finish();
		} else if (what == BounceBallConstants.DIALOG) {
			onDialog(arg1);
		}
	}

	/**
	 * The SAVE menu's BACKUP and RESTORE ask first, then take the Google account as the backup
	 * id; the back key in the editor asks before it leaves the level for the map store.
	 */
	private void onDialog(int type) {
		if (type == BounceBallConstants.DIALOG_CANCEL_LEVELEDITOR_SHOW) {
			UIUtil.AlertShow(null, getString(R.string.leveleditor_leave), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SHARE, 0);
				}
			}, null);
		} else if (type == BounceBallConstants.DIALOG_BACKUP_SHOW || type == BounceBallConstants.DIALOG_RESTORE_SHOW) {
			final boolean backup = type == BounceBallConstants.DIALOG_BACKUP_SHOW;
			UIUtil.AlertShow(null, getString(backup ? R.string.backup_question : R.string.restore_question), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getAccount(new ICallBack() {
						public void callback(int resultCode, String account) {
							if (!account.equals(""))
								backUpOrRestore(backup, account);
						}
					}, true);
				}
			}, null);
		}
	}

	/**
	 * Runs the backup or the restore off the UI thread under a progress dialog; BackUpDatabase shows
	 * its own failures. A restore renews what world select and the level locks read.
	 */
	private void backUpOrRestore(final boolean backup, final String account) {
		final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.save_progress));
		new Thread(new Runnable() {
			public void run() {
				final boolean done = backup ? BackUpDatabase.saveFileBackup(account) : BackUpDatabase.saveFileRestore(account);
				if (done && !backup) {
					SQL sql = GameData.getInstance().getSQL();
					GameMap.StuckWorld = sql.getLastUnlockWorld();
					GameMap.StuckLevel = sql.getLastUnlockLevel();
					sql.close();
					WorldScene.NeedReloadWorldInfo = true;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						if (done)
							UIUtil.AlertShow(null, getString(backup ? R.string.backup_done : R.string.restore_done), false);
					}
				});
			}
		}).start();
	}
}
