/*
 * A pickup that gives the player the teleport ability or is handed to a monster. Its static sensor
 * body stays in the world after it is taken; only the sprite turns transparent, and mAte blocks a
 * second pickup until reset restores the alpha, moves the body back to its starting cell and
 * clears the flag.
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

public class TeleportItem extends Item implements IEatenable{
	public static final int TILE_ID = 91;	
	
	public TeleportItem(int pX, int pY)
	{
		super();		
		mX = pX;
		mY = pY;
		setWall(false);
		
		// Sensor fixture in collision category 2 with mask -1, so it meets every category, and
		// group 0.
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true,
				(short)2, (short)-1, (short)0);
		
		mSprite = new Sprite(pX, pY , 
				GameData.getInstance().getTexturePack(89),
				GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		
		/*	Create Body	*/
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);	
		
		mAte = false;
	}	

	@Override
	public void remove() {
		
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		pPhysicsWorld.destroyBody(mBody);
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		mBody = null;
		
		this.detachSelf();
		this.dispose();

		super.remove();	
	}
	
	/**
	 * E.g. start pixel (64, 32) puts the body centre at (2.5, 1.5) in 32-pixel cells.
	 */
	@Override
	public void reset()
	{
		mSprite.setAlpha(1);
		mBody.setTransform((mX + 16) / 32.0f, (mY + 16 ) / 32.0f, 0);
		mAte = false;
	}	
	
	@Override
	public void collisionStart(Contact pContact) {
		float x = pContact.getWorldManifold().getNormal().x,
			  y = pContact.getWorldManifold().getNormal().y;
		
		Object UserDataB = pContact.getFixtureB().getBody().getUserData();
		Object UserDataA = pContact.getFixtureA().getBody().getUserData();
		
		// A player and a monster in the same contact are both offered the item, player first; once
		// eaten, the second offer does nothing.
		if(UserDataB instanceof Player)
		{
			collision((Player)UserDataB, x, y);
		}else if(UserDataA instanceof Player){
			collision((Player)UserDataA, x, y);
		}
		
		if(UserDataB instanceof Monster)
		{
			eat((Monster)UserDataB);
		}
		else if(UserDataA instanceof Monster)
		{
			eat((Monster)UserDataA);
		}		
	}
	
	public void collision(Player pBall, float x, float y)
	{
		eat(pBall);
	}


	@Override
	public void eat(GameObject pObject) {
		if(pObject instanceof Player)
		{
			if(mAte == false)
			{
				mAte = true;
				((Player)pObject).enableTeleport(true);
				mSprite.setAlpha(0f);
			}
		}else if(pObject instanceof Monster)
		{
			// A monster takes the item only when setHasItem accepts it, so a refused item stays
			// visible and can still be taken later.
			if(mAte == false)
			{
				if(((Monster)pObject).setHasItem(this, mSprite.getTextureRegion()))
				{
					mAte = true;
					mSprite.setAlpha(0f);
				}
			}
		}
	}

}
