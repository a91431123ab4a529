/*
 * Single shared holder for the game's engine-wide objects: engine, camera, physics world, font,
 * texture, sound and option data, the SQL store, social and cloud-save helpers, purchase data and
 * a cached account name. getInstance creates the holder lazily, and init must then run once with
 * the activity, context, engine and camera before most getters return anything. init also reads
 * the last unlocked world and level into GameMap and records the app version code and locale
 * language in static fields.
 */
package com.syvivel.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;

import com.badlogic.gdx.math.Vector2;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bouncyball.social.Social;
import com.syvivel.sql.SQL;
import com.syvivel.util.CloudSave;
import com.syvivel.util.GameHelper;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.BoundCamera;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class GameData {
	/**
	 * Static values that init fills in; they keep 0 and "" until init runs, or if the package or
	 * locale lookup throws.
	 */
	public static int Version = 0;
	public static String Language = "";
	
	//variable
	private static GameData _Instance;
	
	private TextureData mTextureData;
	private FontData mFontData;
	private SceneManager mSceneManager;
	private SoundData mSoundData;
	private OptionData mOptionData;
	private BoundCamera mCamera;
	private SQL mSQL;
	private Engine mEngine;
	private Context mContext;
	private PhysicsWorld mPhysicsWorld;
	private VertexBufferObjectManager mVertexManager;
	private VertexBufferObjectManager mVertexManaverBrick;
	private Social mSocial;
	private CloudSave mCloudSave;
	private Rect mAdRectPosition;
	private Activity mActivity;
	private GameHelper mGameHelper;
	private IABData mIAbData;
	private InventoryData mInventoryData;
	
	private String mAccount;
	//end
	
	public static GameData getInstance()
	{
		// Created on the first call only. The purchase and inventory holders are made here, so
		// they exist before init, while every other member stays null until init or its setter
		// runs.
		if(_Instance == null)
		{
			_Instance = new GameData();
			_Instance.mIAbData = new IABData();
			_Instance.mInventoryData = new InventoryData();
		}
		return _Instance;
	}
	
	public void init(Activity pActivity, Context pContext, Engine pEngine, BoundCamera pCamera)
	{
		mActivity = pActivity;
		mContext = pContext;
		
		mEngine = pEngine;
		mCamera = pCamera;
		
		// Gravity points along positive y, which is downward in AndEngine screen coordinates;
		// false turns off body sleeping.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, 23.12f), false);
		
		// Context and engine are assigned above first because each of these constructors needs
		// them.
		mTextureData = new TextureData(mContext, mEngine);
		mFontData = new FontData(mContext, mEngine);
		mSoundData = new SoundData(mEngine,mContext);
		mOptionData = new OptionData(mContext);
		mSQL = new SQL(mContext);
		mVertexManager = new VertexBufferObjectManager();
		mVertexManaverBrick = new VertexBufferObjectManager();
		mSocial = new Social();
		mCloudSave = new CloudSave();
		
		// Read only after mSQL is built, so GameMap starts from the last unlocked world and level
		// saved in the database.
		GameMap.StuckWorld = mSQL.getLastUnlockWorld();
		GameMap.StuckLevel = mSQL.getLastUnlockLevel();
		
		// Any exception here is only printed, so init still finishes and Version or Language keeps
		// its earlier value.
		try {
			PackageManager manager = pActivity.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(pActivity.getPackageName(), 0);
		    Version = info.versionCode;
		    
		    // getContext() returns the mContext set at the top of init, not pActivity.
		    Language = getContext().getResources().getConfiguration().locale.getLanguage();
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The scene manager is not made in init; getSceneManager returns null until this is called.
	 */
	public void setSceneManager(SceneManager pSceneManager)
	{
		mSceneManager = pSceneManager;
	}
	
	public void setGameHelper(GameHelper helper)
	{
		this.mGameHelper = helper;
	}
	public GameHelper getGameHelepr()
	{
		return this.mGameHelper;
	}
	
	public Social getSocial()
	{
		return this.mSocial;
	}
	
	public CloudSave getCloudSave()
	{
		return this.mCloudSave;
	}
	
	public Engine getEngine()
	{
		return mEngine;
	}
	public Context getContext()
	{
		return mContext;
	}
	
	public PhysicsWorld getPhysicsWorld()
	{
		return this.mPhysicsWorld;
	}
	
	public TextureData getTexture()
	{
		return mTextureData;
	}
	
	/**
	 * Forwards to TextureData, so it throws if init has not yet built mTextureData.
	 */
	public TexturePackerTextureRegion getTexturePack(int pID)
	{
		return mTextureData.getTexturePack(pID);
	}
	
	public FontData getFont()
	{
		return mFontData;
	}
	
	public SoundData getSound()
	{
		return mSoundData;
	}
	
	public OptionData getOption()
	{
		return mOptionData;
	}
	
	public BoundCamera getCamera()
	{
		return mCamera;
	}
	
	public SQL getSQL()
	{
		return mSQL;
	}
	
	public Activity getActivity()
	{
		return this.mActivity;
	}
	
	public SceneManager getSceneManager()
	{
		return mSceneManager;
	}
	
	public VertexBufferObjectManager getVertexManager()
	{
		return this.mVertexManager;
	}
	
	public VertexBufferObjectManager getVMBrick()
	{
		return mEngine.getVertexBufferObjectManager();
	}
	
	public IABData getIAb()
	{
		return mIAbData;
	}
	
	public InventoryData getInventory()
	{
		return mInventoryData;
	}
	
	/**
	 * A null account is returned as an empty string, so callers never get null.
	 */
	public String getAccountCache()
	{
		return mAccount == null ? "" : mAccount;
	}
	
	public void setAccountCache(String account)
	{
		mAccount = account;
	}

}
