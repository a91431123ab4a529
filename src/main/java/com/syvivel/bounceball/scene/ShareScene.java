/*
 * Lists levels shared on RaonServer, lets the player sort, filter and search that list, and lets
 * them pick a level to download, preview, play, flag as bad or delete. Menu touch handlers set
 * mSortType, mDateType and mSearchData and then call refresh(). refresh() shows a progress dialog
 * on the UI thread, then on the engine update thread clears the list and calls moreLoadList(),
 * which fetches one page and appends ShareList entities to mListLayer. A per-frame timer pins the
 * list at its bottom and starts the next page load, and a second timer keeps only entries near the
 * screen attached. mLoading is the shared flag that stops loads from overlapping and blocks
 * dragging while one runs.
 */
package com.syvivel.bounceball.scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Base64InputStream;
import android.widget.EditText;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.define.MAPMODE;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.leveleditor.IShareList;
import com.syvivel.bounceball.leveleditor.ShareList;
import com.syvivel.bounceball.leveleditor.ShareListStruct;
import com.syvivel.bounceball.ui.Dragger;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.util.BackUpDatabase;
import com.syvivel.util.RaonServer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.util.StreamUtils;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.ease.EaseExponentialOut;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShareScene extends SceneEX implements IShareList{
	//List of data
	LinkedList<ShareListStruct> mShareListList = new LinkedList<ShareListStruct>();
	//List of entity
	private LinkedList<ShareList> mListEntities;
	
	/**
	 * Holds the ShareList entries and is moved by mDragger, so its Y value is the scroll offset of
	 * the whole list.
	 */
	private Entity mListLayer;
	private Entity mMenuLayer;
	/**
	 * Holds one SpriteBatch per tile ID for the selected level's preview; previewMap scales it to
	 * 0.3.
	 */
	private Entity mPreviewLayer;
	
	//선택된 리스트
	private ShareList mSelectedList;
	
	//Attaches/detaches list entries depending on visibility
	private TimerHandler mSpriteListManageTimer;
	/**
	 * Drag area over the left 532 px that scrolls mListLayer vertically.
	 */
	private Dragger mDragger;

	private Rectangle mSlideList;
	private boolean mSlideMode;
	
	//prev list
	private int mBeforeListCount = 0;
	/**
	 * Set before a page load starts and cleared when moreLoadList finishes or reset() runs; while
	 * it is true, refresh() does nothing and drags are swallowed.
	 */
	private boolean mLoading = false;
	/**
	 * Set once a later page adds no records, which stops the bottom-of-list auto load until
	 * clearList resets it.
	 */
	private boolean mEndOfList;
	
	//Type of Sort
	private RaonServer.SORT mSortType = RaonServer.SORT.Newest;
	private RaonServer.DATE mDateType = RaonServer.DATE.Daily;
	/**
	 * Search text or account name sent with every list request; it is empty for the plain sort
	 * modes unless an earlier search or My Maps left a value.
	 */
	private String mSearchData = "";
	
	/**
	 * Set when the last list request returned null; the New Level button then shows the server
	 * error instead of opening the editor.
	 */
	private boolean mServerMaintenance = false;
	private String mServerMaintenanceNotice = "";
	//btn
	private Sprite mMenuBar;
	private Sprite mRatingButton;
	private Sprite mPlaysButton;
	private Sprite mNewestButton;
	private Sprite mRandomButton;
	private Sprite mDailyButton;
	private Sprite mSearchOthersButton;
	private Sprite mMyMapsButton;
	
	private Sprite mSearchButton;
	private Sprite mNewLevelButton;
	/**
	 * Play, Bad and Remove start at y 500, below the 480 px scene, and slide up to 406 only after
	 * a level is selected.
	 */
	private Sprite mPlayButton;
	private Sprite mBadButton;
	private Sprite mRemoveButton;
	
	//detail
	private Entity mDailyDetailButtons;
	/**
	 * Both submenus are parked at (800, 480), the outer corner of the screen; a menu button opens
	 * one by moving it directly below itself.
	 */
	private Entity mSearchDetailButtons;
	
	/**
	 * Builds every sprite once. Attach order sets draw order: background, list, menu bar and
	 * buttons, preview, then the two submenus, so the menu bar covers entries scrolled beneath it.
	 */
	public ShareScene()
	{
		super();
		
		GameData.getInstance().getTexture().loadWorld();

		Sprite bgSprite = new Sprite(0, 0, 800, 480,
				GameData.getInstance().getTexturePack(TexturePacker.BACKGROUND_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		bgSprite.setColor(0.5f, 0.5f, 0.5f);
		attachChild(bgSprite);
		
		mListLayer = new Entity();
		attachChild(mListLayer);
		mMenuLayer = new Entity();
		attachChild(mMenuLayer);
		
		mPreviewLayer = new Entity(540, 160);
		attachChild(mPreviewLayer);
		
		mDailyDetailButtons = new Entity(800, 480);
		attachChild(mDailyDetailButtons);
		mSearchDetailButtons = new Entity(800, 480);
		attachChild(mSearchDetailButtons);

		mListEntities = new LinkedList<ShareList>();
		
		mMenuBar = new Sprite(0, 0, 800, 84, GameData.getInstance().getTexturePack(TexturePacker.MENU_BAR_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mMenuBar.setColor(0.5f, 0.5f, 0.5f);
		mMenuLayer.attachChild(mMenuBar);
		
		mRatingButton = new Sprite(0, 0, GameData.getInstance().getTexturePack(TexturePacker.RATING_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Fires on release: both submenus close and the list reloads sorted by rating
				// within the daily range.
				if(pSceneTouchEvent.isActionUp())
				{
					clickButton(this);
					mDailyDetailButtons.setPosition(800, 480);
					mSearchDetailButtons.setPosition(800, 480);

					mDateType = RaonServer.DATE.Daily;
					mSortType = RaonServer.SORT.Rating;
					refresh();
				}
				return true;
			}
		};
		mDailyDetailButtons.attachChild(mRatingButton);
		registerTouchArea(mRatingButton);
		
		// Placed directly under Rating by offsetting y with Rating's height, forming a vertical
		// submenu.
		mPlaysButton = new Sprite(0, mRatingButton.getHeight(), GameData.getInstance().getTexturePack(TexturePacker.PLAYS_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionUp())
				{
					clickButton(this);
					mDailyDetailButtons.setPosition(800, 480);
					mSearchDetailButtons.setPosition(800, 480);
					
					mDateType = RaonServer.DATE.Daily;
					mSortType = RaonServer.SORT.Plays;
					refresh();
				}
				return true;
			}
		};
		mDailyDetailButtons.attachChild(mPlaysButton);
		registerTouchArea(mPlaysButton);
		

		
		mNewestButton = new Sprite(10, 10, GameData.getInstance().getTexturePack(TexturePacker.NEW_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Fires on press. clickButton first resets every top-row button to full alpha, and
				// this one is then dimmed to 0.5 to mark it active.
				if(pSceneTouchEvent.isActionDown())
				{
					clickButton(this);
					mDailyDetailButtons.setPosition(800, 480);
					mSearchDetailButtons.setPosition(800, 480);
					
					this.setAlpha(0.5f);
					
					mDateType = RaonServer.DATE.Daily;
					mSortType = RaonServer.SORT.Newest;
					refresh();
				}
				return true;
			}
		};
		mMenuLayer.attachChild(mNewestButton);
		registerTouchArea(mNewestButton);
		
		// Top-row buttons are laid out 128 px wide with 10 px gaps: Newest at x 10, Random at 148,
		// Daily at 286, Search at 424.
		mRandomButton = new Sprite(mNewestButton.getX()+128.0f+10.0f, 10, 
				GameData.getInstance().getTexturePack(TexturePacker.RANDOM_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					clickButton(this);
					this.setAlpha(0.5f);
					
					mDailyDetailButtons.setPosition(800, 480);
					mSearchDetailButtons.setPosition(800, 480);

					// Random asks for the whole date range, and moreLoadList always sends offset 0
					// in this mode.
					mDateType = RaonServer.DATE.All;
					mSortType = RaonServer.SORT.Random;
					refresh();
				}
				return true;
			}
		};
		mMenuLayer.attachChild(mRandomButton);
		registerTouchArea(mRandomButton);
		
		mDailyButton = new Sprite(mRandomButton.getX()+128.0f+10.0f, 10, GameData.getInstance().getTexturePack(TexturePacker.DAILY_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					clickButton(this);
					
					mDateType = RaonServer.DATE.Daily;
					
					// The submenu counts as open exactly when its X equals this button's X,
					// because opening moves it to (getX(), getY()+getHeight()). This handler only
					// sets the date range; the reload comes from Rating or Plays.
					if(mDailyDetailButtons.getX()==getX())
					{
						setAlpha(1.0f);
						mDailyDetailButtons.setPosition(800, 480);
					}
					else
					{
						setAlpha(0.5f);
						mDailyDetailButtons.setPosition(getX(), getY()+getHeight());
						mSearchDetailButtons.setPosition(800, 480);
					}
				}
				return true;
			}
		};
		mMenuLayer.attachChild(mDailyButton);
		registerTouchArea(mDailyButton);
		
		mSearchOthersButton = new Sprite(0, 0, GameData.getInstance().getTexturePack(TexturePacker.SEARCH_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					// Opens the text-entry dialog; the actual search and reload happen in
					// search().
					search();
				}
				return true;
			}
		};
		mSearchDetailButtons.attachChild(mSearchOthersButton);
		registerTouchArea(mSearchOthersButton);
		
		mMyMapsButton = new Sprite(0, mSearchOthersButton.getHeight(), GameData.getInstance().getTexturePack(TexturePacker.MY_MAPS_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionUp())
				{
					clickButton(this);
					mSearchDetailButtons.setPosition(800, 480);

					mSortType = RaonServer.SORT.Mine;
					mSearchData = "";
					
					// The account arrives in a callback. A null or empty result shows an error
					// dialog on the UI thread; otherwise the account is cached and used as
					// mSearchData, and the list reloads in Mine mode.
					BounceBallActivity.getAccount(new ICallBack() {
						@Override
						public void callback(int resultCode, String account) {
							mSearchData = account;
							if (mSearchData == null || mSearchData.equals("")) {
								GameData.getInstance().setAccountCache(mSearchData);
								GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog.Builder alert = UIUtil.CreateDialog();
										alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_error_myid));
										alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												dialog.dismiss();
											}
										});
										alert.show();
									}
								});
							} else {
								GameData.getInstance().setAccountCache(mSearchData);
								refresh();
							}
						}
					}, true);
				}
				return true;
			}
		};
		mSearchDetailButtons.attachChild(mMyMapsButton);
		registerTouchArea(mMyMapsButton);
		
		mSearchButton = new Sprite(mDailyButton.getX()+128.0f+10.0f, 10, GameData.getInstance().getTexturePack(TexturePacker.SEARCH_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionUp())
				{
					clickButton(this);
					// Same open and close toggle as Daily, tested against mSearchDetailButtons' X.
					if(mSearchDetailButtons.getX() == this.getX()) {
						setAlpha(1.0f); 
						mSearchDetailButtons.setPosition(800, 480);
					} else {
						setAlpha(0.5f);
						mSearchDetailButtons.setPosition(getX(), getY()+getHeight());
						mDailyDetailButtons.setPosition(800, 480);
					}

				}
				return true;
			}
		};
		mMenuLayer.attachChild(mSearchButton);
		registerTouchArea(mSearchButton);
		
		mNewLevelButton = new Sprite(598, 10, 192, 64, GameData.getInstance().getTexturePack(TexturePacker.NEW_LEVEL_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					// Maintenance state comes from the last failed list load, so the editor stays
					// closed until a later load succeeds.
					if(mServerMaintenance) {
						showServerMaintenace();
					} else {
						// The level editor is opened only when a network connection is present;
						// otherwise a dialog explains why.
						if(BackUpDatabase.isConnectedNetwork()) {
							clickButton(null);
							BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_LEVEL_EDITOR, 0);
						} else {
							GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
								public void run() {
									AlertDialog.Builder alert = UIUtil.CreateDialog();
									alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_newlevel_no_network));
									alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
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
		mMenuLayer.attachChild(mNewLevelButton);
		registerTouchArea(mNewLevelButton);
		
		mPlayButton = new Sprite(662, 500, GameData.getInstance().getTexturePack(TexturePacker.PLAY_ID), 
				GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					clickButton(null);
					mDailyDetailButtons.setPosition(800, 480);
					mSearchDetailButtons.setPosition(800, 480);
					
					// With no record behind the selection, only an error dialog is shown and no
					// scene change happens.
					if(mSelectedList.getStruct() == null)
					{
						String mapName = "";
						try {
							mapName = mSelectedList.getStruct().name;
						} catch (Exception e) {}
						
						GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog.Builder alert = UIUtil.CreateDialog();
								alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_download_map_error));
								alert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								});
								alert.show();
							}
						});
					}
					else
					{
						((GameScene)GameData.getInstance().getSceneManager().getGame()).setMapMode(MAPMODE.SHARE);
						((GameScene)GameData.getInstance().getSceneManager().getGame()).setShareMapTMX(mSelectedList.getStruct().idx, mSelectedList.getMapXML());
						BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, 0);
						//play count
						if(!RaonServer.isPlayCount(mSelectedList.getStruct().idx)) {
							Thread thread = new Thread(new Runnable() {
								public void run() {
									boolean result = false;
									result = RaonServer.PlayMap(mSelectedList.getStruct().idx);
									if(result)
									{
										RaonServer.playCount(mSelectedList.getStruct().idx);
									}
								}
							});
							thread.start();
						}
					}
				}
				return true;
			}
		};
		mMenuLayer.attachChild(mPlayButton);
		registerTouchArea(mPlayButton);
		
		
		
		mBadButton = new Sprite(529, 500, 
				GameData.getInstance().getTexturePack(TexturePacker.BAD_ID), 
				GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					GameData.getInstance().getSound().button();
					
					UIUtil.AlertShow(null, 
							GameData.getInstance().getContext().getResources().getString(R.string.sharemap_bad),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// After the player confirms, the Bad button slides back off
									// screen and both server calls run on the update thread; any
									// exception is swallowed.
									mBadButton.registerEntityModifier(new MoveYModifier(0.5f, mBadButton.getY(), 500, EaseExponentialOut.getInstance()));
									GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
										public void run() {
											try {
												RaonServer.badMap(mSelectedList.getStruct().idx);
												RaonServer.BadMap(mSelectedList.getStruct().idx);
											} catch(Exception e) {} 
										}
									});
								}
					}, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				
				return true;
			}
		};
		mMenuLayer.attachChild(mBadButton);
		registerTouchArea(mBadButton);
		
		mRemoveButton = new Sprite(529, 500, 
				GameData.getInstance().getTexturePack(TexturePacker.REMOVE_ID), 
				GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.isActionDown())
				{
					GameData.getInstance().getSound().button();
					UIUtil.AlertShow(null, 
							GameData.getInstance().getContext().getResources().getString(R.string.sharemap_remove_map),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// A progress dialog covers the delete. On the update thread it
									// is dismissed, RemoveMyMap runs with the cached account,
									// there is a 500 ms pause, and then refresh() reloads the
									// list.
									progressStart(GameData.getInstance().getContext().getResources().getString(R.string.save_progress));
									
									mRemoveButton.registerEntityModifier(new MoveYModifier(0.5f, mRemoveButton.getY(), 500, EaseExponentialOut.getInstance()));
									GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
										public void run() {
											try{
												mProgress.dismiss();
												RaonServer.RemoveMyMap(GameData.getInstance().getAccountCache(), mSelectedList.getStruct().idx);
												Thread.sleep(500);
												refresh();
											}catch(Exception e)
											{}
										}
									});
								}
					}, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
				
				return true;
			}
		};
		mMenuLayer.attachChild(mRemoveButton);
		registerTouchArea(mRemoveButton);
		
		// Created before any preview is drawn; clearList empties it whenever the list reloads.
		mSpriteBatchPreviewMap = new HashMap<Integer, SpriteBatch>();
		
		//Slider
		mDragger = new Dragger(0, 0, 532, 480, GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				// While a page is loading, touches are consumed without moving the list.
				return mLoading==false? super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY):true;
			}
		};
		mDragger.setMoveEntity(mListLayer);
		// A minimum Y of 0 keeps the list from being pulled down past its first entry.
		mDragger.setMinY(0.0f);
		registerTouchArea(mDragger);

		// Runs every 1/60 s on entries 85 px tall. With 10 entries the drag limit is -850, and the
		// layer is pinned at -(10-4)*85 = -510; once it is pinned, the next page load starts
		// unless the list has ended or a load is already running. Lists of three or fewer entries
		// are ignored.
		mListLayer.registerUpdateHandler(new TimerHandler(0.016666668f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler timer) 
			{
				if(ShareList.getListCount() > 3)
				{
					mDragger.setMaxY(-ShareList.getListCount()*85);
					if(-(ShareList.getListCount()-4)*85 > mListLayer.getY())
					{
						mListLayer.setPosition(mListLayer.getX(), -(ShareList.getListCount()-4)*85);
						if(mEndOfList == false && mLoading==false)
						{
							mLoading = true;
							// The progress dialog is Android UI, so it is opened on the UI thread;
							// the page load is then handed back to the update thread.
							GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
								public void run() {
									progressStart(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_download_list));
									
									GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
										public void run() {
											moreLoadList();
										}
									});
								}
							});
						}
					}	
				}
			}
		}));
		
		// Starts attaching and detaching list entries by visibility.
		startSpriteListManager();
	}

	@Override
	public boolean cancelKeyDown() {
		// Switches to the main scene, then clears the list on the engine update thread so the
		// scene graph changes there.
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_MAIN, 0);
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				clearList();
			}
		});
		return true;
	}

	public void clearList()
	{
		// Stopped first so the visibility timer cannot reattach entries while they are being
		// removed; it is restarted at the end.
		stopSpriteListManager();

		int count  = mListLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			// Assumes every child of mListLayer is a ShareList. Only currently attached entries
			// are visited here; mListEntities is cleared below.
			ShareList pList = (ShareList)mListLayer.getChildByIndex(i);
			unregisterTouchArea(pList.getSprite());
			pList.remove();
		}
		
		//Preview tile 삭제
		mPreviewLayer.detachChildren();
		mSpriteBatchPreviewMap.clear();
		mListLayer.detachChildren();
		mListLayer.setPosition(0, 0);
		
		//삭제
		mShareListList.clear();
		mBeforeListCount = 0;

		mListEntities.clear();
		// Resetting the shared entry count also resets the scroll limits computed in the per-frame
		// list timer.
		ShareList.setListCount(0);
		mEndOfList = false;

		startSpriteListManager();
	}
	
	/**
	 * Each call creates a new handler, and stopSpriteListManager unregisters only the latest one,
	 * so starts and stops must be paired.
	 */
	public void startSpriteListManager()
	{
		mSpriteListManageTimer = new TimerHandler(0.016666668f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				int childCount =  mListEntities.size();
				for (int i = 0; i < childCount; i++) {
					ShareList pShareList = (ShareList )mListEntities.get(i);
					
					// Screen Y is layer offset plus entry offset. With the layer at -510, an entry
					// at 935 lands at 425 and stays attached, while an entry at 85 lands at -425,
					// below -100, and is detached along with its touch area.
					float spriteY = mListLayer.getY()+pShareList.getY();
					if( (spriteY < -100.0f) || (600.0f < spriteY))
					{
						pShareList.detachSelf();
						unregisterTouchArea(pShareList.getSprite());
					}
					else
					{
						if(pShareList.hasParent() == false)
						{
							mListLayer.attachChild(pShareList);
							registerTouchArea(pShareList.getSprite());
						}
					}
				}
			}
		});
		registerUpdateHandler(mSpriteListManageTimer);
	}

	public void stopSpriteListManager()
	{
		unregisterUpdateHandler(mSpriteListManageTimer);
	}
	

	@Override
	public void reset()
	{
		// Clears the loading flag so that a later refresh() is not ignored.
		mLoading = false;
	}
	
	//list refresh
	public void refresh()
	{
		// A refresh requested while a load is running is dropped, not queued.
		if(mLoading == false)
		{
			mLoading = true;
			GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					progressStart(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_download_list));
					
					GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							clearList();
							moreLoadList();
							// moreLoadList also dismisses the dialog, so dismiss is called twice
							// on the same dialog here.
							mProgress.dismiss();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Runs on whatever thread calls it, which here is the update thread, and blocks there for the
	 * network request. It appends only the new page to the entity list.
	 */
	public void moreLoadList() {
		mServerMaintenance = false;
		mLoading = true;
		// Offset is the number of records already held, for example 20 after one page of 20;
		// Random always asks from 0.
		JSONArray maps = RaonServer.GetMapList(mDateType, mSortType, mSearchData, mSortType == RaonServer.SORT.Random ? 0 : mShareListList.size());
		if(maps!=null) {
			for (int i = 0; i < maps.length(); i++) {
				try {
					ShareListStruct map = new ShareListStruct();
					JSONObject json = maps.getJSONObject(i);

					map.idx = json.getInt("idx");
					map.authorIdx = json.getInt("authorIndex");
					map.authorName = json.getString("authorName");
					map.date = json.getString("date");
					map.downloadCount = json.getInt("downloadCount");
					map.name = json.getString("name");
					map.rating = json.getInt("rating");
					map.reviewCount = json.getInt("reviewCount");
					map.time = json.getString("time");
					map.version = json.getInt("version");
					
					mShareListList.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// A null response counts as server maintenance: the error dialog is shown and the flag
			// makes the New Level button show it again.
			showServerMaintenace();
			mServerMaintenanceNotice = RaonServer.getLastError();
			mServerMaintenance = true;
		}
		//신규 리스트를 추가한다.
		for (int i = mBeforeListCount; i < mShareListList.size(); i++) {
			ShareList list = new ShareList(mShareListList.get(i), this); //추가
			mListLayer.attachChild(list);
			mListEntities.add(list);//업데이트 관리
			registerTouchArea(list.getSprite());
		}
		//마지막 검증
		if(mBeforeListCount > 0 && mBeforeListCount == mShareListList.size())
		{
			mEndOfList = true;
		}
		
		mBeforeListCount = mShareListList.size();
		
		mLoading = false;
		
		mProgress.dismiss();
	}
	
	
	/**
	 * The single progress dialog shared by every loading path; progressStart replaces it.
	 */
	private ProgressDialog mProgress;
	@Override
	public void select(final ShareList pList, int idx) {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				progressStart(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_download_map));

				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						GameData.getInstance().getSound().button();
						if (mSelectedList != null) {
							mSelectedList.getSprite().setAlpha(1.0f);
						}
						try {
							mSelectedList = pList;
							mSelectedList.getSprite().setAlpha(0.5f);
							
							//데이터 가져오고
							StringBuilder strMapData = new StringBuilder();
							RaonServer.DownloadMap(strMapData, mSelectedList.getStruct().idx, mSelectedList.getStruct().authorName,
									mSelectedList.getStruct().name, RaonServer.DOWNTYPE.Echo);

							mSelectedList.setMapXML(strMapData.toString());

							mPlayButton.registerEntityModifier(new MoveYModifier(0.5f, mPlayButton.getY(), 406.0f,
									EaseExponentialOut.getInstance()));

							// On the player's own level Remove slides in and Bad slides out. On
							// other levels Bad slides in only if the level is not already flagged,
							// and Remove slides out.
							if (mSelectedList.getStruct().authorName.equals(GameData.getInstance().getAccountCache())) {
								mRemoveButton.registerEntityModifier(new MoveYModifier(0.5f, mRemoveButton.getY(), 406.0f,
										EaseExponentialOut.getInstance()));
								mBadButton.registerEntityModifier(new MoveYModifier(0.5f, mBadButton.getY(), 500.0f,
										EaseExponentialOut.getInstance()));
							} else {
								if(!RaonServer.isBadMap(mSelectedList.getStruct().idx)) {
									mBadButton.registerEntityModifier(new MoveYModifier(0.5f, mBadButton.getY(), 406.0f,
											EaseExponentialOut.getInstance()));
								} else {
									mBadButton.registerEntityModifier(new MoveYModifier(0.5f, mBadButton.getY(), 500.0f,
											EaseExponentialOut.getInstance()));
								}
								
								mRemoveButton.registerEntityModifier(new MoveYModifier(0.5f, mRemoveButton.getY(), 500.0f,
										EaseExponentialOut.getInstance()));
							}

							previewMap(mSelectedList.getMapData());
						} catch (Exception e) {
							e.printStackTrace();
						}
						mProgress.dismiss();
					}
				});
			}
		});
	}
	
	
	/**
	 * Only stores the sort type; the list is not reloaded until refresh() is called.
	 */
	public void setSortType(RaonServer.SORT pSortType)
	{
		mSortType= pSortType;
	}
	
	public void search()
	{
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alert = UIUtil.CreateDialog();
				alert.setMessage(GameData.getInstance().getContext().getResources().getString(R.string.sharemap_search));
				
				final EditText input = new EditText(GameData.getInstance().getContext());
				alert.setView(input);
				alert.setPositiveButton("OK",
					    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						mSearchData = input.getText().toString();
						// At least 2 characters are required; shorter input reopens the same
						// dialog, and Cancel leaves all state unchanged.
						if(2<=mSearchData.length())
						{
							mSortType = RaonServer.SORT.Search;
							
							clickButton(mSearchButton);
							mDailyDetailButtons.setPosition(800, 480);
							mSearchDetailButtons.setPosition(800, 480);

							refresh();
						}
						else
						{
							search();
						}
					}
				});
				alert.setNegativeButton("Cancel",
					    new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
					}
				});
				alert.show();
			}
		});
	}
	
	/**
	 * Shared reset for every menu action: plays the click sound, returns top-row buttons to full
	 * alpha, and slides Play, Bad and Remove off screen, since a new listing drops the current
	 * selection's controls. Callers dim their own button afterwards.
	 */
	public void clickButton(Sprite pSprite)
	{
		GameData.getInstance().getSound().button();

		//setAlpha
		mNewestButton.setAlpha(1.0f);
		mDailyButton.setAlpha(1.0f);
		mSearchButton.setAlpha(1.0f);
		mNewLevelButton.setAlpha(1.0f);
		mRandomButton.setAlpha(1.0f);
		
		
		mPlayButton.registerEntityModifier(new MoveYModifier(0.5f, mPlayButton.getY(), 500.0f, EaseExponentialOut.getInstance()));
		mBadButton.registerEntityModifier(new MoveYModifier(0.5f, mBadButton.getY(), 500.0f, EaseExponentialOut.getInstance()));
		mRemoveButton.registerEntityModifier(new MoveYModifier(0.5f, mRemoveButton.getY(), 500.0f, EaseExponentialOut.getInstance()));

	}
	
	
	
	//미리보기 부분
	private HashMap<Integer, SpriteBatch> mSpriteBatchPreviewMap;
	/**
	 * There is one SpriteBatch per tile ID, created on first use and reused for every cell with
	 * that ID. Each batch holds up to 375 tiles, one per cell of the 25 x 15 map.
	 */
	private void putPreviewTile(final long pGlobalTileID, final int pX, final int pY) {
		// Tile ID 0 marks an empty cell and draws nothing.
		if (pGlobalTileID != 0) {
			if (mSpriteBatchPreviewMap.get((int) pGlobalTileID) == null) {
				// The tileset region index is ID minus 1, so ID 5 uses region 4. Each batch is
				// sized for 25 * 15 = 375 sprites, enough for every cell to hold that tile.
				SpriteBatch spriteBatch = new SpriteBatch(GameData.getInstance().getTexture().mTileset.getTextureRegion((int) pGlobalTileID - 1).getTexture(), 25 * 15, GameData.getInstance().getEngine().getVertexBufferObjectManager(), DrawType.DYNAMIC);
				mSpriteBatchPreviewMap.put((int) pGlobalTileID, spriteBatch);
				mPreviewLayer.attachChild(spriteBatch);
			}
			// Cell (3, 2) is drawn at (96, 64) as a 32 x 32 untinted quad.
			mSpriteBatchPreviewMap.get((int) pGlobalTileID)
				.draw(GameData.getInstance().getTexture().mTileset.getTextureRegion((int) pGlobalTileID - 1), pX*32, pY*32, 32, 32, 0.0f, 1, 1, 1, 1);
		}
	}
	
	/**
	 * The map text is converted to UTF-8 bytes, Base64-decoded, gunzipped, and read as 375
	 * four-byte tile IDs row by row across a 25 x 15 grid.
	 */
	public void previewMap(String strData) {
		DataInputStream dataIn = null;
		
		try {
			dataIn = new DataInputStream(new GZIPInputStream(new Base64InputStream(new ByteArrayInputStream(strData.getBytes("UTF-8")), Base64.DEFAULT)));
			for (int y = 0; y < 15; y++) 
			{
				for (int x = 0; x < 25; x++) 
				{
					/* Read the global tile ID. */
					long globalTileID = readGlobalTileID(dataIn) & 0xFFFFFFFFL;
					
					// The caller masks the ID to an unsigned value, so a set top bit still gives a
					// positive ID here.
					if (0 < globalTileID)
					{
						putPreviewTile(globalTileID, x, y);
					}
				}
			}
		} catch (final Exception e) {
			Debug.e(e);
		} finally {
			StreamUtils.close(dataIn);
		}
		
		
		//submit
		

		Iterator<Integer> iteator = mSpriteBatchPreviewMap.keySet().iterator();
		
		while(iteator.hasNext())
		{
			// Batches are drawn only after submit, so each one is submitted once after all of its
			// tiles are queued.
			mSpriteBatchPreviewMap.get(iteator.next()).submit();
		}
		
		// At 0.3 scale an 800 x 480 tile grid shrinks to 240 x 144.
		mPreviewLayer.setScale(0.3f);
	}
	
	/**
	 * Reads four bytes in little-endian order. Bytes 0x01 0x02 0x00 0x00 give 0x0201 = 513; bytes
	 * 0x05 0x00 0x00 0x00 give 5.
	 */
	private int readGlobalTileID(DataInputStream pDataIn) throws IOException {
		final int lowestByte = pDataIn.read();
		final int secondLowestByte = pDataIn.read();
		final int secondHighestByte = pDataIn.read();
		final int highestByte = pDataIn.read();

		// A negative read means the stream ended, and the exception aborts the preview loop in
		// previewMap.
		if (lowestByte < 0 || secondLowestByte < 0 || secondHighestByte < 0 || highestByte < 0) {
			throw new IllegalArgumentException("Couldn't read global Tile ID.");
		} else {
			return secondLowestByte << 8  |lowestByte |  highestByte << 24 | secondHighestByte << 16;
		}
	}
	//--------------------------------
	
	public void progressStart(String msg) {
		// Any dialog still showing is closed before the single reference is replaced. Callers run
		// this on the UI thread, because ProgressDialog is Android UI.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mProgress = ProgressDialog.show(GameData.getInstance().getContext(), null, msg);
	}
	
	/**
	 * Shows RaonServer's last error text in an OK dialog, posted to the UI thread so it can be
	 * called from the update thread.
	 */
	private void showServerMaintenace() {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert = UIUtil.CreateDialog();
				alert.setMessage(RaonServer.getLastError());
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		});
	}


}
