/*
 * A directional wall brick that, after the ball strikes it with a contact normal Y at or below
 * -0.5, slides one tile at a time in its set direction until a wall or a mismatched portal stops
 * it. On its way it drives switch stars, TransWall objects and portals on the tiles it passes. The
 * "direction" property reaches create(int), which fixes the step vector and tile image and builds
 * the static sprite and body. Each step drops the body, fades the sprite, then on the update
 * thread checks the next tile through mCallBack, rebuilds the brick there and re-arms a one-shot
 * timer. mTimer also marks whether a slide is in progress, and destroy() clears it to cancel a
 * pending step.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class SuperTeleportBrick extends GameObjectPhysics implements ITeleportable  {

	/**
	 * Supplies tile lookups; both teleport methods dereference it without a null check, so it must
	 * be set before any slide step runs.
	 */
	protected ITeleportBrick mCallBack;
    protected Sprite mSprite;
    
    protected int mTileID;
    
    /**
     * Uses the codes in create(int); on entry to a PortalBlue it is compared with the portal's own
     * direction.
     */
    protected int mDirection; // placed Direction
    
    /**
     * Direction read from the level property; reset() restores it even after portals have changed
     * mDirection.
     */
    protected int mOriginDirection;

    /**
     * Tile coordinates of the brick, derived from pixel position divided by 32; each slide step
     * starts from these, not from the sprite.
     */
    protected int mCurrentX;
    protected int mCurrentY;
    
    /**
     * Tile offset applied on each slide step, e.g. direction 2 gives (1, 0).
     */
    protected int mBeTeleportX;
    protected int mBeTeleportY;
    
    /**
     * Set only while a slide is armed; the update-thread step checks it, so a step cancelled
     * during the fade does nothing.
     */
    protected IUpdateHandler mTimer;
    
    /**
     * Fade duration in seconds for each step's AlphaModifier.
     */
    protected float mTime;
    
    /**
     * TransWall the brick is standing on; enableWall() is called on it when the brick next moves
     * off.
     */
    protected GameObject mTransWall;
    
    public SuperTeleportBrick(int x, int y, int width, int height) {
		setWall(true);
		
		mX = x;
		mY = y;
		
		// Integer division floors to the tile, e.g. x = 70 gives tile 2.
		mCurrentX = mX / 32;
		mCurrentY = mY / 32;
		
		mBeTeleportX = 0;
		mBeTeleportY = 0;
		
		mTime = 0.05f;
	}
    
    /**
     * Create Object
     */
    private void create() {
    	final FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(1f, 0f, 1f);
    	
    	// Tile IDs are 1-based, so tile ID 101 reads region 100.
    	mSprite = new Sprite(mCurrentX * 32, mCurrentY * 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(mTileID - 1), GameData.getInstance().getVMBrick());
        attachChild(mSprite);
		
		// A static body that never moves under physics; each slide step destroys it and builds a
		// new one.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, wallFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		// User data in both directions lets contact handlers get from a body back to this brick.
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
    }
    
    @Override
    public void remove() {
    	destroy();
    	
    	detachSelf();
        dispose();
        
    	super.remove();
    }
    
    @Override
    public void reset() {
        destroy();
    	
        // Returns to the start tile before rebuilding, since sliding has changed mCurrentX and
        // mCurrentY.
        mCurrentX = mX / 32;
        mCurrentY = mY / 32;
        
        create(mOriginDirection);
    	
    	super.reset();
    }
    
    /**
     * Destroy Body and Sprite;
     */
    void destroyBody() {
    	PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if (mSprite != null) {
			// The connector goes first so it stops syncing the sprite to a body that is about to
			// be destroyed.
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);

			if (facePhysicsConnector != null) {
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			}
		}
		
		if (mBody != null) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		
		if (mSprite != null) {
			mSprite.detachSelf();
			mSprite.dispose();
			mSprite = null;
		}
    }
    
    /**
     * Destroy
     */
    public void destroy() {
        destroyBody();
        // Also cancels any pending slide step, so a destroyed brick does not move.
        teleportOFF();
    }
    
    @Override
	public void collisionStart(Contact contact) {
    	final float normalY = contact.getWorldManifold().getNormal().y;
		final float normalX = contact.getWorldManifold().getNormal().x;
		
		// Box2D gives no fixed fixture order, so both bodies are checked for the Player.
		Object body0Data = contact.getFixtureB().getBody().getUserData();
		Object body1Data = contact.getFixtureA().getBody().getUserData();
		
		// fixture B = player
		// fixture A = this
		if (body0Data instanceof Player) {
			collision((Player) body0Data, normalX, normalY);
		}
		else 
		// fixture B = this
		// fixture A = player
		if (body1Data instanceof Player) {
			collision((Player) body1Data, normalX, normalY);
		} 
    }
    
    /**
     * Collision
     * @param pBall
     * @param normalX
     * @param normalY
     */
    public void collision(Player pBall, float normalX, float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);

		GameData.getInstance().getSound().collision();
		
		// A side contact with normal Y exactly 0 pushes the ball by half its reflect ability
		// scaled by normal X, e.g. normal X 1 with reflect 10 gives 5; normal X from -0.2 to 0.8
		// does nothing.
		if (normalY == 0 && (0.8 < normalX || normalX < -0.2)) {
			pBall.setAccelerator(pBall.getReflectAbility() * normalX / 2);
		}
		else if (0 < normalY) {
			// hit from below: nothing happens
		}
		else if (normalY <= -0.5) {
			// Keeps the ball's horizontal accelerator, sets its vertical speed to the negative
			// jump ability and starts sliding; a normal Y between -0.5 and 0 does neither.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());

			teleportON();
			
		}
    }
    
    /**
     * Start the teleport timer
     */
    void teleportON() {
    	// The guard stops repeated hits during a slide from stacking timers; the timer fires once,
    	// so each step re-arms it itself.
    	if (mTimer == null) {
	    	mTimer = new TimerHandler(0.12f, false, new ITimerCallback() {
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					teleport();
				}
			});
	    	registerUpdateHandler(mTimer);
    	}
    }
    
    /**
     * Stop the teleport timer
     */
    void teleportOFF() {
    	if (mTimer != null) {
    		unregisterUpdateHandler(mTimer);
    		// Nulling the field is what tells a step already in its fade to stop.
    		mTimer = null;
    	}
    }
    
    /**
     * Teleport
     */
    void teleport() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if (mSprite != null) {
			PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
			if (facePhysicsConnector != null) {
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			}
		}
		
		// The body goes at once so nothing collides with the brick during the fade; it is rebuilt
		// when the step finishes or stops.
		if (mBody != null) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		
		// With no sprite, the step ends here without moving.
		if (mSprite != null) {
			mSprite.registerEntityModifier(new AlphaModifier(mTime, 1f, 0.5f, new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// The physics world is changed on the update thread, not inside the modifier
					// callback.
					GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							// mTimer is null if destroy() or teleportOFF() ran during the fade.
							if (mTimer != null) {
								final int pLeftX = mCurrentX, pLeftY = mCurrentY;
								// Looks one step ahead, e.g. from (4,6) heading up with step
								// (0,-1) it checks (4,5).
								GameObject pObject = mCallBack.getObject(mCurrentX + mBeTeleportX, mCurrentY + mBeTeleportY);
								
								// check curren position
								// if curren position is wall
								// cancle telerpot itme.
								if ((pObject != null && pObject.isWall() && !(pObject instanceof SwitchStar)) || mCurrentY <= 0) {
									// telport do not nothing
									// hold this pos
									// cancle time;
									if (pObject != null && !(pObject instanceof TeleportIn) && !(pObject instanceof TeleportInFast) && !(pObject instanceof PortalBlue)) {
										// A plain wall ahead rebuilds the brick in place without
										// re-arming, which ends the slide. A portal ahead, or the
										// top row with nothing ahead, falls through without moving
										// and the timer cycle continues.
										destroy();
										
										create();
										return;
									}
								}
								else {
									// continue telport
									mCurrentX += mBeTeleportX;
									mCurrentY += mBeTeleportY;
									
									// Moving off a held TransWall calls enableWall() on it.
									if (mTransWall != null) {
										((TransWall)mTransWall).enableWall();
										mTransWall = null;
									}
								}
								
								// if switch star, turn it on
								if (pObject != null && pObject instanceof SwitchStar) {
									((SwitchStar)pObject).collisionStart(null);
								}
								
								// if transwall, disiable wall
								if (pObject != null && pObject instanceof TransWall) {
									// Held so enableWall() can be called on it when the brick next
									// moves.
									mTransWall = ((TransWall)pObject);
								}
								
								// destroy body
								destroyBody();
								// Rebuilds at the current tile and re-arms for the next step;
								// teleportOFF() must come before teleportON(), which does nothing
								// while a timer is set.
								teleportOFF();
								
								// create
								create();
								
								teleportON();
								
								// Portal
								if (pObject != null && (pObject instanceof TeleportIn || pObject instanceof TeleportInFast || pObject instanceof PortalBlue)) {
									// A TeleportIn with a set exit (X >= 0) places the brick one
									// step past that exit; if that tile holds a TeleportInFast
									// with its own exit, the brick jumps once more.
									if (pObject instanceof TeleportIn) {
										
										if (((TeleportIn)pObject).getCurrentTeleportOutX() >= 0) {
											teleport(((TeleportIn)pObject).getCurrentTeleportOutX(), ((TeleportIn)pObject).getCurrentTeleportOutY(), null);
											
											final GameObject pTeleportPosObject = mCallBack.getObject(((TeleportIn)pObject).getCurrentTeleportOutX() + mBeTeleportX, ((TeleportIn)pObject).getCurrentTeleportOutY() + mBeTeleportY);
											if (pTeleportPosObject != null && pTeleportPosObject instanceof TeleportInFast) {
												if (((TeleportInFast)pTeleportPosObject).getCurrentTeleportOutX() >= 0) {
													teleport(((TeleportInFast)pTeleportPosObject).getCurrentTeleportOutX(), ((TeleportInFast)pTeleportPosObject).getCurrentTeleportOutY(), null);
												}
											}
										}
									}
									else if (pObject instanceof TeleportInFast) {
										// Same chain as the TeleportIn case with the two portal
										// kinds swapped.
										if (((TeleportInFast)pObject).getCurrentTeleportOutX() >= 0) {
											teleport(((TeleportInFast)pObject).getCurrentTeleportOutX(), ((TeleportInFast)pObject).getCurrentTeleportOutY(), null);
											

											final GameObject pTeleportPosObject = mCallBack.getObject(((TeleportInFast)pObject).getCurrentTeleportOutX() + mBeTeleportX, ((TeleportInFast)pObject).getCurrentTeleportOutY() + mBeTeleportY);
											if (pTeleportPosObject != null && pTeleportPosObject instanceof TeleportIn) {
												if (((TeleportIn)pTeleportPosObject).getCurrentTeleportOutX() >= 0) {
													teleport(((TeleportIn)pTeleportPosObject).getCurrentTeleportOutX(), ((TeleportIn)pTeleportPosObject).getCurrentTeleportOutY(), null);
												}
											}
										}
										
									}
									else if (pObject instanceof PortalBlue) {
										// check same direction
										PortalBlue pPortal = ((PortalBlue)pObject);
										
										// Only direction pairs 1/3 and 2/4 enter the portal. Any
										// other pair stops sliding where the brick stands, so no
										// switch star is left behind.
										if ((mDirection == 1 && pPortal.mDirection == 3) || 
												(mDirection == 2 && pPortal.mDirection == 4) || 
												(mDirection == 3 && pPortal.mDirection == 1) ||
												(mDirection == 4 && pPortal.mDirection == 2)
												) {
											// The brick leaves through the other portal along that
											// portal's direction, mapped in onPortal().
											onPortal(pPortal.mDirection, pPortal.otherPortal.mDirection, pPortal.getOtherX(), pPortal.getOtherY());
										}
										else {
											// other direction, pause
											teleportOFF();
										}
									}
									// A SwitchStar on the tile the brick stood on before is released once it ends elsewhere.
									if (mCurrentX != pLeftX || mCurrentY != pLeftY) {
										final GameObject pLeftObject = mCallBack.getObject(pLeftX, pLeftY);
										if (pLeftObject != null && pLeftObject instanceof SwitchStar) {
											((SwitchStar)pLeftObject).collisionEnd(null);
										}
									}
								}
								else {
									// In the plain case the tile behind the brick is the one it
									// just left, e.g. now at (5,3) moving right, it checks (4,3).
									final GameObject pPrevObject = mCallBack.getObject(mCurrentX - mBeTeleportX, mCurrentY - mBeTeleportY);
									// if switch star, turn it off
									if ((mCurrentX != pLeftX || mCurrentY != pLeftY) && pPrevObject != null && pPrevObject instanceof SwitchStar) {
										((SwitchStar)pPrevObject).collisionEnd(null);
									}									
								}
							}
						}
					});
				}
			}));
		}
    }
    
    /**
     * create Object
     * @param pDirection
     */
    public void create(int pDirection) {
    	mDirection = pDirection;
    	// 1 up
    	// 2 right
    	// 3 left
    	// 4 bottom
    	switch (pDirection) {
    	// Any other value leaves the previous step and tile image in place.
    	case 1: mBeTeleportX = 0; mBeTeleportY = -1; mTileID = 100; break;
    	case 2: mBeTeleportX = 1; mBeTeleportY = 0; mTileID = 101; break;
    	case 3: mBeTeleportX = -1; mBeTeleportY = 0; mTileID = 102; break;
    	case 4: mBeTeleportX = 0; mBeTeleportY = 1; mTileID = 103; break;
    	}
    	
    	create();
    }
    
    @Override
    public void setProperty(String pName, String pVaule) {
		// Only the direction property is read; a non-numeric value makes parseInt throw
		// NumberFormatException.
		if (pName.equals("direction")) {
			mOriginDirection = Integer.parseInt(pVaule);
			create(mOriginDirection);
		}
    }

    @Override
    public void endProperty() {
    }

	public void setCallBack(ITeleportBrick pCallBack) {
		this.mCallBack = pCallBack;
	}
	
	@Override
	public void teleport(float pCurrentNextX, float pCurrentNextY,
			Object pPortal) {
		if (mBody != null) {
			// Body coordinates are in tile units, with +0.5 centring the body; e.g. exit tile
			// (5,3) heading right puts the centre at (6.5,3.5) and the tile at (6,3). With no
			// body, nothing moves.
			mBody.setTransform(pCurrentNextX + 0.5f + mBeTeleportX, pCurrentNextY + 0.5f + mBeTeleportY, 0f);
			
			mCurrentX = (int) pCurrentNextX + mBeTeleportX;
			mCurrentY = (int) pCurrentNextY + mBeTeleportY;
			
			// turn on a switch star at the new position
			final GameObject pObject = mCallBack.getObject(mCurrentX, mCurrentY);
			// The star counts this as a contact, so a later collisionEnd is needed to release it.
			if (pObject != null && pObject instanceof SwitchStar) {
				((SwitchStar)pObject).collisionStart(null);
			}
		}
	}

	@Override
	public int getObjectX() {
		// Reads the sprite, so the sprite must exist when this is called.
		return (int) (mSprite.getX() / 32);
	}

	@Override
	public int getObjectY() {
		return (int) (mSprite.getY() / 32);
	}
	
	@Override
	public void setObjectPosition(float x, float y) {
		if (mBody != null) {
			// Converts a top-left pixel position to a centred body position, e.g. x = 64 gives 2.5
			// and tile 2; the cast comes before the integer division.
			mBody.setTransform((x + 16) / 32, (y + 16) / 32, 0f);
			
			mCurrentX = (int) (x + 16) / 32;
			mCurrentY = (int) (y + 16) / 32;
		}
	}
	
	public void onPortal(int pFrom, int pTo, float pOtherX, float pOtherY) {
		destroy();
		
		// Directions 3 and 4 swap while 1 and 2 pass through, and the result sets the brick's new
		// heading.
		int dir = pTo;
		if (pTo == 3) {
			dir = 4;
		}
		else
		if (pTo == 4) {
			dir = 3;
		}
		
		create(dir);
		
		// The other portal's coordinate divided by 32, minus 0.5, gives the tile to start from,
		// e.g. 240 gives 7.0; teleport() then adds one step past it.
		teleport(pOtherX / 32 - 0.5f, pOtherY / 32 - 0.5f, null);
		
		// Re-armed because destroy() above cancelled the timer.
		teleportON();
	}
}
