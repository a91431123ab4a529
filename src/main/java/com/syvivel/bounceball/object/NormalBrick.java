/*
 * Builds a solid 32 px map tile: a static Box2D box body with a tileset sprite and physics
 * connector that reacts only to contacts with the player. collision clears the player's flight and
 * wall-jump state, plays a sound and then either reflects the player sideways or makes it jump;
 * remove frees the connector, body and sprite.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class NormalBrick extends GameObjectPhysics {
	protected Sprite mRect;
	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	boolean hasCollider;
	
	public NormalBrick(int pX, int pY, int pIndex) {
		mX = pX;
		mY = pY;
		setWall(true);
		// Density 1, no restitution and friction 1.
		final FixtureDef FIX = PhysicsFactory.createFixtureDef(1, 0, 1);
		// pIndex counts tiles from 1, so index 1 takes tileset region 0.
		mRect = new Sprite(pX, pY, 32, 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(pIndex - 1), GameData.getInstance().getVMBrick());
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, FIX);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		
		// With batching enabled the sprite is not attached here, so remove detaches it only if it
		// has a parent.
		if(!GameMap.IsCanBatching){
			attachChild(mRect);
		}
		mRect.setUserData(mBody);
	}

	public void setCollider(boolean pCollider){
		hasCollider = pCollider;
	}
	
	public boolean hasCollider(){
		return hasCollider;
	}
	
	/**
	 * Must run once: the connector is unregistered before the body is destroyed, and mBody and
	 * mRect are null afterwards.
	 */
	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
			
		if (mRect.hasParent()) {
			mRect.detachSelf();
		}
		mRect.dispose();
		mRect = null;

		detachSelf();
		dispose();
		super.remove();
	}

	public void collisionStart(Contact pContact) {
		float pX = pContact.getWorldManifold().getNormal().x;
		float pY = pContact.getWorldManifold().getNormal().y;

		Object pObjectB = pContact.getFixtureB().getBody().getUserData();
		Object pObjectA = pContact.getFixtureA().getBody().getUserData();

		if (pObjectB instanceof Player) {
			collision((Player) pObjectB, pX, pY);
		} else if (pObjectA instanceof Player) {
			collision((Player) pObjectA, pX, pY);
		}
	}

	public void collision(Player pBall, float pPlayerX, float pPlayerY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		GameData.getInstance().getSound().collision();
		float pX = pPlayerX;
		float pY = pPlayerY;

		// A horizontal normal with x above 0.8 or below -0.2 reflects the player: reflect ability
		// 6 and x 1 set the accelerator to 3. A normal y of -0.5 or less makes it jump instead.
		if (pY == 0 && (0.8 < pX || pX < -0.2)) {
			pBall.setAccelerator((pBall.getReflectAbility() *  pX) / 2);
		} else if (!(0 < pY) && pY <= -0.5) {
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
	}
}
