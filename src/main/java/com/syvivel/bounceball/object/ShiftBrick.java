/*
 * A static 32x32 brick shows one of four direction tiles and has a Chain child facing the same
 * way. setProperty stores the direction and calls create, which builds the sprite, the box body
 * and the chain. reset restores that setup and remove tears it down. Player contacts pass from
 * collisionStart to collision, which bounces the ball up and extends the chain except on side or
 * from-below hits. shotPortalRay casts a ray out of a blue portal's other end to find the nearest
 * blocker. shotHook records a hook target and starts the update handler, setting the class-wide
 * IsMangeting flag.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

public class ShiftBrick  extends GameObjectPhysics {
	
	/**
	 * Base added to a 0..3 direction offset in create to pick this brick's tile.
	 */
	final int TILE_ID = 136;
	
	protected Chain chain;
	protected int mDirection;
	protected Sprite mRect;
	protected GameObject mHitObject;
	
	protected float mUpdateTime;
	protected IUpdateHandler handler;
	
	protected boolean hooking;
	protected boolean hookingWithPortal;
	protected Vector2 hookFromPos;
	protected Vector2 portalPos;
	protected GameObject mHitObjectWithPortal;
	protected GameObject mHitObjectBody;
	protected int hookDirection;
	protected int hookPortalDirectionTo;
	protected int hookPortalDirectionFrom ;
	protected int doublePortalDir;
	protected Vector2 doublePortalPos;
	protected Vector2 otherPortalPos;
	protected float hookProtalGap;
	protected float gapPosition;
	
	protected float hookTime;
	protected float lastPercent;
	
	/**
	 * Static, so every ShiftBrick shares one flag: each constructor and remove set it false, and
	 * shotHook sets it true when a hook starts.
	 */
	static public boolean IsMangeting = false;
	
	public ShiftBrick(int pX, int pY) {
		hookFromPos = new Vector2();
		portalPos = new Vector2();
		hookDirection = 0;
		doublePortalPos = new Vector2();
		otherPortalPos = new Vector2();
		IsMangeting = false;
		mX = pX;
		mY = pY;
	}
	
	/**
	 * mDirection must already hold its value, because it picks the tile and the chain's side and
	 * rotation.
	 */
	public void create() {		
		setWall(true);
		hookTime = 0;
		lastPercent = 0;
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1, 0, 1);
		
		final VertexBufferObjectAttributes vertexBufferObjectAttributes = Sprite.VERTEXBUFFEROBJECTATTRIBUTES_DEFAULT;
		
		float pX = mX, pY = mY;
		TiledTextureRegion pTextureRegion = GameData.getInstance().getTexture().mTileset;
		// Direction 1..3 maps to 0..2 and anything else to 3. For direction 2 this gives id 1 +
		// 136 = 137, and the region fetched is index 136 because getTextureRegion is passed id -
		// 1.
		int id = 3;
		if ( mDirection == 1 ) {
			id = 0;
		}
		else if ( mDirection == 2 ) {
			id = 1;
		}
		else if ( mDirection == 3 ) {
			id = 2;
		}
		else {
			id = 3;
		}
    	id += TILE_ID;
		
		ITextureRegion pMovingBlockRegion = pTextureRegion.getTextureRegion(id - 1);
		
		
		mRect = new Sprite(pX,pY,32, 32,pMovingBlockRegion,GameData.getInstance().getVMBrick());
		
		// Density 1, elasticity 0, friction 1; the body is static, so the brick never moves under
		// physics.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(),mRect, BodyDef.BodyType.StaticBody,objectFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));

		chain = new Chain(mX, mY, mDirection);
		this.attachChild(chain);
		
		// Body user data points back to this object so contact handlers and the ray callback can
		// cast it to GameObject; the sprite's user data points to the body.
		mBody.setUserData(this);
		mRect.setUserData(mBody);

		this.attachChild(mRect);
		// Run after the chain exists so it sits at the centre of the face matching mDirection.
		setChainDirection(mDirection);

	}
	
	public void remove() {
		// The update handler is unregistered first so it stops running against a brick whose body
		// is about to be destroyed.
		GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
		if ( chain != null ) {
			chain.remove();
			chain = null;
		}
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		// The connector is found through mRect, so this lookup must happen before the body is
		// destroyed and mBody cleared.
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		
		mBody = null;
		if ( !isDisposed() ) {
			dispose();
		}
		this.detachSelf();
	    super.remove();
	    
	    IsMangeting = false;
	}

	public void reset() {
		mHitObject = null;
		lastPercent = 0;
		gapPosition = 0;

		// The chain is reset and then re-placed, because reset alone does not restore its position
		// or rotation here.
		chain.reset();
    	setChainDirection(mDirection);
    	
		super.reset();
	}

	/**
	 * create runs on every call, whatever pName is; a non-integer direction makes parseInt throw
	 * before create runs.
	 */
	public void setProperty(String pName, String pVaule) {
		if ( pName.equals("direction") ) {
			int direction = Integer.parseInt(pVaule);
			mDirection = direction;
		}
		this.create();
	}
	
	public void collisionStart(Contact contact) {
		final float normalX = contact.getWorldManifold().getNormal().x;
		final float normalY = contact.getWorldManifold().getNormal().y;
		// The player may be either fixture, so both bodies' user data are checked; only the first
		// Player match is handled.
		Object mA = contact.getFixtureB().getBody().getUserData();
		Object mB = contact.getFixtureA().getBody().getUserData();
		if ( mA instanceof Player ) {
			collision((Player)mA, normalX, normalY);
		}
		else if ( mB instanceof Player ) {
			collision((Player)mB, normalX, normalY);
		}		
	}	

	public void collision (Player pBall, float normalX, float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		// A side hit needs normalY exactly 0 and normalX above 0.6 or below -0.4. A normal of (1,
		// 0) sets the accelerator to reflectAbility * 0.5.
		if ( normalY == 0 && (0.6 < normalX || normalX < -0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * normalX / 2);
		}
		else if ( 0 < normalY ) {
			GameData.getInstance().getSound().collision();
		}
		else {
			GameData.getInstance().getSound().collision();
			// 닿으면 무조건 튀어오른다
			float jumpability = pBall.getJumpAbility();
			pBall.setVelocity(pBall.getAccelerator(), -jumpability);
			// Only this bouncing branch grows the chain.
			chain.increase();
		}
	}
	
	// Keeps the nearest blocking object hit by the ray, ignoring missiles.
	class PlayerRayCallback implements RayCastCallback {
		public PlayerRayCallback() {
		}
		/**
		 * Starts at 1000 so the first qualifying hit is always kept, since fractions run from 0 to
		 * 1.
		 */
		float distance = 1000;
		@Override
		public float reportRayFixture(final Fixture pFixture, final Vector2 pPoint, final Vector2 pNormal, final float pFraction) {
			// Assumes every fixture the ray reports belongs to a body whose user data is a
			// GameObject.
			GameObject obj = (GameObject) pFixture.getBody().getUserData();
			if ( pFraction < distance ) {
				if ( obj.isWall() 
						|| (obj instanceof TeleportOut) 
						|| (obj instanceof TeleportOutFast)
						|| (obj instanceof TransVelocity)
						|| ( (obj instanceof Item) && ( ((Item)obj).isAte() == false )) ) {
					// Missiles are skipped even when they pass the wall or type test above.
					if ( (obj instanceof MissileBlue) || (obj instanceof MissileRed)) {
						
					}
					else {
						mHitObjectWithPortal = obj;
		        		distance = pFraction;
					}
				}
			}
			
	        // Returning -1 tells Box2D to ignore this fixture and keep going, so every fixture on
	        // the ray is reported and the nearest one is tracked by hand through distance.
	        return -1;	        
		}    	
	}	

	/**
	 * Works in physics units (pixels / 32). The ray starts 0.51 units past the other portal's
	 * centre, just beyond half a tile, toward its direction, and runs to the map edge on that
	 * side. For other portal (64, 96) facing 2, the ray goes from (2.51, 3) to ((mapWidth + 100) /
	 * 32, 3).
	 */
	public GameObject shotPortalRay(PortalBlue pObj) {
		final PortalBlue pPlayer = pObj;
		final int parentsDirection = pPlayer.getOtherDir();
		
		Vector2 startVector = new Vector2(pPlayer.getOtherX() / 32f, pPlayer.getOtherY() / 32f);
		Vector2 endVector = new Vector2();

		if ( parentsDirection == 1 ) {
			startVector.y -= 0.51f;
			endVector.x = startVector.x;
			endVector.y = 0;
		}
		else if ( parentsDirection == 2 ) {
			startVector.x += 0.51f;
			endVector.x = ( GameMap.getMapWidth() + 100) / 32f;
			endVector.y = pPlayer.getOtherY() / 32f;
		}

		else if ( parentsDirection == 3 ) {
			startVector.y += 0.51f;
			endVector.x = pPlayer.getOtherX() / 32f;
			// Downward rays stop at y = 15 units, 480 pixels.
			endVector.y = 15;
		}

		else {
			startVector.x -= 0.51f;
			endVector.x = 0;
			endVector.y = pPlayer.getOtherY() / 32f;
		}
		
		final PlayerRayCallback playerRayCallback = new PlayerRayCallback();
    	final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		mHitObjectWithPortal = null;
		pPhysicsWorld.rayCast(playerRayCallback, startVector, endVector);

		// The field is cleared before the cast, so with no qualifying hit null is returned.
		return mHitObjectWithPortal;
	}

	/**
	 * Ignored once the body is gone or while a hook is in progress. The gap is measured in pixels
	 * from the pPos face to the target's tile. For direction 2, a target at tile x 10 (320 px) and
	 * pPos.x 200 give 320 - 232 = 88, which exceeds 16, so the hook starts.
	 */
	public void shotHook(Vector2 pPos, GameObject pMonster, int pDirection) {
		if ( mBody != null ) {
			if ( hooking ) {
				return;
			}

			mHitObjectBody = pMonster;
			hookDirection = pDirection;
			switch ( hookDirection ) {
			case 1:
				gapPosition = pPos.y - mHitObjectBody.getObjectY()*32;
				break;
			case 2:
				gapPosition = mHitObjectBody.getObjectX()*32 - (pPos.x + 32);
				break;
			case 3:
				gapPosition = mHitObjectBody.getObjectY()*32 - (pPos.y + 32);
				break;
			case 4:
				gapPosition = pPos.x - 32 - mHitObjectBody.getObjectX()*32;
				break;
			}
			
			hookFromPos.x = pPos.x;
			hookFromPos.y = pPos.y;
			float minGap = 16;
			if ( minGap < gapPosition ) {		
				// Unregistering first keeps the same handler from being registered twice.
				GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
				GameData.getInstance().getEngine().registerUpdateHandler(handler);
				hooking = true;
				
				IsMangeting = true;
				
				lastPercent = 0;
				hookTime = 0;
			}
			else {
				// A gap of 16 pixels or less cancels the hook and drops both target references.
				mHitObjectBody = null;
				mHitObject = null;
			}
		}
	}
	
	/**
	 * Puts the chain at the middle of the chosen face: 1 top at 270°, 2 right at 0°, 3 bottom at
	 * 90°, 4 left at 180°. Other values leave the chain unchanged.
	 */
	void setChainDirection(int direction) {
		switch ( direction ) {
		case 1:
			chain.setPosition(mX + 16, mY);
			chain.setRotation(270);
			break;
		case 2:
			chain.setPosition(mX + 32, mY + 16);
			chain.setRotation(0);
			break;
		case 3:
			chain.setPosition(mX + 16, mY + 32);
			chain.setRotation(90);
			break;
		case 4:
			chain.setPosition(mX, mY + 16);
			chain.setRotation(180);
			break;
		}
	}
	
	public void setObjectPosition(float pX, float pY) {
		if ( mBody != null ) {
    		// Box2D positions are centres in units, so pixel top-left (64, 96) becomes (2.5, 3.5).
    		mBody.setTransform((pX + 16) / 32, (pY + 16) / 32, 0);
    		if ( chain != null ) {
    			chain.setObjectPosition(pX, pY);
    		}
		}
	}	
}
