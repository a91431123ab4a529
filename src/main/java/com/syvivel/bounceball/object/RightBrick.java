/*
 * Makes a static 32 px brick that launches the player to its right. A contact where the normal's y
 * is exactly 0 and x lies outside a middle band bounces the ball sideways. A positive normal y
 * only plays a sound. Any other contact moves the ball one tile to the right of the brick, turns
 * its gravity off, gives it a fixed horizontal push, flags it as shooting and plays a short
 * animation. remove() unregisters the connector and destroys the body before it disposes of the
 * sprites.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class RightBrick extends GameObjectPhysics
{
	///////////////////////////////////
	// ATTRIBUTE
	///////////////////////////////////
	
	protected Sprite mRect;
	
	/**
	 * Hidden at zero alpha, and only shown while the launch animation runs.
	 */
	private AnimatedSprite mEffect;
	
	///////////////////////////////////
	// METHOD
	///////////////////////////////////
	
	public RightBrick(int x, int y, int type)
	{
		mX = x;
		mY = y;
		setWall(true);
		
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f);
		
		// Tileset regions start at zero, so the tile type is shifted down by one.
		mRect = new Sprite(x, y, 32, 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(type - 1), GameData.getInstance().getVMBrick());
		// When batching is allowed the sprite is not attached here, but it still gives the physics
		// body its shape and position.
		if(!GameMap.IsCanBatching)
		{
			attachChild(mRect);
		}
		
		// Create physic body
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, fixtureDef);
	    
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		
	    mBody.setUserData(this);
	    mRect.setUserData(mBody);
	    
	    // Placed one brick width to the left of the brick.
	    mEffect = new AnimatedSprite(x - mRect.getWidth(), y, GameData.getInstance().getTexture().mAniRight, GameData.getInstance().getVMBrick());
	    mEffect.setAlpha(0.0f);
	    attachChild(mEffect);
	}
	
	public void remove()
	{
		// Box2D 
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		
		mEffect.detachSelf();
		mEffect.dispose();
		mEffect = null;
		
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		
		detachSelf();		
		dispose();
		
		super.remove();
	}
	
	// COLLISION
	public void collisionStart(Contact contact)
	{
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		// Either fixture may belong to this brick, so both bodies are checked for a Player.
		Object userData1 = contact.getFixtureB().getBody().getUserData();
		Object userData2 = contact.getFixtureA().getBody().getUserData();
	
		if(userData1 instanceof Player)
		{
			collision((Player)userData1, x, y);
		}
		else if(userData2 instanceof Player)
		{
			collision((Player)userData2, x, y);
		}
	}
	
	public void collision(Player pBall, float x, float y)
	{
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		// A pooled unit vector pointing right. It is returned to the pool at the end of every
		// branch.
		Vector2 vec = Vector2Pool.obtain(1.0f, 0.0f);
		
		// side hit: bounce back horizontally
		if(y == 0 && (0.6 < x || x < -0.4) )
		{
			// A side hit scales the reflect ability by the normal. With x = 1 and reflect ability
			// R, the accelerator becomes R / 2. The band is uneven, between -0.4 and 0.6.
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);
		}
		else if(0 < y)
		{
			// A contact with a positive normal y only plays the sound and leaves the ball's motion
			// alone.
			GameData.getInstance().getSound().collision();
		}
		// shoot the ball out to the right of the brick
		else
		{
			GameData.getInstance().getSound().right();
			// The body position is in meters, so adding (1, 0) and multiplying by 32 puts the ball
			// one tile to the right. A body at (2.5, 3.5) gives (112, 112).
			pBall.setPosition((mBody.getPosition().x + vec.x) * 32f, (mBody.getPosition().y + vec.y) * 32f);
			
			pBall.setAccelerator(10);
			pBall.setGravity(false);
			// Marks the ball as launched, to be read by Player code.
			pBall.mIsShotting = true;
			
			effect();
		}
		
		Vector2Pool.recycle(vec);
	}
	
	public void effect()
	{
		// Puts the effect back to the left of the brick before each launch.
		mEffect.setPosition(mRect.getX() - mRect.getWidth(), mRect.getY());
		// Plays each frame for 50 ms with no loop. The listener shows the sprite only from start
		// to finish.
		mEffect.animate(50, false, new AnimatedSprite.IAnimationListener()
		{
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount)
			{
				mEffect.setAlpha(1.0f);
			}
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pOldLoopCount, int pNewLoopCount)
			{
			}
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex)
			{
			}
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite)
			{
				mEffect.setAlpha(0.0f);
			}
		});
	}
}
