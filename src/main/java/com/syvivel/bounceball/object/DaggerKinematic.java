/*
 * A rotating blade hazard that moves back and forth along one axis and calls die on any Player or
 * Monster it touches. Map properties arrive through setProperty, then endProperty builds the
 * sprite and a kinematic sensor body and starts the motion, so all properties must be set before
 * endProperty. On each physics step the connector asks the ITeleportBrick callback for the tile
 * just ahead and reverses when that tile holds a wall or an ElipsePoint. The callback is used
 * without a null check, so setCallBack must be called before the first step.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.syvivel.data.GameData;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class DaggerKinematic extends GameObject {

	/**
	 * Placement position in pixels, used to build the sprite and to place the body again in reset.
	 */
	private float mX, mY;
	/**
	 * Speed in Box2D units per second; on every step the moving component is forced back to this
	 * size.
	 */
	private float mSpeed;
	private boolean mON;
	private boolean mReverse;
	
	private Sprite mSprite;
	private Body mBody;
	private boolean mModeHorizon; // 좌 -> 우, 위 -> 아래
	private ITeleportBrick mCallBack;
	/**
	 * Set by the connector when the tile ahead blocks the path, used in the same step to flip the
	 * velocity, and cleared again by reset.
	 */
	private boolean mArrowChange;
	private Vector2 mTempVelocity;

	public DaggerKinematic(int x, int y) {
		// isWall() then returns true for this object, and that is the test the connector's
		// lookahead applies to the objects it finds.
		setWall(true);
		mX = x;
		mY = y;
		mModeHorizon = true;
		mSpeed = 3;
		mON = true;
		mReverse = false;
	}

	@Override
	public void reset() {
		mArrowChange = false;
		if(mModeHorizon) {
			// A horizontal blade is centred on x using half the sprite width, while y is the tile
			// top plus half a unit: mX 64, width 32 and mY 96 give (2.5, 3.5).
			mBody.setTransform((mX+(mSprite.getWidth()/2))/32.0f, mY/32.0f + 0.5f,0);
			// Every reset restarts motion in the starting direction, whichever way it was heading.
			mBody.setLinearVelocity(mReverse ? -mSpeed : mSpeed, 0);

		} else {
			mBody.setTransform(mX/32.0f +0.5f, mY/32.0f + 0.5f,0);
			mBody.setLinearVelocity(0, mReverse ? -mSpeed : mSpeed);
		}
	}

	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(
						mSprite);

		// The connector is unregistered before the body is destroyed so that no later update reads
		// the destroyed body.
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);

		mSprite.detachChildren();
		detachChild(mSprite);
		mSprite.dispose();
		detachSelf();
		dispose();
		
		mCallBack = null;

		super.remove();
	}

	@Override
	public void collisionStart(Contact contact) {
		Vector2 normal = contact.getWorldManifold().getNormal();
		final float normalX = normal.x;
		final float normalY = normal.y;

		// Both fixtures are checked because Box2D does not fix which side of the contact this body
		// is on; fixture B is tested first.
		Object o1 = contact.getFixtureB().getBody().getUserData();
		Object o2 = contact.getFixtureA().getBody().getUserData();
		if (o1 instanceof Player) {
			collision((Player) o1, normalX, normalY);
		} else if (o2 instanceof Player) {
			collision((Player) o2, normalX, normalY);
		}
		
		// This check is separate from the player check, so one call can handle both kinds of
		// contact.
		if(o1 instanceof Monster) {
			((Monster)o1).die();
		} else if( o2 instanceof Monster) {
			((Monster)o2).die();
		}
	}

	/**
	 * Clears the ball's gravity, flying and wall-jump states before calling die; the normal is not
	 * used.
	 */
	public void collision(final Player pBall, float normalX, final float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);

		pBall.die(null);
	}

	/**
	 * Unknown names are ignored, and "direction" and "reverse" can only change their flags away
	 * from the defaults, never back.
	 */
	@Override
	public void setProperty(String pName, String pVaule) {
		if (pName.equals("speed")) {
			// Float.parseFloat throws NumberFormatException on a value that is not a number.
			mSpeed = Float.parseFloat(pVaule);
		} else if (pName.equals("direction")) {
			if (pVaule.equals("vertical")) {
				mModeHorizon = false;
			}
		} else if (pName.equals("reverse")) {
			if ( pVaule.equals("true")) {
					mReverse = true;
			}
		}
	}

	@Override
	public void endProperty() {
		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(26), GameData.getInstance().getVMBrick());
		// The sensor fixture reports contacts but never pushes bodies, and a kinematic body keeps
		// the velocity it is given whatever it hits.
		mBody = PhysicsFactory.createCircleBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.KinematicBody, PhysicsFactory.createFixtureDef(0.5f, 0, 0.0f, true));
		
		if(mModeHorizon) {
			mBody.setLinearVelocity(mReverse ? -mSpeed : mSpeed, 0);
			mTempVelocity = Vector2Pool.obtain(mSpeed, 0);
		} else {
			mBody.setLinearVelocity(0, mReverse ? -mSpeed : mSpeed);
			mTempVelocity = Vector2Pool.obtain(0, mSpeed);
		}
		
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite,mBody,true,true) {
			@Override
			public void onUpdate(float pSecondsElapsed) {
				
				// Only the sign of the current velocity gives the direction; below, its size is
				// reset to mSpeed.
				Vector2 vel = mBody.getLinearVelocity();
				
				Vector2 bodyCenter = mBody.getWorldCenter();
				bodyCenter.set(bodyCenter.x * 32.0f,
						bodyCenter.y * 32.0f);
				
				// 진행 방향 앞 칸에 벽이 있으면 방향을 뒤집는다
				if(mModeHorizon) {
					if(vel.x<0) {
						vel.x = -1*mSpeed;
						// When moving toward negative x, the tile checked is the one under the
						// sprite's left edge: x 70 gives column 2.
						GameObject obj = mCallBack.getObject((int)(mSprite.getX()/32.0f), (int)(mSprite.getY()/32.0f));
						if(obj!=null)
						{
							if( obj.isWall() || obj instanceof ElipsePoint) {
								mArrowChange = true;
							}
						}
					}else{
						vel.x = mSpeed;
						// When moving toward positive x, the right edge is used: x 64 with width
						// 32 gives column 3, the tile just past the sprite.
						GameObject obj = mCallBack.getObject((int)((mSprite.getX()+mSprite.getWidth())/32.0f), (int)(mSprite.getY()/32.0f));
						if(obj!=null)
						{
							if( obj.isWall() || obj instanceof ElipsePoint) {
								mArrowChange = true;
							}
						}
						
					}
				} else {
					if(vel.y<0) {
						vel.y = -1*mSpeed;
						GameObject obj = mCallBack.getObject((int)(mSprite.getX()/32.0f), (int)(mSprite.getY()/32.0f));
						if(obj!=null)
						{
							if( obj.isWall() || obj instanceof ElipsePoint) {
								mArrowChange = true;
							}
						}
					}else{
						vel.y = mSpeed;
						// When moving toward positive y, the row under the bottom edge, y plus
						// height, is checked.
						GameObject obj = mCallBack.getObject((int)(mSprite.getX()/32.0f), (int)((mSprite.getY()+mSprite.getHeight())/32.0f));
						if(obj!=null)
						{
							if( obj.isWall() || obj instanceof ElipsePoint) {
								mArrowChange = true;
							}
						}
					}
				}
				
				if(mArrowChange) {
					mArrowChange = false;
					// Negating both components reverses travel along whichever axis is active.
					vel.x *= -1;
					vel.y *= -1;
				}
				
				mBody.setLinearVelocity(vel);
				
				super.onUpdate(pSecondsElapsed);
			};
		});
		attachChild(mSprite);
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		
		// Spins the sprite one full turn every 2.5 seconds and repeats without end.
		mSprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(2.5f, 0,360)));
	}
	
	public void setCallBack(ITeleportBrick callBack) {
		mCallBack = callBack;
	}
}
