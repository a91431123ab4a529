/*
 * Implements a static brick that catches the player's ball and launches it in one of eight
 * directions chosen by a rotating arrow. On contact with a Player, collision parks the ball hidden
 * and motionless on the brick and starts a repeating timer that steps mDirection clockwise from up
 * and moves the arrow sprite around the tile edge. A later call to action reads mDirection, puts
 * the ball one tile away in that direction, makes it dynamic with matching accelerations, stops
 * the timer and plays the jump animation on the opposite side. mDirection and mTimer are shared
 * between the timer callback, action and reset.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class FlyEightBrick extends GameObjectPhysics {
	/**
	 * Visible 32x32 brick sprite; its physics connector keeps it in step with mBody, and its x and
	 * y anchor the arrow and effect placement.
	 */
	protected Sprite mRect;
	/**
	 * Repeating arrow timer; a new one replaces any previous one on each collision, and action
	 * clears it.
	 */
	private TimerHandler mTimer;
	/**
	 * Arrow icon, kept invisible until the first timer tick and hidden again by action and reset.
	 */
	private Sprite mSpriteDirection;
	/**
	 * Current launch direction: 0 before the first tick, then 1 to 8 clockwise starting at up.
	 */
	private int mDirection;
	/**
	 * One-shot jump animation shown only while it plays.
	 */
	private AnimatedSprite mEffect;
	
	public FlyEightBrick(int x, int y, int tileID) {
		mX = x;
		mY = y;
		setWall(true);
		
		// Density 1, elasticity 0, friction 0.2.
		FixtureDef boxFixtureDef = PhysicsFactory.createFixtureDef(1f, 0f, 0.2f);
		// The tileset region index is tileID minus one, so tileID 1 selects the first region.
		mRect = new Sprite(x, y, 32, 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(tileID -1), GameData.getInstance().getVMBrick());
		attachChild(mRect);
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, boxFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		// Contact callbacks find this object through the body's user data.
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		
		mSpriteDirection = new Sprite(0, 0, GameData.getInstance().getTexturePack(35), GameData.getInstance().getVMBrick());
		mSpriteDirection.setAlpha(0.0f);
		attachChild(mSpriteDirection);

		mEffect = new AnimatedSprite(x, y, GameData.getInstance().getTexture().mAniJump, GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0.0f);
		attachChild(mEffect);
		
		mDirection = 0;
	}

	/**
	 * Returns the brick to its idle state, so the next timer starts again from up.
	 */
	public void reset () {
		mDirection = 0;
				
		if (mTimer != null) {
			this.unregisterUpdateHandler(mTimer);
		}
		
		mSpriteDirection.setAlpha(0.0f);
		super.reset ();
	}
	
	/**
	 * Unregisters the physics connector before destroying the body, then disposes the effect and
	 * brick sprites and finally this entity.
	 */
	public void remove() {
		PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		
		physicsWorld.destroyBody(mBody);
		mBody = null;
		
		mEffect.detachSelf();
		mEffect.dispose();
		mEffect = null;
		
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		this.detachSelf();
		this.dispose();
		
		super.remove();
	}
	
	/**
	 * Only one collision runs per contact, because fixture B's owner is checked before fixture
	 * A's.
	 */
	@Override
	public void collisionStart(final Contact contact) {
		float nx = contact.getWorldManifold().getNormal().x;
		float ny = contact.getWorldManifold().getNormal().y;
		
		Object bodyB = contact.getFixtureB().getBody().getUserData();
		Object bodyA = contact.getFixtureA().getBody().getUserData();
		
		if (bodyB instanceof Player) {
			collision ((Player) bodyB, nx, ny);
		} else if (bodyA instanceof Player) {
			collision ((Player) bodyA, nx, ny);
		}
	}
	
	/**
	 * nx and ny are accepted but not used; the ball is caught from any side.
	 */
	public void collision(Player ball, float nx, float ny) {
		// The ball is made static and hidden and parked on the brick centre. Body positions are in
		// 32-pixel units, so a body at (3.5, 2.5) puts the ball at (112, 80).
		// Box2D refuses body changes during a world step (contact callback), so it waits.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				if(ball.getBody() != null)
					ball.getBody().setType(BodyDef.BodyType.StaticBody);
			}
		});
		// Clearing acceleration and the wall jump state stops any motion the ball carried in
		// before it is launched again.
		ball.setAccelerator(0.0f);
		ball.setFlying (true);
		
		ball.setWallJump (false, 0);
		
		ball.getSprite().setAlpha(0.0f);
		ball.setPosition(mBody.getPosition().x*32, mBody.getPosition().y*32);
		// Registering this brick on the ball ties the ball to it until action releases it with
		// null.
		ball.setSpecialBrick(this);
		
		// 움직이는 화살표 아이콘...
		if(mTimer != null)
			unregisterUpdateHandler(mTimer);
		mTimer = new TimerHandler(0.2f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				// Offsets inside the 32-pixel tile are 3, 11 or 12, and 19, which place the arrow
				// on the top, middle or bottom row and the left, centre or right column.
				int x = (int) mRect.getX();
				int y = (int) mRect.getY();
				
				GameData.getInstance().getSound().tick(); // tick
				
				mSpriteDirection.setAlpha(1.0f);
				mDirection += 1;
				
				// Wraps after direction 8 (up-left) back to 1 (up); the first tick after 0 also
				// lands on 1.
				if (8 < mDirection) {
					mDirection = 1;
				}
				if (mDirection == 1) { // up
					mSpriteDirection.setPosition(x+11, y+3);
					// Rotation 0 points right, so up is 270 and each step adds 45 degrees.
					mSpriteDirection.setRotation(270.0f);
				}
				else if (mDirection == 2) {
					mSpriteDirection.setPosition(x+19, y+3);
					mSpriteDirection.setRotation(315.0f);
				} else if (mDirection == 3) {
					mSpriteDirection.setPosition(x+19, y+11);
					mSpriteDirection.setRotation(0.0f);
				} else if (mDirection == 4) {
					mSpriteDirection.setPosition(x+19, y+19);
					mSpriteDirection.setRotation(45.0f);
				} else if (mDirection == 5) {
					mSpriteDirection.setPosition(x+12, y+19);
					mSpriteDirection.setRotation(90.0f);
				} else if (mDirection == 6) {
					mSpriteDirection.setPosition(x+3, y+19);
					mSpriteDirection.setRotation(135.0f);
				} else if (mDirection == 7) {
					mSpriteDirection.setPosition(x+3, y+11);
					mSpriteDirection.setRotation(180.0f);
				} else {
					mSpriteDirection.setPosition(x+3, y+3);
					mSpriteDirection.setRotation(225.0f);
				}
			}
		});
		this.registerUpdateHandler(mTimer);
	}

	/**
	 * Plays the jump animation once at 50 ms per frame, showing it only between start and finish.
	 */
	public void effect ()
	{
		mEffect.animate(50, false, new AnimatedSprite.IAnimationListener () {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {	
				mEffect.setAlpha(1.0f);
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,	int pRemainingLoopCount, int pInitialLoopCount) { }
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,	int pOldFrameIndex, int pNewFrameIndex) { }
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {	
				mEffect.setAlpha(0.0f);
			}
		});
	}
	@Override
	public int action (final Object ball, Object something) {
		int x = (int) mRect.getX();
		int y = (int) mRect.getY();
		GameData.getInstance().getSound().jump();
		
		Player ball0 = (Player) ball;
		ball0.setEightFlying();
		
		
		// point is a unit tile offset from the brick centre; y is negative for up, matching screen
		// coordinates.
		Vector2 point = Vector2Pool.obtain(0.0f, 0.0f);
		float accel = 0.0f;
		float vAccel = 0.0f;
		
		if (mDirection <= 1) // up
		{
			point.y = -1f;
			
			vAccel = -10.0f;
			// The effect sits on the tile opposite the launch direction and is rotated to face it,
			// e.g. launching up places it below at y+32.
			mEffect.setPosition(x, y+32);
			mEffect.setRotation(0.0f);
		}
		else if (mDirection == 2)
		{
			point.x = 1f;
			point.y = -1f;
			
			accel = 10.0f;
			vAccel = -10.0f;
			mEffect.setPosition(x-32, y+32);
			mEffect.setRotation(45.0f);
		}
		else if (mDirection == 3)
		{
			point.x = 1f;
			
			accel = 10.0f;
			mEffect.setPosition(x-32, y);
			mEffect.setRotation(90.0f);
		}
		else if (mDirection == 4)
		{
			point.x = 1f;
			point.y = 1f;
			
			accel = 10.0f;
			vAccel = 10.0f;
			mEffect.setPosition(x-32, y-32);
			mEffect.setRotation(135.0f);
		}
		else if (mDirection == 5)
		{
			point.y = 1f;
			
			vAccel = 10.0f;
			mEffect.setPosition(x, y-32);
			mEffect.setRotation(180.0f);
		}
		else if (mDirection == 6)
		{
			point.x = -1f;
			point.y = 1f;
			
			accel = -10.0f;
			vAccel = 10.0f;
			mEffect.setPosition(x+32, y-32);
			mEffect.setRotation(225.0f);
		}
		else if (mDirection == 7)
		{
			point.x = -1f;
			
			accel = -10.0f;
			mEffect.setPosition(x+32, y);
			mEffect.setRotation(270.0f);
		}
		else // up left
		{
			point.x = -1f;
			point.y = -1f;
			
			accel = -10.0f;
			vAccel = -10.0f;
			mEffect.setPosition(x+32, y+32);
			mEffect.setRotation(315.0f);
		}
		
		if (ball0.getBody() != null)
		{
			// Body units are 32 pixels; with the brick centre at (3.5, 2.5) and direction 4, point
			// (1, 1) gives (144, 112), one tile down and to the right.
			ball0.setPosition((mBody.getPosition().x + point.x)*32, (mBody.getPosition().y + point.y)*32);
			ball0.getBody().setType(BodyDef.BodyType.DynamicBody);
			
			// Each acceleration is 10 with the sign of the matching point component, so diagonals
			// push on both axes.
			ball0.setAccelerator(accel);
			ball0.setAcceleratorVertical(vAccel);
			ball0.setSpecialBrick(null);
			
			// Unregistering is deferred to the update thread; afterwards mTimer is null so a later
			// collision builds a fresh timer.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// 움직이는 화살표 없애기
					unregisterUpdateHandler (mTimer);
					mTimer = null;
					mSpriteDirection.setAlpha(0.0f);
				}
			});
			mEffect.animate(50, false, new AnimatedSprite.IAnimationListener () {
				@Override
				public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {	
					mEffect.setAlpha(1.0f);
				}
				@Override
				public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,	int pRemainingLoopCount, int pInitialLoopCount) { }
				@Override
				public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,	int pOldFrameIndex, int pNewFrameIndex) { }
				@Override
				public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {	
					mEffect.setAlpha(0.0f);
				}
			});
		}
		
		// Always returns 0.
		return 0;
	}
}
