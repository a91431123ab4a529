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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.common.AccountPicker;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.syvivel.ad.Adam;
import com.syvivel.ad.Admob;
import com.syvivel.ad.AdmobInter;
import com.syvivel.ad.IAd;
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
import com.syvivel.util.IabHelper;
import com.syvivel.util.IabResult;
import com.syvivel.util.Inventory;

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
	private IabHelper mIabHelper;
	/** The ads: AdMob's rectangle, its interstitial, Ad@m's banner; mBanner is the banner's network. */
	private Admob mAdmob;
	/** Package-private: the tests look at its interstitial. */
	AdmobInter mAdmobInter;
	private Adam mAdam;
	private IAd mBanner;
	private View mBannerView;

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
		setUpBillingAndAds();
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
		// The helper takes its own request (IABData.RC_REQUEST) and leaves the others.
		if (mIabHelper != null)
			mIabHelper.handleActivityResult(requestCode, resultCode, data);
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
		if (mIabHelper != null)
			mIabHelper.dispose();
		if (mAdam != null)
			mAdam.destroy();
		if (mAdmob != null)
			mAdmob.destroy();
		if (mAdmobInter != null)
			mAdmobInter.destroy();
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
		} else if (what == BounceBallConstants.AD) {
			onAdMessage(arg1, arg2);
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

	/**
	 * Billing answers first: the ads are made once the inventory is known, and not at all when it
	 * owns "ad_free" (IABData's listener then also sends AD_DESTROY). A new activity has no banner.
	 */
	private void setUpBillingAndAds() {
		IsShowindAD = false;
		mIabHelper = new IabHelper(this);
		GameData.getInstance().getIAb().init(mIabHelper);
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isFailure()) {
					createAds();
					return;
				}
				mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
						GameData.getInstance().getIAb().getGotInventoryListener().onQueryInventoryFinished(result, inventory);
						createAds();
					}
				});
			}
		});
	}

	/** AdMob with the eCPM floor gives the rectangle, its interstitial the full-screen ad, Ad@m the banner. */
	private void createAds() {
		sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB, BounceBallConstants.ADMOB_ECPMFLOOR_CREATE);
		sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOBINTER, BounceBallConstants.ADMOBINTER_CREATE);
		sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM, BounceBallConstants.ADAM_CREATE);
	}

	/** sendMessage(AD, network, action); network 0 is the banner's. Nothing runs once ads are bought off. */
	private void onAdMessage(int network, int action) {
		if (action == BounceBallConstants.AD_DESTROY) {
			destroyAds();
			return;
		}
		if (GameData.getInstance().getInventory().hasAdFree())
			return;
		IAd ad = network == BounceBallConstants.AD_ADAM ? mAdam : network == BounceBallConstants.AD_ADMOB ? mAdmob : mBanner;
		try {
			switch (action) {
			case BounceBallConstants.ADMOB_ECPMFLOOR_CREATE:
				mAdmob = new Admob(this, true);
				break;
			case BounceBallConstants.ADMOB_CREATE:
				// Admob's fallback without the floor; its getAdView() has no banner.
				hideBanner(mBanner);
				mBanner = mAdmob = new Admob(this, false);
				break;
			case BounceBallConstants.ADMOBINTER_CREATE:
				mAdmobInter = new AdmobInter(this);
				break;
			case BounceBallConstants.ADAM_CREATE:
				if (mAdam == null)
					mAdam = new Adam(this, new IDefaultListener() {
						// Its set-up is done either way (started: a failure limit above 0): start it.
						@Override
						public void started() {
							finishied();
						}

						@Override
						public void finishied() {
							sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM, BounceBallConstants.ADAM_START);
						}
					});
				mBanner = mAdam;
				break;
			case BounceBallConstants.ADAM_START:
				if (mAdam != null)
					mAdam.start(new IDefaultListener() {
						@Override
						public void started() {
						}

						// Ad@m gave up after its failures and destroyed its view.
						@Override
						public void finishied() {
							sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM, BounceBallConstants.AD_OFF);
						}
					});
				break;
			case BounceBallConstants.AD_ON:
				showBanner(ad);
				break;
			case BounceBallConstants.AD_OFF:
				hideBanner(ad);
				break;
			case BounceBallConstants.ADMOBINTER_LOAD:
				if (mAdmobInter != null)
					mAdmobInter.loadAD();
				break;
			case BounceBallConstants.ADMOBINTER_SHOW:
				if (mAdmobInter != null)
					mAdmobInter.show();
				break;
			case BounceBallConstants.ADMOBRECT_SHOW:
				// Admob adds the view on each call: a second show without a hide would add it twice.
				if (mAdmob != null && mAdmob.getRectAD().getParent() == null)
					mAdmob.showRectAD();
				break;
			case BounceBallConstants.ADMOBRECT_HIDE:
				if (mAdmob != null)
					mAdmob.hideRectAD();
				break;
			}
		} catch (Exception e) {
			Log.w("BounceBall", "ad " + network + "/" + action, e);
		}
	}

	/** The banner goes on top, centred; ScreenADEndY is its bottom in camera units, which Player reads. */
	private void showBanner(IAd ad) {
		View view = ad == null || ad != mBanner ? null : ad.getAdView();
		if (view == null)
			return;
		if (view.getParent() == null)
			Frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		mBannerView = view;
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		ScreenADEndY = view.getMeasuredHeight() / ScreenPerCamera.y;
		IsShowindAD = true;
	}

	private void hideBanner(IAd ad) {
		if (ad == null || ad != mBanner || mBannerView == null)
			return;
		Frame.removeView(mBannerView);
		mBannerView = null;
		IsShowindAD = false;
	}

	private void destroyAds() {
		hideBanner(mBanner);
		if (mAdam != null)
			mAdam.destroy();
		if (mAdmob != null) {
			mAdmob.hideRectAD();
			mAdmob.destroy();
		}
		if (mAdmobInter != null)
			mAdmobInter.destroy();
		mBanner = mAdam = null;
		mAdmob = null;
		mAdmobInter = null;
		Admob.CanUseRectAD = false;
	}
}
