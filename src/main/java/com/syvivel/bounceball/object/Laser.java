/*
 * Models a laser emitter that fires a beam up, right, down or left from its tile and measures the
 * beam again on every physics step. setProperty("direction") sets the ray ends in pixels and then
 * calls create. create builds the beam sprite and a 1x1 static body, and that body's connector
 * onUpdate does the work. Each step it ray-casts the Box2D world, cuts the sprite at the nearest
 * blocker, kills a hit Player or Monster and switches a SwitchStar on or off. At a teleport, a
 * laser rotater or a blue portal it spawns a child Laser that carries the beam on. Lasers form a
 * parent-child chain, and setLaserParent(false) passes down it so that each unparented laser
 * removes itself on its next update.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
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

public class Laser extends GameObject implements ITeleportable {

	/**
	 * 1 is up, 2 right, 3 down and 4 left, as the ray ends in setProperty show; create draws any
	 * other value as a left beam.
	 */
	protected int mDirection;
	/**
	 * Ray ends in pixels; the ray cast divides them by 32 to get Box2D metres, so 48 becomes 1.5.
	 */
	protected int mLaserStartX;
	protected int mLaserStartY;
	protected int mLaserEndX;
	protected int mLaserEndY;
	/**
	 * Pixels added to the sprite length when the beam stops on a hit. A right or down beam uses
	 * -32 and a left beam uses 0; an up beam keeps whatever value the field held, which is 0 on a
	 * fresh laser.
	 */
	protected int mRivisionX;
	protected int mRivisionY;
	protected Sprite mSpriteLaser;
	protected Rectangle mRect;
	/**
	 * Static body parked off screen; it serves only to carry the per-step connector.
	 */
	protected Body mBody;

	/**
	 * Only while this is true does onUpdate trace the beam; once false, the next update removes
	 * this laser.
	 */
	protected boolean mHasLaserParent;
	/**
	 * Set only on a child that starts at a rotater; remove resets that rotater's sprite to 0, and
	 * refreshPosition follows its body.
	 */
	protected LaserRotater mHitLaserRotater;
	protected Laser mChildLaser;
	/**
	 * Nearest blocker from the current ray cast; it is cleared at the end of every update.
	 */
	protected GameObject mHitObject;
	protected SwitchStar mHitSwitchStar;
	protected GameObject mHitTeleportOutObject;
	/**
	 * Fractions from 0 to 1 along the ray, so 1000 stands for no hit.
	 */
	protected float mHitSwitchStarDitance;
	protected float mHitDitance;
	/**
	 * True while this laser holds the star's collision open, so collisionEnd is called only once
	 * per contact.
	 */
	protected boolean mHitedSwitchStar;
	protected ILaserListener mListener;
	/**
	 * Marks a child made at a teleport; create and remove call the listener's paired create and
	 * remove teleport methods for it.
	 */
	protected boolean mIsTeleportLaser;
	/**
	 * Constructor position kept for reset, because setObjectPosition moves mX and mY.
	 */
	protected int originX;
	protected int originY;
	
	/**
	 * Takes a pixel position and builds nothing; setProperty("direction") must follow to fill the
	 * ray ends and call create.
	 */
	public Laser(int pX, int pY) {
		this.mX = pX;
		originX = pX;
		this.mY = pY;
		originY = pY;
		mIsTeleportLaser = false;
	}

	/**
	 * Needs mDirection and the ray ends set first; a teleport laser also needs its listener set
	 * before this runs.
	 */
	public void create() {
		if(mIsTeleportLaser){ mListener.createChildLaserByTeleport(); }
		mHitedSwitchStar = false;
		mHitDitance = 1000f;
		mHitSwitchStarDitance = 1000f;
		mHitSwitchStar = null;
		
		ITextureRegion pTexture = GameData.getInstance().getTexturePack((44));
		// Vertical beams rotate the horizontal texture about its left edge; the half-height shift
		// lines the rotated strip up with the tile.
		if (mDirection == 1) { // 위
			mSpriteLaser = new Sprite((float) mX + 12 + (pTexture.getHeight() / 2), (float) mY - (pTexture.getHeight() / 2), pTexture, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
			
			mSpriteLaser.setRotationCenterX(0);
			mSpriteLaser.setRotation(-90);
		} else if (mDirection == 2) { // 오
			// Starts at the tile's right edge, and y+12 centres the 8 px high strip on mY+16.
			mSpriteLaser = new Sprite((float) mX + 32, (float) mY + 12, pTexture, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
		} else if (mDirection == 3) { // 아래
			mSpriteLaser = new Sprite((float) mX + 12 + (pTexture.getHeight() / 2), (float) mY + 32 - (pTexture.getHeight() / 2), pTexture, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
			
			mSpriteLaser.setRotationCenterX(0);
			mSpriteLaser.setRotation(90);
		} else { // 왼
			mSpriteLaser = new Sprite((float) mX, (float) mY + 12, pTexture, GameData.getInstance().getVMBrick());
			this.attachChild(mSpriteLaser);
		}
		// Width 1 until the first update measures the beam.
		mSpriteLaser.setWidth(1);

		final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0, 1, false, (short) 1, (short) 69, (short) 0);

		// A 1x1 shape at (-100,-100) keeps the body out of play; its connector's onUpdate acts as
		// the beam's per-step hook.
		mRect = new Rectangle(-100, -100, 1, 1, GameData.getInstance().getVMBrick());
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true) {

			@Override
			public void onUpdate(float pSecondsElapsed) {
				
				// An unparented laser ends any star contact and then removes itself together with
				// its own children.
				if(!mHasLaserParent){
					Laser.this.resetStarSwitchCollision();
					Laser.this.remove();
					return;
				}else if (mSpriteLaser != null && mHasLaserParent) {
					// hitPoint stays at (0,0) when nothing blocks the ray, and the code treats
					// that as no hit; it is taken from the pool and recycled at the end of the
					// update.
					final Vector2 hitPoint = Vector2Pool.obtain(0, 0);
					mHitSwitchStarDitance = 1000f;

					GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
						// Box2D may report fixtures in any order, so distance narrows to the
						// nearest blocker seen so far. Returning -1 makes Box2D ignore the fixture
						// and keep reporting along the whole ray.
						float distance = 1000f;

						public float reportRayFixture(Fixture pFixture, Vector2 pPoint, Vector2 pNormal, float pFraction) {
							GameObject getObject = (GameObject) pFixture.getBody().getUserData();

							// Portal sensors never block or count.
							if (getObject != null && pFixture.getFilterData().categoryBits != PhysicsFilter.PORTAL_SENSOR && pFraction < distance) {
								
								if(getObject.isWall() || getObject instanceof Asteroid || getObject instanceof Player || getObject instanceof Door || getObject instanceof Chain) {
									mHitObject = getObject;
									distance = pFraction;
									hitPoint.x = pPoint.x;
									hitPoint.y = pPoint.y;
									mHitDitance = distance;
								}
								
								// A SwitchStar does not stop the beam; only its fraction is kept,
								// for comparison with the blocker's.
								if (getObject instanceof SwitchStar) {
									mHitSwitchStar = (SwitchStar) getObject;
									mHitSwitchStarDitance = pFraction;
								}

							}

							return -1;
						}
					}, new Vector2(mLaserStartX / 32f, mLaserStartY / 32f), new Vector2(mLaserEndX / 32f, mLaserEndY / 32f));
					// No blocker: the child chain is dropped and the sprite runs to the edge.
					if (hitPoint.x == 0 && hitPoint.y == 0) {
						if (mChildLaser != null) {
							mChildLaser.setLaserParent(false);
							mChildLaser = null;
						}

						// A star on an open beam is switched on once; otherwise a star this laser
						// switched on is switched off once.
						if (mHitSwitchStar != null && mHitSwitchStarDitance < 1000f) {
							if (!mHitSwitchStar.isPowerOn()&&mHasLaserParent) {
								mHitSwitchStar.collisionStart(null);
								mHitedSwitchStar = true;
							}
						} 
						else if(mHitSwitchStar != null && mHitedSwitchStar) {
							mHitSwitchStar.collisionEnd(null);
							mHitSwitchStar = null;
							mHitedSwitchStar = false;
						}

						// Full lengths are mY for up, 480-mY for down, 1120-mX for right and -mX
						// for left; for example mY 160 gives an up beam 160 long that reaches y 0.
						if (mDirection == 1) mSpriteLaser.setSize(mY, 8);
						else if (mDirection == 3) mSpriteLaser.setSize( 480 - mY , 8);
						else if (mDirection == 2) mSpriteLaser.setSize( 1120 - mX , 8);
						else mSpriteLaser.setSize( - mX , 8);

					} 
					else { 
						// Player and Monster die on contact; the sprite is not resized in these
						// two branches.
						if(mHitObject != null && mHitObject instanceof Player){
							((Player) mHitObject).die(null);
						}else if(mHitObject != null && mHitObject instanceof Monster){
							((Monster) mHitObject).die();
						}else if (mHitObject != null && (mHitObject instanceof TeleportIn || mHitObject instanceof TeleportInFast) || mHitObject instanceof LaserRotater || mHitObject instanceof PortalBlue) {
							
							// Example for a right beam: mX 64 and a hit at 10 tiles give 320-64-32
							// = 224, so the sprite runs from 96 to 320.
							if (mDirection == 1) mSpriteLaser.setSize(mY - hitPoint.y * 32 + mRivisionY, 8);
							else if (mDirection == 3) mSpriteLaser.setSize(hitPoint.y * 32 - mY + mRivisionY, 8);
							else mSpriteLaser.setSize(hitPoint.x * 32 - mX + mRivisionX, 8);
	
							// A child that already exists is moved to the teleport's current exit
							// on every step.
							if (mChildLaser != null && mHitTeleportOutObject != null) {
								if(mHitTeleportOutObject instanceof TeleportInFast){
									mChildLaser.setObjectPosition(((TeleportInFast) mHitTeleportOutObject).getCurrentTeleportOutX(), ((TeleportInFast) mHitTeleportOutObject).getCurrentTeleportOutY());
								}else if(mHitTeleportOutObject instanceof TeleportIn){
									mChildLaser.setObjectPosition(((TeleportIn) mHitTeleportOutObject).getCurrentTeleportOutX(), ((TeleportIn) mHitTeleportOutObject).getCurrentTeleportOutY());
								}
							}
							
							
							// The child is created only on the first step that reaches the object.
							if (mChildLaser == null) {
								if (mHitObject instanceof TeleportIn) {
									// A child is created only when the exit X is 0 or more; the
									// exit is given in tiles, so it is multiplied by 32.
									if ((((TeleportIn) mHitObject).getCurrentTeleportOutX()) >= 0) {
										mChildLaser = new Laser(((TeleportIn) mHitObject).getCurrentTeleportOutX() * 32, ((TeleportIn) mHitObject).getCurrentTeleportOutY() * 32);
										mChildLaser.setTeleportFlag(true);
									}
									mHitTeleportOutObject = mHitObject;
								}else if (mHitObject instanceof TeleportInFast) {
									if ((((TeleportInFast) mHitObject).getCurrentTeleportOutX()) >= 0) {
										mChildLaser = new Laser(((TeleportInFast) mHitObject).getCurrentTeleportOutX() * 32, ((TeleportInFast) mHitObject).getCurrentTeleportOutY() * 32);
										mChildLaser.setTeleportFlag(true);
									}
									mHitTeleportOutObject = mHitObject;
								}

								// The listener can refuse through isEnableCreate, and then the
								// child is dropped; leaving it null also lets the rotater branch
								// below run.
								if (mChildLaser != null && mListener.isEnableCreate()) {
									mChildLaser.setLaserListener(mListener);
									mChildLaser.setProperty("direction", mDirection + "");
									Laser.this.attachChild(mChildLaser);
									mChildLaser.setLaserParent(true);
								} else {
									mChildLaser = null;
								}

								// A rotater turns only two incoming directions. With setting 1,
								// right becomes up and down becomes left; 2 turns left to up and
								// down to right; 3 turns up to right and left to down; 4 turns up
								// to left and right to down.
								if (mChildLaser == null && mHitObject instanceof LaserRotater) {
									if(mHitObject instanceof LaserRotater) {
										LaserRotater pObject = (LaserRotater) mHitObject;
										int getDirection = pObject.getDirection();
										
										if( getDirection == 1 && (mDirection == 2 || mDirection==3 )){
											mChildLaser = new Laser(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", mDirection == 2 ?1+"":4+"" );
										}else if( getDirection == 2 && (mDirection == 4 || mDirection==3 )){
											mChildLaser = new Laser(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", mDirection == 4 ?1+"":2+"" );
										}else if( getDirection == 3 && (mDirection == 4 || mDirection==1 )){
											mChildLaser = new Laser(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", mDirection == 1 ?2+"":3+"" );
										}else if( getDirection == 4 && (mDirection == 2 || mDirection==1 )){
											mChildLaser = new Laser(mHitObject.getObjectX() * 32, mHitObject.getObjectY() * 32);
											mChildLaser.setLaserListener(mListener);
											mChildLaser.setProperty("direction", mDirection == 1 ?4+"":3+"" );
										}
										
										
										// The child hangs under the rotater rather than this
										// laser, and the rotater's sprite is set to 1 until the
										// child's remove sets it back to 0.
										if (mChildLaser != null) {
											mChildLaser.mHitLaserRotater = (LaserRotater) mHitObject;
											mChildLaser.mHitLaserRotater.setLaserSprite(1);
											mChildLaser.mHitLaserRotater.attachChild(mChildLaser);
											mChildLaser.setLaserParent(true);
										}
									}
								}else if( mChildLaser == null && (mHitObject instanceof PortalBlue )){
									// The child starts at the other portal, moved 15 px according
									// to that portal's direction, and fires in that direction.
									PortalBlue pObject = (PortalBlue)mHitObject;
									int pDirection = pObject.mDirection;
									
									float pX = pObject.otherPortal.mX;
									float pY = pObject.otherPortal.mY;
									
									int rightshift = pObject.getOtherDir();
									if(rightshift == 1){
										pY+=15;
									}else if(rightshift == 2){
										pX-=15;
									}else if(rightshift == 3){
										pY-=15;
									}else if(rightshift == 4){
										pX+=15;
									}
									
									// A beam enters only when it travels opposite to the portal's
									// direction number: 1 with 3, 2 with 4, 3 with 1 and 4 with 2.
									if( (pDirection==1 && mDirection==3) ){
										mChildLaser = new Laser((int)pX,(int)pY );
										mChildLaser.setLaserListener(mListener);
										mChildLaser.setProperty("direction", pObject.getOtherDir()+"" );
									}else if( (pDirection==2 && mDirection==4) ){
										mChildLaser = new Laser((int)pX,(int)pY );
										mChildLaser.setLaserListener(mListener);
										mChildLaser.setProperty("direction", pObject.getOtherDir()+"" );
									}else if( (pDirection==3 && mDirection==1) ){
										mChildLaser = new Laser((int)pX,(int)pY );
										mChildLaser.setLaserListener(mListener);
										mChildLaser.setProperty("direction", pObject.getOtherDir()+"" );
									}else if( (pDirection==4 && mDirection==2) ){
										mChildLaser = new Laser((int)pX,(int)pY );
										mChildLaser.setLaserListener(mListener);
										mChildLaser.setProperty("direction", pObject.getOtherDir()+"" );
									}
									
									if (mChildLaser != null) {
										Laser.this.attachChild(mChildLaser);
										mChildLaser.setLaserParent(true);
									}
								}
									
							} else {
								// Only when GameMap.IsOver37World is set does an existing child
								// move to follow its rotater's body on each step.
								if( GameMap.IsOver37World == true ) mChildLaser.refreshPosition();
							}
							
							// A star closer than the blocker is switched on; once it is no longer
							// closer, a star this laser switched on is switched off once.
							if( mHitSwitchStarDitance < mHitDitance ){
								if (mHitSwitchStar != null && !mHitSwitchStar.isPowerOn()&&mHasLaserParent) {
									mHitSwitchStar.collisionStart(null);
									mHitedSwitchStar = true;
								}
							}else{
								if(mHitSwitchStar != null && mHitedSwitchStar){
									mHitSwitchStar.collisionEnd(null);
									mHitSwitchStar = null;
									mHitedSwitchStar = false;
								}
							}
								
						}else{
							
							// A plain blocker ends the chain here.
							if (mChildLaser != null) {
								mChildLaser.setLaserParent(false);
								mChildLaser = null;
							}

							if( mHitSwitchStarDitance < mHitDitance ){
								if (mHitSwitchStar != null && !mHitSwitchStar.isPowerOn()&&mHasLaserParent) {
									mHitSwitchStar.collisionStart(null);
									mHitedSwitchStar = true;
								}
							}else{
								if(mHitSwitchStar != null && mHitedSwitchStar){
									mHitSwitchStar.collisionEnd(null);
									mHitSwitchStar = null;
									mHitedSwitchStar = false;
								}
							}
							
							
							
							if (mDirection == 1) mSpriteLaser.setSize(mY - hitPoint.y * 32 + mRivisionY, 8);
							else if (mDirection == 3) mSpriteLaser.setSize(hitPoint.y * 32 - mY + mRivisionY, 8);
							else mSpriteLaser.setSize(hitPoint.x * 32 - mX + mRivisionX, 8);
						}
					}
					
					// Cleared so that the next cast starts with no blocker.
					mHitObject = null;
	
					Vector2Pool.recycle(hitPoint);
				}	
				// The base onUpdate keeps the connector's normal syncing of mRect to the body.
				super.onUpdate(pSecondsElapsed);
			}
		});
		
		mBody.setUserData(this);
		mRect.setUserData(mBody);
	}

	@Override
	public void remove() {
		
		// Teardown order: release the rotater, remove the child chain recursively, notify the
		// listener, then destroy the body and connector. mBody is set to null, so a second call
		// skips the physics part.
		if(mHitLaserRotater!=null){
			mHitLaserRotater.setLaserSprite(0);
			mHitLaserRotater = null;
		}
		
		if(mChildLaser!=null){
			mChildLaser.remove();
		}
		
		if(mListener!=null && mIsTeleportLaser){
			mListener.removeChildLaserByTeleport();
		}
		
		mListener = null;
		
		if (mBody != null) {
			PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}

		mSpriteLaser.detachSelf();
		if (!mSpriteLaser.isDisposed()) {
			mSpriteLaser.dispose();
		}
		if( !isDisposed() ) dispose();

		super.remove();
	}
	
	@Override
	public void reset() {
		// Only the position is restored; the ray ends stay until setProperty or setObjectPosition
		// recomputes them.
		super.reset();
		this.mX = originX;
		this.mY = originY;
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		// Directions 1 to 4 set the ray ends; create runs on every call, whatever the property
		// name.
		if (pName.equals("direction")) {
			int dir = Integer.parseInt(pVaule);
			
			switch(dir){
				// Example for up: mX 64 and mY 96 give a ray from (80,97) to (80,0).
				case 1 : mLaserStartX =  mX+16; mLaserStartY = mY+1; mLaserEndX = mX+16;				mLaserEndY = 0; 																	break;
				case 2 : mLaserEndX = GameMap.getMapWidth()+100;	 mLaserEndY = mY+16; 			mLaserStartX = mX+31;	mLaserStartY = mY+16; 			mRivisionX = -32; break;
				case 3 : mLaserStartX =  mX+16; mLaserStartY = mY+31; mLaserEndX = mX+16;				mLaserEndY = 480; 																mRivisionY = -32; break;
				case 4 : mLaserEndX = -mX; 			mLaserEndY = mY+16; 			mLaserStartX = mX+1;	mLaserStartY = mY+16; 			mRivisionX = 0; 	break;
			}
			
			mDirection = dir;
		}

		this.create();
	}
	
	/**
	 * Intentionally empty: a laser crosses teleports through child lasers, not by moving itself.
	 */
	@Override
	public void teleport(float pX, float pY, Object obj) {
		
	}
	
	/**
	 * Ends the star contact but keeps the reference to the star.
	 */
	public void resetStarSwitchCollision(){
		if (mHitSwitchStar != null && mHitedSwitchStar) {
			mHitSwitchStar.collisionEnd(null);
			mHitedSwitchStar = false;
		}
		
	}
	
	/**
	 * Turning the parent flag either on or off first detaches the whole current child chain.
	 */
	public void setLaserParent(boolean hasParent){
		if (mChildLaser != null) {
			mChildLaser.setLaserParent(false);
			mChildLaser = null;
		}
		mHasLaserParent = hasParent;
	}
	
	public boolean hasLaserParent(){

		return mHasLaserParent;
	}
	
	public void setLaserListener(ILaserListener listener) {
		mListener = listener;
	}
	
	public void setTeleportFlag(boolean check){ 
		mIsTeleportLaser = true; 
	}
	
	@Override
	public void setObjectPosition(float x, float y) {
		// x and y are tile units; mX and the ray take the pixel position cut to whole pixels, so
		// they follow the sprite. Example: x 2.5 gives mX 80, ray start 111 and a right-beam sprite
		// at 112.
		mX = (int)(x*32);
		mY = (int)(y*32);
		
		// The sprite positions and ray ends repeat the formulas of create and setProperty, but
		// they use the sprite's current height instead of the texture's.
		if (mDirection == 1) {
			mSpriteLaser.setPosition((float) x*32 + 12 + (mSpriteLaser.getHeight() / 2), (float) y*32 - (mSpriteLaser.getHeight() / 2));
			mLaserStartX =  (int)(x*32)+16; mLaserStartY = (int)(y*32)+1; mLaserEndX = (int)(x*32)+16;														mLaserEndY = 0; 
		} else if (mDirection == 2) {
			mSpriteLaser.setPosition((float) x*32 + 32, (float) y*32 + 12);
			mLaserStartX = (int)(x*32)+31; mLaserStartY = (int)(y*32)+16; 		mLaserEndX = GameMap.getMapWidth()+100;		mLaserEndY = (int)(y*32)+16; 
		} else if (mDirection == 3) {
			mSpriteLaser.setPosition((float) x*32 + 12 + (mSpriteLaser.getHeight() / 2), (float) y*32 + 32 - (mSpriteLaser.getHeight() / 2));
			mLaserStartX =  (int)(x*32)+16; mLaserStartY = (int)(y*32)+31; 		mLaserEndX = (int)(x*32)+16;														mLaserEndY = 480; 
		} else { // 왼
			mSpriteLaser.setPosition((float) x*32, (float) y*32 + 12);
			mLaserStartX = (int)(x*32)+1; mLaserStartY = (int)(y*32)+16; 			mLaserEndX = -(int)(x*32);											  	mLaserEndY = (int)(y*32)+16; 
		}
		
	}
	
	/**
	 * Does something only for a child started at a rotater; dividing by 32 turns the rotater's
	 * body position into the tile units that setObjectPosition takes.
	 */
	public void refreshPosition(){
		if(mHitLaserRotater!=null){
			this.setObjectPosition( mHitLaserRotater.getBodyX()/32f, mHitLaserRotater.getBodyY()/32f);
		}
		
	}

}
