/*
 * Builds a static sensor tile at a pixel position. It is made of a tileset sprite, a box body
 * sized to that sprite, and a connector joining the two, with each side's user data pointing at
 * the other. Its contact handler does nothing, and getTeleportX/Y report a point 16 pixels right
 * of and below the sprite's top-left corner. remove() tears everything down in order, physics
 * first and then the scene entities.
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

public class TeleportOut extends GameObjectPhysics {
	public static final int TILE_ID = 53;
	
	private boolean enable;
	
	protected Sprite mSprite;

	@Override
	public void endProperty() {
		
	}

	
	public TeleportOut(int pX, int pY) {  
		this.mX = pX;
		this.mY = pY;
		

		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexture().mTileset.getTextureRegion(52), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		
		// Density 1, elasticity 0, friction 0.2 and sensor on, so contacts are reported but
		// nothing is pushed back.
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
		
		// The connector is looked up by the sprite and unregistered before the body is destroyed,
		// so none is left tied to a destroyed body.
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
		// A sprite at x 96 gives 112.
		return (int)mSprite.getX()+16;
	}
	
	public int getTeleportY() {
		return (int)mSprite.getY()+16;
	}
}
