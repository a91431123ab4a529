/*
 * A pickup that the player or a monster can take once per reset. Its animated sprite carries a
 * static sensor box, so touches are reported to collisionStart without blocking movement. Taking
 * it hides the sprite by alpha and sets mAte; the body stays in the world, and mAte makes later
 * touches do nothing until reset.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class BouncyBallItem extends Item implements IEatenable{
	
	AnimatedSprite mEffect;
	
	public BouncyBallItem(int pTileX,int pTileY,int pWidth, int pHeight) {
		mX=pTileX;
		mY=pTileY;
		setWall(false);
		
		// Sensor fixture in category 0x0002 with mask 0xFFFF, so it reports contact with every
		// category.
		final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f,
				true, (short) 0x0002, (short) 0xFFFF, (short) 0);
		{

			mEffect = new AnimatedSprite(pTileX, pTileY,GameData.getInstance().getTexture().mAniShadowPartner, GameData
					.getInstance().getVMBrick());

			attachChild(mEffect);

			mEffect.animate(30, true);

			mBody = PhysicsFactory.createBoxBody(GameData.getInstance()
					.getPhysicsWorld(), mEffect, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
			GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(
					new PhysicsConnector(mEffect, mBody, true, true));
			mBody.setUserData(this);

			mEffect.setUserData(mBody);
			mAte = false;
		}					
	}
	
	/**
	 * Destroys the body and disposes the sprite and this entity; mEffect and mBody are null
	 * afterwards, so reset must not be called after remove.
	 */
	@Override
	public void remove(){
		PhysicsWorld mPhysicsWorld =	GameData.getInstance().getPhysicsWorld();
		mPhysicsWorld.unregisterPhysicsConnector(
				mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mEffect));
		mPhysicsWorld.destroyBody(mBody);	
				
		mEffect.detachSelf();
		mEffect.dispose();
		mEffect=null;
		
		mBody = null;
		detachSelf();
		dispose();	
		super.remove();
	}
	
	/**
	 * Shows the sprite again and moves the body back to the tile center, (mX+16)/32 in Box2D
	 * units; the sprite follows through its connector.
	 */
	@Override
	public void reset() {
		mEffect.setAlpha(1);
		mBody.setTransform((mX+16)/32f, (mY+16)/32f,	0);
		mAte = false;
		
	}
	
	
	
	
	@Override
	public void collisionStart(Contact pContact) {
		final float xCollision = pContact.getWorldManifold().getNormal().x;
		final float yCollision =pContact.getWorldManifold().getNormal().y;
		
		Object bodyA = pContact.getFixtureB().getBody().getUserData();
		Object bodyB = pContact.getFixtureA().getBody().getUserData();
	
		if(bodyA instanceof Player)
			collision((Player)bodyA,xCollision,yCollision);		
		else if(bodyB instanceof Player)
			collision((Player)bodyB,xCollision,yCollision);
		
		if(bodyA instanceof Monster)
		
			eat (((Monster)bodyA));
		else if(bodyB instanceof Monster)
			eat (((Monster)bodyB));
		
	}
	
	public void collision(Player pBall,float xCollision,float yCollision){	
			eat(pBall);
	}
	
	/**
	 * A player always takes an item that is not yet taken and gets the shadow partner. A monster
	 * takes it only if setHasItem accepts the item with the sprite's texture region. Either way
	 * the item is then hidden and marked as taken.
	 */
	@Override
	public void eat(GameObject obj) {	
		
		if(obj instanceof Player){
			if(!mAte){
				mAte = true;
			
				((Player)obj).enableShadowPartner(true);
				mEffect.setAlpha(0);
				
			}
		}else if(obj instanceof Monster){
			// mAte is checked first, so setHasItem is not called once the item is taken.
			if(!mAte && ((Monster)obj).setHasItem(this,mEffect.getTextureRegion())){								
				mAte = true;
			
				mEffect.setAlpha(0);
				
			}
			
		}
	}
}
