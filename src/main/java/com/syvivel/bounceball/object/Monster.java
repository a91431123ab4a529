/*
 * Runs a patrolling enemy: a 30 px sprite driven by a dynamic Box2D box body, whose physics
 * connector decides each step whether to keep walking, turn around or stop while falling. Ground
 * is found by a short ray cast under the sprite, and walls and ledges ahead are found by asking
 * mCallBack for the tile objects beside and diagonally below the monster, so setCallBack must be
 * called before the first grounded step. Contacts arrive through collisionStart: a player landing
 * from above kills the monster through effect and destoy, while other player contacts kill the
 * player. reset rebuilds the body at the stored start position, and remove tears it down for good.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;
import com.syvivel.util.EntityUtil;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.IAreaShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class Monster extends GameObject implements ITeleportable {
	/**
	 * Set on a stomp or by destoy; once true, collisionPlayer and collisionOther ignore further
	 * contacts.
	 */
	private boolean mDestroied;
	/**
	 * Used only to size the box body in create and to hold that body as user data; create never
	 * attaches it to the scene.
	 */
	protected Rectangle mRect;
	protected Body mBody;
	protected Sprite mBodySprite;
	/**
	 * Horizontal velocity in metres per second; its sign is the walking direction, and the update
	 * flips it at walls, ledges and stalls.
	 */
	private float mSpeed;
	/**
	 * create copies this back into mSpeed, so reset restores the value given by setProperty.
	 */
	private float mOriginSpeed;
	/**
	 * While true the connector update is skipped entirely, so neither steering nor sprite syncing
	 * happens until setPosition has moved the body.
	 */
	private boolean mIsTeleporting;
	private ITeleportBrick mCallBack;
	private boolean mIsWalkingLaser;
	
	/**
	 * Item carried by the monster; effect moves it to the corpse position on death, and
	 * mHasItemSprite is its icon.
	 */
	private GameObject mHasItem;
	private Sprite mHasItemSprite;

	/**
	 * Pixel y of the body from the last step in which it was not rising; used to cancel any upward
	 * movement.
	 */
	private float mLastY;

	/**
	 * pX and pY are pixel coordinates; the speed starts at 3 m/s towards +x until setProperty
	 * changes it.
	 */
	public Monster(int pX, int pY) {
		setWall(true);
		mX = pX;
		mY = pY;
		mLastY = pY;
		mSpeed = 3.0f;
		mOriginSpeed = 3.0f;
		create();
	}

	private void create() {
		// Density 1, no restitution and no friction, so the velocity set each step is not slowed
		// by ground contact; the category and mask decide which bodies it touches.
		final FixtureDef FIX = PhysicsFactory.createFixtureDef(1, 0, 0, false, PhysicsFilter.MONSTER, (short) 63, (short) 0);
		// The 30 px sprite sits 2 px below the cell top inside a 32 px tile.
		mBodySprite = new Sprite(mX, mY + 2, 30, 30, GameData.getInstance().getTexturePack(58), GameData.getInstance().getVMBrick());
		mRect = new Rectangle(mX, mY + 2, 30, 30, GameData.getInstance().getVMBrick());
		attachChild(mBodySprite);

		mSpeed = mOriginSpeed;
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.DynamicBody, FIX);
		// The connector copies the body position to the sprite but not its rotation; its onUpdate
		// override holds all walking logic.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mBodySprite, mBody, true, false) {
			boolean isDropDown;
			boolean isOnTheLaserWall;

			@Override
			public void onUpdate(float pSecondsElapsed) {
				if (!mIsTeleporting) {
					// Both flags start pessimistic each step: the monster counts as falling until
					// the ray below reports any fixture.
					isOnTheLaserWall = false;
					isDropDown = true;
					// fY is the vertical velocity carried into this step's setLinearVelocity.
					float fY = mBody.getLinearVelocity().y;

					// The ray runs diagonally from 0.15 m left of the sprite's centre at its
					// bottom edge to 0.15 m right of centre 20 px lower; a sprite at x 64 with
					// width 30 gives about 2.32 m to 2.62 m. Returning 1 keeps the ray going, so
					// every fixture on it is reported.
					GameData.getInstance().getPhysicsWorld().rayCast(new RayCastCallback() {
						float distance = 1000;

						@Override
						public float reportRayFixture(Fixture pFixture, Vector2 pPoint, Vector2 pNormal, float pFraction) {
							// Assumes each body's user data is a GameObject.
							GameObject pObject = (GameObject) pFixture.getBody().getUserData();
							if (pObject instanceof LaserWall) {
								isOnTheLaserWall = true;
							}
							isDropDown = false;
							return 1;
						}
					}, new Vector2((mBodySprite.getX() + mBodySprite.getWidth() / 2) / 32 - 0.15f, (mBodySprite.getY() + mBodySprite.getHeight()) / 32), new Vector2((mBodySprite.getX() + mBodySprite.getWidth() / 2) / 32 + 0.15f, (mBodySprite.getY() + mBodySprite.getHeight() + 20) / 32));

					boolean fall = false;
					boolean wall = false;
					Vector2 pV = mBody.getLinearVelocity();

					// On a laser wall the tile checks are skipped, and only the stall reversal
					// below can turn the monster.
					if (!isOnTheLaserWall) {

						// Steering happens only when the vertical speed rounds to 0, so 0.4 counts
						// as standing and 0.6 as airborne.
						if (Math.round(mBody.getLinearVelocity().y) == 0) {
							if (0 < mSpeed) {

								// Tile ahead on the right: the column of the sprite's left edge
								// plus one, and the row of the point 8 px below its top; x 100, y
								// 64 gives column 4, row 2.
								GameObject pTile = mCallBack.getObject((int) (mBodySprite.getX() / 32) + 1, (int) ((mBodySprite.getY() + 8) / 32));
								// A missing, non-wall, monster or teleport entrance tile ahead
								// leaves the way open, so the tile diagonally below-ahead is
								// checked next.
								if (pTile == null || !pTile.isWall() || pTile instanceof Monster || pTile instanceof TeleportIn || pTile instanceof TeleportInFast) {
									pTile = mCallBack.getObject((int) (mBodySprite.getX() / 32) + 1, (int) ((mBodySprite.getY() + 8) / 32) + 1);
									// No solid floor ahead (a missing tile, or a TransWall,
									// GreenBrick or OrangeBrick whose wall flag is off) or the
									// right edge reaching the map width turns the monster back
									// instead of walking off.
									if (pTile == null || (pTile instanceof TransWall && !pTile.isWall()) || ((pTile instanceof GreenBrick || pTile instanceof OrangeBrick) && !pTile.isWall())
											|| mBodySprite.getX() + mBodySprite.getWidth() >= GameMap.getMapWidth()) {
										mSpeed = -Math.abs(mSpeed);
										fall = true;
									} else {
										// Solid floor ahead clears the vertical speed and the
										// falling flag, so the monster keeps walking even if the
										// ray missed.
										if (pTile != null && 0 < mSpeed) {
											fY = 0;
											isDropDown = false;
										}
									}
								} else {
									// A solid tile ahead turns the monster towards -x.
									mSpeed = -Math.abs(mSpeed);
									wall = true;
								}
							} else {
								// Speed 0 or below uses the sprite's own column, the cell under
								// its left edge, with the same row and floor rules mirrored and x
								// 0 as the map edge.
								GameObject pTile = mCallBack.getObject((int) (mBodySprite.getX() / 32), (int) ((mBodySprite.getY() + 8) / 32));
								if (pTile == null || !pTile.isWall() || pTile instanceof Monster || pTile instanceof TeleportIn|| pTile instanceof TeleportInFast) {
									pTile = mCallBack.getObject((int) (mBodySprite.getX() / 32), (int) ((mBodySprite.getY() + 8) / 32) + 1);
									if (pTile == null || (pTile instanceof TransWall && !pTile.isWall()) || ((pTile instanceof GreenBrick || pTile instanceof OrangeBrick) && !pTile.isWall())
											|| mBodySprite.getX() <= 0) {
										mSpeed = Math.abs(mSpeed);
										fall = true;
									} else {
										if (pTile != null && mSpeed <= 0) {
											fY = 0;
											isDropDown = false;
										}
									}
								} else {
									mSpeed = Math.abs(mSpeed);
									wall = true;
								}
							}
						}
					}
					// Uses the velocity from the start of this step: if it rounds to 0
					// horizontally and no wall or ledge turn was made, the monster is stuck
					// against something and reverses.
					if (Math.round(mBody.getLinearVelocity().x) == 0 && fall == false && wall == false) {
						mSpeed = mSpeed * -1;
					}
					// Upward velocity is never kept.
					if (fY < 0) {
						fY = 0;
					}
					// With no ground under the ray the horizontal speed is multiplied by 0, so the
					// monster drops straight down.
					mBody.setLinearVelocity(mSpeed * (isDropDown ? 0 : 1), fY);

					// A body that was rising at the start of the step is snapped back to mLastY;
					// otherwise mLastY records the current height, centre in metres minus 0.5 m
					// times 32, so 3.5 m gives 96.
					if (pV.y < 0) {
						mBody.setTransform(mBody.getPosition().x, mLastY / 32 + 0.5f, 0);
					} else {
						mLastY = (mBody.getPosition().y - 0.5f) * 32;
					}

					// The superclass update copies the body position to the sprite; it is skipped
					// with everything else while teleporting.
					super.onUpdate(pSecondsElapsed);
				}
			}
		});
		// Lets collision handlers and the ray cast map a fixture back to this monster.
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		mDestroied = false;
		setWall(true);
	}

	/**
	 * Rebuilds the monster at its start position: the connector, body, shapes and carried item are
	 * torn down in the same order as destoy, then create makes a fresh body at mX, mY with the
	 * origin speed. The connector is unregistered before the body is destroyed because its update
	 * reads mBody.
	 */
	@Override
	public void reset() {
		if(mBodySprite != null){
			PhysicsConnector facePhysicsConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager().findPhysicsConnectorByShape(mBodySprite);
			GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(facePhysicsConnector);
		}
		
		if (mBody != null) {
			GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
			mBody = null;
		}
		if (mRect != null) {
			mRect.detachSelf();
		}
		mRect = null;
		
		if (mBodySprite != null) {
			mBodySprite.detachSelf();
			if (!mBodySprite.isDisposed()) {
				mBodySprite.dispose();
			}
		}
		
		if (mHasItemSprite != null) {
			mHasItemSprite.detachSelf();
			mHasItemSprite.dispose();
			mHasItemSprite = null;
		}
		mHasItem = null;
		
		create();
		// create leaves mLastY unchanged, so it is reset here to the start row.
		mLastY = mY;
	}
	
	/**
	 * Full teardown: destoy frees physics and sprites, then the entity leaves the scene and drops
	 * its callback before the superclass removal.
	 */
	@Override
	public void remove() {
		destoy();
		detachChildren();
		detachSelf();
		dispose();
		mCallBack = null;
		super.remove();
	}

	/**
	 * Skipped when GameData has no instance. Afterwards mBodySprite is null, so getObjectX and
	 * getObjectY return -1, and the wall flag is off.
	 */
	private void destoy() {
		if (GameData.getInstance() != null) {
			mDestroied = true;
			PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			if (mBodySprite != null) {
				PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mBodySprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			}
			if (mBody != null) {
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
			if (mRect != null) {
				mRect.detachSelf();
			}
			mRect = null;

			if (mBodySprite != null) {
				mBodySprite.detachSelf();
				if (!mBodySprite.isDisposed()) {
					mBodySprite.dispose();
				}
			}
			if (mHasItemSprite != null) {
				mHasItemSprite.detachSelf();
				mHasItemSprite.dispose();
				mHasItemSprite = null;
			}
			mHasItem = null;
			setWall(false);
			mBodySprite = null;
		}
	}

	/**
	 * Plays the death effect with an empty listener; unlike a stomp it does not call destoy,
	 * though effect still queues removal of the body.
	 */
	public void die() {
		effect(new IDefaultListener() {
			public void started() {
			}

			public void finishied() {
			}
		});
	}

	/**
	 * The manifold normal is passed unchanged whichever fixture holds the player; with no player,
	 * the body that is not this monster is treated as the other object.
	 */
	public void collisionStart(Contact pContact) {
		final float pX = pContact.getWorldManifold().getNormal().x;
		final float pY = pContact.getWorldManifold().getNormal().y;

		final Object pObjectB = pContact.getFixtureB().getBody().getUserData();
		final Object pObjectA = pContact.getFixtureA().getBody().getUserData();

		if (pObjectB instanceof Player) {
			collisionPlayer((Player) pObjectB, pX, pY);
		} else if (pObjectA instanceof Player) {
			collisionPlayer((Player) pObjectA, pX, pY);
		} else if (pObjectB == Monster.this) {
			collisionOther((GameObject) pObjectA, pX, pY);
		} else {
			collisionOther((GameObject) pObjectB, pX, pY);
		}

	}

	public void collisionPlayer(Player pBall, float pPlayerX, float pPlayerY) {
		if (!mDestroied) {
			pBall.setGravity(true);
			pBall.setFlying(false);
			float pX = pPlayerX;
			float pY = pPlayerY;

			// A normal y below -0.5, such as -1.0, counts as a stomp; anything else, such as a
			// side hit with y 0, kills the player.
			if (pY < -0.5f) {
				GameData.getInstance().getSound().collision();
				// Marked destroyed at once so further contacts are ignored, while destoy itself
				// waits until effect's listener fires.
				mDestroied = true;
				// Bounces the player upward by its jump ability, keeping its horizontal
				// accelerator.
				pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
				mBodySprite.setAlpha(0);
				effect(new IDefaultListener() {
					public void started() {
					}

					public void finishied() {
						destoy();
					}
				});
				// Clearing the wall flag immediately lets tile checks treat this cell as open
				// before the body is gone.
				setWall(false);
			} else {
				pBall.die(new IDefaultListener() {
					public void started() {
					}

					public void finishied() {
						
					}
				});
			}
		}
	}

	public void collisionOther(GameObject pObject, float pOtherX, float pOtherY) {
		if(!mDestroied){
			// Only walls in the monster's row or above, by smaller row number, redirect it; other
			// monsters and teleport entrances are skipped, as the tile checks also treat them as
			// open.
			if (pObject.isWall() && pObject.getObjectY()<=getObjectY()&& !(pObject instanceof Monster) && !(pObject instanceof TeleportIn) && !(pObject instanceof TeleportInFast)) {
				// Only exactly horizontal normals count: x above 0.8 sends the monster to +x and x
				// below -0.2 to -x, so normal (1, 0) gives a positive speed.
				if (pOtherY == 0 && 0.8f < pOtherX) {
					mSpeed = Math.abs(mSpeed);
				} else if (pOtherY == 0 && -0.2f > pOtherX) {
					mSpeed = Math.abs(mSpeed) * -1;
				} 
			}
		}
	}

	/**
	 * Death effect. A carried item is dropped at the body position after 0.075 s. effectLevel × 4 particles
	 * scatter within ±70 px; for example, a star effect of 3 gives 12. The listener is called
	 * after 0.5 s.
	 */
	public void effect(final IDefaultListener pListener) {
		// Holds the particle sprites so they can be recycled and disposed together.
		final Entity effectEntity = new Entity();
		attachChild(effectEntity);
		
		// The item icon is hidden at once and disposed when the effect ends.
		if (mHasItemSprite != null){
			mHasItemSprite.setVisible(false);
		}
		
		if (mHasItem != null && mBodySprite != null) {
    		// After 0.075 s the item is moved 1 px above the sprite position on the update thread;
    		// both references are rechecked because destoy may have cleared them.
    		mBodySprite.registerEntityModifier(new DelayModifier(0.075f, new IEntityModifier.IEntityModifierListener() {
    			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
    			}
    			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
    				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
    					@Override
    					public void run() {
    						if(mHasItem != null && mBodySprite != null){
    	    					mHasItem.setObjectPosition(mBodySprite.getX(), mBodySprite.getY()-1);
    	    				}
    					}
    				});
    			}
    		}));
		}
		
		// Fading from 0 to 0 keeps the sprite invisible and acts as a 0.5 s timer; on finish, on
		// the update thread, the particles return to GameObjectPool, the holder and item icon are
		// disposed and the listener runs.
		mBodySprite.registerEntityModifier(new AlphaModifier(0.5f, 0, 0, new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						for(int i=0; i<effectEntity.getChildCount(); i++){
							Sprite pSprite = (Sprite) effectEntity.getChildByIndex(i);
							GameObjectPool.recycleWeak(pSprite);
						}
						effectEntity.detachChildren();
						effectEntity.detachSelf();
						effectEntity.dispose();
						
						if (mHasItemSprite != null) {
							mHasItemSprite.detachSelf();
							mHasItemSprite.dispose();
							mHasItemSprite = null;
						}
						
						pListener.finishied();
					}
				});
			}
		}));

		int effectLevel = GameData.getInstance().getOption().getStarEffect();
		for (int i = 0; i < (effectLevel * 4); i++) {
			// Each particle starts at the sprite centre with a random scale of 0.15 to 0.45, half
			// alpha and a random tint, then moves to its random target over 0.3 to 0.5 s while
			// rotating.
			float pScale = MathUtils.random(0.15f, 0.45f);
			Sprite sprite = GameObjectPool.obtainWeak();
			sprite.setPosition(mBodySprite.getX() + mBodySprite.getWidth() / 2, mBodySprite.getY() + mBodySprite.getHeight() / 2);
			sprite.setScale(pScale);
			effectEntity.attachChild(sprite);
			sprite.setAlpha(0.5f);
			sprite.setColor(MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));
			int pX = MathUtils.random((int) mBodySprite.getX() - 70, (int) mBodySprite.getX() + 70);
			int pY = MathUtils.random((int) mBodySprite.getY() - 70, (int) mBodySprite.getY() + 70);

			sprite.registerEntityModifier(new MoveModifier(MathUtils.random(0.3f, 0.5f), sprite.getX(), pX, sprite.getY(), pY, EntityUtil.getFinishedAlphaZero()));
			sprite.registerEntityModifier(EntityUtil.getRotationModifier());
		}

		// The connector and body are removed on the update thread so the world is not changed
		// while it may be stepping; mBody becomes null so a later destoy skips it.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
				if (mBodySprite != null) {
					PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mBodySprite);
					pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				}
				if (mBody != null) {
					pPhysicsWorld.destroyBody(mBody);
					mBody = null;
				}
			}
		});
	}

	/**
	 * Only the "speed" key is read; the value must parse as an integer, such as "5" or "-2", and a
	 * negative one starts the monster walking towards -x. It also becomes the origin speed, so
	 * reset keeps it.
	 */
	@Override
	public void setProperty(String pName, String pVaule) {
		if (pName.equals("speed")) {
			mSpeed = Integer.parseInt(pVaule);
			mOriginSpeed = mSpeed;
		}
	}

	/**
	 * Supplies the tile lookup used on each grounded step.
	 */
	public void setCallBack(ITeleportBrick pCallBack) {
		mCallBack = pCallBack;
	}

	/**
	 * The target is in pixel coordinates; pExtra is ignored.
	 */
	@Override
	public void teleport(float pX, float pY, Object pExtra) {
		setPosition(pX, pY);
	}

	public void setPosition(final float pX, final float pY) {
		// Set at once so the connector stops steering, and cleared in the same update-thread task
		// that moves the body.
		mIsTeleporting = true;
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (mBody != null) {
					// Pixels are divided by 32 to get metres, and mLastY is recomputed so the
					// anti-rising snap does not pull the body back to its old height.
					mBody.setTransform(pX / 32, pY / 32, 0);
					mLastY = (mBody.getPosition().y - 0.5f) * 32;
					mIsTeleporting = false;
				}
			}
		});
	}

	/**
	 * Carries at most one item: the 18 px icon at 6, 6 is centred in the 30 px body sprite, and
	 * false is returned, keeping the old item, when one is already held.
	 */
	public boolean setHasItem(GameObject pItem, ITextureRegion pTexutre) {
		if (mHasItem == null) {
			mHasItem = pItem;
			mHasItemSprite = new Sprite(6, 6, 18, 18, pTexutre, GameData.getInstance().getVMBrick());
			mBodySprite.attachChild(mHasItemSprite);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Builds a six-point polygon from the shape's scaled size: sides inset 1 px, the bottom edge
	 * 2.5 px in from each side, and the lower corners cut from 8.25 px above the bottom. For a 30
	 * px square the half size is 15/32 m, so the left side lies at -14 px and the cut starts 6.75
	 * px below the centre.
	 */
	private static Body createMonsterHexagonBody(final PhysicsWorld pPhysicsWorld, final IAreaShape pAreaShape, final BodyDef.BodyType pBodyType, final FixtureDef pFixtureDef) {
		final float halfWidth = pAreaShape.getWidthScaled() * 0.5f / 32;
		final float halfHeight = pAreaShape.getHeightScaled() * 0.5f / 32;
		final float topY = -halfHeight;
		final float bottomY = halfHeight;
		final float leftX = -halfWidth + 1f/32;
		final float rigthX = halfWidth - 1f/32;
		final float leftXForVertex0 = -halfWidth + 2.5f/32;
		final float rigthXForVertex0 = halfWidth - 2.5f/32;
		final float topYForVertex5 = topY + 8.25f/32;
		final float bottomYForVertex5 = bottomY - 8.25f/32;

		final Vector2[] vertices = { 
				new Vector2(leftX, topY), 
				new Vector2(rigthX, topY),
				new Vector2(rigthX, bottomYForVertex5), 
				new Vector2(rigthXForVertex0, bottomY), 
				new Vector2(leftXForVertex0, bottomY), 
				new Vector2(leftX, bottomYForVertex5) 
		};

		return PhysicsFactory.createPolygonBody(pPhysicsWorld, pAreaShape, vertices, pBodyType, pFixtureDef);
	}

	/**
	 * Tile column of the sprite centre: x 100 with width 30 gives 115 / 32, column 3; -1 once the
	 * sprite is gone.
	 */
	@Override
	public int getObjectX() {
		if(mBodySprite != null){
			return (int) ((mBodySprite.getX()+(mBodySprite.getWidth()/2))/32);
		}
		return -1;
	}
	
	/**
	 * Tile row of the sprite centre, computed like getObjectX; -1 once the sprite is gone.
	 */
	@Override
	public int getObjectY() {
		if(mBodySprite != null){
			return (int) ((mBodySprite.getY()+(mBodySprite.getHeight()/2))/32);
		}
		return -1;
	}
}
