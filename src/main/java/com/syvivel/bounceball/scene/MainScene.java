/*
 * Builds and runs the game's main menu scene: a full-screen background, a left-hand column of
 * button groups (main, play, option and save), a map store button on the right, a Facebook button
 * and a version label. changeMenu switches between the left groups by sliding one off to x=-270
 * and, once that finishes, sliding the other in to x=0; the map store group slides out to the
 * right whenever the main group leaves. Buttons either hand work to the activity through
 * BounceBallActivity.sendMessage, show dialogs on the UI thread, or flip settings stored in the
 * "config" and "effect" SharedPreferences. The back key goes to cancelKeyDown, which reads the
 * static isShowingPopup flag that the exit dialog's handlers reset.
 */
package com.syvivel.bounceball.scene;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.syvivel.ad.Admob;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.ui.CloseAdmob;
import com.syvivel.bounceball.ui.TextEX;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.util.BackUpDatabase;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialInOut;

/**
 * Menu scene driven by SceneEX's showScene/hideScene/cancelKeyDown hooks; all layout and touch
 * handling is set up once in the constructor.
 */
public class MainScene extends SceneEX {

	final int PLAY_Y = 165;
	final int SOUND_Y = 275;

	/**
	 * Holds PLAY, OPTION and SAVE and is the only left-hand group that starts at x=0; the other
	 * three groups wait at x=-270 until changeMenu brings one in.
	 */
	private Entity mMainButtonGroup; // 메인버튼
	private Entity mPlayButtonGroup;
	private Entity mOptionButtonGroup;
	private Entity mSaveButtonGroup;
	/**
	 * Kept apart from mMainButtonGroup so changeMenu can push the map store button off to the
	 * right while the left-hand groups move left.
	 */
	private Entity mShareButtonGroup;
	
	// main
	private Sprite mButtonPlay;
	private TextEX mTextPlay;
	
	private Sprite mButtonOption;
	private TextEX mTextOption;
	
	private Sprite mButtonSaveFile;
	private TextEX mTextSaveFile;
		
	private Sprite mButtonShare;
	private TextEX mTextShare;
	
	// Play
	private Sprite mButtonPlayClassic;
	private TextEX mTextPlayClassic;
	
	private Sprite mButtonPlaySocial;
	/**
	 * Small badge drawn on the corner of the SOCIAL button; it starts fully transparent.
	 */
	private Sprite mGooglePSprite;
	private TextEX mTextPlaySocial;
	
	private Sprite mButtonPlayBack;
	private TextEX mTextPlayBack;
	
	// Option
	private Sprite mButtonSound;
	private TextEX mTextSound;
	
	private Sprite mButtonEffect;
	private TextEX mTextEffect;
	
	private Sprite mButtonOptionBack;
	private TextEX mTextOptionBack;

	// Save
	private Sprite mButtonSaveBackup;
	private TextEX mTextSaveBackup;

	private Sprite mButtonSaveRestore;
	private TextEX mTextSaveRestore;
	
	private Sprite mButtonSaveBack;
	private TextEX mTextSaveBack;
	
	private Sprite mFacebookButton; 
	
	/**
	 * Close-ad view owned by this scene; cancelKeyDown shows or hides it when rectangle ads are
	 * enabled.
	 */
	private CloseAdmob mCloseAdmob;
	
    /**
     * Static, so the value is shared by every MainScene instance; while true, cancelKeyDown
     * consumes the back key without doing anything, and each exit-dialog handler sets it back to
     * false.
     */
    public static boolean isShowingPopup = false;
	
	/**
	 * Stays null when the package version cannot be read, in which case no label is attached.
	 */
	private TextEX mVersionText;
	/**
	 * Builds every menu group at once. Only the main group and the map store group start on
	 * screen, because the play, option and save groups are created at x=-270; PLAY, OPTION and
	 * SAVE slide theirs in.
	 */
	public MainScene() {
		// The main textures have to be loaded before mMainBackGround and mButton are read below,
		// or the sprites would be built from textures that are not loaded yet.
		GameData.getInstance().getTexture().loadMain();
		
		VertexBufferObjectManager pVertex = GameData.getInstance().getEngine().getVertexBufferObjectManager();

		// 800x480 background at the origin, covering the whole scene behind everything attached
		// later.
		Sprite mainBG = new Sprite(0, 0, 800, 480, GameData.getInstance().getTexture().mMainBackGround, pVertex);
		
		attachChild(mainBG);
		
		mMainButtonGroup = new Entity();
		// Play, option and save groups start at x=-270, to the left of the visible area, so only
		// the main group's buttons appear at first.
		mPlayButtonGroup = new Entity(-270, 0);
		mOptionButtonGroup = new Entity(-270, 0);
		mSaveButtonGroup  = new Entity(-270, 0);
		mShareButtonGroup = new Entity();
		
		// Attachment order sets draw order: the groups are attached after the background, so they
		// are drawn on top of it.
		attachChild(mMainButtonGroup);
		attachChild(mPlayButtonGroup);
		attachChild(mOptionButtonGroup);
		attachChild(mSaveButtonGroup);
		attachChild(mShareButtonGroup);
		
		// 메인버튼형성
		mButtonPlay = new Sprite(0, 165, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				// Only the down event acts, so one tap fires once and move or up events on the
				// same touch do nothing.
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					changeMenu(mMainButtonGroup, mPlayButtonGroup);
				}
				// Returning true for every event marks the touch as handled, so areas beneath this
				// button do not receive it.
				return true;
			}
		};
		
		// Without registration AndEngine never calls onAreaTouched on this sprite, so each button
		// is registered here and also attached to its group for drawing.
		registerTouchArea(mButtonPlay);
		mMainButtonGroup.attachChild(mButtonPlay);
		
		mTextPlay = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "PLAY");
		mTextPlay.setColor(0, 0, 0);
        mButtonPlay.attachChild(mTextPlay);
        
        // Buttons in every column are stacked 110 pixels apart: 165 for the first, 275 for the
        // second and 385 for the third.
        mButtonOption = new Sprite(0, mButtonPlay.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					changeMenu(mMainButtonGroup, mOptionButtonGroup);
				}
				return true;
			}
        };
        registerTouchArea(mButtonOption);
        mMainButtonGroup.attachChild(mButtonOption);
        
        mTextOption = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "OPTION");
        mTextOption.setColor(0, 0, 0);
        mButtonOption.attachChild(mTextOption);
        
        mButtonSaveFile = new Sprite(0, mButtonOption.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					changeMenu(mMainButtonGroup, mSaveButtonGroup);
				}
				return true;
			}
        };
        registerTouchArea(mButtonSaveFile);
        mMainButtonGroup.attachChild(mButtonSaveFile);
        
        mTextSaveFile = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "SAVE");
        mTextSaveFile.setColor(0, 0, 0);
        mButtonSaveFile.attachChild(mTextSaveFile);
        
        // Right-aligned against the 800-pixel width: x = 800 minus the button width, and it reuses
        // the PLAY button's size and texture.
        mButtonShare = new Sprite(800-mButtonPlay.getWidth(), 165, mButtonPlay.getWidth(), mButtonPlay.getHeight(), GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					
					// The map store scene is opened only when a network connection is reported;
					// otherwise a no-network alert is shown instead.
					if(BackUpDatabase.isConnectedNetwork())
					{
						BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SHARE, 1);
					}
					else
					{
						// Touch callbacks run outside the Android UI thread, and AlertDialog has
						// to be built and shown there, so the dialog is posted with runOnUiThread.
						GameData.getInstance().getActivity().runOnUiThread(new Runnable (){
							@Override
							public void run() {
								AlertDialog.Builder alert = UIUtil.CreateDialog();
								alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_newlevel_no_network));
								alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								});
								alert.show();
							}
						});
					}
				}
				return true;
			}
        };
        
        // Mirrors the shared button texture so this right-side button faces the other way from the
        // left-hand column.
        mButtonShare.setFlippedHorizontal(true);
        
        registerTouchArea(mButtonShare);
        mShareButtonGroup.attachChild(mButtonShare);
        
        // Text is placed 20 pixels in instead of the usual 40, leaving room for the longer "MAP
        // Store" label.
        mTextShare = new TextEX(20, 15, GameData.getInstance().getFont().getGame(), "MAP Store");
        mTextShare.setColor(0, 0, 0);
        mButtonShare.attachChild(mTextShare);
        
       
        //Play
        mButtonPlayClassic = new Sprite(0, 165, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					// Asks the activity to switch to the world scene; the third argument is 0
					// here, unlike the 1 passed for the share scene.
					BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_WORLD, 0);
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonPlayClassic);
        mPlayButtonGroup.attachChild(mButtonPlayClassic);
        
        mTextPlayClassic = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "CLASSIC");
        mTextPlayClassic.setColor(0, 0, 0);
        mButtonPlayClassic.attachChild(mTextPlayClassic);
        
        mButtonPlaySocial = new Sprite(0, mButtonPlayClassic.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown())
				{
					GameData.getInstance().getSound().button();
					
					// On API level 8 or lower the game service is reported as unsupported and
					// nothing else happens.
					if(Build.VERSION.SDK_INT <= 8)
					{
						UIUtil.AlertShow(null, GameData.getInstance().getContext().getString(R.string.game_service_notsupport), false);
					}
					else
					{
						if(BackUpDatabase.isConnectedNetwork())
						{
							GameData.getInstance().getActivity().runOnUiThread(new Runnable (){
								@Override
								public void run() {
									// A player who is already signed in goes straight to the
									// activity's onSignInSucceeded path; otherwise the game helper
									// starts a user-initiated sign-in, which the activity follows
									// up on.
									if(GameData.getInstance().getGameHelepr().isSignedIn())
									{
										((BounceBallActivity)GameData.getInstance().getActivity()).onSignInSucceeded();
									}
									else
									{
										GameData.getInstance().getGameHelepr().beginUserInitiatedSignIn();
									}
								}
							});
						}
						else
						{
							GameData.getInstance().getActivity().runOnUiThread(new Runnable (){
								@Override
								public void run() {
									AlertDialog.Builder alert = UIUtil.CreateDialog();
									alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.social_no_network));
									alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									});
									alert.show();
								}
							});
						}
					}
				}
				
				return true;
			}
        };
        
        // Placed 40 pixels in from the button's right edge and 18 pixels above its top, so the
        // 60x60 badge hangs over the top-right corner; the -20 degree rotation tilts it.
        mGooglePSprite = new Sprite(mButtonPlaySocial.getWidth()-40, -18, 60, 60, GameData.getInstance().getTexturePack(TexturePacker.GOOGLEPLUSSIGNIN_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
        mGooglePSprite.setRotation(-20);
        mGooglePSprite.setAlpha(0.f);
        mButtonPlaySocial.attachChild(mGooglePSprite);
        
        registerTouchArea(mButtonPlaySocial);
        
        mPlayButtonGroup.attachChild(mButtonPlaySocial);
        
        mTextPlaySocial = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "SOCIAL");
        mTextPlaySocial.setColor(0, 0, 0);
        mButtonPlaySocial.attachChild(mTextPlaySocial);
        
        mButtonPlayBack = new Sprite(0, mButtonPlaySocial.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					changeMenu(mPlayButtonGroup, mMainButtonGroup);
					// Leaving the play menu fades the badge from whatever alpha it has now to 0
					// over 0.8 seconds, so it never remains visible on another menu.
					mGooglePSprite.registerEntityModifier(new AlphaModifier(0.8f, mGooglePSprite.getAlpha(), 0.f));
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonPlayBack);
        mPlayButtonGroup.attachChild(mButtonPlayBack);
        
        mTextPlayBack = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "BACK");
        mTextPlayBack.setColor(0, 0, 0);
        mButtonPlayBack.attachChild(mTextPlayBack);
        
     // Option
        mButtonSound = new Sprite(0, 165, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					// Toggles the "sound" flag in the "config" preferences; a missing key reads as
					// true, so the first tap turns sound off.
					SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
					boolean bSound = psp.getBoolean("sound", true);
					
					SharedPreferences.Editor editor = psp.edit();
					// Stores the inverse of the value just read; commit writes it synchronously
					// before the button's look and the sound state are updated.
					editor.putBoolean("sound", bSound?false:true);
					editor.commit();
					
					
					// bSound is the value before the toggle: false means sound has just been
					// turned on, so the button returns to full opacity; otherwise it is dimmed to
					// 0.5.
					if(bSound == false)
					{
						this.setAlpha(1.0f);
						mTextSound.setAlpha(1.0f);
					}
					else
					{
						this.setAlpha(0.5f);
						mTextSound.setAlpha(0.5f);
					}
					
					// Reload runs before the click sound, so the click goes through the reloaded
					// sound state rather than the one from before the toggle.
					GameData.getInstance().getSound().reload();
					
					
					GameData.getInstance().getSound().button();
				}
				return true;
			}
        };
        
        // Reads the same "config" preferences the SOUND button writes, to set the button's
        // starting look.
        SharedPreferences pspConfig = GameData.getInstance().getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        
        registerTouchArea(mButtonSound);
        mOptionButtonGroup.attachChild(mButtonSound);
        
        mTextSound = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "SOUND");
        mTextSound.setColor(0, 0, 0);
        mButtonSound.attachChild(mTextSound);
        
        boolean bSound = pspConfig.getBoolean("sound", true);
        
        // With sound off at startup the button and its text start at 0.33 alpha.
        if(bSound == false)
        {
        	mButtonSound.setAlpha(0.33f);
        	mTextSound.setAlpha(0.33f);
        }
        
        // Effect level cycles 2 -> 1 -> 0 -> 2
        mButtonEffect = new Sprite(0, mButtonSound.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown())
				{
					SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("effect", Context.MODE_PRIVATE);
					// A missing "global" key counts as level 2, the fully opaque state.
					int effect = psp.getInt("global", 2);
					
					SharedPreferences.Editor editor = psp.edit();
					
					// Decrement first, then wrap: a stored 1 becomes 0, while a stored 0 becomes
					// -1, which fails the check and is reset to 2.
					if(--effect < 0)
						effect = 2;
					
					editor.putInt("global", effect);
					editor.commit();
					
					// Opacity mirrors the level: 2 gives 1.0, 1 gives 0.66 and 0 gives 0.33; the
					// startup code below uses the same mapping.
					if(effect == 2)
					{
						this.setAlpha(1.0f);
						mTextEffect.setAlpha(1.0f);
					}
					else if(effect == 1)
					{
						this.setAlpha(0.66f);
						mTextEffect.setAlpha(0.66f);
					}
					else 
					{
						this.setAlpha(0.33f);
						mTextEffect.setAlpha(0.33f);
					}
					
					// Pushes the new level into the shared option state so it applies without
					// re-reading preferences.
					GameData.getInstance().getOption().setGlobalEffect(effect);
					
					GameData.getInstance().getSound().button();
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonEffect);
        mOptionButtonGroup.attachChild(mButtonEffect);
        
        mTextEffect = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "EFFECT");
        mTextEffect.setColor(0, 0, 0);
        mButtonEffect.attachChild(mTextEffect);
        
        SharedPreferences pspEffect = GameData.getInstance().getContext().getSharedPreferences("effect", Context.MODE_PRIVATE);
        // Initial opacity uses the same level-to-alpha mapping as the tap handler, so the button
        // looks right before the first tap.
        int effect = pspEffect.getInt("global", 2);
        
        if(effect == 2)
		{
			mButtonEffect.setAlpha(1.0f);
			mTextEffect.setAlpha(1.0f);
		}
		else if(effect == 1)
		{
			mButtonEffect.setAlpha(0.66f);
			mTextEffect.setAlpha(0.66f);
		}
		else 
		{
			mButtonEffect.setAlpha(0.33f);
			mTextEffect.setAlpha(0.33f);
		}
        
        mButtonOptionBack = new Sprite(0, mButtonEffect.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown())
				{
					GameData.getInstance().getSound().button();
					changeMenu(mOptionButtonGroup, mMainButtonGroup);
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonOptionBack);
        mOptionButtonGroup.attachChild(mButtonOptionBack);
        
        mTextOptionBack = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "BACK");
        mTextOptionBack.setColor(0, 0, 0);
        mButtonOptionBack.attachChild(mTextOptionBack);
        
     // Save data
        mButtonSaveBackup = new Sprite(0, 165, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					// Backup and restore only ask the activity to show its dialog; the dialog
					// itself is handled by the activity.
					BounceBallActivity.sendMessage(BounceBallConstants.DIALOG, BounceBallConstants.DIALOG_BACKUP_SHOW, 0);
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonSaveBackup);
        mSaveButtonGroup.attachChild(mButtonSaveBackup);
        
        mTextSaveBackup = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "BACKUP");
        mTextSaveBackup.setColor(0, 0, 0);
        mButtonSaveBackup.attachChild(mTextSaveBackup);
        
        mButtonSaveRestore = new Sprite(0, mButtonSaveBackup.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					
					BounceBallActivity.sendMessage(BounceBallConstants.DIALOG, BounceBallConstants.DIALOG_RESTORE_SHOW, 0);
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonSaveRestore);
        mSaveButtonGroup.attachChild(mButtonSaveRestore);
        
        mTextSaveRestore = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "RESTORE");
        mTextSaveRestore.setColor(0, 0, 0);
        mButtonSaveRestore.attachChild(mTextSaveRestore);
        
        mButtonSaveBack = new Sprite(0, mButtonSaveRestore.getY()+ 110, GameData.getInstance().getTexture().mButton, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown()){
					GameData.getInstance().getSound().button();
					changeMenu(mSaveButtonGroup, mMainButtonGroup);
				}
				return true;
			}
        };
        
        registerTouchArea(mButtonSaveBack);
        mSaveButtonGroup.attachChild(mButtonSaveBack);
        
        mTextSaveBack = new TextEX(40, 15, GameData.getInstance().getFont().getGame(), "BACK");
        mTextSaveBack.setColor(0, 0, 0);
        mButtonSaveBack.attachChild(mTextSaveBack);
        
    	// 88x88 square at the bottom-right corner: 708+88 = 796 and 388+88 = 476, just inside the
    	// 800x480 scene.
    	mFacebookButton = new Sprite(708, 388, 88, 88, GameData.getInstance().getTexturePack(TexturePacker.FACEBOOK_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager()){
        	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				if(pSceneTouchEvent.isActionDown())
				{
					GameData.getInstance().getSound().button();
					
					// Starting an activity from the touch callback is posted to the UI thread; the
					// ACTION_VIEW intent opens a fixed web page in whatever app handles it.
					GameData.getInstance().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							Uri uri = Uri.parse("https://www.facebook.com/ExampleStudio");
					        Intent it = new Intent(Intent.ACTION_VIEW,uri);
					        GameData.getInstance().getActivity().startActivity(it);
						}
					});
				}
				return true;
			}
        };
        
        registerTouchArea(mFacebookButton);
        // 메인버튼형성 끝
        attachChild(mFacebookButton);
        
        mCloseAdmob = new CloseAdmob(this);
        
        PackageInfo packageInfo = null;
        try {
            // Reads this app's own package info to get the version name.
            packageInfo = GameData.getInstance().getContext().getPackageManager().getPackageInfo(GameData.getInstance().getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // no version label when the package info is unavailable
        }
        
        // Both the package info and its versionName are checked, since either can be null here.
        if(packageInfo != null && packageInfo.versionName != null)
        {
        	String version = packageInfo.versionName;
        	
        	// Version label at (650, 440) near the bottom-right, above the background, using the
        	// default font.
        	mVersionText = new TextEX(650, 440, GameData.getInstance().getFont().getDefault(), version);
        	attachChild(mVersionText);
        }
        
	}

	@Override
	public void showScene(final IDefaultListener pListener) {

		// No entrance animation: started and finishied are called back-to-back, in that order.
		pListener.started();
		pListener.finishied();
	}

	@Override
	public void hideScene(final IDefaultListener pListener) {
		
		// Alpha goes from 1 to 1, so the scene does not visibly change; the modifier only serves
		// as a 0.2-second timer between the started and finishied callbacks.
		registerEntityModifier(new AlphaModifier(0.2f, 1, 1, new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(
					final IModifier<IEntity> pModifier, final IEntity pItem) {
				pListener.started();
				
				
			}

			@Override
			public void onModifierFinished(
					final IModifier<IEntity> pModifier, final IEntity pItem) {
				pListener.finishied();
			}
			
		}));
	}
	
	@Override
	public boolean cancelKeyDown() {
		// While a popup is flagged as showing, the key is swallowed with no action.
		if(!isShowingPopup)
		{
			// With rectangle ads enabled, the back key sends AD_OFF and toggles the close-ad view:
			// shown if hidden, hidden via hideSafe if already shown. The exit dialog is used only
			// when rectangle ads are not enabled.
			if(Admob.CanUseRectAD)
        	{
        		BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
        		if(!mCloseAdmob.isShow())
            	{
            		mCloseAdmob.show();
            	}
        		else
        		{
        			mCloseAdmob.hideSafe();
        		}
        	}
			else 
        	{
				popupExit();
	        }
		}
		
		// Returns true on every path, so the back key is always reported as handled by this scene.
		return true;
	}
	
	/**
	 * Slides hideEntity from its current x to -270 over 0.35 seconds, and only when that finishes
	 * slides showEntity to x=0 over 0.5 seconds, both with exponential ease, so the two groups are
	 * never on screen together. Starting from the current x keeps the move smooth even if a tap
	 * interrupts an earlier slide.
	 */
	private void changeMenu(final Entity hideEntity, final Entity showEntity){
		hideEntity.registerEntityModifier(new MoveXModifier(0.35f, hideEntity.getX(), -270, new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
			
			@Override
			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
				// Registered inside the hide listener, so the incoming group waits for the
				// outgoing one to finish.
				showEntity.registerEntityModifier(new MoveXModifier(0.5f, showEntity.getX(), 0, new IEntityModifier.IEntityModifierListener(){
					@Override
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
					
					@Override
					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
						
					}
				}, EaseExponentialInOut.getInstance()));
				
				// Returning to the main menu also brings the map store group back from x=270 to 0,
				// on the same 0.5-second timing as the main group.
				if(showEntity == mMainButtonGroup)
				{
					mShareButtonGroup.registerEntityModifier(new MoveXModifier(0.5f, mShareButtonGroup.getX(), 0, new IEntityModifier.IEntityModifierListener(){
						@Override
						public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
						
						@Override
						public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
							
						}
					}, EaseExponentialInOut.getInstance()));
				}
			}
		}, EaseExponentialInOut.getInstance()));
		
		// Leaving the main menu pushes the map store group 270 pixels right, off the right edge,
		// at the same time as the main group slides left.
		if(hideEntity == mMainButtonGroup)
        {
        	mShareButtonGroup.registerEntityModifier(new MoveXModifier(0.35f, mShareButtonGroup.getX(), 270, new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {}
				
				@Override
				public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
					
				}
			}, EaseExponentialInOut.getInstance()));
        }
	}
	
	private void popupExit()
    {
	    // Shows a yes/no exit confirmation; all three handlers send AD_OFF and clear
	    // isShowingPopup, so the back key works again however the dialog ends.
	    UIUtil.AlertShow(null, GameData.getInstance().getContext().getString(R.string.popup_main_Exit), 
	    		GameData.getInstance().getContext().getString(R.string.popup_main_yes), GameData.getInstance().getContext().getString(R.string.popup_main_no), 
	    		new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
	            	isShowingPopup = false;
	            	// Only the yes button asks the activity to end the game, and it does so after
	            	// the ad is turned off and the flag is cleared.
	            	BounceBallActivity.sendMessage(BounceBallConstants.GAME_DESTROY, 0, 0);
	                }
	              }, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
	                	isShowingPopup = false;
	                	// The no button dismisses the dialog itself; cancelling with the back key
	                	// needs no dismiss because the dialog is already closing.
	                	dialog.dismiss();
	                }
	              }, new DialogInterface.OnCancelListener() {
	            	@Override
	            	public void onCancel(DialogInterface dialog) {
	            		BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
	            		isShowingPopup = false;
	            	}
	          });
    }
}
