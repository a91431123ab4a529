/*
 * Builds and runs one tile-based level. A LevelLoader is constructed with this map, putTile
 * records a raw gid per cell, and onCompletePutTiles turns that grid into game objects, draws
 * eligible static tiles into shared sprite batches and sorts objects into type-specific lists.
 * loadLevel then wires the level in finishLevelLoad: it submits batches, syncs power state, pairs
 * portals, merges wall-jump cells into colliders and forwards Box2D contacts to the objects
 * involved. Map size, tile size, progress counters and the last constructed instance (self) are
 * static, so the static helpers act on whichever GameMap was built last. remove tears a level down
 * and reset restores it for a retry.
 */
package com.syvivel.bounceball.gamemanager;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.define.MAPMODE;
import com.syvivel.bounceball.leveleditor.LevelSimulator;
import com.syvivel.bounceball.object.DaggerKinematic;
import com.syvivel.bounceball.object.GameObject;
import com.syvivel.bounceball.object.GameObjectEnum;
import com.syvivel.bounceball.object.GreenBrickSwitch;
import com.syvivel.bounceball.object.IPowerAble;
import com.syvivel.bounceball.object.IPowerBrick;
import com.syvivel.bounceball.object.ITeleportBrick;
import com.syvivel.bounceball.object.ImStar;
import com.syvivel.bounceball.object.Kinematic;
import com.syvivel.bounceball.object.MergeColliderObject;
import com.syvivel.bounceball.object.Monster;
import com.syvivel.bounceball.object.OrangeBrickSwitch;
import com.syvivel.bounceball.object.Player;
import com.syvivel.bounceball.object.PortalBlue;
import com.syvivel.bounceball.object.PowerBrick;
import com.syvivel.bounceball.object.SuperTeleportBrick;
import com.syvivel.bounceball.object.SwitchStar;
import com.syvivel.bounceball.object.TeleportBrick;
import com.syvivel.bounceball.object.TeleportIn;
import com.syvivel.bounceball.object.TeleportInFast;
import com.syvivel.bounceball.object.TeleportOut;
import com.syvivel.bounceball.object.TeleportOutFast;
import com.syvivel.bounceball.object.WallJumpCollider;
import com.syvivel.bounceball.scene.LevelEditorScene;
import com.syvivel.data.GameData;
import com.syvivel.util.xml.LevelLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.util.debug.Debug;

/**
 * Also acts as the physics contact listener and as the callback target that putObject and
 * onCompletePutTiles hand to switch stars, super teleport bricks, power bricks, kinematics,
 * teleport bricks, daggers and monsters.
 */
public class GameMap extends Entity implements BounceBallConstants, ContactListener,IPowerBrick,ITeleportBrick
{
	/**
	 * Assigned in every constructor call, so GetObject, GetWidth, GetHeight and the star-count
	 * helpers need a map to have been constructed first and then act on the newest one.
	 */
	static GameMap self;
	/**
	 * Set true only by the episode loadLevel, cleared by putTile when a listed id appears and by
	 * remove; onCompletePutTiles reads it to decide which tiles share sprite batches.
	 */
	public static boolean IsCanBatching = false;
	/**
	 * True when the episode loadLevel gets worldNum 37 or higher, false for lower worlds and after
	 * remove.
	 */
	public static boolean IsOver37World = false;
	/**
	 * Reset to false by the constructor; finishLevelLoad sends AD_ON or AD_OFF depending on it.
	 */
	private static boolean mAd = false;
	/**
	 * Map size in tiles (default 25 by 15) and tile size in pixels are static and shared across
	 * instances. Objects are always placed at 32 pixels per tile, while batched tile drawing
	 * multiplies by mTileWidth and mTileHeight.
	 */
	private static int mWidth = 25, mHeight = 15,mTileWidth,mTileHeight;
	
	/**
	 * Tracks whether updateHandler is currently registered, so startUpdate does not register it a
	 * second time.
	 */
	private boolean isRegistHandler;
	
	/**
	 * Set by the episode loadLevel before loading, so they change even when that load fails.
	 */
	public static int CurrentEpisode = 0;
	public static int CurrentLevel = 0;
	/**
	 * StuckDeadCount is reset to zero on each successful episode load; StuckDeadCountTotal is not
	 * changed in this class.
	 */
	public static int StuckDeadCount = 0;
	public static int StuckDeadCountTotal = 0;

	/**
	 * Highest world and level reached through the episode loadLevel, and the difficulty of the
	 * last successful episode load (0 for easy, 1 otherwise).
	 */
	public static int StuckWorld = 0;
	public static int StuckLevel = 0;
	public static int StuckDifficult = 0;
	
	/**
	 * The three layers are attached in the constructor in this order. Tiles and most objects
	 * therefore draw first, the player over them, and PortalBlue-type objects on top.
	 */
	private Entity mTileObjectEntities;
	private Entity mPlayerEntity;
	private Entity mFrontTileObjectEntities;
	/**
	 * Holds every object made by putObject plus the wall-jump colliders from createCollider.
	 * remove and reset walk it, and getObject scans it in insertion order.
	 */
	private LinkedList<GameObject> mObjectList;
	private LinkedList<ImStar> mImStarList;
	/**
	 * Green and orange bricks and their switches: the only objects the timer from startUpdate
	 * updates.
	 */
	private LinkedList<GameObject> mNeedUpdateList;
	/**
	 * Keyed by the full gid, not the id, so tiles whose gids differ get separate batches even when
	 * they share an id.
	 */
	private HashMap<Long, SpriteBatch> mSpriteBatchMap;
	/**
	 * Objects that powerBrickAction switches together.
	 */
	private LinkedList<IPowerAble> mPowerAbleList;
	private LinkedList<PowerBrick> mPowerBrickList;
	/**
	 * Handed to TeleportIn and TeleportInFast through setTeleportOutList when those are placed.
	 */
	private LinkedList<TeleportOut> mTeleportOutList;
	private LinkedList<TeleportOutFast> mTeleportOutFastList;
	/**
	 * Filled with WallJump objects and merged into colliders by createCollider during
	 * finishLevelLoad.
	 */
	private LinkedList<MergeColliderObject> mWallJumpList;
	private LinkedList<MergeColliderObject> mNormalList;
	
	private TeleportIn mTeleportIn;
	private TeleportInFast mTeleportInFast;
	
	/**
	 * Object per cell indexed [x][y] in tiles, built by onCompletePutTiles. A cell stays null when
	 * it is empty or its id matches no branch. mObjectIDs holds the raw gids recorded by putTile.
	 */
	private GameObject[][] mArrWall;
	private long[][] mObjectIDs;
	/**
	 * Star counts are kept as decimal strings and parsed on every read and increment.
	 */
	private String mTotalStar,mAteStarCount;
	private Player mPlayer;
	/**
	 * Two slots per portal colour; finishLevelLoad links slot 1 and slot 2 to each other.
	 */
	private PortalBlue mPortalRed1,mPortalRed2;
	private PortalBlue mPortalBlue1,mPortalBlue2;
	
	private SwitchStar mSwitchStar;
	private LevelLoader mLevelLoader; 
	private IUpdateHandler updateHandler;
	
	/**
	 * Defaults to CLASSIC. EDITOR and SHARE force the map size in setMapMode and fixed missile
	 * settings in onCompletePutTiles.
	 */
	private MAPMODE mMapMode = MAPMODE.CLASSIC;
	/**
	 * Creates empty containers, stores itself in self and resets the ad flag. The map arrays are
	 * not allocated until initMap is called.
	 */
	public GameMap()
	{
		self = this;
		mTileObjectEntities = new Entity();
		mPlayerEntity =new Entity();
		mFrontTileObjectEntities = new Entity();
		mObjectList = new LinkedList<GameObject>();
		mImStarList = new LinkedList<ImStar>();
		mNeedUpdateList = new LinkedList<GameObject>();
		mSpriteBatchMap = new HashMap<Long, SpriteBatch>();
		mPowerAbleList = new LinkedList<IPowerAble>();
		mPowerBrickList = new LinkedList<PowerBrick>();
		mTeleportOutList = new LinkedList<TeleportOut>();
		mTeleportOutFastList = new LinkedList<TeleportOutFast>();
		mWallJumpList = new LinkedList<MergeColliderObject>();
		mNormalList =new LinkedList<MergeColliderObject>();
		
		mLevelLoader = new LevelLoader(this);
		mTotalStar ="0";
		mAteStarCount = "0";
		mPlayer = null;
		mAd = false;
		
		attachChild(mTileObjectEntities);
		attachChild(mPlayerEntity);
		attachChild(mFrontTileObjectEntities);
	}
	
	/**
	 * Tears the current level down so the map can load another. Flags, lists and static switch
	 * states are reset, each object is removed, batches are disposed, the grid is dropped, the
	 * layers are emptied and the timer is unregistered. The listener is told at the end, on the
	 * calling thread.
	 */
	public void remove(final IDefaultListener pListener)
	{
		IsCanBatching = false;
		IsOver37World = false;
		mPlayer = null;
		mTotalStar ="0";
		mAteStarCount = "0";
		mImStarList.clear();
		mNeedUpdateList.clear();
		mSwitchStar = null;
		mPowerAbleList.clear();
		mPowerBrickList.clear();
		mTeleportOutList.clear();
		mTeleportOutFastList.clear();
		mWallJumpList.clear();
		mNormalList.clear();
		mWidth = 25;
		mHeight = 15;
		mPortalRed1 = mPortalRed2 = mPortalBlue1 = mPortalBlue2= null;
		OrangeBrickSwitch.On = false;
		GreenBrickSwitch.On = false;
		
		// Each object's remove is called while the list still references it; mObjectList.clear
		// afterwards only drops the references.
		for( GameObject pObject : mObjectList)
		{
			pObject.remove();
		}
		
		mObjectList.clear();
		// Each batch is detached from its layer and disposed. The map is cleared after the loop,
		// because changing a HashMap while iterating its keySet would break the iterator.
		Iterator<Long> iteator= mSpriteBatchMap.keySet().iterator();
		long key;
		SpriteBatch spriteBatch;
		while(iteator.hasNext())
		{
			key = iteator.next();
			spriteBatch = mSpriteBatchMap.get(key);
			spriteBatch.detachSelf();
			spriteBatch.dispose();
		}
		mSpriteBatchMap.clear();
		
		// The null check covers remove running before any initMap or running twice.
		if( mArrWall != null)
		{
		    for( int x=0;x<mArrWall.length;x++)
			    for( int y=0;y<mArrWall[x].length;y++)
			    {
			    	mArrWall[x][y] = null;
			    }
		    
		    mArrWall = null;
		}
		
		mTileObjectEntities.detachChildren();
		mPlayerEntity.detachChildren();
		mFrontTileObjectEntities.detachChildren();

		stopUpdate();
		System.gc();
		
		pListener.finishied();
	}
	
	/**
	 * Restarts the current level without rebuilding it. The camera is recentred, each object is
	 * reset, both switch flags are restored from the OriginOn values captured in finishLevelLoad,
	 * and the eaten-star count returns to zero. The total star count and all lists are kept.
	 */
	public void reset(final IDefaultListener pListener)
	{
		GameData.getInstance().getCamera().setCenter(400,240);
		for( GameObject pObejct : mObjectList)
		{
			pObejct.reset();
		}
		GreenBrickSwitch.On = GreenBrickSwitch.OriginOn;
		OrangeBrickSwitch.On = OrangeBrickSwitch.OriginOn;
		mAteStarCount="0";
		pListener.finishied();
	}
	
	/**
	 * Allocates both grids from the current mWidth and mHeight, so setWidth, setHeight or
	 * setMapMode must come first. putTile needs this to have run, and any earlier grids are
	 * replaced.
	 */
	public void initMap()
	{
		mArrWall = null;
		mArrWall = new GameObject[mWidth][mHeight];
		
		mObjectIDs = new long[mWidth][mHeight];
	}

	/**
	 * Only records the gid; objects are created later by onCompletePutTiles. x must be in [0,
	 * mWidth) and y in [0, mHeight), or the array store throws. Any of the listed ids turns
	 * batching off for the whole level, so every putTile call must come before onCompletePutTiles
	 * reads the flag.
	 */
	public void putTile(long gid,int x,int y)
	{
		mObjectIDs[x][y] = gid;
		long id = LevelLoader.getID(gid);

		if( IsCanBatching)
		{
			if( id == 106 || id == 107 || id == 108 || id == 136 || id == 137 || id == 138 || id == 139)
			{
				IsCanBatching = false;
			}
		}
	}
	
	/**
	 * Visits cells with x outer and y inner, so objects enter mObjectList and the type lists
	 * column by column. A non-empty cell can be drawn into a batch and also get an object from the
	 * id chain below; the two decisions are independent.
	 */
	public void onCompletePutTiles()
	{
		SpriteBatch spriteBatch=null;
		int rotate;
		
		for( int x=0;x<mWidth;x++)
		{
			
			for( int y=0;y<mHeight;y++)
			{
				long gid = mObjectIDs[x][y];

				long id = LevelLoader.getID(gid);
				
				if( id == 0 ) continue;
				
				// Because && binds tighter than ||, ids 46 and 71 and any id above 150 are batched
				// even when IsCanBatching is false. The listed id ranges are batched only while it
				// is true.
				if( IsCanBatching  && ((1<= id && id <= 30) || (32 <=id&&id <= 34) || id ==47 || (114<=id&&id <=119)) || id == 46 || 150 < id || id == 71)
				{
					// One batch per gid is created on first use, with capacity 350 and the texture
					// of tileset region id-1. For example, id 5 uses region 4.
					if( mSpriteBatchMap.get(gid) == null)
					{
						spriteBatch = new SpriteBatch(GameData.getInstance().getTexture().mTileset.getTextureRegion((int)id-1).getTexture(), 350, GameData.getInstance().getVMBrick(), DrawType.DYNAMIC);
						mSpriteBatchMap.put(gid, spriteBatch);
						mTileObjectEntities.attachChild(spriteBatch);
					}
					spriteBatch = mSpriteBatchMap.get(gid);
					rotate = 0;
					// Only ids 16 to 30 are drawn with the rotation LevelLoader.getRotation reads
					// from the gid; all other batched tiles use 0.
					if(16<= id && id <= 30)
					{
						rotate = LevelLoader.getRotation(gid);	
					}
					// With 32-pixel tiles, cell (3,2) is drawn at pixel (96,64), the same spot
					// putObject gets from x*32 and y*32.
					spriteBatch.draw(GameData.getInstance().getTexture().mTileset.getTextureRegion((int)id-1), mTileWidth*x, mTileHeight*y, 32,32, rotate,1,1,1,1);
				}
				
				// Each branch places its object at pixel x*32, y*32. Spike receives the raw gid in
				// the width argument, where most other brick branches pass the id or 0. Ids 73,
				// 74, 80, 120, 135 and anything above 139 match no branch and leave the cell null.
				if( 1<= id && id <= 15)
					mArrWall[x][y] = putObject(GameObjectEnum.Normal, x*32, y*32,  (int)id, 0, null);
				else if( 16<= id && id <= 30)
					mArrWall[x][y] = putObject(GameObjectEnum.Spike, x*32, y*32,  (int)gid, 0, null);
				else if( id == 31)
					mArrWall[x][y] = putObject(GameObjectEnum.Weak, x*32, y*32, (int)id, 0,  null);
				else if( id == 32)
					mArrWall[x][y] = putObject(GameObjectEnum.Jump, x*32, y*32, (int)id, 0,  null);
				else if( id == 33)
					mArrWall[x][y] = putObject(GameObjectEnum.Right, x*32, y*32, (int)id, 0,  null);
				else if( id == 34)
					mArrWall[x][y] = putObject(GameObjectEnum.Left, x*32, y*32, (int)id, 0,  null);
				else if( id == 36)
					mArrWall[x][y] = putObject(GameObjectEnum.Spark, x*32, y*32, 0,0,  null);
				else if( id == 37)
					mArrWall[x][y] = putObject(GameObjectEnum.Drop, x*32, y*32, 0,0,  null);
				else if( id == 38)
				{
					// The switch star gets this map as callback; loadLevel later gives it the
					// ImStar list.
					mArrWall[x][y] = putObject(GameObjectEnum.SwitchStar, x*32, y*32,0, 0,  null);
					((SwitchStar)mArrWall[x][y]).setCallBack(this);
				}
				else if( id == 39)
					mArrWall[x][y] = putObject(GameObjectEnum.WeakJump, x*32, y*32, 0, 0, null);
				else if( id == 40)
				{
					// Ids 40 and 41 both make a Power brick. 40 sets power to false before
					// endProperty, while 41 keeps the object's default.
					mArrWall[x][y] = putObject(GameObjectEnum.Power, x*32, y*32, 0, 0, null);	
					mArrWall[x][y].setProperty("power","false");
					mArrWall[x][y].endProperty();
				}
				else if( id == 41)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Power, x*32, y*32, 0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 42)
				{
					// Ids 42 to 45 map to directions 1 to 4. These branches set no endProperty
					// call, unlike doors.
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "1");
				}
				else if( id == 43)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "2");
				}
				else if( id == 44)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "3");
				}
				else if( id == 45)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "4");
				}
				else if( id == 46)
					mArrWall[x][y] = putObject(GameObjectEnum.ElipsePoint, x*32, y*32, 0, 0, null);
				else if(id == 47)
					mArrWall[x][y] = putObject(GameObjectEnum.FlyBrick, x*32, y*32, (int)id, 0,  null);
				else if( id == 48)
				{
					// Ids 48 to 51 map to laser directions 1 to 4.
					mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "1");
				}
				else if( id == 49)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "2");
				}
				
				else if( id == 50)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "3");
				}
				
				else if( id == 51)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "4");
				}
				else if( id == 76)
				{
					// putObject keeps the player in mPlayer, so with several player tiles the last
					// one visited wins.
					mArrWall[x][y] = putObject(GameObjectEnum.Player, x*32, y*32, 32, 32, null);
				}
				else if(id == 77)
				{
					// Star, ImStar and ColorStar each add one to mTotalStar inside putObject.
					mArrWall[x][y] = putObject(GameObjectEnum.Star, x*32, y*32, 32,  32, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 78)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.ImStar, x*32, y*32,32,  32, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 79)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.ColorStar, x*32, y*32, 32, 32, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 91)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Dash, x*32, y*32, 0, 0, null);
				}
				else if( id == 92)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.DoubleJump, x*32, y*32, 0, 0, null);
				}
				else if( id == 52)
				{
					// Each TeleportIn or TeleportInFast overwrites the stored field, and each one
					// is given the shared out list.
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportIn, x*32, y*32, 0, 0, null);
				}
				else if(  id == 53)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportOut, x*32, y*32, 0, 0, null);
				}
				else if( id == 54)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportInFast, x*32, y*32, 0, 0, null);
				}
				else if(id == 55)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportOutFast, x*32, y*32, 0, 0, null);
				}
				else if(id == 56)
				{
					// HotBrick from id 56 gets no direction, unlike the HotBricks from ids 83 to
					// 86.
					mArrWall[x][y] = putObject(GameObjectEnum.HotBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 57)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "1");
				}
				else if( id == 58)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "2");
				}
				else if( id == 59)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "3");
				}
				else if( id == 60)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "4");
				}
				else if( id == 61)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Door, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "1");
					mArrWall[x][y].endProperty();
				}
				else if( id == 62)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Door, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "2");
					mArrWall[x][y].endProperty();
				}
				else if( id == 63)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Door, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "3");
					mArrWall[x][y].endProperty();
				}
				
				else if( id == 64)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Door, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", "4");
					mArrWall[x][y].endProperty();
				}
				else if( id == 65 || id==66)
				{
					// Id 65 keeps the default direction; id 66 is set vertical before endProperty.
					mArrWall[x][y]= putObject(GameObjectEnum.DaggerKinematic, x*32, y*32,  0, 0, null);
					if( id == 66)
					{
						mArrWall[x][y].setProperty("direction", "vertical");
					}
					mArrWall[x][y].endProperty();
				}
				else if( 67 <= id && id<= 70)
				{
					// Ids 67 to 70 map to directions 1 to 4. In EDITOR or SHARE mode, speed 10 and
					// time 1 are set before endProperty.
					mArrWall[x][y] = putObject(GameObjectEnum.Missile, x*32, y*32, 0, 0, null);

					if( id == 67) mArrWall[x][y].setProperty("direction", "1");
					else if( id == 68) mArrWall[x][y].setProperty("direction", "2");
					else if( id == 69) mArrWall[x][y].setProperty("direction", "3");
					else mArrWall[x][y].setProperty("direction", "4");
					
					if( mMapMode == MAPMODE.EDITOR || mMapMode == MAPMODE.SHARE)
					{
						mArrWall[x][y].setProperty("speed", "10");
						mArrWall[x][y].setProperty("time", "1");
					}
					
					mArrWall[x][y].endProperty();
				}
				else if( 71 == id)
				{
					// WallJump cells are only registered here; their colliders are built later in
					// finishLevelLoad.
					mArrWall[x][y] = putObject(GameObjectEnum.WallJump, x*32, y*32, 0, 0, null);
				}
				else if( 72 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Asteroid, x*32, y*32, 0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if(  93 == id || id == 94)
				{
					// Id 94 makes the star eatable and id 93 does not.
					mArrWall[x][y] = putObject(GameObjectEnum.StarEatable, x*32, y*32, 0, 0, null);
					if( id == 94)
						mArrWall[x][y].setProperty("Eatable", "true");
					else mArrWall[x][y].setProperty("Eatable", "false");
					mArrWall[x][y].endProperty();
				}
				else if( id == 95)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TeleportItem, x*32, y*32,0, 0, null);
				}
				else if( id == 35)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Blink, x*32, y*32, 0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 75)
				{
					mArrWall[x][y]= putObject(GameObjectEnum.RedBlink, x*32, y*32,  0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if( id == 82)
				{
					mArrWall[x][y]= putObject(GameObjectEnum.Monster, x*32, y*32,  0, 0, null);
					mArrWall[x][y].endProperty();
				}
				else if( 83<=id && id <= 86)
				{
					mArrWall[x][y]= putObject(GameObjectEnum.HotBrick, x*32, y*32,  0, 0, null);
					// Direction is id-82, so 83 to 86 give "1" to "4"; for example, 85 gives "3".
					mArrWall[x][y].setProperty("direction", ""+(id-82));
					mArrWall[x][y].endProperty();
				}
				else if( 87<= id && id <= 90)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.LaserRotater, x*32, y*32,  0, 0, null);
					// Direction is id-86, so 87 to 90 give "1" to "4"; for example, 89 gives "3".
					mArrWall[x][y].setProperty("direction", ""+(id-86));
					mArrWall[x][y].endProperty();
				}
				else if( 97 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.BouncyBallRotater, x*32, y*32,  0, 0, null);
				}
				else if( 98 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.WeakRight, x*32, y*32, 0, 0, null);
				}
				else if( 99 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.WeakLeft, x*32, y*32, 0, 0, null);
				}
				else if( 100 <= id && id <= 103)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.SuperTeleportBrick, x*32, y*32, 0, 0, null);
					// Direction is the id's offset from the enum value plus one. The brick also
					// gets this map as its teleport callback.
					mArrWall[x][y].setProperty("direction", ""+(id-GameObjectEnum.SuperTeleportBrick.getValue()+1));
					((SuperTeleportBrick)mArrWall[x][y]).setCallBack(this);
				}
				else if( 104 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TransWall, x*32, y*32,  0, 0, null);
				}
				else if( 105 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.FlyEightBrick, x*32, y*32, (int)id, 0,  null);
				}
				else if( 106 <= id && id <= 108)
				{
				
					mArrWall[x][y] = putObject(GameObjectEnum.MagnetBrick, x*32, y*32,  0, 0, null);
					
					// 106 gives direction 2, 107 gives 4 and 108 gives 3. These ids also turn
					// batching off in putTile.
					if( id== 106) mArrWall[x][y].setProperty("direction","2");
					else if( id == 107) mArrWall[x][y].setProperty("direction","4");
					else mArrWall[x][y].setProperty("direction", "3");
				}
				else if( id == 109)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.FlyItem, x*32, y*32, 0, 0, null);
				}
				else if( id == 96)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Warp, x*32, y*32, 0, 0, null);
				}
				else if( 110 <= id && id <= 113)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.TransVelocity, x*32, y*32, 0, 0, null);
					// Ids 110 to 113 map to directions 1 to 4.
					mArrWall[x][y].setProperty("direction", id==110?"1":id==111?"2":id == 112?"3":"4");
				}

				else if( 121 <= id && id <= 124)
				{
					// Blue and red portals fill the portal slots in putObject, and finishLevelLoad
					// pairs them.
					mArrWall[x][y] = putObject(GameObjectEnum.PortalBlue, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", id==121?"1":id==122?"2":id == 123?"3":"4");
				}
				else if( 125 <= id && id <= 128)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.PortalRed, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", id==125?"1":id==126?"2":id == 127?"3":"4");
				}
				else if( 114 <= id && id <= 119)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.Shot, x*32, y*32, 0, 0, null);
					// The mapping is not sequential: 114→1, 115→5, 116→2, 117→4, 118→6, 119→8.
					mArrWall[x][y].setProperty("direction", id==114?"1":id==115?"5":id == 116?"2":id == 117 ? "4" : id == 118 ? "6" : "8");
					mArrWall[x][y].endProperty();
				}
				else if( 129 == id || id == 130)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.GreenBrickSwitch, x*32, y*32, 0, 0, null);
					// 129 and 132 start unpowered, 130 and 133 powered. The static On flags are
					// copied to OriginOn in finishLevelLoad for reset.
					mArrWall[x][y].setProperty("power", id==129?"false":"true");
					mArrWall[x][y].endProperty();
				}
				else if( 131 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.GreenBrick, x*32, y*32,0, 0, null);
				}
				else if( 132 == id || id == 133)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.OrangeBrickSwitch, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("power", id==132?"false":"true");
					mArrWall[x][y].endProperty();
				}
				else if( 134 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.OrangeBrick, x*32, y*32,0, 0, null);
				}
				else if( 136 <= id && id <= 139)
				{
					// Ids 136 to 139 map to directions 1 to 4 and also turn batching off in
					// putTile.
					mArrWall[x][y] = putObject(GameObjectEnum.ShiftBrick, x*32, y*32, 0, 0, null);
					mArrWall[x][y].setProperty("direction", id == 136 ? "1": id == 137 ? "2" : id == 138 ? "3" :"4" );
					mArrWall[x][y].endProperty();
				}
				else if( 81 == id)
				{
					mArrWall[x][y] = putObject(GameObjectEnum.BouncyBallItem, x*32, y*32, 0, 0, null);
					mArrWall[x][y].endProperty();
				}
			}
		}
	}
	
	/**
	 * Creates the object through the enum and registers it by type. The player goes to its own
	 * layer, is confined to 0..mWidth*32 by 0..mHeight*32 pixels (800 by 480 for a 25 by 15 map)
	 * and has its bouncy ball state cleared. Every other object joins a tile layer. Every object
	 * ends up in mObjectList.
	 */
	public GameObject putObject( GameObjectEnum type, int x,int y,int width,int height, Vector2[] points)
	{
		GameObject object = type.create(x, y, width, height, points);
		
		if( type == GameObjectEnum.Player)
		{
			mPlayer = (Player)object;
			mPlayerEntity.attachChild(object); 
			mPlayer.activeArea(0, mWidth*32, 0, mHeight*32);
			
			mPlayer.setBouncyBall(false, null);
		}
		else
		{
			if( type == GameObjectEnum.Star)
			{
				// Parses and rewrites the string count: "3" becomes "4".
				mTotalStar =""+ (Integer.parseInt(mTotalStar) + 1);
			}
			else if( type == GameObjectEnum.SwitchStar)
			{
				mSwitchStar = (SwitchStar)object;
			}
			else if( type == GameObjectEnum.ImStar)
			{
				mImStarList.add((ImStar)object);
				mTotalStar =""+ (Integer.parseInt(mTotalStar) + 1);
			}
			else if( type == GameObjectEnum.ColorStar) 
			{
				mTotalStar =""+ (Integer.parseInt(mTotalStar) + 1);
			}
			else if( type == GameObjectEnum.Power)
			{
				((PowerBrick)object).setCallBack(this);
				mPowerBrickList.add((PowerBrick)object);
			}
			else if(type == GameObjectEnum.Spark || type == GameObjectEnum.Kinematic || type == GameObjectEnum.Door )
			{
				// The cast requires Spark, Kinematic and Door objects to implement IPowerAble;
				// powerBrickAction switches them.
				mPowerAbleList.add((IPowerAble)object);
				
				if( type == GameObjectEnum.Kinematic)
				{
					((Kinematic)object).setCallBack(this);
				}
			}

			else if( type == GameObjectEnum.TeleportBrick)
			{
				((TeleportBrick)object).setCallBack(this);
			}
			else if( type == GameObjectEnum.TeleportIn)
			{
				mTeleportIn = (TeleportIn)object;
				((TeleportIn)object).setTeleportOutList(mTeleportOutList);
			}
			else if( type == GameObjectEnum.TeleportOut)
			{
				mTeleportOutList.add((TeleportOut)object);
			}
			else if( type == GameObjectEnum.TeleportInFast)
			{
				mTeleportInFast = (TeleportInFast)object;
				((TeleportInFast)object).setTeleportOutList(mTeleportOutFastList);
			}
			else if( type == GameObjectEnum.TeleportOutFast)
			{
				mTeleportOutFastList.add((TeleportOutFast)object);
			}
			else if( type == GameObjectEnum.DaggerKinematic)
			{
				((DaggerKinematic)object).setCallBack(this);
			}
			else if( type == GameObjectEnum.Normal)
			{
				// normal bricks need no extra registration
			}
			else if( type == GameObjectEnum.WallJump)
			{
				mWallJumpList.add((MergeColliderObject)object);
			}
			else if( type == GameObjectEnum.Monster)
			{
				((Monster)object).setCallBack(this);
				object.setZIndex(100);
			}
			else if( type == GameObjectEnum.PortalRed)
			{
				// The first portal of each colour fills slot 1 and every later one overwrites slot
				// 2. Pairing in finishLevelLoad happens only when both slots are filled.
				if( mPortalRed1 == null)
				{
					mPortalRed1 = (PortalBlue )object;
				}
				else
				{
					mPortalRed2 = (PortalBlue)object;
				}
			}
			else if( type == GameObjectEnum.PortalBlue)
			{
				if( mPortalBlue1 == null)
					mPortalBlue1 = (PortalBlue)object;
				else
				{
					mPortalBlue2 = (PortalBlue)object;
				}
			}
			else if( type == GameObjectEnum.GreenBrick || type == GameObjectEnum.GreenBrickSwitch || type == GameObjectEnum.OrangeBrick || type == GameObjectEnum.OrangeBrickSwitch)
			{
				// A non-empty update list makes finishLevelLoad start the timer.
				mNeedUpdateList.add(object);
			}
			
			// Only the PortalBlue type goes to the front layer; PortalRed objects share the class
			// but stay in the tile layer.
			if( type == GameObjectEnum.PortalBlue)
			{
				mFrontTileObjectEntities.attachChild(object);
			}
			else 
				mTileObjectEntities.attachChild(object); 
		}
			
		mObjectList.add(object);

		return object;
	}
	
	/**
	 * Packs a cell into one integer, adding 100 to negative y. For example, (3,5) gives 3005 and
	 * (3,-2) gives 3098.
	 */
	public Integer getKey(int x, int y)
	{
		return (x*1000+ (y <0?y+100:y));
	}

	public Player getPlayer()
	{
		return mPlayer;
	}
	
	/**
	 * Sets the static flag, so it applies to every map and is reset by each constructor.
	 */
	public void setAd( boolean pAd)
	{
		mAd = pAd;
	}
	
	public static boolean isADMode()
	{
		return mAd;
	}
	
	public void setWidth( int width )
	{
		mWidth = width;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	/**
	 * Map width in pixels at 32 per tile: 25 tiles give 800.
	 */
	public static int getMapWidth()
	{
		return mWidth * 32;
	}
	
	public void setHeight( int height)
	{
		mHeight = height;
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	/**
	 * Static routes read the instance stored in self.
	 */
	public static int GetWidth()
	{
		return self.getWidth();
	}
	
	public static int GetHeight()
	{
		return self.getHeight();
	}
	
	public void setTileWidth( int width)
	{
		mTileWidth = width;
	}
	
	public int getTileWidth()
	{
		return mTileWidth;
	}
	
	public void setTileHeight( int height)
	{
		mTileHeight = height;
	}
	
	public int getTileHeight()
	{
		return mTileHeight;
	}
	
	/**
	 * Parses the stored string on every call.
	 */
	public int getTotalStar()
	{
		return Integer.parseInt(mTotalStar);
	}
	
	/**
	 * Overwrites the eaten count; reset sets it back to zero.
	 */
	public void setAteStartCount( int value)
	{
		mAteStarCount = ""+value;
	}
	
	public int getAteStarCount()
	{
		return Integer.parseInt(mAteStarCount);
	}
	
	/**
	 * Returns null before initMap or after remove. x and y are not range-checked.
	 */
	public GameObject getGameObject( int x,int y)
	{
		return mArrWall != null ?mArrWall[x][y] : null;
	}
	
	/**
	 * SHARE and EDITOR force a 25 by 15 map of 32-pixel tiles; CLASSIC leaves the sizes as they
	 * are. Call it before initMap so the grids use the forced size.
	 */
	public void setMapMode( MAPMODE mode)
	{
		mMapMode = mode;
		if( mMapMode == MAPMODE.SHARE || mMapMode == MAPMODE.EDITOR )
		{
			mWidth = 25;
			mHeight = 15;
			mTileWidth = 32;
			mTileHeight = 32;
		}
	}
	
	/**
	 * Loads from a file name without touching IsCanBatching or the progress counters. On success
	 * the switch star, if present, receives every ImStar collected during placement.
	 */
	public boolean loadLevel( String pTmxFileName)
	{
		boolean result=false;
		try
		{
			mLevelLoader.load(pTmxFileName);
			result = true;
			if( mSwitchStar !=null)
				mSwitchStar.setChildren(mImStarList);
		}
		catch( Exception e)
		{
			// A failed load is logged and returns false, and finishLevelLoad is skipped.
			Debug.e(e);
		}
		
		if ( result)
		{
			finishLevelLoad();
		}
		return result;
	}
	
	/**
	 * Loads a rank level from assets: worldID 7 reads "rankLevel/7.tmx".
	 */
	public boolean loadLevel(int worldID)
	{
		boolean result=false;
		
		try
		{
			mLevelLoader.load(GameData.getInstance().getContext().getAssets(), "rankLevel/"+worldID+".tmx");
			result = true;
			if( mSwitchStar !=null)
				mSwitchStar.setChildren(mImStarList);
		}
		catch( Exception e)
		{
			Debug.e(e);
		}
		
		if ( result)
		{
			finishLevelLoad();
		}
		
		return result;
	}
	
	/**
	 * Batching is enabled before loading so putTile can turn it off. World 2, level 5 reads
	 * "episode2/5e.tmx" when easy and "episode2/5.tmx" otherwise.
	 */
	public boolean loadLevel(int worldNum, int levelNum,boolean easy)
	{
		IsCanBatching = true;
		CurrentEpisode = worldNum;
		CurrentLevel = levelNum;
		
		if( worldNum>=37) IsOver37World = true;
		else IsOver37World = false;
		
		boolean result=false;
		
		try
		{
			if(easy)
				mLevelLoader.load(GameData.getInstance().getContext().getAssets(), "episode"+worldNum+"/"+levelNum+"e.tmx");
			else mLevelLoader.load(GameData.getInstance().getContext().getAssets(), "episode"+worldNum+"/"+levelNum+".tmx");
			result = true;
			if( mSwitchStar !=null)
				mSwitchStar.setChildren(mImStarList);
		}
		catch( Exception e)
		{
			Debug.e(e);
		}

		if ( result)
		{
			finishLevelLoad();
						
			// From StuckWorld 3 and StuckLevel 8, loading (3,9) raises the level to 9. Loading
			// (4,2) sets the world to 4 and leaves the level at 8, since the level only ever
			// grows.
			if( StuckWorld <= worldNum)
			{
				StuckWorld = worldNum;
				if(StuckLevel < levelNum)
					StuckLevel = levelNum;
			}
			
			StuckDifficult =easy==true?0:1;
			
			// The per-level death count starts over after each successful load.
			StuckDeadCount = 0;
		}
		return result;
	}

	/**
	 * Runs after every successful loadLevel, once all objects exist. The steps below depend on the
	 * lists that putObject filled.
	 */
	private void finishLevelLoad()
	{
		// Contacts in the shared physics world are routed to this map from now on.
		GameData.getInstance().getPhysicsWorld().setContactListener(this);	
		Iterator<Long> iteator= mSpriteBatchMap.keySet().iterator();
		while(iteator.hasNext())
		{
			SpriteBatch spriteBatch = mSpriteBatchMap.get(iteator.next());
			
			// Tiles drawn into a batch are submitted before they can be rendered.
			spriteBatch.submit();
		}
		
		// The first power brick's state is pushed to every power-able object and every power
		// brick, so all start in agreement.
		if(mPowerBrickList.size() > 0)
		{
			powerBrickAction(mPowerBrickList.get(0).isPowerOn());
		}
		// Pairing needs both slots filled; a lone portal of either colour gets no partner.
		if( mPortalBlue1 != null)
		{
			if( mPortalBlue2 != null)
			{
				mPortalBlue1.setOtherPortal(mPortalBlue2);
				mPortalBlue2.setOtherPortal(mPortalBlue1);
			}
		}

		if( mPortalRed1 != null)
		{
			if( mPortalRed2 != null)
			{
				mPortalRed1.setOtherPortal(mPortalRed2);
				mPortalRed2.setOtherPortal(mPortalRed1);
			}
		}
		
		// Wall-jump cells are merged along columns, which onCompletePutTiles added with y
		// ascending.
		createCollider(GameObjectEnum.WallJump, mWallJumpList,false);
		
		// Snapshots the switch states for reset to restore.
		GreenBrickSwitch.OriginOn = GreenBrickSwitch.On;
		OrangeBrickSwitch.OriginOn = OrangeBrickSwitch.On;
		
		// The timer runs only for levels that contain green or orange bricks or switches.
		if( !mNeedUpdateList.isEmpty())
			startUpdate();
		
		if( GameMap.isADMode())
		{
			BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_ON);
		}	
		else
		{
			BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
		}
	}
	
	/**
	 * Lazily creates one repeating TimerHandler with a 0.016666668-second interval. Each tick
	 * calls update with that fixed step on every non-null entry of mNeedUpdateList. The handler is
	 * kept after stopUpdate, and this method reuses it on the next start.
	 */
	void startUpdate()
	{
		if( updateHandler == null)
		{
			updateHandler = new TimerHandler(0.016666668f, true, new ITimerCallback()
			{
				@Override
				public void onTimePassed(TimerHandler arg0)
				{
					for( GameObject pObject : mNeedUpdateList)
					{
						if( pObject != null)
							pObject.update(0.016666668f);
					}
				}
			});
		}
		
		if( !isRegistHandler)
		{
			registerUpdateHandler(updateHandler);
			isRegistHandler = true;
		}
	}
	
	/**
	 * Unregisters the handler if it exists and clears the flag either way, so a later startUpdate
	 * registers it again.
	 */
	void stopUpdate()
	{
		if( updateHandler != null)
		{
			unregisterUpdateHandler(updateHandler);
		}
		isRegistHandler = false;
	}

	/**
	 * Both bodies' user data must be GameObject instances; a contact where either is null is
	 * ignored. Fixture B's object is notified before fixture A's.
	 */
	@Override
	public void beginContact(Contact contact)
	{
		Object object1,object2;
		
		object1 = contact.getFixtureB().getBody().getUserData();
		object2= contact.getFixtureA().getBody().getUserData();
		
		if( object1==null || object2 == null) 
			return;

		((GameObject)object1).collisionStart(contact); 
		((GameObject)object2).collisionStart(contact);
	}

	/**
	 * Mirrors beginContact, with the same null rule and the same B-then-A order.
	 */
	@Override
	public void endContact(Contact contact)
	{
		Object object1, object2;
		object1 = contact.getFixtureB().getBody().getUserData();
		object2 = contact.getFixtureA().getBody().getUserData();

		if( object1==null|| object2==null) return;
		
		((GameObject)object1).collisionEnd(contact);
		((GameObject)object2).collisionEnd(contact);
	}

	/**
	 * Only begin and end events are forwarded; the solve callbacks do nothing.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold)
	{
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse)
	{
	}

	/**
	 * Applies one power state level-wide. The sprite batch stored under gid 36 is attached only
	 * while power is on and detached otherwise; hasParent stops a second attach. Then every
	 * power-able object and every power brick receives the new state.
	 */
	@Override
	public void powerBrickAction(boolean isPowerOn)
	{
		if( isPowerOn)
		{
			SpriteBatch pBatch = mSpriteBatchMap.get(36L);
			if( pBatch != null)
			{
				if( !pBatch.hasParent())
					mTileObjectEntities.attachChild(pBatch);
			}
		}
		else
		{
			SpriteBatch pBatch = mSpriteBatchMap.get(36L);
			if( pBatch != null)
			{
				mTileObjectEntities.detachChild(pBatch);
			}
		}
		
		for( IPowerAble pPowerAble : mPowerAbleList)
		{
			pPowerAble.setPower(isPowerOn);
		}
		
		for( PowerBrick pPowerBrick : mPowerBrickList)
		{
			pPowerBrick.setPowerState(isPowerOn);
		}
	}

	/**
	 * Returns false outside the grid or on an empty cell, otherwise the object's own answer.
	 * Column 0's length is used as the height because all columns are allocated equal.
	 */
	@Override
	public boolean isWall(int x, int y)
	{
		return x < mArrWall.length && y < mArrWall[0].length && x>=0 && y>= 0 && mArrWall[x][y] != null ? mArrWall[x][y].isWall() : false ;
	}

	/**
	 * Looks up with no object excluded.
	 */
	@Override
	public GameObject getObject(int x, int y)
	{
		return getObject(x,y,null);
	}
	
	/**
	 * Routes to LevelSimulator while the level editor scene is current, otherwise to the last
	 * constructed map.
	 */
	public static GameObject GetObject(int x, int y)
	{
		return GameData.getInstance().getSceneManager().getCurrentScene() instanceof LevelEditorScene ? LevelSimulator.GetObject(x, y) : self.getObject(x, y);
	}
	
	public static GameObject GetObject(int x, int y,GameObject obj)
	{
		return GameData.getInstance().getSceneManager().getCurrentScene() instanceof LevelEditorScene ? LevelSimulator.GetObject(x, y,obj) : self.getObject(x, y, obj);
	}

	/**
	 * Linear scan of mObjectList in insertion order, matching tile coordinates from getObjectX and
	 * getObjectY. Passing obj skips that object, so a caller can find another object in the same
	 * cell. Returns null when nothing matches.
	 */
	@Override
	public GameObject getObject(int x, int y, GameObject obj)
	{
		Iterator<GameObject> iterator = mObjectList.iterator();
		
		GameObject object;
		
		while(iterator.hasNext())
		{
			object = iterator.next();

			if( object.getObjectX() == x && object.getObjectY() == y && (obj == null || obj != object) )
			{
				return object;
			}
		}
		return null;
	}

	/**
	 * Merges runs of adjacent MergeColliderObjects into single colliders. horizontal true runs along x,
	 * false along y. Example: wall jumps at tiles (2,3), (2,4) and (2,5) with horizontal false give one
	 * collider at pixel (64,96), 32 wide and 96 high. The outer loop ends only when every object
	 * reports hasCollider, so all must start without one.
	 */
	public void createCollider(GameObjectEnum type,LinkedList<MergeColliderObject> pList,boolean horizontal)
	{
		int x=0,y=0;
		int sameLineWallJumpCount=1;
		if( pList.size() > 0)
		{
			boolean flag = true;
			boolean ret;
			
			while( flag)
			{
				ret = false;
				
				// One pass only extends a run when the next cell turns up later in the list than
				// the previous one. Objects are added column by column with y ascending, so
				// vertical runs (horizontal false) merge fully in one sweep.
				for( MergeColliderObject pObj : pList)
				{
					// Takes the first object not yet merged as the start of a new run and marks
					// it.
					if( !pObj.hasCollider())
					{
						ret = true;
						x = pObj.getObjectX();
						y = pObj.getObjectY();
						pObj.setCollider(true);
						break;
					}
				}
				
				if( ret)
				{
					sameLineWallJumpCount = 1;
					// The next cell a run can grow into: one to the right when horizontal, one
					// below otherwise.
					int objX = x + (horizontal?1:0), objY = y + (horizontal?0:1);
					
					int PX, PY;
					for( MergeColliderObject pObj : pList)
					{
						if(pObj.hasCollider()) continue;
						
						PX = pObj.getObjectX();
						PY = pObj.getObjectY();
						
						// A match extends the run and moves the expected cell one step further;
						// unmatched objects wait for a later pass.
						if( objX == PX && objY == PY)
						{
							sameLineWallJumpCount++;
							pObj.setCollider(true);
							
							if( horizontal)
								objX++;
							else objY++;
						}
					}
					
					// Only the WallJump type produces a collider, sized by the run length in
					// 32-pixel tiles; other types are marked but nothing is added.
					if( type == GameObjectEnum.WallJump)
					{
						WallJumpCollider col = new WallJumpCollider(x*32, y*32, horizontal ? sameLineWallJumpCount * 32 : 32, horizontal ? 32 : sameLineWallJumpCount * 32);
						mObjectList.add(col);
					}
				}
				else flag = false;
			}
		}
	}

	/**
	 * Returns the world set by the last episode loadLevel call.
	 */
	public static int GetCurrentEpisdoe()
	{
		return CurrentEpisode;
	}
	
	public static int GetAteStarCount()
	{
		return self.getAteStarCount();
	}
	
	public static int GetTotalStarCount()
	{
		return self.getTotalStar();
	}
	
	/**
	 * Overwrites the count that putObject accumulated from the stars placed.
	 */
	public static void SetTotalStarCount( int value)
	{
		self.mTotalStar = ""+value;
	}
	
	/**
	 * Stores the eaten count on the last constructed map.
	 */
	public static void SetAteStarCount( int value)
	{
		self.setAteStartCount(value);
	}
}
