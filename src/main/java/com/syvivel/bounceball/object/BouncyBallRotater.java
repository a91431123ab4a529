/*
 * A static sensor tile that, on first contact with the player, enables the player's super rotation
 * and hides itself; a monster touching it can instead take it as a held item. The constructor
 * builds a sprite and a static box body, linking body to item and sprite to body through user
 * data. Contacts route into eat, where the mAte flag makes the effect happen once until reset
 * restores it.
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

public class BouncyBallRotater extends Item implements IEatenable{
	public static final int TILE_ID = 97;
	
	public BouncyBallRotater(int pX, int pY){
		mX = pX;
		mY = pY;
		this.create();
	}
	
	private void create(){
		
		// Sensor fixture with density 1 and no restitution or friction, so it reports contacts
		// without pushing bodies; mask -1 lets every category touch it.
		final FixtureDef groundFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.0f, true, (short) 1, (short) -1, (short) 0);
		mSprite = new Sprite(mX,mY, GameData.getInstance().getTexturePack(18), GameData.getInstance().getVMBrick());
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, groundFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		this.attachChild(mSprite);
	}
	
	@Override
	public void reset() {
		mSprite.setAlpha(1);
		// Converts pixels to meters at 32 pixels each, offset by 16; for example, mX = 64 gives
		// (64 + 16) / 32 = 2.5.
		mBody.setTransform((mX + 16)/ 32.f, (mY + 16)/ 32.f, 0);
		mAte=false;
	}
	
	@Override
	public void remove(){
		PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();
		// The connector is found by sprite, so this must run before mSprite is nulled.
		final PhysicsConnector facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
		physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		physicsWorld.destroyBody(mBody);
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		mBody = null;
		this.detachSelf();
		this.dispose();
		super.remove();
	}
	
	/**
	 * Null checks let this run after a partial teardown without failing.
	 */
	private void destoy(){
		PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();
		if(mSprite != null){
			final PhysicsConnector facePhysicsConnector = physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
			physicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		}
		if(mBody != null){
			physicsWorld.destroyBody(mBody); // * Remove Body
			mBody = null;
		}
		if(mSprite != null){
			mSprite.detachChildren(); // * Remove Display
			mSprite.detachSelf();
			if(!mSprite.isDisposed()){
				mSprite.dispose();
			}
		}
		mSprite = null;
	}

	@Override
	public void collisionStart(Contact pContact) {
		final float collisionX = pContact.getWorldManifold().getNormal().x;
		final float collisionY = pContact.getWorldManifold().getNormal().y;
		// Either fixture may be the player or monster, so both sides are checked.
		Object tObjectA = pContact.getFixtureB().getBody().getUserData();
		Object tObjectB = pContact.getFixtureA().getBody().getUserData();
		if(tObjectA instanceof Player){
			collision((Player) tObjectA,collisionX,collisionY);
		}else if(tObjectB instanceof Player){
			collision((Player) tObjectB,collisionX,collisionY);
		}
		if(tObjectA instanceof Monster){
			eat((Monster) tObjectA);
		}else if(tObjectB instanceof Monster){
			eat((Monster) tObjectB);
		}
	}
	public void collision(Player pBall,float pNX, float pNY){
		eat(pBall);
	}
	@Override
	public void eat(GameObject pObject) {
		if(pObject instanceof Player){
			if(!mAte){
				mAte= true;
				((Player) pObject).enableSuperRotation(true);
				// Only hidden: the body stays, so later contacts still arrive but mAte blocks
				// them.
				mSprite.setAlpha(0);
			}
		}else if(pObject instanceof Monster){
			// The item is consumed only if the monster accepts it.
			if(!mAte && ((Monster) pObject).setHasItem(this,mSprite.getTextureRegion())){
				mAte = true;
				mSprite.setAlpha(0);
			}
		}
	}
}
