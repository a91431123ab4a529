/*
 * Star-shaped item whose Eatable property is passed to the first player who touches it, via
 * setEatable; a monster may instead take it as a held item. The body and sprite are built only in
 * endProperty, which picks one of two textures by that property, so reset and remove depend on
 * endProperty having run. Once taken, the sprite is hidden but the sensor body stays, and mAte
 * blocks further takes until reset.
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

public class StarEatable extends Item implements IEatenable {
	/**
	 * Set from the Eatable property; false unless the value is exactly "true".
	 */
	private boolean mEatable;
	
	public StarEatable(int x, int y) {
		mX = x; 
		mY = y;
		setWall(false);
		
		mAte = false;
		mEatable = false;
	}
	
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		// The connector is unregistered before its body is destroyed. This sprite was created with
		// new, so it is disposed rather than pooled.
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
	public void reset() {
		// Moves the body back to the tile centre (mX = 32 gives 48 / 32 = 1.5) and makes the item
		// visible and takeable again.
		mBody.setTransform((mX + 16) / 32.0f, (mY + 16) / 32.0f, 0);
		mSprite.setAlpha(1.0f);
		mAte = false;
	}
	

	@Override
	public void collisionStart(Contact contact) {
		final float x = contact.getWorldManifold().getNormal().x;
		final float y = contact.getWorldManifold().getNormal().y;
		
		final Object object1 = contact.getFixtureB().getBody().getUserData();
		final Object object2 = contact.getFixtureA().getBody().getUserData();
		
		// A player is routed through collision and a monster straight to eat, whichever fixture
		// each belongs to.
		if (object1 instanceof Player) {
			collision((Player)object1, x, y);
		}
		else if (object2 instanceof Player) {
			collision((Player)object2, x, y);
		}
		
		if (object1 instanceof Monster) {
			eat((Monster)object1);
		}
		else if (object2 instanceof Monster) {
			eat((Monster)object2);
		}
	}
	
	// LISTENER ----------------------------------------------
	public void collision(Player pBall, float x, float y) {
		eat(pBall);
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		if (pName.equals("Eatable")){
			if(pVaule.equals("true"))
				mEatable = true;
			else
				mEatable = false;
		}	
	}

	@Override
	public void endProperty() {
		// Same sensor filter as Star: category 2, mask -1, group 0.
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1, 0, 0.2f, true
				, (short)2, 
				(short)-1, 
				(short)0);

		// The texture depends on mEatable, so setProperty must run before this.
		if(mEatable)
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(85), GameData.getInstance().getVMBrick());
		else
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(86), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, fixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
	}

	@Override
	public void eat(GameObject obj) {
		if (obj instanceof Player) {
			// A player takes it once until reset and receives mEatable, whether true or false.
			if (!mAte){
				mAte = true;
				((Player)obj).setEatable(mEatable);
				mSprite.setAlpha(0.0f);
			}
		}
		else if (obj instanceof Monster && !mAte && ((Monster)obj).setHasItem(this, mSprite.getTextureRegion())) {
			// Reached only when setHasItem accepted the item; otherwise the item stays visible and
			// takeable.
			mAte = true;
			mSprite.setAlpha(0.0f);
		}
	}
}
