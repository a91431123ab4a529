/*
 * A laser emitter on a 32-pixel grid whose beam is recomputed on every physics step. setProperty
 * fixes the direction and ray endpoints and then calls create, which builds the head sprite and a
 * small static sensor body whose PhysicsConnector drives the update. Each update raycasts from the
 * emitter, stretches the sprite to the nearest recorded blocker or the screen edge, and rebuilds a
 * Box2D line body along it so the ball can collide with the beam. When the beam reaches a
 * teleporter or a laser rotater it spawns one child LaserWall, forming a chain in which a laser
 * whose parent flag is cleared removes itself on its next step. It also calls collisionStart on a
 * SwitchStar while the beam reaches it before any blocker, and collisionEnd when it no longer
 * does.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.opengl.texture.region.ITextureRegion;

public class LaserWall extends GameObject implements ITeleportable {

	/**
	 * Beam sprite, placed at the emitter head in create and resized every update so its width is
	 * the beam length and its height 8 px.
	 */
	protected Sprite mSpriteLaser;
	/**
	 * 1x1 shape parked at (-100, -100); it exists so a PhysicsConnector can be registered, and
	 * that connector's onUpdate holds the per-step beam logic.
	 */
	protected Rectangle mRect;
	protected Body mBody;
	/**
	 * Filter for the beam's line body: a solid, non-sensor fixture in category 8 with mask 68,
	 * built once and reused each time setLineBody recreates the body.
	 */
	protected FixtureDef mLineBodyFixture;
	protected Body mLineBody;
	
	/**
	 * originX/Y keep the constructor's pixel position. mRivisionX/Y are added to hit-based
	 * lengths: -32 for directions 2 and 3, whose head starts 32 px past the cell origin, so the
	 * beam still ends at the hit point.
	 */
	protected int originX, originY, mRivisionX, mRivisionY;
	/**
	 * Ray endpoints in pixels, set by setProperty and setObjectPosition and divided by 32 into
	 * Box2D meters for the raycast.
	 */
	protected int mLaserStartX, mLaserStartY, mLaserEndX, mLaserEndY;
	/**
	 * Ray fraction of the last recorded blocker; 1000 (set in create) means none, and it is not
	 * reset between updates.
	 */
	protected float mHitDitance;
	/**
	 * mHasLaserParent gates the update: while it is false the laser removes itself on its next
	 * step. mIsTeleportLaser marks a child created at a teleport exit, so create and remove report
	 * it to the listener.
	 */
	protected boolean mHasLaserParent, mIsTeleportLaser;
	/**
	 * 1 casts toward y = 0, 2 toward x beyond the map width, 3 toward y = 480, and any other
	 * value, normally 4, toward negative x.
	 */
	protected int mDirection;
	/**
	 * At most one continuation laser, attached to this laser for a teleport or to the rotater for
	 * a turn; dropped by clearing its parent flag.
	 */
	protected LaserWall mChildLaser;
	/**
	 * Set only on a child made by a rotater, so that child's remove() can reset the rotater's
	 * sprite to 0.
	 */
	protected LaserRotater mHitLaserRotater;
	/**
	 * mHitObject is the blocker from the current raycast and is cleared at the end of each update;
	 * mHitTeleportOutObject is the teleporter whose current exit the child laser is moved to on
	 * every step.
	 */
	protected GameObject mHitObject, mHitTeleportOutObject;
	protected float mUpdateTime;
	protected ILaserListener mListener;
	
	/**
	 * The star the beam last reached, whether this laser powered it (so only its own
	 * collisionStart is undone), and its ray fraction, which is reset to 1000 every update.
	 */
	protected SwitchStar mHitSwitchStar;
	protected boolean mHitedSwitchStar;
	protected float mHitSwitchStarDitance;
	
	/**
	 * pX and pY are pixels; callers in this class pass cell * 32. No direction or ray is set here,
	 * so setProperty("direction", ...) must follow, and it also calls create.
	 */
	public LaserWall(int pX, int pY) {
		this.mX = pX;
		this.originX = pX;
		this.mY = pY;
		this.originY = pY;
		
		mLineBodyFixture = PhysicsFactory.createFixtureDef(1f, 0.0f, 1f, false, (short) 8, (short) 68, (short)0);
		
		mIsTeleportLaser = false;
	}

	/**
	 * Expects mDirection, the ray endpoints and, for a teleport laser, mListener to be set first,
	 * which is why children receive setLaserListener before setProperty.
	 */
	public void create() {
		if(mIsTeleportLaser) {
			mListener.createChildLaserByTeleport();
		}
		mHitedSwitchStar = false;
		// 1000 is above any ray fraction, so it stands for no hit yet.
		mHitDitance = 1000f;
		mHitSwitchStarDitance = 1000f;
		mHitSwitchStar = null;
		
		//레이져의 머리를 만든다.
		ITextureRegion laserHeadRegion = GameData.getInstance().getTexturePack(47);
		// The vertical beams rotate the sprite by ±90° about its left edge so its width runs along
		// y. Direction 2 starts at the cell's right edge (mX + 32) and the other horizontal beam
		// at mX, both 12 px down so the 8 px beam sits centred in the 32 px cell.
		if(mDirection == 1) {
			mSpriteLaser = new Sprite(mX + 12 + laserHeadRegion.getHeight() / 2.0f, mY - laserHeadRegion.getHeight() / 2.0f, laserHeadRegion, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
			mSpriteLaser.setRotationCenterX(0f);
			mSpriteLaser.setRotation(-90f);
		}
		else if(mDirection == 2) {
			mSpriteLaser = new Sprite(mX + 32, mY + 12, laserHeadRegion, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
		}
		else if(mDirection == 3) {
			mSpriteLaser = new Sprite(mX + 12 + laserHeadRegion.getHeight() / 2.0f, mY + 32 - laserHeadRegion.getHeight() / 2.0f, laserHeadRegion, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
			mSpriteLaser.setRotationCenterX(0f);
			mSpriteLaser.setRotation(90f);
		}
		else {
			mSpriteLaser = new Sprite(mX, mY + 12, laserHeadRegion, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
		}
		
		// Sensor fixture (category 1, mask 5), so this box produces no collision response; its
		// only role is to carry the connector below.
		FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1f, 0.0f, 1f, true, (short) 1, (short) 5, (short) 0);
		mRect = new Rectangle(-100, -100, 1f, 1f, GameData.getInstance().getVMBrick());
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, objectFixtureDef);
		
        // The connector's onUpdate runs once per physics step and holds all beam handling.
        GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true) {
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				mUpdateTime += pSecondsElapsed;
				mUpdateTime = 0f;
				
				// remove() also cascades to any child, so a whole chain disappears when one link
				// breaks.
				if(!mHasLaserParent) {
					// Turns off a star this laser powered before the laser is torn down.
					resetStarSwitchCollision();
					LaserWall.this.remove();
					return;
				}
				
				else {
					if(mSpriteLaser != null && mHasLaserParent) {
						// hitPoint stays (0, 0) unless a blocker is recorded, which is how the
						// branches below detect that nothing was hit.
						final Vector2 hitPoint = Vector2Pool.obtain(0, 0);
						mHitSwitchStarDitance = 1000f;
						// Returning -1 makes Box2D ignore each fixture and continue, so every
						// fixture on the ray is reported in no fixed order and the callback keeps
						// the smallest fraction itself.
						GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
							
							// Nearest blocker fraction for this raycast only.
							float distance = 1000f;
							
							@Override
							public float reportRayFixture(Fixture pFixture, Vector2 pPoint, Vector2 pNormal, float pFraction) {
								GameObject pObject = (GameObject) pFixture.getBody().getUserData();
								
								// pFraction is the hit fraction along the ray, from 0 to 1. The 1000
								// starting value therefore means nothing has been hit yet, and the
								// stored distances are fractions, not pixels.
								if(pFraction < distance) {
									// Only walls, asteroids, doors and chains, plus whatever
									// isWall accepts, stop the beam; other objects are passed
									// through.
									if(pObject.isWall() || pObject instanceof Asteroid || pObject instanceof Door || pObject instanceof Chain) {
										mHitObject = pObject;
										distance = pFraction;
										hitPoint.x = pPoint.x;
										hitPoint.y = pPoint.y;
										mHitDitance = distance;
									}
									
									// A star is recorded when its fraction is below the nearest
									// blocker seen so far. Since the order is not fixed, a nearer
									// blocker reported later does not erase it, and the distance
									// comparison further down settles that case.
									if(pObject instanceof SwitchStar) {
										mHitSwitchStar = (SwitchStar) pObject;
										mHitSwitchStarDitance = pFraction;
									}
								}
								
								return -1;
							}
						}, new Vector2(mLaserStartX / 32.0f, mLaserStartY / 32.0f), new Vector2(mLaserEndX / 32.0f, mLaserEndY / 32.0f));
						
						
						// No blocker anywhere on the ray, so the beam runs to the screen edge.
						if(hitPoint.x == 0f && hitPoint.y == 0f) {
						//벽이나 다이아모두를 만나지 않으면
							if(mChildLaser != null) {
								mChildLaser.setLaserParent(false);
								mChildLaser = null;
							}
							// A fraction below 1000 means the star was hit during this step;
							// otherwise a star powered earlier is switched off.
							if(mHitSwitchStar != null && mHitSwitchStarDitance < 1000f) {
								if(!mHitSwitchStar.isPowerOn() && mHasLaserParent) {
									mHitSwitchStar.collisionStart(null);
									mHitedSwitchStar = true;
								}
							}
							else if(mHitSwitchStar != null && mHitedSwitchStar) {
								mHitSwitchStar.collisionEnd(null);
								mHitSwitchStar = null;
								mHitedSwitchStar = false;
							}
							
							// For direction 1 with mY = 160 the sprite is 160 px long and the line
							// end offset is (0, -152). Direction 4 uses the negative width -mX so
							// the beam runs left.
							if(mDirection == 1) {
								//화면 끝까지
								mSpriteLaser.setSize(mY, 8f);
								setLineBody(0f, -(mY - 8));
							}
							else if(mDirection == 3) {
								mSpriteLaser.setSize(480 - mY, 8f);
								setLineBody(0f, 480 - mY + 8);
							}
							else if(mDirection == 2) {
								//화면 끝까지
								mSpriteLaser.setSize(1120 - mX, 8f);
								setLineBody(1120 - mX, 8f);
							}
							else {
								//화면 왼쪽 끝까지
								mSpriteLaser.setSize(-mX, 8f);
								setLineBody(-mX, 8f);
							}
						}
						else if(mHitObject != null && mHitObject instanceof TeleportIn || mHitObject instanceof TeleportInFast || mHitObject instanceof LaserRotater) {
						//만약에 텔레포트를 만났다면
							if(mDirection == 1) {
								// Direction 2 with mX = 64 hitting at x = 6 m gives 6 * 32 - 64 -
								// 32 = 96 px, from the head at x = 96 to the hit at 192.
								mSpriteLaser.setSize(mY - hitPoint.y * 32.0f + mRivisionY, 8f);
								setLineBody(0f, -(mY - hitPoint.y * 32.0f + mRivisionY - 8f));
							}
							else if(mDirection == 3) {
								mSpriteLaser.setSize(hitPoint.y * 32.0f - mY + mRivisionY, 8f);
								setLineBody(0f, hitPoint.y * 32.0f - mY + mRivisionY + 8f);
							}
							else {
								mSpriteLaser.setSize(hitPoint.x * 32.0f - mX + mRivisionX, 8f);
								setLineBody(hitPoint.x * 32.0f - mX + mRivisionX, 8f);
							}
							
							// An existing teleport child is moved to the teleporter's current exit
							// on every step.
							if(mChildLaser != null && mHitTeleportOutObject != null) {
							//세로운 레이져의 위치를 재설정한다.
								if(mHitTeleportOutObject instanceof TeleportInFast) {
									mChildLaser.setObjectPosition(((TeleportInFast)mHitTeleportOutObject).getCurrentTeleportOutX(), ((TeleportInFast)mHitTeleportOutObject).getCurrentTeleportOutY());
								}
								else if(mHitTeleportOutObject instanceof TeleportIn) {
									mChildLaser.setObjectPosition(((TeleportIn)mHitTeleportOutObject).getCurrentTeleportOutX(), ((TeleportIn)mHitTeleportOutObject).getCurrentTeleportOutY());
								}
							}
							
							// The child is created once; later steps reuse it until it is dropped.
							if(mChildLaser == null) {
								if(mHitObject instanceof TeleportIn) {
									// A negative exit X gives no child, but the teleporter is
									// still remembered.
									if(((TeleportIn) mHitObject).getCurrentTeleportOutX() >= 0) {//만약에 toX를 가지고 있다면
										mChildLaser = new LaserWall(((TeleportIn) mHitObject).getCurrentTeleportOutX() * 32, ((TeleportIn) mHitObject).getCurrentTeleportOutY() * 32);
										mChildLaser.setTeleportFlag(true);
									}
									mHitTeleportOutObject = mHitObject;
								}
								else if(mHitObject instanceof TeleportInFast) {
									if(((TeleportInFast) mHitObject).getCurrentTeleportOutX() >= 0) {//만약에 toX를 가지고 있다면
										mChildLaser = new LaserWall(((TeleportInFast) mHitObject).getCurrentTeleportOutX() * 32, ((TeleportInFast) mHitObject).getCurrentTeleportOutY() * 32);
										mChildLaser.setTeleportFlag(true);
									}
									mHitTeleportOutObject = mHitObject;
								}
								
								// If the listener refuses, the child built above is discarded
								// without being attached. The listener is set before setProperty
								// because the child's create() reports to it.
								if(mChildLaser != null && mListener.isEnableCreate()) {
									mChildLaser.setLaserListener(mListener);
									// Same direction as this beam; setProperty computes the
									// child's ray and calls its create().
									mChildLaser.setProperty("direction", ""+mDirection);
									LaserWall.this.attachChild(mChildLaser);
									mChildLaser.setLaserParent(true);
								}
								else {
									mChildLaser = null;
								}
								
								if(mChildLaser == null && mHitObject instanceof LaserRotater) {
									if(mHitObject instanceof LaserRotater) {
										LaserRotater cLaserRotator = (LaserRotater)mHitObject;
										int cLaserRotatorDirection = cLaserRotator.getDirection();
										// Each rotater accepts two incoming directions and turns
										// them 90°: rotater 1 sends 2 to 1 and 3 to 4, rotater 2
										// sends 4 to 1 and 3 to 2, rotater 3 sends 1 to 2 and 4 to
										// 3, and rotater 4 sends 1 to 4 and 2 to 3. Any other
										// combination makes no child, so the beam simply ends
										// there.
										if(cLaserRotatorDirection == 1 && (mDirection == 2 || mDirection == 3)) {
											// The child starts at the rotater's own cell, in grid
											// coordinates times 32.
											mChildLaser = new LaserWall(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", "" + (mDirection == 2 ? 1 : 4));
										}
										else if(cLaserRotatorDirection == 2 && (mDirection == 4 || mDirection == 3)) {
											mChildLaser = new LaserWall(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", "" + (mDirection == 4 ? 1 : 2));
										}
										else if(cLaserRotatorDirection == 3 && (mDirection == 4 || mDirection == 1)) {
											mChildLaser = new LaserWall(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", "" + (mDirection == 1 ? 2 : 3));
										}
										else if(cLaserRotatorDirection == 4 && (mDirection == 2 || mDirection == 1)) {
											mChildLaser = new LaserWall(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", "" + (mDirection == 1 ? 4 : 3));
										}
										
										// This child is attached to the rotater rather than to
										// this laser and is not a teleport laser.
										if(mChildLaser != null) {
											mChildLaser.mHitLaserRotater = (LaserRotater)mHitObject;
											mChildLaser.mHitLaserRotater.setLaserSprite(2);
											mChildLaser.mHitLaserRotater.attachChild(mChildLaser);
											mChildLaser.setLaserParent(true);
										}
									
									}
								}
							}
							
							//스위치가 부딪힌 물체보다 가까우면
							if(mHitSwitchStarDitance < mHitDitance) {
								if(mHitSwitchStar != null) {
									if(!mHitSwitchStar.isPowerOn() && mHasLaserParent) {
										mHitSwitchStar.collisionStart(null);
										mHitedSwitchStar = true;
									}
								}
							}
							else if(mHitSwitchStar != null && mHitedSwitchStar) {
								mHitSwitchStar.collisionEnd(null);
								mHitSwitchStar = null;
								mHitedSwitchStar = false;
							}
						}
						else {
							// A plain blocker ends the chain, so any child from an earlier step is
							// dropped.
							if(mChildLaser != null) {
								mChildLaser.setLaserParent(false);
								mChildLaser = null;
							}
							
							//스위치가 부딪힌 물체보다 가까우면
							if(mHitSwitchStarDitance < mHitDitance) {
								if(mHitSwitchStar != null) {
									if(!mHitSwitchStar.isPowerOn() && mHasLaserParent) {
										mHitSwitchStar.collisionStart(null);
										mHitedSwitchStar = true;
									}
								}
							}
							else if(mHitSwitchStar != null && mHitedSwitchStar) {
								mHitSwitchStar.collisionEnd(null);
								mHitSwitchStar = null;
								mHitedSwitchStar = false;
							}
							
							if(mDirection == 1) {
								mSpriteLaser.setSize(mY - hitPoint.y * 32.0f + mRivisionY, 8f);
								setLineBody(0f, -(mY - hitPoint.y * 32.0f + mRivisionY - 8f));
							}
							else if(mDirection == 3) {
								mSpriteLaser.setSize(hitPoint.y * 32.0f - mY + mRivisionY, 8f);
								setLineBody(0f, hitPoint.y * 32.0f - mY + mRivisionY + 8f);
							}
							else {
								mSpriteLaser.setSize(hitPoint.x * 32.0f - mX + mRivisionX, 8f);
								setLineBody(hitPoint.x * 32.0f - mX + mRivisionX, 8f);
							}
						}
						// Cleared so the next step's teleport test cannot see a stale hit.
						mHitObject = null;
						// hitPoint came from the pool and is returned after every step.
						Vector2Pool.recycle(hitPoint);
					}
				}
				// Skipped when this laser removed itself above.
				super.onUpdate(pSecondsElapsed);
			}
		});
        
        mBody.setUserData(this);
        mRect.setUserData(mBody);
	}

	@Override
	public void remove() {
		if(mHitLaserRotater != null) {
			mHitLaserRotater.setLaserSprite(0);
			mHitLaserRotater = null;
		}
		
		if(mChildLaser != null) {
			mChildLaser.remove();
		}
		
		if(mListener != null && mIsTeleportLaser) {
			mListener.removeChildLaserByTeleport();
		}
		// Cleared after the teleport report, so a repeated call does not report again.
		mListener = null;
		
		if(mLineBody != null) {
			GameData.getInstance().getPhysicsWorld().destroyBody(mLineBody);
		}
		
		// mBody is nulled so a repeated call skips the connector and body.
		if(mBody != null) {
			final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		mSpriteLaser.detachSelf();
		
		if(!mSpriteLaser.isDisposed()) {
			mSpriteLaser.dispose();
		}
		
		if(!this.isDisposed()) {
			this.dispose();
    	}
		
		super.remove();
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("direction")) {
			int cDirection = Integer.parseInt(pVaule);
			
			// Direction 2 at mX = 64, mY = 96 gives a ray from (95, 112) to (mapWidth + 100, 112),
			// along the middle row of the cell.
			switch(cDirection) {
			case 1 :
				mLaserStartX = mX + 16;
				mLaserStartY = mY + 1;
				
				mLaserEndX = mX  + 16;
				mLaserEndY = 0;
				break;
			case 2 :
				mLaserEndX = GameMap.getMapWidth() + 100;
				mLaserEndY = mY + 16;
				
				mLaserStartX = mX + 31;
				mLaserStartY = mY + 16;
				
				mRivisionX = -32;
				break;
			case 3 :
				mLaserStartX = mX + 16;
				mLaserStartY = mY + 31;
				
				mLaserEndX = mX + 16;
				mLaserEndY = 480;
				
				mRivisionY = -32;
				break;
			case 4 :
				mLaserEndX = -mX;
				mLaserEndY = mY + 16;
				
				mLaserStartX = mX + 1;
				mLaserStartY = mY + 16;
				
				mRivisionX = 0;
				break;
			}
			// Stored even outside 1 to 4; the ray endpoints then keep their previous values and
			// create() draws the head as for direction 4.
			mDirection = cDirection;
		}
		
		create();
	}

	@Override
	public void collisionStart(Contact contact) {
		final float contactNormalX = contact.getWorldManifold().getNormal().x;
		final float contactNormalY = contact.getWorldManifold().getNormal().y;
		
		Object localObjectB = contact.getFixtureB().getBody().getUserData();
        Object localObjectA = contact.getFixtureA().getBody().getUserData();
        
        if (localObjectB instanceof Player) {
        	collision((Player)localObjectB, contactNormalX, contactNormalY);
        }
        else if (localObjectA instanceof Player) {
        	collision((Player)localObjectA, contactNormalX, contactNormalY);
        }
	}
	
	/**
	 * Touching the beam restores gravity and ends flying and wall jump. Vertical beams push
	 * sideways when the normal is exactly horizontal with X above 0.8 or below -0.2, so X = 1 with
	 * reflect ability 10 gives accelerator 5. Horizontal beams launch the ball when normal Y is at
	 * most -0.5, keeping its accelerator as X speed and using -jumpAbility / 1.1 for Y, so 11
	 * gives -10.
	 */
	public void collision(Player pBall, float pNormalX, float pNormalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		GameData.getInstance().getSound().collision();
		
		if(mDirection == 1 || mDirection == 3) {
			if(pNormalY == 0f && (0.8 < pNormalX || pNormalX < -0.2)) {
				pBall.setAccelerator(pNormalX * pBall.getReflectAbility() / 2);
			}
		}
		else {
			if(pNormalY <= -0.5) {
				pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility() / 1.1f);
			}
		}
	}

	@Override
	public void teleport(float pX, float pY, Object obj) {
	}
	
	/**
	 * Switches off only a star this laser powered; the reference itself is kept.
	 */
	public void resetStarSwitchCollision() {
		if(mHitSwitchStar != null && mHitedSwitchStar) {
			mHitSwitchStar.collisionEnd(null);
			mHitedSwitchStar = false;
		}
	}
	
	/**
	 * Clearing the flag on a child recurses down the chain at once, so every descendant removes
	 * itself on its own next step. Setting true also drops any existing child.
	 */
	public void setLaserParent(boolean pHasParent) {
		if(mChildLaser != null) {
			mChildLaser.setLaserParent(false);
			mChildLaser = null;
		}
		
		mHasLaserParent = pHasParent;
	}
	
	public boolean hasLaserParent() {
		return mHasLaserParent;
	}
	
	public void setLaserListener(ILaserListener pListener) {
		mListener = pListener;
	}
	
	/**
	 * Marks a teleport child so create() and remove() report it to the listener.
	 */
	public void setTeleportFlag(boolean pFlag) {
		mIsTeleportLaser = true; 
	}
	
	/**
	 * Last start point and end offset used by setLineBody; all start at 0.
	 */
	private float mLastLineEX, mLastLineEY, mLastLineSX, mLastLineSY;
	/**
	 * The line body is rebuilt only when its start point or end offset changes, so a steady beam
	 * does not destroy and recreate a body every frame.
	 */
	private void setLineBody(float ex, float ey) {
		// Line start is the parent's position plus the head sprite's position, so the laser must
		// be attached to a parent when this runs.
		float sx = this.getParent().getX() + mSpriteLaser.getX();
		float sy = this.getParent().getY() + mSpriteLaser.getY();
		if(mLastLineEX == ex && mLastLineEY == ey && mLastLineSX == sx && mLastLineSY == sy)
			return;
		
		mLastLineEX = ex;
		mLastLineEY = ey;
		mLastLineSX = sx;
		mLastLineSY = sy;
		if(mLineBody != null) {
			GameData.getInstance().getPhysicsWorld().destroyBody(mLineBody);
		}
		
		// The line runs through the middle of the 8 px beam, from y + 4 to y + ey - 4. For a
		// horizontal beam ey = 8, so both ends sit at y + 4, and ex = 96 gives a 96 px line.
		mLineBody = PhysicsFactory.createLineBody(GameData.getInstance().getPhysicsWorld(), (this.getParent().getX() + mSpriteLaser.getX()), 
				(this.getParent().getY() + mSpriteLaser.getY() + 4f), 
				(this.getParent().getX() + mSpriteLaser.getX() + ex), 
				(this.getParent().getY() + mSpriteLaser.getY() + ey - 4f), mLineBodyFixture);
		// The user data lets contacts on the line reach this laser.
		mLineBody.setUserData(this);
	}

	@Override
	public void setObjectPosition(float pX, float pY) {
		// The cast binds to pX before the multiply, so 3.9 gives 96, while the sprite below uses
		// the unrounded 124.8.
		mX = (int)pX * 32;
		mY = (int)pY * 32;
		
		if(mDirection == 1) {
			mSpriteLaser.setPosition(pX * 32f + 12f + mSpriteLaser.getHeight() / 2, pY * 32f - mSpriteLaser.getHeight() / 2);
			mLaserStartX = (int)pX * 32 + 16;
			mLaserStartY = (int)pY * 32 + 1;
			mLaserEndX = (int)pX * 32 + 16;
			mLaserEndY = 0;
		}
		else if(mDirection == 2) {
			mSpriteLaser.setPosition(pX * 32f + 32f, pY * 32f + 12f);
			
			mLaserStartX = (int)pX * 32 + 31;
			mLaserStartY = (int)pY * 32 + 16;
			mLaserEndX = GameMap.getMapWidth() + 100;
			mLaserEndY = (int)pY * 32 + 16;
		}
		else if(mDirection == 3) {
			mSpriteLaser.setPosition(pX * 32f + 12f + mSpriteLaser.getHeight() / 2, pY * 32f + 32f - mSpriteLaser.getHeight() / 2);
			
			mLaserStartX = (int)pX * 32 + 16;
			mLaserStartY = (int)pY * 32 + 31;
			mLaserEndX = (int)pX * 32 + 16;
			mLaserEndY = 480;
		}
		else {
			mSpriteLaser.setPosition(pX * 32f, pY * 32f + 12f);
			
			mLaserStartX = (int)pX * 32 + 1;
			mLaserStartY = (int)pY * 32 + 16;
			mLaserEndX = -(int)pX * 32;
			mLaserEndY = (int)pY * 32 + 16;
		}
	}
}
