/*
 * Makes a brick that blinks between solid and passable on a repeating timer. After an optional
 * first wait it shows itself: the fill fades in, a static box body is built on the fill sprite and
 * the brick counts as a wall. After the show time it hides: the fill fades out, the body is
 * destroyed and the wall flag is cleared. It then stays hidden for the hide time and shows again.
 * A player touching the solid brick dies, and so does a monster. setProperty must set the timings
 * before endProperty starts the timer, and reset stops the timer and starts the cycle again.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class RedBlinkBrick extends GameObjectPhysics
{
	///////////////////////////////////
	// ATTRIBUTE
	///////////////////////////////////
	
	FixtureDef mFixtureDef;
	
	/**
	 * Only decoration, never tied to a body. The fill sprite below is the shape the physics body
	 * is built from.
	 */
	protected Sprite mSpriteBoder;
	protected Sprite mSpriteFill;
	
	/**
	 * Timings in seconds. The constructor defaults are no wait, 3 s shown and 2 s hidden.
	 */
	private float mWaitTime;
	private float mShowTime;
	private float mHideTime;
	
	private boolean mShow;
	private boolean mWait;
	/**
	 * Set to true once hide() has destroyed the body, so removeSelf does not unregister or destroy
	 * it a second time.
	 */
	private boolean mDestroidBody;
	
	/**
	 * Seconds gathered since the last phase change, in 0.05 s steps from the timer.
	 */
	private float mCurrentTime;
	private TimerHandler mTimer;
	
	
	///////////////////////////////////
	// METHOD
	///////////////////////////////////
	
	public RedBlinkBrick(int x, int y, int w, int h)
	{
		mX = x;
		mY = y;
		
		setWall(true);
		mFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f);
		// Tileset regions start at zero, so the enum value is shifted down by one.
		mSpriteBoder = new Sprite(x, y, GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.RedBlink.getValue() - 1), GameData.getInstance().getVMBrick());
		mSpriteFill = new Sprite(x, y, GameData.getInstance().getTexturePack(75), GameData.getInstance().getVMBrick());
		// The fill stays invisible and has no body until the first show().
		mSpriteFill.setAlpha(0);
		attachChild(mSpriteFill);
		attachChild(mSpriteBoder);
		
		// With a wait of 0, the first tick already shows the brick, because 0.05 < 0 is false.
		mWaitTime = 0;
		mShowTime = 3;
		mHideTime = 2;
		mShow = false;
		mWait = true;
		mDestroidBody = false;
	}
	
	public void reset()
	{
		// Removes the old timer before endProperty registers a new one. Otherwise both timers
		// would add to mCurrentTime and the cycle would run twice as fast.
		unregisterUpdateHandler(mTimer);
		// A body only exists while shown, so hide() runs only in that phase.
		if(mShow)
		{
			hide();
		}
		
		mWait = true;
		mShow = false;
		mDestroidBody = false;
		mCurrentTime = 0;
		
		// Starts a new timer, which begins again from the wait phase set just above.
		endProperty();
		
		super.reset();
		
		mSpriteFill.setPosition(mX, mY);
		mSpriteBoder.setPosition(mX, mY);
	}
	
	public void remove()
	{
		removeSelf();
	}
	
	public void removeSelf()
	{
		// Box2D 
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		disableTimer();
		
		// While the brick is hidden, hide() has already removed the connector and the body, so
		// only the shown or waiting states reach this cleanup.
		if(mDestroidBody == false)
		{
			PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpriteFill);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			
			if(mBody != null)
			{
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
		}
				
		mSpriteFill.detachSelf();
		mSpriteFill.dispose();
		mSpriteFill = null;
		
		mSpriteBoder.detachSelf();
		mSpriteBoder.dispose();
		mSpriteBoder = null;
		
		detachSelf();		
		dispose();
		
		super.remove();
	}
	
	// COLLISION
	public void collisionStart(Contact contact)
	{
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		// Either fixture of the contact may belong to this brick, so both bodies are checked for a
		// Player.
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
		
		if(userData1 instanceof Monster)
		{
			((Monster)userData1).die();
		}
		else if(userData2 instanceof Monster)
		{
			((Monster)userData2).die();
		}
	}
	
	public void collision(Player pBall, float x, float y)
	{	
		// Clears the ball's movement modes before it dies, so no gravity-off, flying or wall-jump
		// state carries over.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		pBall.die(new IDefaultListener()
		{
			public void started() {}
			public void finishied() {}
		});		
	}
	
	@Override
	public void setProperty(String key, String value)
	{
		// Values are parsed as seconds, and unknown keys are ignored. A value that is not a number
		// makes Float.parseFloat throw.
		if(key.equals("showtime"))
		{
			mShowTime = Float.parseFloat(value);
		}
		else if(key.equals("hidetime"))
		{
			mHideTime = Float.parseFloat(value);
		}
		else if(key.equals("waittime"))
		{
			mWaitTime = Float.parseFloat(value);
		}
	}
	
	@Override
	public void endProperty()
	{
		enableTimer();
	}
	
	private void enableTimer()
	{
		// Repeats every 0.05 s. With the defaults the brick is solid for just over 3 s and then
		// passable for just over 2 s, because each phase ends only once the time strictly exceeds
		// its limit.
		mTimer = new TimerHandler(0.05f, true, new ITimerCallback()
		{
			public void onTimePassed(TimerHandler pTimerHandler)
			{
				mCurrentTime += pTimerHandler.getTimerSeconds();
				// The wait phase happens once per timer. After it, mWait stays false until reset.
				if(mWait && mCurrentTime < mWaitTime)
				{
					// still waiting for the first show
				}
				else if(mWait)
				{
					mCurrentTime = 0;
					mWait = false;
					mShow = true;
					show();
				}
				else if(mShow)
				{
					if(mShowTime < mCurrentTime)
					{
						mCurrentTime = 0;
						mShow = false;
						hide();
					}
				}
				else if(mHideTime < mCurrentTime)
				{
					mCurrentTime = 0;
					mShow = true;
					show();
				}
			}
		});
		
		registerUpdateHandler(mTimer);
	}
	
	private void disableTimer()
	{
		// Nulling the handler makes a later reset unregister nothing rather than a stale timer.
		unregisterUpdateHandler(mTimer);
		mTimer = null;
	}
	
	private void show()
	{
		mDestroidBody = false;
		
		// Fades the fill from invisible to 0.75 alpha over 0.1 s.
		mSpriteFill.registerEntityModifier(new AlphaModifier(0.1f, 0.0f, 0.75f));
		
		// Create physic body
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSpriteFill, BodyDef.BodyType.StaticBody, mFixtureDef);
	    
		// Keeps the fill sprite following the new body in both position and rotation.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSpriteFill, mBody, true, true));
		
	    // Lets contact handling get back to this brick from the body.
	    mBody.setUserData(this);
	    
	    setWall(true);
	    
	    // Marks the brick as having a body again, so removeSelf will tear it down.
	    mSpriteFill.setUserData(mBody);
	}
	
	private void hide()
	{
		// Fades the fill back out over 0.1 s while the body is removed at once, so the brick is
		// passable during the fade.
		mSpriteFill.registerEntityModifier(new AlphaModifier(0.1f, 0.75f, 0.0f));
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpriteFill);
		if(facePhysicsConnector != null)
		{
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		}
		
		if(mBody != null)
		{
			pPhysicsWorld.destroyBody(mBody);
		}
		mBody = null;
		// Records that the body is gone so removeSelf skips the physics cleanup.
		mDestroidBody = true;
		setWall(false);
	}
	
	public void setObjectPosition(float x, float y)
	{
		if(mBody != null)
		{
			// Half of a 32 px tile, so the body is centred. Box2D units are pixels divided by 32:
			// x = 64 gives (64 + 16) / 32 = 2.5.
			float cx = 16;
			float cy = 16;
			
			mBody.setTransform((x + cx)/32f, (y + cy)/32f, 0);
			// Only the border is moved directly. The fill follows the body through its physics
			// connector, and neither moves while the brick is hidden.
			mSpriteBoder.setPosition(x, y);
		}
	}
}
