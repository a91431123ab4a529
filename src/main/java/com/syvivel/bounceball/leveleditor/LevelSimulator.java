/*
 * Builds a playable level from a grid of tile ids and runs it. loadLevel allocates the object grid
 * and passes each cell to putTile, which either draws the id into a shared sprite batch, creates a
 * game object through putObject, or both. putObject sorts each new object into the lists and
 * callbacks that later steps rely on: stars, power bricks, teleports, wall jumps and per-frame
 * switch bricks. Box2D contact events are forwarded to the game objects on both bodies. reset
 * restores objects and the static switch states captured at load. remove tears everything down.
 * Both report through the listener they are given.
 */
package com.syvivel.bounceball.leveleditor;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.GameMap;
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
import com.syvivel.bounceball.object.PowerBrick;
import com.syvivel.bounceball.object.SuperTeleportBrick;
import com.syvivel.bounceball.object.SwitchStar;
import com.syvivel.bounceball.object.TeleportBrick;
import com.syvivel.bounceball.object.TeleportIn;
import com.syvivel.bounceball.object.TeleportInFast;
import com.syvivel.bounceball.object.TeleportOut;
import com.syvivel.bounceball.object.TeleportOutFast;
import com.syvivel.bounceball.object.WallJumpCollider;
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
import org.extension.physics.box2d.util.Vector2INT;

public class LevelSimulator extends Entity implements BounceBallConstants, ContactListener, IPowerBrick, ITeleportBrick {

	// region member variables
	
	static LevelSimulator self;

	/**
	 * Column and row counts used to allocate mArrWall in loadLevel and to walk it when remove
	 * clears it.
	 */
	private int mWidth = 25;
	private int mHeight = 15;

	/**
	 * Pixel size used only to place batched tile sprites; object positions in putTile use a
	 * literal 32 instead.
	 */
	private int mTileWidth = 32;
	private int mTileHeight = 32;

	/**
	 * Indexed [x][y] by cell, holding the object putTile created there, or null. The grid itself
	 * is null before loadLevel and after remove.
	 */
	private GameObject[][] mArrWall;

	/**
	 * The tile layer is attached before the player layer, so the player is drawn above tiles and
	 * objects.
	 */
	private Entity mTileObjectEntities;
	private Entity mPlayerEntity;

	private LevelLoader mLevelLoader;
	/**
	 * Every object created by putObject plus the merged wall-jump colliders. reset, remove and the
	 * position lookups in getObject all walk this list.
	 */
	private LinkedList<GameObject> mObjectList;
	private LinkedList<ImStar> mImStarList;
	/**
	 * Keyed by tile id, so each id shares one batch texture and one draw call.
	 */
	private HashMap<Integer, SpriteBatch> mSpriteBatchMap;

	/**
	 * Green and orange bricks and their switches, ticked by the timer that startUpdate registers.
	 */
	private LinkedList<GameObject> mNeedUpdateList;
	/**
	 * Spark, Kinematic and Door objects whose power powerBrickAction toggles together.
	 */
	private LinkedList<IPowerAble> mPowerAbleList;
	private LinkedList<PowerBrick> mPowerBrickList;
	private LinkedList<TeleportOut> mTeleportOutList;
	private LinkedList<TeleportOutFast> mTeleportOutFastList;
	private LinkedList<MergeColliderObject> mWallJumpList;
	private LinkedList<MergeColliderObject> mNormalList;
	private LinkedList<Vector2INT> mKinematicHorzList;
	private LinkedList<Vector2INT> mKinematicVertList;

	/**
	 * Number of Star, ImStar and ColorStar objects placed since the last remove.
	 */
	private int mTotalStar = 0;
	private SwitchStar mSwitchStar;
	private TeleportIn mTeleportIn;
	private TeleportInFast mTeleportInFast;

	private Player mPlayer = null;
	
	/**
	 * Created lazily by the first startUpdate and reused after stopUpdate unregisters it.
	 */
	private IUpdateHandler updateHandler;
	private boolean isRegistHandler;
	
	/**
	 * Only stored and returned here.
	 */
	private boolean mAd = false;
	
	// endregion

	// region [Method] Constructor
	
	
	/**
	 *	create level simulator 
	 */
	public LevelSimulator() {
		
		// Lets the static lookups delegate to this instance.
		self = this;
		
		mTileObjectEntities = new Entity();
		mPlayerEntity = new Entity();
		
		
		mObjectList = new LinkedList<GameObject>();
		mImStarList = new LinkedList<ImStar>();
		mSpriteBatchMap = new HashMap<Integer, SpriteBatch>();

		mNeedUpdateList = new LinkedList<GameObject>();

		mPowerAbleList = new LinkedList<IPowerAble>();
		mPowerBrickList = new LinkedList<PowerBrick>();
		mTeleportOutList = new LinkedList<TeleportOut>();
		mTeleportOutFastList = new LinkedList<TeleportOutFast>();
		mWallJumpList = new LinkedList<MergeColliderObject>();
		mNormalList = new LinkedList<MergeColliderObject>();

		mKinematicHorzList = new LinkedList<Vector2INT>();
		mKinematicVertList = new LinkedList<Vector2INT>();
		
		// Attach order fixes draw order: tiles first, player last.
		attachChild(mTileObjectEntities);
		attachChild(mPlayerEntity);
	}
		
	// endregion
	
	public void remove(IDefaultListener pListener){
		
		// Counters and the global star counts go back to zero so the next load starts counting
		// from nothing.
		mPlayer = null;
		mTotalStar = 0;
		GameMap.SetTotalStarCount(0);
		GameMap.SetAteStarCount(0);
		
		mImStarList.clear();
		mSwitchStar = null;
		mPowerAbleList.clear();
		mPowerBrickList.clear();
		mTeleportOutList.clear();
		mTeleportOutFastList.clear();
		mWallJumpList.clear();
		mNormalList.clear();
		mKinematicHorzList.clear();
		mKinematicVertList.clear();
		
		mNeedUpdateList.clear();
		
		// These flags are static and shared by every switch, so they must be cleared or the next
		// level would inherit them.
		GreenBrickSwitch.On = false;
		OrangeBrickSwitch.On = false;
		
		// Each object releases its own resources before the list that tracks it is emptied.
		for(GameObject pObject : mObjectList){
			pObject.remove();
		}
		mObjectList.clear();
		
		// Batches are detached and disposed because loadLevel creates new ones per id on the next
		// load.
		Iterator<Integer> iteator = mSpriteBatchMap.keySet().iterator();
		while (iteator.hasNext()) {
			int key = iteator.next();
			SpriteBatch spriteBatch = mSpriteBatchMap.get(key);
			spriteBatch.detachSelf();
			spriteBatch.dispose();
		}
		mSpriteBatchMap.clear();
		
		// Nulls every cell before dropping the grid. The loops use mWidth and mHeight, which must
		// still match the allocation.
		if(mArrWall != null){
			
			for(int x = 0; x < mWidth; x++){
				for(int y = 0; y < mHeight; y++){
					mArrWall[x][y] = null;
				}
			}
			mArrWall = null;
		}
		
		// Stops ticking switch bricks that have just been removed.
		stopUpdate();
		
		System.gc();
		
		// The listener is called synchronously once teardown is complete.
		pListener.finishied();
	}

	
	public void reset(IDefaultListener pListener){
		
		// 400, 240 is the centre of the 0–800 by 0–480 area the player is limited to in putObject.
		GameData.getInstance().getCamera().setCenter(400f, 240f);

		for(GameObject pObejct : mObjectList){
			pObejct.reset();
		}
		
		// Restores the switch states that loadLevel recorded after all tiles were placed.
		GreenBrickSwitch.On = GreenBrickSwitch.OriginOn;
		OrangeBrickSwitch.On = OrangeBrickSwitch.OriginOn;
		
		// Only the eaten count is cleared; the total star count set at load remains valid.
		GameMap.SetAteStarCount(0);
		
		pListener.finishied();
	}
	
	
	/**
	 * Creates whatever a tile id stands for at cell (x, y) and stores it in mArrWall. It returns
	 * false only for id 0. Any other id returns true, even when no branch matches and nothing is
	 * created. Ids 46 and 71 get both a batched sprite and an object; ids above 150 get only a
	 * sprite. Pixel positions are cell times 32, so cell (3, 2) becomes (96, 64).
	 */
	public boolean putTile(long id, int x, int y){
		
		// Zero marks an empty cell.
		if(id == 0){
			return false;
		}
		
		// these tiles are drawn through a shared sprite batch per tile id
		if(id == 46 || 150 < id || id == 71){
		
			// One batch per id is created on first use, with room for 350 sprites. Tile ids are
			// 1-based, so id 46 uses texture region 45.
			if(mSpriteBatchMap.get((int)id) == null){
				
				SpriteBatch spriteBatch = 
						new SpriteBatch(GameData.getInstance().getTexture().mTileset.getTextureRegion((int)id - 1).getTexture(), 350, GameData.getInstance().getEngine().getVertexBufferObjectManager(), DrawType.DYNAMIC);
				mSpriteBatchMap.put((int)id, spriteBatch);
				mTileObjectEntities.attachChild(spriteBatch);
			}
			
			// Places the sprite at cell times tile size, for example x = 3 gives 96 with 32-pixel
			// tiles.
			mSpriteBatchMap.get((int) id).draw(
					GameData.getInstance().getTexture().mTileset.getTextureRegion((int)id - 1), mTileWidth * x, mTileHeight * y, 
					32, 32, 0f, 1f, 1f, 1.0f, 1.0f);
		}
		
		if(1 <= id && id <= 15){
				
			// Ids 1 to 15 and some others pass the id itself as the width argument to putObject.
			mArrWall[x][y] = putObject(GameObjectEnum.Normal, x * 32, y * 32, (int)id, 0, null);
		}
		else if(16 <= id && id <= 30){
		
			mArrWall[x][y] = putObject(GameObjectEnum.Spike, x * 32, y * 32, (int)id, 0, null);
		}
		else if (id == 31){

			mArrWall[x][y] = putObject(GameObjectEnum.Weak, x * 32, y * 32, (int)id, 0, null);
		}
		else if (id == 32) {
			mArrWall[x][y] = putObject(GameObjectEnum.Jump, x * 32, y * 32, (int)id, 0, null);
		} 
		else if (id == 33) {
			mArrWall[x][y] = putObject(GameObjectEnum.Right, x * 32, y * 32, (int)id, 0, null);
		}
		else if(id == 34){
			mArrWall[x][y] = putObject(GameObjectEnum.Left, x * 32, y * 32, (int)id, 0, null);
		}
		else if(id == 36){
			mArrWall[x][y] = putObject(GameObjectEnum.Spark, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 37){
			mArrWall[x][y] = putObject(GameObjectEnum.Drop, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 38){
			mArrWall[x][y] = putObject(GameObjectEnum.SwitchStar, x * 32, y * 32, 0, 0, null);
			((SwitchStar)mArrWall[x][y]).setCallBack(this);
		}
		else if(id == 39){
			mArrWall[x][y] = putObject(GameObjectEnum.WeakJump, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 40){
			// Id 40 sets power to false explicitly before finishing properties. Id 41 finishes
			// with the object's default power.
			mArrWall[x][y] = putObject(GameObjectEnum.Power, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("power", "false");
			mArrWall[x][y].endProperty();
		}
		else if(id == 41){
			mArrWall[x][y] = putObject(GameObjectEnum.Power, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(id == 42){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "1");
		}
		else if(id == 43){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "2");
		}
		else if(id == 44){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "3");
		}
		else if(id == 45){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "4");
		}
		
		else if(id == 46){
			mArrWall[x][y] = putObject(GameObjectEnum.ElipsePoint, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 47){
			mArrWall[x][y] = putObject(GameObjectEnum.FlyBrick, x * 32, y * 32, (int)id, 0, null);
		}
		else if(id == 48){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "1");
		}
		else if(id == 49){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "2");
		}
		else if(id == 50){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "3");
		}
		else if(id == 51){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "4");
		}
		
		else if(id == 76){
			// The player is created at tile size. putObject routes it to the player layer rather
			// than the tile layer.
			mArrWall[x][y] =  putObject(GameObjectEnum.Player, x * 32, y * 32, 32, 32, null);
		}
		else if(id == 77){
			mArrWall[x][y] = putObject(GameObjectEnum.Star, x * 32, y * 32, 32, 32, null);
			mArrWall[x][y].endProperty();
		}
		else if(id == 78){
			mArrWall[x][y] = putObject(GameObjectEnum.ImStar, x * 32, y * 32, 32, 32, null);
			mArrWall[x][y].endProperty();
		}
		else if(id == 79){
			mArrWall[x][y] = putObject(GameObjectEnum.ColorStar, x * 32, y * 32, 32, 32, null);
			mArrWall[x][y].endProperty();
		}
		
		
		else if(id == 91){
			mArrWall[x][y] = putObject(GameObjectEnum.Dash, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 92){
			mArrWall[x][y] = putObject(GameObjectEnum.DoubleJump, x * 32, y * 32, 0, 0, null);
		}
		
		else if(id == 52){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportIn, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 53){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportOut, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 54){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportInFast, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 55){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportOutFast, x * 32, y * 32, 0, 0, null);
		}
		else if(id == 56){
			mArrWall[x][y] = putObject(GameObjectEnum.HotBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(id == 57){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "1");
		}
		else if(id == 58){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "2");
		}
		else if(id == 59){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "3");
		}
		else if(id == 60){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserWallBrick, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "4");
		}
		else if(id == 61){
			mArrWall[x][y] = putObject(GameObjectEnum.Door, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "1");
			mArrWall[x][y].endProperty();
		}
		else if(id == 62){
			mArrWall[x][y] = putObject(GameObjectEnum.Door, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "2");
			mArrWall[x][y].endProperty();
		}
		else if(id == 63){
			mArrWall[x][y] = putObject(GameObjectEnum.Door, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "3");
			mArrWall[x][y].endProperty();
		}
		else if(id == 64){
			mArrWall[x][y] = putObject(GameObjectEnum.Door, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", "4");
			mArrWall[x][y].endProperty();
		}
		else if(id == 65 || id == 66){
			// Id 65 keeps the default direction. Id 66 is marked vertical before properties are
			// finished.
			mArrWall[x][y] = putObject(GameObjectEnum.DaggerKinematic, x * 32, y * 32, 0, 0, null);
			if(id == 66){
				mArrWall[x][y].setProperty("direction", "vertical");
			}
			mArrWall[x][y].endProperty();
		}
		else if(id == 67 || id == 68 || 
				id == 69 || id == 70){
			mArrWall[x][y] = putObject(GameObjectEnum.Missile, x * 32, y * 32, 0, 0, null);
			if(id == 67){
				mArrWall[x][y].setProperty("direction", "1");
			}
			else if(id == 68){
				mArrWall[x][y].setProperty("direction", "2");
			}
			else if(id == 69){
				mArrWall[x][y].setProperty("direction", "3");
			}
			else{
				mArrWall[x][y].setProperty("direction", "4");
			}
			// Each missile tile gets a fixed speed and time on top of its direction.
			mArrWall[x][y].setProperty("speed", "10");
			mArrWall[x][y].setProperty("time", "1");
			mArrWall[x][y].endProperty();
		}
		else if(71 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.WallJump, x * 32, y * 32, 0, 0, null);
		}
		else if(72 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.Asteroid, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(93 == id || 94 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.StarEatable, x * 32, y * 32, 0, 0, null);
			if(id == 94){
				mArrWall[x][y].setProperty("Eatable", "true");
			}
			else{
				mArrWall[x][y].setProperty("Eatable", "false");
			}
			mArrWall[x][y].endProperty();
		}
		else if(95 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.TeleportItem, x * 32, y * 32, 0, 0, null);
		}
		else if(35 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.Blink, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(75 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.RedBlink, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(82 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.Monster, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(83 <= id && id <= 86){
			mArrWall[x][y] = putObject(GameObjectEnum.HotBrick, x * 32, y * 32, 0, 0, null);
			// The direction is the id minus 82, so ids 83 to 86 give "1" to "4"; id 85 gives "3".
			mArrWall[x][y].setProperty("direction", ""+(id - 82));
			mArrWall[x][y].endProperty();
		}
		else if(87 <= id && id <= 90){
			mArrWall[x][y] = putObject(GameObjectEnum.LaserRotater, x * 32, y * 32, 0, 0, null);
			// The same scheme with base 86: id 88 gives "2".
			mArrWall[x][y].setProperty("direction", ""+(id - 86));
			mArrWall[x][y].endProperty();
		}
		else if(81 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.BouncyBallItem, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].endProperty();
		}
		else if(97 == id){
			
			mArrWall[x][y] = putObject(GameObjectEnum.BouncyBallRotater, x * 32, y * 32, 0, 0, null);
		}
		else if(98 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.WeakRight, x * 32, y * 32, 0, 0, null);
			
		}
		else if(99 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.WeakLeft, x * 32, y * 32, 0, 0, null);
		}
		else if(100 <= id && id <= 103){
			mArrWall[x][y] = putObject(GameObjectEnum.SuperTeleportBrick, x * 32, y * 32, 0, 0, null);
			// The direction is the id's offset from the enum's own value, plus one, so the four
			// consecutive ids map to four consecutive directions.
			mArrWall[x][y].setProperty("direction", ""+(id - GameObjectEnum.SuperTeleportBrick.getValue() + 1));
			((SuperTeleportBrick)mArrWall[x][y]).setCallBack(this);
		}
		else if(104 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.TransWall, x * 32, y * 32, 0, 0, null);
		}
		else if(105 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.FlyEightBrick, x * 32, y * 32, (int)id, 0, null);
			
		}
		else if(106 <= id && id <= 108){
			mArrWall[x][y] = putObject(GameObjectEnum.MagnetBrick, x * 32, y * 32, 0, 0, null);
			
			// Three ids, three directions: 106 is "2", 107 is "4", 108 is "3".
			mArrWall[x][y].setProperty("direction", id == 106 ? "2" : id == 107 ? "4" : "3");
		}
		else if(109 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.FlyItem, x * 32, y * 32, 0, 0, null);
		}
		else if(96 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.Warp, x * 32, y * 32, 0, 0, null);
		}
		else if(110 <= id && id <= 113){
			mArrWall[x][y] = putObject(GameObjectEnum.TransVelocity, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("direction", id == 110 ? "1" : 
				id == 111 ? "2" : id == 112 ? "3" : "4");
		}
		else if(129 == id || 130 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.GreenBrickSwitch, x * 32, y * 32, 0, 0, null);
			// The lower id of each pair starts the switch off and the higher one starts it on.
			mArrWall[x][y].setProperty("power", id == 129 ? "false" : "true");
			mArrWall[x][y].endProperty();
		}
		else if(132 == id || 133 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.OrangeBrickSwitch, x * 32, y * 32, 0, 0, null);
			mArrWall[x][y].setProperty("power", id == 132 ? "false" : "true");
			mArrWall[x][y].endProperty();
		}
		else if(131 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.GreenBrick, x * 32, y * 32, 0, 0, null);
		}
		else if(134 == id){
			mArrWall[x][y] = putObject(GameObjectEnum.OrangeBrick, x * 32, y * 32, 0, 0, null);
		}
		else if(136 <= id && id <= 139){
			mArrWall[x][y] = putObject(GameObjectEnum.ShiftBrick, x * 32, y * 32, 0, 0, null);
			// Ids 136 to 139 map in order to directions "1" to "4".
			mArrWall[x][y].setProperty("direction", id == 136 ? "1" : id == 137 ? "2" : id == 138 ? "3" : "4");
			mArrWall[x][y].endProperty();
		}
		
		return true;
	}
	
	/**
	 * Creates an object through the enum's factory and registers it wherever later steps need it.
	 * Each object is added to mObjectList. All objects except the player are attached to the tile
	 * layer. If several players are placed, mPlayer keeps the last one, but every player is still
	 * listed and attached.
	 */
	public GameObject putObject(GameObjectEnum type, int x, int y, int width, int height, Vector2[] points){
		
		GameObject object = type.create(x, y, width, height, points);
		
		if(type == GameObjectEnum.Player){
			mPlayer = (Player)object;
			mPlayerEntity.attachChild(object);
			
			// Confines the player to the 800 by 480 area that reset later centres the camera on.
			mPlayer.activeArea(0, 800, 0, 480);
		}
		else{
			
			if(type == GameObjectEnum.Star){
				
				// Star, ImStar and ColorStar all count toward mTotalStar. Only ImStar is also kept
				// in a list, for the switch star.
				mTotalStar++;
			}
			else if(type == GameObjectEnum.SwitchStar){
				// Only one switch star is tracked; a later one replaces the earlier.
				mSwitchStar = (SwitchStar) object;
			}
			else if(type == GameObjectEnum.ImStar){
				mImStarList.add((ImStar)object);
				mTotalStar++;
			}
			else if(type == GameObjectEnum.ColorStar){
				mTotalStar++;
			}
			
			else if(type == GameObjectEnum.Power){
				
				((PowerBrick)object).setCallBack(this);
				// powerBrickAction uses these bricks both to choose the initial power state and to
				// sync every brick's state afterwards.
				mPowerBrickList.add((PowerBrick)object);
			}
			else if(type == GameObjectEnum.Spark || type == GameObjectEnum.Kinematic || type == GameObjectEnum.Door){
				
				// Objects that react to power. Only Kinematic additionally gets this simulator as
				// its callback.
				mPowerAbleList.add((IPowerAble)object);
				if(type == GameObjectEnum.Kinematic){
					((Kinematic)object).setCallBack(this);
				}
			}
			else if(type == GameObjectEnum.TeleportBrick){
				((TeleportBrick)object).setCallBack(this);
			}
			else if(type == GameObjectEnum.TeleportIn){
				
				// Only the last TeleportIn is kept. It is passed the same list that later
				// TeleportOut tiles are appended to.
				mTeleportIn = (TeleportIn)object;
				((TeleportIn)object).setTeleportOutList(mTeleportOutList);
			}
			else if(type == GameObjectEnum.TeleportOut){
				mTeleportOutList.add((TeleportOut)object);
			}
			else if(type == GameObjectEnum.TeleportInFast){
				// The fast teleport pair follows the same pattern with its own out list.
				mTeleportInFast = (TeleportInFast)object;
				((TeleportInFast)object).setTeleportOutList(mTeleportOutFastList);
			}
			else if(type == GameObjectEnum.TeleportOutFast){
				mTeleportOutFastList.add((TeleportOutFast)object);
			}
			else if(type == GameObjectEnum.DaggerKinematic){
				((DaggerKinematic)object).setCallBack(this);
			}
			else if(type != GameObjectEnum.Normal){
				
				if(type == GameObjectEnum.WallJump){
					mWallJumpList.add((MergeColliderObject)object);
				}
				else if(type == GameObjectEnum.Monster){
					((Monster)object).setCallBack(this);
					// Raised z index for monsters relative to other tile-layer children.
					object.setZIndex(100);
				}
				else if(type == GameObjectEnum.GreenBrick || type == GameObjectEnum.GreenBrickSwitch || 
								type == GameObjectEnum.OrangeBrick || type == GameObjectEnum.OrangeBrickSwitch){
					// These are ticked every frame by startUpdate's timer, which loadLevel starts
					// only when this list is not empty.
					mNeedUpdateList.add(object);
				}
			}
			mTileObjectEntities.attachChild(object);
		}
		
		mObjectList.add(object);
		return object;
	}
	
	/**
	 * Packs a cell into one integer as x times 1000 plus y, with negative y shifted up by 100. For
	 * example, (3, 5) gives 3005 and (3, -2) gives 3098.
	 */
	public Integer getKey(int x, int y){
		return x*1000 + ( y < 0 ? y+100 : y);
	}
	
	public Player getPlayer(){
		return mPlayer;
	}
	
	public void setAd(boolean flag){
		mAd = flag;
	}
	
	public boolean getAd(){
		return mAd;
	}
	
	// region [Method] getter / setter
		
	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setHeight(int height) {
		mHeight = height;
	}
	
	public int getHeight() {
		return mHeight;
	}

	public void setTileWidth(int width) {
		mTileWidth = width;
	}

	public int getTileWidth() {
		return mTileWidth;
	}

	public void setTileHeight(int height) {
		mTileHeight = height;
	}

	public int getTileHeight() {
		return mTileHeight;
	}
	
	
	public int getTotalStar() {
		return mTotalStar;
	}
	
	public GameObject getGameObject(int x, int y){
		// Returns null instead of failing when no level is loaded.
		return mArrWall != null ? mArrWall[x][y] : null;
	}
	
	// endregion
	
	// region [Method] Level Processing
	
	public boolean loadLevel(final int[][] pMap) {
		
		// Builds the level, then finishes the steps that need every tile in place. An exception
		// while placing tiles is logged and makes the result false, but the remaining setup still
		// runs.
		boolean result = false;
		
		// Allocated from mWidth and mHeight, while the loop below always walks 25 by 15 cells of
		// pMap.
		mArrWall = new GameObject[mWidth][mHeight];
	
		try {
			
			for (int x = 0; x < 25; x++) {
				for (int y = 0; y < 15; y++) {
					putTile(pMap[x][y], x, y);
				}
			}

			result = true;
			
			// Done after the scan because ImStar tiles may come later in scan order than the
			// switch star.
			if(mSwitchStar != null) mSwitchStar.setChildren(mImStarList);

		} catch (Exception e) {
			
			Debug.e(e);
		}
		
		// Routes this world's contact events to beginContact and endContact.
		GameData.getInstance().getPhysicsWorld().setContactListener(this);
		
		Iterator<Integer> iteator = mSpriteBatchMap.keySet().iterator();
		while (iteator.hasNext()) {
			int key = iteator.next();
			// Batched sprites become visible only after their batch is submitted.
			mSpriteBatchMap.get(key).submit();
		}
		
		if(mPowerBrickList.size() > 0){
			
			// Deferred to the engine's update thread. The first power brick's state decides the
			// initial state of all powered objects.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					powerBrickAction(mPowerBrickList.get(0).isPowerOn());
				}
			});
		}
		
		// Passing false merges wall-jump tiles into vertical runs.
		createCollider(GameObjectEnum.WallJump, mWallJumpList, false);
		
		// Recorded after all tiles are placed, so reset can restore the switch state of a freshly
		// loaded level.
		GreenBrickSwitch.OriginOn = GreenBrickSwitch.On;
		OrangeBrickSwitch.OriginOn = OrangeBrickSwitch.On;
		
		// The per-frame timer is needed only for green and orange bricks and switches.
		if (!mNeedUpdateList.isEmpty())
			startUpdate();
		
		BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
		
		return result;
	}
	
	void startUpdate(){
		
		if (updateHandler == null) {
			// Repeats every 1/60 second and passes a fixed 1/60 step to each object, not the
			// measured elapsed time.
			updateHandler = new TimerHandler(1 / 60f, true, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler arg0) {

					for (GameObject pObject : mNeedUpdateList){
						if(pObject != null) pObject.update(1 / 60f);
					}
				}
			});
		}

		// Adds the timer to this entity, so it runs only while the entity is updated by the
		// engine.
		if(!isRegistHandler) registerUpdateHandler(updateHandler);
	}
	
	void stopUpdate(){
		
		if (updateHandler != null) {
			// The handler object is kept so a later startUpdate can register it again.
			unregisterUpdateHandler(updateHandler);
		}
		isRegistHandler = false;
	}
	
	@Override
	public void beginContact(Contact contact) {
		
		// Both bodies' user data must be game objects. Contacts where either body has no user
		// data, such as plain world bodies, are ignored.
		Object objectB = contact.getFixtureB().getBody().getUserData();
		Object objectA = contact.getFixtureA().getBody().getUserData();

		if (objectB == null ||objectA == null) {
			return;
		}
		
		((GameObject)objectB).collisionStart(contact);
		((GameObject)objectA).collisionStart(contact);
	}

	@Override
	public void endContact(Contact contact) {

		// Mirrors beginContact: fixture B's object is notified first, then A's.
		Object objectB = contact.getFixtureB().getBody().getUserData();
		Object objectA = contact.getFixtureA().getBody().getUserData();

		if (objectB == null ||objectA == null) {
			return;
		}
		
		((GameObject)objectB).collisionEnd(contact);
		((GameObject)objectA).collisionEnd(contact);
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

	}

	/**
	 *	Turns powered objects on or off when a power brick switches
	 */
	
	@Override
	public void powerBrickAction(boolean flag) {
		
		// When power is on, the batch stored under tile id 36 is attached. hasParent keeps it from
		// being attached twice. When power is off, the batch is detached.
		if(flag){
			SpriteBatch pBatch = mSpriteBatchMap.get(36);

			if (pBatch != null && !pBatch.hasParent())
				mTileObjectEntities.attachChild(pBatch);
		}
		else{
			
			SpriteBatch pBatch = mSpriteBatchMap.get(36);

			if (pBatch != null)
				mTileObjectEntities.detachChild(pBatch);
			
		}
		
		// Every powered object and every power brick receives the same flag, so all bricks show
		// one shared state.
		for(IPowerAble pPowerAble : mPowerAbleList){
			pPowerAble.setPower(flag);
		}
		
		for(PowerBrick pPowerBrick : mPowerBrickList){
			pPowerBrick.setPowerState(flag);
		}
	}
	
	@Override
	public boolean isWall(int x, int y) {
		
		// Cells outside the grid count as not wall.
		// The grid must be allocated before this is called.
		if(x >= mArrWall.length || y >= mArrWall[0].length || x < 0 || y < 0) return false;
		
		// An empty cell is not a wall; otherwise the object decides.
		return mArrWall[x][y] != null ? mArrWall[x][y].isWall() : false; 
	}
	
	@Override
	public GameObject getObject(int x, int y){
		// Same lookup with no object excluded.
		return getObject(x, y, null);
	}
	
	public static GameObject GetObject(int x, int y){
		
		// Relies on a simulator having been constructed, since self is set only in the
		// constructor.
		return self.getObject(x, y);
	}
	
	public static GameObject GetObject(int x, int y, GameObject without){
		return self.getObject(x, y, without); 
	}
	
	/**
	 * Scans mObjectList in insertion order and returns the first object at the given position
	 * other than without, or null if none matches. The cost grows with the number of objects.
	 */
	@Override
	public GameObject getObject(int x, int y, GameObject without){
		
		for(GameObject obj : mObjectList){
			
			if(obj.getObjectX() == x && obj.getObjectY() == y && (without == null || obj != without)){
				return obj;
			}
		}
		
		return null;
	}
	
	/**
	 * Merges adjacent tiles of one kind into single colliders. Each pass marks the first unmarked
	 * object, then walks the list and extends a run along the axis (down y when horizen is false).
	 * The run stops extending when the next cell is missing. Because loadLevel scans y inside x,
	 * vertical neighbours appear in list order and one walk finds a whole column. For example,
	 * tiles at (4, 2), (4, 3) and (4, 4) become one collider at (128, 64) of size 32 by 96. The
	 * loop ends once every object is marked.
	 */
	public void createCollider(GameObjectEnum type, LinkedList<MergeColliderObject> colliderList, boolean horizen){
		
		boolean isCreateCollider;
		
		int firstObjectX = 0;
		int firstObjectY = 0;
		
		if(colliderList.size() > 0){
			
			isCreateCollider = true;
			
			while(isCreateCollider){
			
				isCreateCollider = false;
				
				for(MergeColliderObject pObj : colliderList){
					
					// Objects already merged into a collider are skipped.
					if(pObj.hasCollider()){
						continue;
					}
					
					isCreateCollider = true;
					firstObjectX = pObj.getObjectX();
					firstObjectY = pObj.getObjectY();
					pObj.setCollider(true);
					
					break;
				}
				
				if(isCreateCollider){
					
					int sameLineWallJumpCount = 1;
					
					int nextObjectX = firstObjectX + (horizen ? 1 : 0);
					int nextObjectY = firstObjectY + (horizen ? 0 : 1);
					
					for(MergeColliderObject pObj : colliderList){
						
						if(pObj.hasCollider()){
							continue;
						}
						
						int x = pObj.getObjectX();
						int y = pObj.getObjectY();
						
						// Only the exact next cell extends the run, so a gap starts a new collider
						// on a later pass.
						if(nextObjectX == x && nextObjectY == y){
							
							sameLineWallJumpCount++;
							pObj.setCollider(true);
							if(horizen) nextObjectX++;
							else nextObjectY++;
						}
					}
					
					if(type == GameObjectEnum.WallJump){
						
						// Width or height is the run length times 32 pixels, depending on the
						// axis.
						WallJumpCollider collider = new WallJumpCollider(firstObjectX * 32, firstObjectY * 32, (horizen ? sameLineWallJumpCount * 32 : 32), (horizen ? 32 : sameLineWallJumpCount * 32));
						
						// Collider objects are only listed here, not attached to an entity, so the
						// position lookups and reset can reach them.
						mObjectList.add(collider);
					}
				}
			}
		}
		
	}
	
	// endregion
}
