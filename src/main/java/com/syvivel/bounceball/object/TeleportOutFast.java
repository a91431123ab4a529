/*
 * Builds a static sensor tile at a pixel position. It is made of a tileset sprite, a box body
 * created from that sprite's bounds, and a connector that makes the sprite follow the body, with
 * the body's user data set to this object and the sprite's to the body. Contacts are ignored, and
 * getTeleportX/Y give the point 16 pixels inside the sprite's top-left corner. remove()
 * unregisters the connector, destroys the body, then detaches and disposes the sprite and this
 * entity.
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

public class TeleportOutFast extends GameObjectPhysics {
	public static final int TILE_ID = 55;
	
	private boolean enable;
	
	protected Sprite mSprite;

	@Override
	public void endProperty() {
		
	}

	
	public TeleportOutFast(int pX, int pY) {  
		this.mX = pX;
		this.mY = pY;
		

		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexture().mTileset.getTextureRegion(54), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		
		// Sensor fixture: density 1, elasticity 0, friction 0.2, reporting contacts without a
		// collision response.
		FixtureDef pFixtureDef = PhysicsFactory.createFixtureDef( 1f, 0f, 0.2f, true );
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, pFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		setWall(false); 
		
		enable = true;
	}
	
	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		// Unregister first, then destroy the body the connector was driving.
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);  
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector); 
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		
		detachSelf();
		dispose();
		
		super.remove();
	}

	@Override
	public void collisionStart(final Contact contact) {
	}
	
	public int getTeleportX() {
		return (int)mSprite.getX()+16;
	}
	
	public int getTeleportY() {
		// A sprite at y 64 gives 80.
		return (int)mSprite.getY()+16;
	}
	
}
