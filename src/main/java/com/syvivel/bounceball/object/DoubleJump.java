/*
 * Turns a map tile into a one-shot pickup that grants double jump. The tile is a static Box2D
 * sensor, so bodies pass through it. collisionStart only routes the touch: a Player goes through
 * collision to eat, and a Monster goes straight to eat. eat hides the sprite and sets mAte, which
 * blocks any second eater until reset shows the sprite again. The body stays in the world the
 * whole time, so remove is what tears it down.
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

public class DoubleJump extends Item implements IEatenable{
	public static final int TILE_ID = 92;
	
	
	public DoubleJump(int pX, int pY, int pType, int pID) {
		super();
		mX = pX;
		mY = pY;
		setWall(false);
		// Density 1, no bounce and friction 0.2. The true makes the fixture a sensor, in category
		// bit 2, that collides with every category (mask -1).
		FixtureDef vFixture = PhysicsFactory.createFixtureDef(1, 0.0f, 0.2f,true,(short) 2, (short) -1,(short) 0);
		mSprite = new Sprite(pX ,pY
				,GameData.getInstance().getTexturePack(31), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, vFixture);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		mAte = false;
	}
	
	@Override
	public void remove(){
		PhysicsWorld vPhysic = GameData.getInstance().getPhysicsWorld();
		vPhysic.unregisterPhysicsConnector(vPhysic.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		vPhysic.destroyBody(mBody);
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite=null;
		mBody=null;
		detachSelf();
		dispose();
		super.remove();
	}
	
	@Override
	public void reset() {
		mSprite.setAlpha(1f);
		// The body position is in metres at the tile centre, at 32 px per metre: mX = 64 gives (64
		// + 16) / 32 = 2.5.
		mBody.setTransform((mX+16)/32.0f, (mY+16)/32.0f, 0);
		mAte = false;
	}

	@Override
	public void collisionStart(Contact contact) {
		float vX=contact.getWorldManifold().getNormal().x;
		float vY=contact.getWorldManifold().getNormal().y;
		Object vObjectB = contact.getFixtureB().getBody().getUserData();
		Object vObjectA = contact.getFixtureA().getBody().getUserData();
		// The Player and Monster checks are independent, so one contact can feed both; fixture B
		// is tried before A.
		if(vObjectB instanceof Player){
			collision((Player) vObjectB,vX,vY);
		}else
			if(vObjectA instanceof Player)
				collision((Player) vObjectA,vX,vY);
		if(vObjectB instanceof Monster){
			eat((Monster) vObjectB);
		}else
			if(vObjectA instanceof Monster)
				eat((Monster) vObjectA);
	}

	public void collision(Player pBall, float pNormalX, float pNormalY) {
		eat(pBall);
	}

	@Override
	public void eat(GameObject pObject){
		if(pObject instanceof Player){//player eat object
			if(!mAte){
				mAte = true;
				((Player)pObject).enableDoubleJump(true);
				mSprite.setAlpha(0);
			}
		}else if(pObject instanceof Monster){//monster eat object
			if(!mAte){
				// A monster takes the item only when setHasItem returns true; on false the pickup
				// stays visible and can still be taken.
				if(((Monster)pObject).setHasItem(this,mSprite.getTextureRegion())){
					mAte = true;
					mSprite.setAlpha(0);
				}
			}
		}
	}
}
