/*
 * A static brick that, when the player lands on it, bounces the player upward and pulls the
 * nearest eligible object along its facing direction until it sits next to the brick.
 * collisionStart sorts the contact, shotManget casts a Box2D ray (pixel coordinates divided by 32
 * into metres) and can follow up to two facing blue portals through shotPortalRay, and shotHook
 * starts a per-frame timer that eases the object in. When a pull that ends at a portal exit
 * finishes, onCompleteMagnet moves the object to the entry portal and starts the next leg. The
 * static IsMangeting flag is true while a pull runs.
 */
package com.syvivel.bounceball.object;

import android.util.Log;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.ease.EaseSineOut;

public class MagnetBrick extends GameObjectPhysics {
	
	/**
	 * Shared by every instance: set when shotHook starts a pull and cleared when it finishes, in
	 * the constructor and in remove().
	 */
	public static boolean IsMangeting = false;
	
	/**
	 * Base tileset id for up and right facing; create() adds 1 for left and 2 for down, then uses
	 * id - 1 as the region index.
	 */
	final int TILE_ID = 106;
	protected Sprite mRect;
	/**
	 * Ray endpoints in pixels, recomputed from the brick position whenever the direction, reset or
	 * position changes; they are divided by 32 into metres only when the ray is cast.
	 */
	protected int mMagnetStartX;
	protected int mMagnetStartY;
	protected int mMagnetEndX;
	protected int mMagnetEndY;
	protected int mDirection;
	/**
	 * Nearest object found by the last ray, replaced by what lies beyond a portal when one is
	 * followed.
	 */
	protected GameObject mHitObject;
	protected int hookDirection;

	public MagnetBrick(int x, int y) {
		IsMangeting = false;
		mX = x;
		mY = y;
		
		// Fires every 1/60 s while registered; it moves nothing unless a body exists and a pull is
		// active, so after remove() sets mBody to null it does nothing.
		handler =new TimerHandler(1/60f, true, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler arg0) {
				if (mBody != null) {
					if (hooking) {
						if (lastPercent < 1) {
							hookTime += 1/60f;
							// Duration grows with distance at 0.025 s per 32-pixel tile: a
							// 128-pixel gap takes 0.1 s, about six ticks.
							float percent = EaseSineOut.getInstance().getPercentage(hookTime, (gapPosition/32f)*0.025f);
							if (percent < 0) percent = 0;
							// Once hookTime passes the duration the sine curve turns back down, so
							// a value below the previous one is treated as completion.
							if (percent < lastPercent) percent = 1.00f;
							lastPercent = percent;
							if (lastPercent < 1) {
								switch (hookDirection) {
								case HOOK_LEFT :
									// The offset shrinks from gapPosition at percent 0, the
									// object's starting place, to 0, leaving the object one tile
									// past hookFromPos on the pull side.
									mHitObjectBody.setObjectPosition(hookFromPos.x - 32 - (gapPosition-gapPosition*percent), hookFromPos.y);
									break;
								case HOOK_RIGHT:
									mHitObjectBody.setObjectPosition(hookFromPos.x + 32 + (gapPosition-gapPosition*percent), hookFromPos.y);
									break;
								case HOOK_UP:
									mHitObjectBody.setObjectPosition(hookFromPos.x, hookFromPos.y - 32 - (gapPosition-gapPosition*percent));
									break;
								case HOOK_DOWN:
									mHitObjectBody.setObjectPosition(hookFromPos.x, hookFromPos.y + 32 + (gapPosition-gapPosition*percent));
									break;
								}
							}
							else {	
								// The timer is stopped before the final snap so no later tick
								// moves the object away from the adjacent tile.
								GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
								hooking = false;
								IsMangeting = false;
								switch (hookDirection) {
								case HOOK_LEFT :
									mHitObjectBody.setObjectPosition(hookFromPos.x - 32, hookFromPos.y);
									break;
								case HOOK_RIGHT:
									mHitObjectBody.setObjectPosition(hookFromPos.x + 32, hookFromPos.y);
									break;
								case HOOK_UP:
									mHitObjectBody.setObjectPosition(hookFromPos.x, hookFromPos.y - 32);
									break;
								case HOOK_DOWN:
									mHitObjectBody.setObjectPosition(hookFromPos.x, hookFromPos.y + 32);
									break;
								}
								// A pull that ended at a portal exit continues with the next leg.
								if (hookingWithPortal) {
									onCompleteMagnet(mHitObjectBody);
								}
							}
						}
					}
				}
			}
		});
	};

	public void create() {
		setWall(true);
		hookTime = 0;
		lastPercent = 0;
		// Density 1, elasticity 0, friction 1 for a static box.
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1f, 0, 1);
		int id = TILE_ID;
		// Up and right keep TILE_ID, down uses TILE_ID + 2, left or any other value TILE_ID + 1.
		if (mDirection != HOOK_UP && mDirection != HOOK_RIGHT) {
			if (mDirection == HOOK_DOWN) id = id+2;
			else id++;
		}
		mRect = new Sprite(mX, mY,
				32, 32,
				GameData.getInstance().getTexture().mTileset.getTextureRegion(id - 1),
				GameData.getInstance().getVMBrick());

		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, objectFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		// Contact handlers and ray callbacks find this brick through the body's user data, and the
		// sprite points back at the body.
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		attachChild(mRect);
	}
	
	public void remove() {
		// The timer goes first so a running pull stops before the body is destroyed; setting mBody
		// to null also makes later shotHook calls do nothing.
		GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		if (!isDisposed()) dispose();
		detachSelf();
		super.remove();
		IsMangeting = false;
	}
	
	/**
	 * Clears pull progress and recomputes the ray from the stored position and direction, using
	 * the same per-direction table as setProperty and setObjectPosition.
	 */
	public void reset() {
		mHitObject = null;
		lastPercent = 0;
		gapPosition = 0;
		super.reset();
		switch (mDirection) {
		case HOOK_LEFT :
			// Ending at -mX puts the ray end at or left of x = 0, so the ray spans the row to the
			// map's left edge.
			mMagnetEndX = -(int)mX;
			mMagnetEndY = mY + 16;
			// Starts 1 pixel inside the facing edge at the tile's middle (+16); right and down use
			// 31, the opposite edge.
			mMagnetStartX = mX + 1;
			mMagnetStartY = mY + 16;
			break;
		case HOOK_RIGHT:
			mMagnetEndX = GameMap.getMapWidth() + 100;
			mMagnetEndY = mY + 16;
			mMagnetStartX = mX + 31;
			mMagnetStartY = mY + 16;
			break;
		case HOOK_UP:
			mMagnetStartX = mX + 16;
			mMagnetStartY = mY + 1;
			mMagnetEndX = mX + 16;
			break;
		case HOOK_DOWN:
			mMagnetStartX = mX + 16;
			mMagnetStartY = mY + 31;
			mMagnetEndX = mX + 16;
			// 480 pixels is 15 tiles, the same bottom that shotPortalRay uses for a downward ray.
			mMagnetEndY = 480;
			break;
		}
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		// The value must be numeric or parseInt throws; an unknown direction leaves the endpoints
		// as they were but is still stored.
		if (pName.equals("direction")) {
			int dir = Integer.parseInt(pVaule);
			switch (dir) {
			case HOOK_LEFT :
				mMagnetEndX = -(int)mX;
				mMagnetEndY = mY + 16;
				mMagnetStartX = mX + 1;
				mMagnetStartY = mY + 16;
				break;
			case HOOK_RIGHT:
				mMagnetEndX = GameMap.getMapWidth() + 100;
				mMagnetEndY = mY + 16;
				mMagnetStartX = mX + 31;
				mMagnetStartY = mY + 16;
				break;
			case HOOK_UP:
				mMagnetStartX = mX + 16;
				mMagnetStartY = mY + 1;
				mMagnetEndX = mX + 16;
				break;
			case HOOK_DOWN:
				mMagnetStartX = mX + 16;
				mMagnetStartY = mY + 31;
				mMagnetEndX = mX + 16;
				mMagnetEndY = 480;
				break;
			}
			mDirection = dir;
		}
		
		// create() runs after every property, so the tile picked matches mDirection as set by
		// then.
		create();
	}

	@Override
	public void collisionStart(Contact contact) {
		float normalX = contact.getWorldManifold().getNormal().x;
		float normalY = contact.getWorldManifold().getNormal().y;

		// Either fixture may belong to the player; B is checked first.
		final Object t1 = contact.getFixtureB().getBody().getUserData();
		final Object t2 = contact.getFixtureA().getBody().getUserData();
		if (t1 instanceof Player) {
			collision((Player)t1, normalX, normalY);
		}
		else if (t2 instanceof Player) {
			collision((Player)t2, normalX, normalY);
		}
	}
	
	public void collision(Player pBall,float normalX, float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		// Exactly horizontal normals with x above 0.6 or below -0.4 are side hits that push the
		// ball by half its reflect ability times normal x; positive y only plays a sound; anything
		// else, such as (0, -1), bounces the ball up and fires the magnet.
		if (normalY == 0 && (0.6 < normalX || normalX < -0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator((pBall.getReflectAbility() * normalX)/2);
		}	
		else if (0 < normalY) {
			GameData.getInstance().getSound().collision();
		}
		else {
			GameData.getInstance().getSound().collision();
			float jumpAbility = pBall.getJumpAbility();
			// Keeps the current horizontal accelerator and replaces vertical speed with the jump
			// ability.
			pBall.setVelocity(pBall.getAccelerator(), -jumpAbility);
			shotManget();
		}
	}
	
	public void shotManget() {
		hookProtalGap = 0;
		mHitObject = null;
		// Returning -1 makes Box2D ignore the fixture and continue, so every fixture on the ray is
		// reported in no set order; the nearest is kept by comparing pFraction with distance, and
		// 1000 exceeds any fraction.
		GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
			float distance = 1000f;
			boolean meetHurdle = false;
			@Override
			public float reportRayFixture(Fixture pFixture, Vector2 pPoint,
					Vector2 pNormal, float pFraction) {
				if (!meetHurdle) {
					// Every body on the ray must carry a GameObject as user data or this cast
					// throws.
					GameObject body = (GameObject) pFixture.getBody().getUserData();
					// A Chain nearer than the best so far clears the result, and no later report
					// counts.
					if (pFraction < distance && body instanceof Chain) {
						meetHurdle = true;
						mHitObject = null;
					}
					if (pFraction < distance && 
							(body.isWall() || 
									body instanceof TeleportOut ||
									body instanceof TeleportOutFast ||
									body instanceof TransVelocity ||
									body instanceof Item) &&
									!(body instanceof MissileBlue) &&
									!(body instanceof MissileRed)
							) {
						if (body instanceof Item) {
							Item item = (Item)body;
							// Eaten, fully transparent and star items are passed over without
							// changing the best hit.
							if (item.mAte || (item.mSprite != null && item.mSprite.getAlpha() == 0f) || 
							    item instanceof Star || item instanceof ImStar || item instanceof ColorStar) return -1;
						}
						mHitObject = body;
						distance = pFraction;
					}
				}
				return -1f;
			}
		},
		new Vector2((float) mMagnetStartX / 32f, (float) mMagnetStartY / 32f), 
		new Vector2((float) mMagnetEndX / 32f, (float) mMagnetEndY / 32f));
		Log.d("", mMagnetStartX + "");
		
		// Where the pull happens: this brick's facing and sprite corner, replaced by a portal exit
		// when a portal is followed.
		int direction = mDirection;
		Vector2 position = new Vector2(mRect.getX(), mRect.getY());
		hookingWithPortal = false;
		//check hook to other portal
		if (mHitObject instanceof PortalBlue) {
			mHitObjectBody = null;

			PortalBlue portal = ((PortalBlue)mHitObject);
			// Only right/left, left/right and down/up pairs follow a portal; an up-facing brick
			// never does here.
			if (
				 (mDirection == HOOK_RIGHT && portal.mDirection == HOOK_LEFT) ||
				 (mDirection == HOOK_LEFT && portal.mDirection == HOOK_RIGHT) ||
				 (mDirection == HOOK_DOWN && portal.mDirection == HOOK_UP)
				)   {
				mHitObjectBody = shotPortalRay(portal);
				if (mHitObjectBody != null) {
					mHitObject = mHitObjectBody;
					direction = portal.getOtherDir();
					// The exit portal's coordinates less 16 pixels become the pull's anchor.
					position.x = portal.otherPortal.getX() - 16f;
					position.y = portal.otherPortal.getY() - 16f;
					hookingWithPortal = true;
					hookPortalDirectionTo = portal.mDirection;
					hookPortalDirectionFrom = portal.getOtherDir();
				} 
			}
			// Entry portal position where onCompleteMagnet places the object before its last leg.
			portalPos.x = portal.getX() - 16;
			portalPos.y = portal.getY() - 16;
			hookProtalGap = mBody.getPosition().dst(portalPos.x,portalPos.y);
		}
		
		
		//check hook to other portal hook to other portal then
		//hook to other object
		doublePortalPos.x = -1; 
		doublePortalPos.y = -1; 
		// If the object seen through the first portal is itself a facing blue portal, look through
		// that one too.
		if (mHitObject instanceof PortalBlue) {
			mHitObjectBody = null;

			PortalBlue portal = ((PortalBlue)mHitObject); 
			if (
					(direction == HOOK_RIGHT && portal.mDirection == HOOK_LEFT) ||
					(direction == HOOK_LEFT && portal.mDirection == HOOK_RIGHT) ||
					(direction == HOOK_DOWN && portal.mDirection == HOOK_UP)
				)   {
					mHitObjectBody = shotPortalRay(portal);
					if (mHitObjectBody != null) {
						doublePortalPos.x = portal.getX() - 16;  
						doublePortalPos.y = portal.getY() - 16;  
						// The first exit becomes the anchor of the middle leg.
						otherPortalPos.x = position.x;  
						otherPortalPos.y = position.y;  
						
						mHitObject = mHitObjectBody;
						direction = portal.getOtherDir();
						position.x = portal.otherPortal.getX() - 16f;
						position.y = portal.otherPortal.getY() - 16f;
						
					} 
				}
		}
		// Only physics objects or items other than this brick are pulled; otherwise the hit is
		// forgotten.
		if (mHitObject 
			  != null &&
				(mHitObject 
					instanceof GameObjectPhysics || mHitObject instanceof Item) &&
				mHitObject != this
		) {
			shotHook(position, mHitObject, direction);
		}
		
		else mHitObject = null;
	}
	
	public GameObject shotPortalRay(final PortalBlue portal) {
		int direction = portal.getOtherDir();
		Vector2 startShot = new Vector2(portal.getOtherX()/32f, portal.getOtherY()/32f);
		Vector2 endShot = new Vector2();
		// The ray starts 0.51 m, just over half a tile, past the exit so it begins outside the
		// portal, and ends at y = 0, beyond the map width, y = 15 or x = 0.
		if (direction == HOOK_UP) {
			startShot.y-=0.51f;
			endShot.x = startShot.x;
			endShot.y = 0;
		}
		else if (direction == HOOK_RIGHT) {
			startShot.x+=0.51f;
			endShot.x = (GameMap.getMapWidth() + 100)/32f;
			endShot.y = portal.getOtherY()/32f;
		}
		else if (direction == HOOK_DOWN){
			startShot.y+=0.51f;
			endShot.x = portal.getOtherX()/32f;
			endShot.y = 15;
		}
		else {
			startShot.x-=0.51f;
			endShot.x = 0;
			endShot.y = portal.getOtherY()/32f;
		}
		
		mHitObjectWithPortal = null;
		GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
			float distance = 1000f;
			@Override
			public float reportRayFixture(Fixture pFixture, Vector2 pPoint,
					Vector2 pNormal, float pFraction) {
				// Same filter as shotManget, but with no Chain cut-off and items skipped only when
				// eaten.
				GameObject body = (GameObject) pFixture.getBody().getUserData();
				if (pFraction < distance && 
						(body.isWall() || 
								body instanceof TeleportOut ||
								body instanceof TeleportOutFast ||
								body instanceof TransVelocity ||
								(body instanceof Item && !((Item)body).isAte())) &&
						!(body instanceof MissileBlue) &&
						!(body instanceof MissileRed)
						) {
					// Kept in a field because the callback cannot assign a local of shotPortalRay.
					mHitObjectWithPortal = body;
					distance = pFraction;
				}
				return -1f;
			}
		},startShot, endShot);
		
		return mHitObjectWithPortal;
	}

	protected GameObject mHitObjectBody; 
	protected GameObject mHitObjectWithPortal;
	/**
	 * Direction codes shared by mDirection, portal directions and hookDirection.
	 */
	private static final int HOOK_DOWN = 3;
	private static final int HOOK_UP = 1;
	private static final int HOOK_LEFT = 4;
	private static final int HOOK_RIGHT = 2;
	protected float hookTime;
	/**
	 * Pixel anchor the object is pulled toward; it ends one tile past it.
	 */
	protected Vector2 hookFromPos = new Vector2();
	/**
	 * Pixels to travel when the pull starts; it also sets the duration.
	 */
	protected float gapPosition;
	protected float lastPercent;
	protected IUpdateHandler handler;
	protected boolean hooking;
	protected Vector2 portalPos = new Vector2();
	protected boolean hookingWithPortal;
	protected float hookProtalGap;
	protected int hookPortalDirectionTo;
	protected int hookPortalDirectionFrom;
	protected Vector2 doublePortalPos = new Vector2();
	protected Vector2 otherPortalPos = new Vector2();
	/**
	 * Does nothing while a pull runs or after removal. Example: facing right with shotPos.x 64 and
	 * the object at 8 tiles, gap = 256 - 96 = 160, a five-tile pull lasting 0.125 s.
	 */
	public void shotHook(Vector2 shotPos, GameObject hitObject, int direction) {
		if (mBody != null && !hooking) {
			mHitObjectBody = hitObject;
			hookDirection = direction;
			
			switch (hookDirection) {
			case HOOK_LEFT :
				gapPosition = shotPos.x - 32 - (mHitObjectBody.getObjectX() * 32);
				break;
			case HOOK_RIGHT:
				gapPosition = (mHitObjectBody.getObjectX() * 32) - (shotPos.x + 32);
				break;
			case HOOK_UP:
				gapPosition = shotPos.y - 32 - (mHitObjectBody.getObjectY() * 32);
				break;
			case HOOK_DOWN:
				gapPosition = (mHitObjectBody.getObjectY() * 32) - (shotPos.y + 32);
				break;
			}
			hookFromPos.x = shotPos.x;
			hookFromPos.y = shotPos.y;
			// A gap of 16 pixels or less means the object is already about adjacent: no pull, and
			// the target is cleared.
			if (16 < gapPosition) {
				// Unregistering first keeps the handler from being registered twice.
				GameData.getInstance().getEngine().unregisterUpdateHandler(handler);
				GameData.getInstance().getEngine().registerUpdateHandler(handler);
				hooking = true;
				IsMangeting = true;
				lastPercent = 0.0f;
				hookTime = 0f;
			}
			else {
				mHitObjectBody = null;
				mHitObject = null;
			}
		}
	}
	
	void onCompleteMagnet(GameObject object) {
		if (hookingWithPortal) {
			// A TeleportBrick is told which portal directions it went through.
			if (mHitObject instanceof TeleportBrick) {
				((TeleportBrick)mHitObject).onPortal(hookPortalDirectionFrom, hookPortalDirectionTo);
			} 
				
			// Middle leg: place the object at the second portal's entry and pull it toward the
			// first exit; hookingWithPortal stays true, so the next completion takes the final
			// branch.
			if ((doublePortalPos.x > 0 && doublePortalPos.y > 0)) {
				mHitObjectBody.setObjectPosition(doublePortalPos.x, doublePortalPos.y);
				shotHook(new Vector2(otherPortalPos.x, otherPortalPos.y), (GameObjectPhysics)mHitObject, hookPortalDirectionFrom);
				doublePortalPos.x = -1;
				doublePortalPos.y = -1;
				otherPortalPos.x = -1;
				otherPortalPos.y = -1;
			} 
			else {
				// Final leg: place the object at the first portal's entry and pull it to this
				// brick; clearing the flag ends the chain.
				hookingWithPortal = false;
				mHitObjectBody.setObjectPosition(portalPos.x, portalPos.y);
				shotHook(new Vector2(mRect.getX(), mRect.getY()), (GameObjectPhysics)mHitObject, mDirection);
			}
		}
	}
	
	@Override
	public void setObjectPosition(float pX, float pY) {
		// Moves the body so pX, pY is its top-left (centre +16 px, divided by 32 into metres,
		// angle 0) and recomputes the ray; without a body nothing changes.
		if (mBody != null) {
			mBody.setTransform((pX + 16) / 32, (pY + 16) / 32, 0);
			switch (mDirection) {
			case HOOK_LEFT :
				mMagnetEndX = -(int)pX;
				mMagnetEndY = (int)pY + 16;
				mMagnetStartX = (int)pX + 1;
				mMagnetStartY = (int)pY + 16;
				break;
			case HOOK_RIGHT:
				mMagnetEndX = GameMap.getMapWidth() + 100;
				mMagnetEndY = (int)pY + 16;
				mMagnetStartX = (int)pX + 31;
				mMagnetStartY = (int)pY + 16;
				break;
			case HOOK_UP:
				mMagnetStartX = (int)pX + 16;
				mMagnetStartY = (int)pY + 1;
				mMagnetEndX = (int)pX + 16;
				break;
			case HOOK_DOWN:
				mMagnetStartX = (int)pX + 16;
				mMagnetStartY = (int)pY + 31;
				mMagnetEndX = (int)pX + 16;
				mMagnetEndY = 480; 
				break;
			}
		}
	}
}
