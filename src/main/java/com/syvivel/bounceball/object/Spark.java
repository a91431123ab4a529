/*
 * A static sensor tile kills the player and any monster that touches it while its power is on.
 * collisionStart does nothing when mON is false. setPower from IPowerAble switches mON and swaps
 * the on and off sprites. remove unregisters the connector, destroys the body and frees both
 * sprites.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Spark extends GameObject implements IPowerAble {

	protected Sprite onSprite;
	protected Sprite offSprite;
	
	protected Rectangle mRect;
	protected Body mBody;
	protected boolean mON;
	
	public Spark(int pX, int pY, int pWidth,int pHeight) {		
		// A sensor fixture with category bits 2, mask 0xffff and group 0, so it reports contacts
		// without pushing bodies.
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1, 0, 0.2f, true, (short)2, (short)0xffff, (short)0);
		// The hitbox is an invisible 16.6x16 rectangle offset (7.5, 8) into the tile, smaller than
		// the drawn 32x32 image.
		mRect = new Rectangle(pX + 7.5f, pY + 8, 16.6f, 16,GameData.getInstance().getVMBrick());
		mRect.setAlpha(0);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(),mRect, BodyDef.BodyType.StaticBody,objectFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));

		mBody.setUserData(this);
		mRect.setUserData(mBody);
		mON = true;
		
		// Both sprites stay attached; setPower only swaps which one is visible.
		onSprite = new Sprite(pX, pY, GameData.getInstance().getTexture().mTileset.getTextureRegion(35),GameData.getInstance().getVMBrick());
		offSprite = new Sprite(pX, pY, GameData.getInstance().getTexture().mTileset.getTextureRegion(145),GameData.getInstance().getVMBrick());
		this.attachChild(onSprite);
		this.attachChild(offSprite);
		offSprite.setVisible(false);
	}
	
	public void remove() {
        final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
        final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
        pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        pPhysicsWorld.destroyBody(mBody);

        mBody = null;
         
        onSprite.detachSelf();
        onSprite.dispose();
        onSprite = null;
        offSprite.detachSelf();
        offSprite.dispose();
        offSprite = null;

        mRect.detachSelf();
        mRect.dispose();
        mRect= null;

        this.detachSelf();
        this.dispose();
        
        super.remove();
	}
	
	public void collisionStart(Contact contact) {
		// While off, contacts are ignored entirely, so monsters survive too.
		if ( mON ) {
			final float normalX = contact.getWorldManifold().getNormal().x;
			final float normalY = contact.getWorldManifold().getNormal().y;
			Object mA = contact.getFixtureB().getBody().getUserData();
			Object mB = contact.getFixtureA().getBody().getUserData();
			if ( mA instanceof Player ) {
				collision((Player)mA, normalX, normalY);
			}
			else if ( mB instanceof Player ) {
				collision((Player)mB, normalX, normalY);
			}
			
			// Checked separately from the player test, so one contact can handle a player and a
			// monster.
			if ( mA instanceof Monster ) {
				((Monster)mA).die();
			}
			else if ( mB instanceof Monster ) {
				((Monster)mB).die();
			}

		}
	}	

	public void collision (final Player pBall, float normalX, float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		// The die listener's callbacks are empty, so nothing follows the death here.
		pBall.die(new IDefaultListener() {

			@Override
			public void started() {
			}

			@Override
			public void finishied() {
			}
		});
	}

	@Override
	public void setPower(boolean pON) {
		// Only the flag and the sprites change; the sensor body keeps reporting contacts, which
		// mON then filters.
		mON = pON;
		if ( mON ) {
        	onSprite.setVisible(true);
        	offSprite.setVisible(false);
		}
		else {
        	onSprite.setVisible(false);
        	offSprite.setVisible(true);
		}
	}	
	
	
}
