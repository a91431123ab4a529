/*
 * Models a chain that fires from a tile in one of four directions, grows one 32-pixel link at a
 * time, and drags the object at its tip along with it. increase() first calls canShiftBrick(),
 * which both checks the path and stores any same-direction ShiftBrick in shiftShiftBrick; it then
 * takes the tip object from getSideBrick(), adds a link sprite, and animates chainParent. Each
 * animation frame moves the pushed object through shiftSideBrick(), and setLineBody() rebuilds the
 * Box2D line body to the new length. If the tip meets another chain while pushing, the move goes
 * half-way and back, then decrease() drops the link again. setLineBody() also ray-casts along the
 * line, so a SwitchStar under it gets collisionStart and later collisionEnd.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.util.modifier.IModifier;

public class Chain extends GameObjectPhysics {

	final int TILE_ID = 136;

	/**
	 * Static, so every Chain shares one flag; the constructor and remove() both set it back to
	 * false.
	 */
	public static boolean IsMangeting;

	/**
	 * 발사방향.
	 */
	protected int mDirection;

	protected Rectangle chainRect;

	protected float gapPosition;
	protected float hookProtalGap;

	protected int doublePortalDir;
	protected int hookPortalDirectionFrom;
	protected int hookPortalDirectionTo;
	protected boolean hookingWithPortal;
	protected float mHitDitance;
	protected GameObject mHitObject;
	protected GameObject mHitObjectBody;
	protected GameObject mHitObjectWithPortal;
	protected SwitchStar mHitSwitchStar;
	protected float mHitSwitchStarDitance;
	protected boolean mHitedSwitchStar;
	protected float mUpdateTime;

	/**
	 * AndEngine argument order is density 1, elasticity 0, friction 1, not a sensor, so the line
	 * is solid and does not bounce.
	 */
	protected FixtureDef mLineBodyFixture;

	protected float hookTime;
	protected float lastPercent;
	/**
	 * Link sprites live here at negative x; getSideBrick and canShiftBrick read this entity's x as
	 * the distance moved along the firing direction and its y as the sideways offset.
	 */
	protected Entity chainParent;
	protected LinkedList<Sprite> chainList;
	/**
	 * Kept equal to chainList's size by createChain and decrease; the line body is chainCount * 32
	 * pixels long.
	 */
	public int chainCount;

	protected boolean stuckChain;
	protected ShiftBrick shiftShiftBrick;
	protected GameObject shiftShiftSideBrick;

	protected SwitchStar switchStar;

	/**
	 * chainParent is attached once here; reset and destroyAllChain only empty it, so it lives as
	 * long as the chain.
	 */
	public Chain(int pX, int pY, int direction) {
		super();
		mX = pX;
		mY = pY;
		mDirection = direction;

		IsMangeting = false;

		chainList = new LinkedList<Sprite>();

		mLineBodyFixture = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f, false);

		setWall(false);
		hookTime = 0;
		lastPercent = 0;
		chainCount = 0;
		chainParent = new Entity(0, 0);
		attachChild(chainParent);
	}

	/**
	 * The body is destroyed before dispose(), and links go back to the pool before children are
	 * detached; destroyAllChain also ends any SwitchStar contact.
	 */
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if (mBody != null) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		if (!isDisposed()) {
			dispose();
		}
		destroyAllChain();
		detachChildren();
		detachSelf();
		super.remove();

		IsMangeting = false;
	}

	@Override
	public void reset() {
		chainParent.setPosition(0, 0);
		chainParent.clearEntityModifiers();
		mHitObject = null;
		lastPercent = 0;
		gapPosition = 0;
		// A sentinel that can never match a real offset, so the next unforced setLineBody still
		// builds a body.
		mLastLineEX = 99999;
		mLastLineEY = 99999;
		super.reset();
		chainCount = 0;
		destroyAllChain();
		if (mBody != null) {
			GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
			mBody = null;
		}
	}

	@Override
	public void setProperty(String pName, String pVaule) {
	}

	protected boolean hooking;
	protected Vector2 hookFromPos = new Vector2();
	protected Vector2 portalPos = new Vector2();
	protected int hookDirection = 0;
	protected Vector2 doublePortalPos = new Vector2();
	protected Vector2 otherPortalPos = new Vector2();

	/**
	 * Either fixture may belong to the player, so both bodies' user data are checked, and the
	 * contact normal is passed on.
	 */
	@Override
	public void collisionStart(Contact contact) {
		float x, y;
		x = contact.getWorldManifold().getNormal().x;
		y = contact.getWorldManifold().getNormal().y;

		Object object1 = contact.getFixtureB().getBody().getUserData();
		Object object2 = contact.getFixtureA().getBody().getUserData();
		if (object1 instanceof Player) {
			this.collision((Player) object1, x, y, true);

		} else if (object2 instanceof Player) {
			this.collision((Player) object2, x, y, true);
		}
	}

	/**
	 * Picks a response from the normal. With (0.8, 0) it is a side hit and the accelerator becomes
	 * reflect * 0.4. A positive y only plays the sound. Any other normal, such as (0, -1) or (0.3,
	 * 0), bounces the ball up at jumpAbility and keeps its accelerator as x speed.
	 */
	public void collision(Player pBall, float x, float y, boolean shift) {

		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);

		if (y == 0 && (0.6 < x || x < -0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);
		} else if (0f < y) {
			GameData.getInstance().getSound().collision();

		} else {
			GameData.getInstance().getSound().collision();
			float jumpAbility = pBall.getJumpAbility();
			pBall.setVelocity(pBall.getAccelerator(), -jumpAbility);
		}

	}

	/**
	 * Works in physics units (pixels / 32). The start moves 0.51 units out of the other portal in
	 * its direction, and the ray runs to y 0, to the map width plus 100 pixels, to y 15 or to x 0.
	 */
	public GameObject shotPortalRay(PortalBlue portal) {
		int portalDir = portal.getOtherDir();
		Vector2 startPos = new Vector2(portal.getOtherX() / 32.0f, portal.getOtherY() / 32.0f);
		Vector2 endPos = new Vector2();
		if (portalDir == 1) {
			startPos.y -= 0.51f;
			endPos.x = startPos.x;
			endPos.y = 0;
		} else if (portalDir == 2) {
			startPos.x += 0.51f;
			endPos.x = (GameMap.getMapWidth() + 100) / 32.0f;
			endPos.y = portal.getOtherY() / 32.0f;
		} else if (portalDir == 3) {
			startPos.y += 0.51f;
			endPos.x = portal.getOtherX() / 32.0f;
			endPos.y = 15;
		} else {
			startPos.x -= 0.51f;
			endPos.x = 0;
			endPos.y = portal.getOtherY() / 32.0f;
		}

		mHitObjectWithPortal = null;
		// Returning -1 makes Box2D skip each fixture and go on, so every hit is seen; distance
		// keeps the closest qualifying one, and missiles never count.
		RayCastCallback callback = new RayCastCallback() {
			float distance = 1000;

			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				GameObject obj = (GameObject) fixture.getBody().getUserData();

				if (fraction < distance
						&& (obj.isWall() || (obj instanceof TeleportOut) || (obj instanceof TeleportOutFast)
								|| (obj instanceof TransVelocity) || (obj instanceof Item && !((Item) obj).isAte()))) {
					if (!(obj instanceof MissileBlue || obj instanceof MissileRed)) {
						mHitObjectWithPortal = obj;
						distance = fraction;
					}
				}
				return -1;
			}
		};
		GameData.getInstance().getPhysicsWorld().rayCast(callback, startPos, endPos);
		return mHitObjectWithPortal;
	}

	/**
	 * With chainCount now 3 the link sits at x -96, centred on the axis by minus half its height,
	 * behind the links already there.
	 */
	void createChain() {
		chainCount++;
		Sprite chain = GameObjectPool.obtainChain();
		chain.setPosition(-(chainCount * 32), -chain.getHeight() / 2);
		chainParent.attachChild(chain);
		chainList.add(chain);
	}

	void destroyAllChain() {
		chainParent.detachChildren();
		for (Sprite sprite : chainList) {
			GameObjectPool.recycleChain(sprite);
		}
		chainList.clear();
		if( switchStar != null ){
			switchStar.collisionEnd(null);
			switchStar = null;
		}
	}

	// directions: 1 up, 2 right, 3 down, 4 left
	float getChainX() {
		// Start of the chain: the tile's middle for up and down, its right edge for right, its
		// left edge for left. Direction 2 with mX 64 gives 96.
		return mX + (mDirection == 1 || mDirection == 3 ? 16 : mDirection == 2 ? 32 : 0);
	}

	float getChainY() {
		return mY + (mDirection == 2 || mDirection == 4 ? 16 : mDirection == 3 ? 32 : 0);
	}

	float getChainWidth() {
		return mDirection == 2 || mDirection == 4 ? chainCount * 32 : 0;
	}

	float getChainHeight() {
		return mDirection == 1 || mDirection == 3 ? chainCount * 32 : 0;
	}

	/**
	 * Direction 4 with mX 64 and chainCount 2: x 64, width 64, end 0.
	 */
	float getChainEndX() {
		float x = getChainX();
		float w = getChainWidth();
		return x + (mDirection == 4 ? -1 : 1) * w;
	}

	float getChainEndY() {
		float y = getChainY();
		float h = getChainHeight();
		return y + (mDirection == 1 ? -1 : 1) * h;
	}

	/**
	 * End offset of the current body; an unforced setLineBody with the same offset does nothing.
	 */
	private float mLastLineEX;
	private float mLastLineEY;

	private void setLineBody(float ex, float ey) {
		setLineBody(ex, ey, false);
	}

	/**
	 * Replaces the body with a line from the entity position to position + (ex, ey). The cast
	 * callback keeps whichever SwitchStar it sees last, and the old star's contact ends before the
	 * new one starts, so a star never stays pressed once the line leaves it.
	 */
	private void setLineBody(float ex, float ey, boolean force) {
		if (force || (mLastLineEX != ex || mLastLineEY != ey)) {
			mLastLineEX = ex;
			mLastLineEY = ey;

			if (mBody != null) {
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
			}
			float sx = 0;
			float sy = 0;
			switch (mDirection) {
			case 1:
				sx = 0;
				sy = 0;
				break;
			case 2:
				sx = 0;
				sy = 0;
				break;
			case 3:
				sx = 0;
				sy = 0;
				break;
			case 4:
				sx = 0;
				sy = 0;
				break;
			}
			mBody = PhysicsFactory.createLineBody(GameData.getInstance().getPhysicsWorld(), getX() + sx, getY() + sy, getX() + sx + ex, getY() + sy
					+ ey, mLineBodyFixture);
			mBody.setUserData(this);

			if( switchStar != null ){
				switchStar.collisionEnd(null);
				switchStar = null;
			}			
			Vector2 startPos = Vector2Pool.obtain((getX() + sx) / 32, (getY() + sy) / 32);
			Vector2 endPos = Vector2Pool.obtain((getX() + sx + ex) / 32, (getY() + sy + ey) / 32);
			if( 0 < startPos.dst(endPos) ) { // skip zero-length ray cast
				GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
					float distance = 1000;
					
					@Override
					public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
						GameObject obj = (GameObject) fixture.getBody().getUserData();
						if( obj != null && obj instanceof SwitchStar) {
							switchStar = (SwitchStar) obj;
						}	
						return -1;
					}
				}, startPos, endPos);
			}
			
			// The pooled vectors are returned whether or not the cast ran.
			Vector2Pool.recycle(startPos);
			Vector2Pool.recycle(endPos);
			
			if( switchStar != null ){
				switchStar.collisionStart(null);
			}
		}
	}

	/**
	 * Forces the rebuild because the start point moved while the offset may be unchanged, and
	 * setLineBody compares only offsets. Direction 2 anchors at the tile's right edge, halfway
	 * down.
	 */
	@Override
	public void setObjectPosition(float pX, float pY) {
		switch (mDirection) {
		case 1:
			setPosition(pX + 16, pY);
			setLineBody(0, -chainCount * 32, true);
			break;
		case 2:
			setPosition(pX + 32, pY + 16);
			setLineBody(chainCount * 32, 0, true);
			break;
		case 3:
			setPosition(pX + 16, pY + 32);
			setLineBody(0, chainCount * 32, true);
			break;
		case 4:
			setPosition(pX, pY + 16);
			setLineBody(-chainCount * 32, 0, true);
			break;
		}
	}

	/**
	 * Turns the tip into a map cell, truncating with (int). Direction 2 at x 96 with chainParent x
	 * 32 gives cell x 3 + 1 = 4. A SwitchStar in the cell makes GameMap look again with the star
	 * passed in. The method returns null unless the object is a wall, a teleport exit, a
	 * TransVelocity or an uneaten Item.
	 */
	public GameObject getSideBrick() {
		float r = chainParent.getX();
		float b = chainParent.getY();
		float l = r + 32;
		int mapx, mapy;
		if (mDirection == 1) {
			mapx = (int) (getX() / 32 + b / 32);
			mapy = (int) (getY() / 32 - r / 32) - 1;
		} else if (mDirection == 2) {
			mapx = (int) (getX() / 32 + r / 32);
			mapy = (int) (getY() / 32 + b / 32);
		} else if (mDirection == 3) {
			mapx = (int) (getX() / 32 + b / 32);
			mapy = (int) (getY() / 32 + r / 32);
		} else // dir=4 left
		{
			mapx = (int) (getX() / 32 - r / 32) - 1;
			mapy = (int) (getY() / 32 + b / 32);
		}
		
		GameObject shiftObj = GameMap.GetObject(mapx, mapy);
		if( shiftObj != null && shiftObj instanceof SwitchStar  ) {
			shiftObj = GameMap.GetObject(mapx, mapy,shiftObj);
		}
		
		if (shiftObj == null || !(shiftObj.isWall() || (shiftObj instanceof TeleportOut) || (shiftObj instanceof TeleportOutFast)
				|| (shiftObj instanceof TransVelocity) || (shiftObj instanceof Item && !((Item) shiftObj).mAte))) {
			shiftObj = null;
		}
		return shiftObj;
	}

	/**
	 * Uses the same cell math as getSideBrick. It has a side effect: a ShiftBrick found here is
	 * stored in shiftShiftBrick, which increase reads right after. A ShiftBrick facing another way
	 * is allowed.
	 */
	public boolean canShiftBrick() {
		float r = chainParent.getX();
		float b = chainParent.getY();
		float l = r + 32;
		
		int mapx;
		int mapy;
		if (mDirection == 1) {
			mapx = (int) (getX() / 32 + b / 32);
			mapy = (int) (getY() / 32 - r / 32) - 1;
		} else if (mDirection == 2) {
			mapx = (int) (getX() / 32 + r / 32);
			mapy = (int) (getY() / 32 + b / 32);
		} else if (mDirection == 3) {
			mapx = (int) (getX() / 32 + b / 32);
			mapy = (int) (getY() / 32 + r / 32);
		} else // dir=4 left
		{
			mapx = (int) (getX() / 32 - r / 32) - 1;
			mapy = (int) (getY() / 32 + b / 32);
		}
		boolean canShift = true;
		GameObject shiftObj = GameMap.GetObject(mapx, mapy);
		
		if( shiftObj != null && canShift ) {
			// An object at cell x 0 or 24, or y 0 or 14, or beyond, is never pushed.
			if( shiftObj.getObjectX() <= 0 || 24 <= shiftObj.getObjectX() || shiftObj.getObjectY() <= 0 || 14 <= shiftObj.getObjectY()){
				canShift = false;
			}
			else if (shiftObj instanceof ShiftBrick) {
				shiftShiftBrick = (ShiftBrick) shiftObj;
				if (shiftShiftBrick.mDirection == mDirection) { 
					if (!shiftShiftBrick.chain.canShiftBrick()) {
						canShift = false;
					}
				}
				
			} else if (shiftObj.isWall() || (shiftObj instanceof TeleportOut) || (shiftObj instanceof TeleportOutFast)
					|| (shiftObj instanceof TransVelocity) || (shiftObj instanceof Item)) {
				// Pushable objects are blocked by a wall or a teleport exit in the next cell along
				// the direction, for example cell (5, 3) pushed right checks (6, 3).
				int x2 = shiftObj.getObjectX() + (mDirection == 2 ? +1 : mDirection == 4 ? -1 : 0);
				int y2 = shiftObj.getObjectY() + (mDirection == 3 ? +1 : mDirection == 1 ? -1 : 0);
				GameObject shiftNearObj = GameMap.GetObject( x2, y2);
				if( shiftNearObj != null ) {
					if( shiftNearObj.isWall() || (shiftNearObj instanceof TeleportOut) || (shiftNearObj instanceof TeleportOutFast) ) {
						canShift = false;
					}
				}
			}
		}

		return canShift;

	}

	/**
	 * Casts 0.5 units (16 pixels) past the tip and reports any other Chain's fixture; this chain's
	 * own body is excluded. The result goes through a field because the anonymous callback cannot
	 * assign a local.
	 */
	public boolean isStuckWithOtherChain() {
		Vector2 startPos = Vector2Pool.obtain(); 
		Vector2 endPos = Vector2Pool.obtain();
		
		if (mDirection == 1) {
			startPos.set(getChainEndX() / 32, getChainEndY() / 32);
			endPos.set(startPos.x, startPos.y - 0.5f);
		} else if (mDirection == 2) {
			startPos.set(getChainEndX() / 32, getChainEndY() / 32);
			endPos.set(startPos.x + 0.5f, startPos.y);
		} else if (mDirection == 3) {
			startPos.set(getChainEndX() / 32, getChainEndY() / 32);
			endPos.set(startPos.x, startPos.y + 0.5f);
		} else // dir = left
		{
			startPos.set(getChainEndX() / 32, getChainEndY() / 32);
			endPos.set(startPos.x - 0.5f, startPos.y);
		}
		

		stuckChain = false;
		
		
		GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
			float distance = 1000;
			@Override
			public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
				
				GameObject obj = (GameObject) fixture.getBody().getUserData();
				
				if( obj != null && obj instanceof Chain && obj != Chain.this) {
					stuckChain = true;
				}
				
				return -1;
			}
		}, startPos, endPos);
		
		
		Vector2Pool.recycle(startPos);
		Vector2Pool.recycle(endPos);
		
		return stuckChain;

	}

	/**
	 * canShiftBrick must run first since it fills shiftShiftBrick, and getSideBrick runs before
	 * createChain so it reads the cell the tip faces now.
	 */
	public void increase() {
		if (!canShiftBrick())
			return;

		GameObject shiftObj = getSideBrick();

		createChain(); 
		
		// A chained brick is kept only when it fires the same way and can itself shift; its tip
		// object is cached for the per-frame pushes.
		if (shiftShiftBrick == null || shiftShiftBrick.mDirection != mDirection) { 
			shiftShiftBrick = null;
		} else {
			if (shiftShiftBrick.chain.canShiftBrick()) {
				shiftShiftSideBrick = shiftShiftBrick.chain.getSideBrick();
			} else {
				shiftShiftBrick = null;
			}
		}

		// Stuck needs both another chain at the tip and something to push. A stuck move goes 16
		// pixels in 0.125 s and a normal one 32 in 0.25 s, the same speed.
		final boolean isStuck = isStuckWithOtherChain() && shiftObj != null ? true : false;

		float duration = isStuck ? 0.125f : 0.25f;
		float sx = chainParent.getX();
		float sy = chainParent.getY();
		float ex = sx + (isStuck ? 16 : 32);
		float ey = sy;

		chainParent.registerEntityModifier(new MoveModifier(duration, sx, ex, sy, ey, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// The line is set half a link short while moving: direction 2 with chainCount 3
				// gives 80 pixels, then 96 on finish.
				if (!isStuck) {
					if (chainCount > 0) {
						if (mDirection == 1) {
							setLineBody(0, -chainCount * 32 + 16);
						} else if (mDirection == 2) {
							setLineBody(chainCount * 32 - 16, 0);
						} else if (mDirection == 3) {
							setLineBody(0, chainCount * 32 - 16);
						} else if (mDirection == 4) {
							setLineBody(-chainCount * 32 + 16, 0);
						}
					}
				}
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				if (!isStuck) {
					if (mDirection == 1) {
						setLineBody(0, -chainCount * 32);
					} else if (mDirection == 2) {
						setLineBody(chainCount * 32, 0);
					} else if (mDirection == 3) {
						setLineBody(0, chainCount * 32);
					} else if (mDirection == 4) {
						setLineBody(-chainCount * 32, 0);
					}
					shiftShiftBrick = null;
					shiftShiftSideBrick = null;
				} else {
					// stuck: move back and drop the chain link again
					chainParent.registerEntityModifier(new MoveModifier(duration, ex, sx, ey, sy, new IEntityModifier.IEntityModifierListener() {

						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

						}

						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
							decrease();
						}
					}) {
						// The return trip keeps pushing on every frame, so the object comes back
						// with the tip before the link is dropped.
						@Override
						protected void onSetValues(IEntity pItem, float pPercentageDone, float pX, float pY) {
							super.onSetValues(pItem, pPercentageDone, pX, pY);
							if (shiftObj != null 
									&& (shiftObj.isWall() || (shiftObj instanceof TeleportOut) || (shiftObj instanceof TeleportOutFast) || (shiftObj instanceof TransVelocity) || (shiftObj instanceof Item))) {
								shiftSideBrick(shiftObj, pX, pY);
							}
							if (shiftShiftBrick != null && shiftShiftSideBrick != null) {
								shiftShiftBrick.chain.shiftSideBrick(shiftShiftSideBrick, 32, 0);
							}
						}
					});
				}
			}
		}) {
			// On every frame the tip object follows chainParent's new x and y, and a chained brick
			// pushes its own tip object one link (32) ahead of its chain.
			@Override
			protected void onSetValues(IEntity pItem, float pPercentageDone, float pX, float pY) {
				super.onSetValues(pItem, pPercentageDone, pX, pY);
				if (shiftObj != null 
						&& (shiftObj.isWall() || (shiftObj instanceof TeleportOut) || (shiftObj instanceof TeleportOutFast) || (shiftObj instanceof TransVelocity) || (shiftObj instanceof Item))) {
					shiftSideBrick(shiftObj, pX, pY);
				}
				if (shiftShiftBrick != null && shiftShiftSideBrick != null) {
					shiftShiftBrick.chain.shiftSideBrick(shiftShiftSideBrick, 32, 0);
				}
			}
		});
	}

	/**
	 * With no links it does nothing. It does not rebuild the line body or move chainParent.
	 */
	public void decrease() {
		if (chainCount > 0) {

			Sprite sprite = chainList.getLast();
			sprite.detachSelf();
			GameObjectPool.recycleChain(sprite);
			chainList.removeLast();
			chainCount--;
		}
	}

	/**
	 * Maps the chain's local (along, across) offset to a top-left position, with -16 centring a
	 * 32-pixel object on the axis. Direction 2 at x 96 with x 32 and y 0 gives (128, getY() - 16).
	 */
	public void shiftSideBrick(GameObject shiftObj, float x, float y) {
		if (mDirection == 1) {
			shiftObj.setObjectPosition(getX() + y - 16, getY() - x - 32);
		} else if (mDirection == 2) {
			shiftObj.setObjectPosition(getX() + x, getY() + y - 16);
		} else if (mDirection == 3) {
			shiftObj.setObjectPosition(getX() + y - 16, getY() + x);
		} else {
			shiftObj.setObjectPosition(getX() - x - 32, getY() + y - 16);
		}
	}
}
