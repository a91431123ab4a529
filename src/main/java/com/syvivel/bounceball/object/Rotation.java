/*
 * Makes a pickup item whose sensor body reports contacts without blocking movement. The first
 * player to touch it gets dash turned on and the item turns invisible. A monster takes it only
 * when its setHasItem accepts the item. The body stays in the world after it is eaten, and mAte
 * stops a second pickup until reset() restores visibility, position and the flag.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Rotation extends Item implements IEatenable
{
	public static final int TILE_ID = 91;

	///////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////// 
	
	public Rotation(int pX, int pY)
	{
		mX = pX;
		mY = pY;
		
		setWall(false);
		
		// The true flag makes the fixture a sensor, with category bits 2, a mask of -1 and group
		// 0.
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true, (short) 2, (short) -1, (short) 0);
		mSprite = new Sprite(pX, pY, GameData.getInstance().getTexturePack(28), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
				
		// Create physic body
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, fixtureDef);
	    
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
	    mBody.setUserData(this);
	    mSprite.setUserData(mBody);
	    
	    mAte = false;
	}	

	@Override
	public void remove()
	{
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		pPhysicsWorld.destroyBody(mBody);
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		mBody = null;
		
		detachSelf();		
		dispose();
		
		super.remove();
	}
	
	@Override
	public void reset()
	{
		mSprite.setAlpha(1.0f);
		// Moves the body back to the centre of its 32 px tile, in meters. mX = 64 gives 2.5.
		mBody.setTransform((mX + 16)/32f, (mY + 16)/32f, 0);
		mAte = false;
	}
	
	///////////////////////////////////////////////////
	// Collision
	///////////////////////////////////////////////////	
	
	public void collisionStart(Contact contact)
	{
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		// Either fixture may belong to this item, so both bodies are checked for a Player or a
		// Monster.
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
			eat((Monster)userData1);
		}
		else if(userData2 instanceof Monster)
		{
			eat((Monster)userData2);
		}
	}
	
	public void collision(Player pBall, float x, float y)
	{
		eat(pBall);
	}

	///////////////////////////////////////////////////
	// IEatenable
	///////////////////////////////////////////////////	
	
	@Override
	public void eat(GameObject obj)
	{
		if(obj instanceof Player)
		{
			// Guards against repeated contacts, because the invisible sensor body keeps reporting
			// them.
			if(mAte == false)
			{
				mAte = true;
				((Player)obj).enableDash(true);
				
				// Only hides the sprite. The body stays so the item can be restored by reset().
				mSprite.setAlpha(0);
			}
		}
		else if(obj instanceof Monster)
		{
			if(mAte == false)
			{
				// The item counts as eaten only if the monster accepts it. The monster is passed
				// this item and its texture region.
				if(((Monster)obj).setHasItem(this, mSprite.getTextureRegion()))
				{
					mAte = true;
					mSprite.setAlpha(0);
				}
			}
		}
	}

}
