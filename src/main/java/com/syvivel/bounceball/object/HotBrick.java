/*
 * A dynamic brick that, once endProperty starts it, keeps launching itself in one of four
 * directions (mDirection 1–4). On each cycle a fill sprite fades in over half a second, and at the
 * end of the fade the launch velocity is set. A custom PhysicsConnector pins the body on the axis
 * across its travel and applies forces against gravity, so the brick keeps to a straight line. Any
 * Player or Monster touching it dies. reset destroys and rebuilds the body and sprites through
 * create and then replays endProperty. teleport, portal and setPositionWithVelocity move the body
 * from the update thread.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.shape.IShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class HotBrick extends GameObjectPhysics implements ITeleportable, IPortalable {
	protected Sprite mSprite;
	protected Sprite mFillSprite;
	protected boolean mDroped;
	/**
	 * Length of one launch cycle in seconds; set by "speed".
	 */
	protected float mTime;
	/**
	 * Delay in seconds before the first cycle. Zero starts at once.
	 */
	protected float mWaittime;
	/**
	 * Stored negated: the "velocity" property 12 becomes −12, which is also the default.
	 */
	protected float mVelocity;
	protected int mDirection;	
	/**
	 * The spawn pixel position. create restores mX and mY from it, so reset returns to spawn even
	 * after teleport has changed mX and mY.
	 */
	protected int mOriginX;
	protected int mOriginY;
	
	public HotBrick(int ox, int oy) {
		setWall(true);
		mX = ox;
		mOriginX = ox;
		
		mY = oy;
		mOriginY = oy;
		mTime = 2f;
		mWaittime = 0;
		mVelocity = -12.f;
		mDirection = 1;
		create();
	}

	private void create() {
		this.mX = mOriginX;

		this.mY = mOriginY;

		// The 30×30 sprite sits 1 pixel inside the 32-pixel tile, so the box body is smaller than
		// the tile on every side.
		mSprite = new Sprite(mX + 1, mY + 1, 30, 30, GameData.getInstance().getTexturePack(40), GameData.getInstance().getVMBrick());
		attachChild(mSprite);

		FixtureDef pFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.DynamicBody, pFixtureDef);
		// Rotation updates are off; the sprite's angle comes from setRotation in endProperty.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, false) {
			int waitFrame = 0;
			@Override
			public void onUpdate(final float pSecondsElapsed) {
				final IShape shape = this.mShape;
				final Body body = this.mBody;

				if(this.mUpdatePosition) {
					// Directions 2 and 4 travel horizontally. fgravity is the body's weight with
					// the sign flipped, so it cancels gravity along y.
					if(mDirection != 1 && mDirection != 3) {
						float mass = mBody.getMass();
						float fgravity = mass *(GameData.getInstance().getPhysicsWorld().getGravity().y * -1.0f);

						if(mDirection == 2) {
							// A horizontal force equal in size to the weight is added: its sign is
							// −gravity.y for direction 2 and +gravity.y for direction 4.
							mBody.applyForce(new Vector2(GameData.getInstance().getPhysicsWorld().getGravity().y * -1.0f * mass, fgravity), mBody.getWorldCenter(), true);
						} else {
							mBody.applyForce(new Vector2(GameData.getInstance().getPhysicsWorld().getGravity().y * 1.0f * mass, fgravity), mBody.getWorldCenter(), true);
						} 
						

						// For the first 10 updates, y is snapped to the spawn row centre. For
						// example, mY = 64 and half-height 15 give (64 + 1 + 15) / 32 = 2.5. After
						// that the current position is kept and only the angle is reset to 0.
						if(waitFrame < 10) {
							waitFrame++;
							body.setTransform(body.getPosition().x, (mY + 1 + this.mShapeHalfBaseHeight) / 32f, 0.0f);
						} else {
							body.setTransform(body.getPosition().x, body.getPosition().y, 0.0f);
						}
						
						final Vector2 position = body.getPosition();
						final float pixelToMeterRatio = this.mPixelToMeterRatio;
						// The default connector update is replaced, so the sprite must be placed
						// from the body here.
						shape.setPosition(position.x * pixelToMeterRatio - this.mShapeHalfBaseWidth, position.y * pixelToMeterRatio - this.mShapeHalfBaseHeight);

						// Zeroing vertical velocity keeps horizontal travel from drifting.
						mBody.setLinearVelocity(mBody.getLinearVelocity().x, 0);
					} else {
						if(mDirection == 3) {
							float mass = mBody.getMass();
							float fgravity = mass *(GameData.getInstance().getPhysicsWorld().getGravity().y * -1.0f);
							// Direction 3 pushes with twice the weight against gravity, leaving a
							// net force of one weight opposite to gravity. Direction 1 falls under
							// plain gravity.
							mBody.applyForce(new Vector2(0, fgravity * 2.0f), mBody.getWorldCenter(), true);
						}
						// x is locked to the spawn column centre for vertical travel.
						body.setTransform((mX + 1 + this.mShapeHalfBaseWidth) / 32f, body.getPosition().y, 0.0f);
						
						final Vector2 position = body.getPosition();
						final float pixelToMeterRatio = this.mPixelToMeterRatio;
						shape.setPosition(position.x * pixelToMeterRatio - this.mShapeHalfBaseWidth, position.y * pixelToMeterRatio - this.mShapeHalfBaseHeight);
					}
				} 
			}
		});

		mBody.setUserData(this);
		mSprite.setUserData(mBody);

		// As a child of mSprite at local (0,0), the fill follows and rotates with the brick. It
		// starts fully transparent.
		mFillSprite = new Sprite(0, 0, 30, 30, GameData.getInstance().getTexturePack(41), GameData.getInstance().getVMBrick());
		mFillSprite.setAlpha(0.0f);
		mSprite.attachChild(mFillSprite);
	}

	public void enableGenerator() {
		// Each loop holds alpha 0 for mTime − 0.5 s, then fades to 1 over 0.5 s and launches. With
		// mTime = 2 that means 1.5 s hidden, 0.5 s fade, and a launch every 2 s.
		mFillSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(mTime - 0.5f, 0.0f, 0.0f)
					, new AlphaModifier(0.5f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
					}

					@Override
					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {

						// With mVelocity = −12, direction 1 gets (0, −12), 2 gets (12, 0), 3 gets
						// (0, 12) and 4 gets (−12, 0). Any other value sets no velocity.
						switch(mDirection) {
							case 1 :
								mBody.setLinearVelocity(0, mVelocity);
								break;
							case 2 :
								mBody.setLinearVelocity(-mVelocity, 0);
								break;
							case 3 :
								mBody.setLinearVelocity(0, -mVelocity);
								break;
							case 4 :
								mBody.setLinearVelocity(mVelocity, 0);
								break;
						}
					}
			}))));
	}

	public void reset() {
		// Teardown order is fill, connector, body, then sprite. Each step is null-guarded, so
		// reset survives objects already released. endProperty then restarts the cycle with the
		// current properties.
		if(mFillSprite != null) {
			mFillSprite.detachSelf();
			if(!mFillSprite.isDisposed()) {
				mFillSprite.dispose();
			}
			mFillSprite = null;
		}
		if(mSprite != null) {
			final PhysicsConnector pPhysicsConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager()
					.findPhysicsConnectorByShape(mSprite);
			GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(pPhysicsConnector);
		}
		if(mBody != null) {
			GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
			mBody = null;
		}
		if(mSprite != null) {
			mSprite.detachSelf();
			if(!mSprite.isDisposed()) {
				mSprite.dispose();
			}
		}
		mSprite = null;

		create();

		endProperty();
		super.reset();
	}
	
	@Override
	public void remove() {
		// There are no null guards, so this relies on being called once.
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector pPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager()
				.findPhysicsConnectorByShape(mSprite);

		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		
		mFillSprite.detachSelf();
		mFillSprite.dispose();
		mFillSprite = null;
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;

		detachChildren();
		detachSelf();
		this.dispose();
		super.remove();
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		// Values go through Float.parseFloat or Integer.parseInt, which throw
		// NumberFormatException on text that is not a number.
		if(pName.equals("speed")) {
			mTime = Float.parseFloat(pVaule);
		}
		else if(pName.equals("waittime")) {
			mWaittime = Float.parseFloat(pVaule);
		}
		else if(pName.equals("velocity")) {
			mVelocity = Float.parseFloat(pVaule) * -1.0f;
		}
		else if(pName.equals("direction")) {
			mDirection = Integer.parseInt(pVaule);
		}
	}

	@Override
	public void endProperty() {
		// A MoveXModifier from x to the same x moves nothing. It only acts as a timer that calls
		// enableGenerator after mWaittime seconds.
		if(0 < mWaittime) {
			this.registerEntityModifier(new MoveXModifier(mWaittime, this.getX(), this.getX()
				, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {

					}
					@Override
					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
						enableGenerator();
					}
				}
			));		
		} else {
			enableGenerator();
		}
		
		// Directions 1–4 rotate the sprite by 0, 90, 180 and 270 degrees.
		if(mDirection == 1) {
			mSprite.setRotation(0.0f);
		} else if(mDirection == 2) {
			mSprite.setRotation(90.0f);
		} else if(mDirection == 3) {
			mSprite.setRotation(180.f);
		} else if(mDirection == 4) {
			mSprite.setRotation(270.f);
		}
		
	}

	@Override
	public void collisionStart(Contact contact) {
		float nx = contact.getWorldManifold().getNormal().x;
		float ny = contact.getWorldManifold().getNormal().y;

    	Object a = contact.getFixtureB().getBody().getUserData();
    	Object b = contact.getFixtureA().getBody().getUserData();
    	
    	if(a instanceof Player) {
    		collision((Player) a, nx, ny);
    	}
    	
    	else if(b instanceof Player) {
    		collision((Player) b, nx, ny);
    	}
    	
    	// Checked separately from the Player branch, so one contact can affect both.
    	if(a instanceof Monster) {
    		((Monster) a).die();
    	}
    	
    	else if(b instanceof Monster) {
    		((Monster) b).die();
    	}
	}

	public void collision(Player pBall, float nx, float ny) {
		pBall.die(null);
	}
	
	// ITeleportable method
	public void teleport(float ox, float oy, final Object pArg) {
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(pArg != null) {
					Body body = (Body) pArg;
					body.setTransform(ox / 32f, oy / 32f, 0.0f);
					
					mX = (int)(ox - 16.0f);
					mY = (int)(oy - 16.0f);
				}
				
			}
		});
	}
	
	@Override
	public int getObjectX() {
		// The sprite's pixel position is divided by 32 to give a tile index. Because of the
		// 1-pixel inset, x = 65 gives 2.
		return (int)mSprite.getX() / 32;
	}
	
	@Override
	public int getObjectY() {
		return (int)mSprite.getY() / 32;
	}

	@Override
	public void portal(int pFrom, float fx, float fy, int pTo, float tx, float ty, Object pArg) {
		float x = 0.0f;
		float y = 0.0f;
		
		if(pTo == 1) {
			ty -= 8.0f; 
			if(pFrom == 1) {
				x = mBody.getLinearVelocity().x;
				y = mBody.getLinearVelocity().y * -1.0f - 0.15f;
			} else if(pFrom == 3) {
				x = mBody.getLinearVelocity().x;
				y = mBody.getLinearVelocity().y;
			} else if(pFrom == 4) {
				x = mBody.getLinearVelocity().y;
				y = mBody.getLinearVelocity().x;
			} else {	
				x = mBody.getLinearVelocity().y;
				y = mBody.getLinearVelocity().x;
			}
		}
		
		else if(pTo == 2) {
			tx += 8.0f; 
			if(pFrom == 1) {
				x = mBody.getLinearVelocity().y/ 1.45f;
				y = -Math.abs(mBody.getLinearVelocity().x);
			}  else if(pFrom == 3) {
				x = -mBody.getLinearVelocity().y/ 1.45f;
				y = -Math.abs(mBody.getLinearVelocity().x);
			} else if(pFrom == 4) {
				x = mBody.getLinearVelocity().y;
				y = mBody.getLinearVelocity().x;
			} else {	
				x = -mBody.getLinearVelocity().x;
				y = mBody.getLinearVelocity().y;
			}
		}
		
		else if(pTo == 3) {
			ty += 8.0f; 
			if(pFrom == 1) {
				x = mBody.getLinearVelocity().x;
				y = mBody.getLinearVelocity().y;
			}
		}
		
		else {
			tx -= 8.0f;
			if(pFrom == 1) {
				x = -(mBody.getLinearVelocity().y/ 1.45f);
				y = -Math.abs(mBody.getLinearVelocity().x);
			}  else if(pFrom == 3) {
				x = mBody.getLinearVelocity().y/ 1.45f;
				y = -Math.abs(mBody.getLinearVelocity().x);
			} else if(pFrom == 4) {
				x = -mBody.getLinearVelocity().x;
				y = mBody.getLinearVelocity().y;
			} else {	
				x = mBody.getLinearVelocity().y;
				y = mBody.getLinearVelocity().x * -1.0f;
			}
		}
		
		
		setPositionWithVelocity(tx, ty, x, y, pTo);
	}

	public void setPositionWithVelocity(float x, float y, float vx, float vy, int pDir) {
		// The arguments are copied into finals for the Runnable. mX is converted back to the
		// top-left by subtracting 16.
		final float fx = x;
		final float fy = y;
		final float fvx = vx;
		final float fvy = vy;
		
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(mBody != null) {
					mBody.setTransform(fx / 32f, fy / 32f, 0.0f);
					mBody.setLinearVelocity(fvx, fvy);
					mX = (int)(fx - 16.0f);
				}
			}
		});
	}
}
