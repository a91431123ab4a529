/*
 * Runs a movable box drawn as a black frame around a white inner rectangle. The box has a light
 * dynamic Box2D body joined by a PhysicsConnector and is flagged as a wall. collisionStart finds
 * the Player in a contact, and collision uses the normal to choose a side push, a sound only, or
 * an upward bounce. reset and remove both unregister the connector and destroy the body. reset
 * then calls create again with the stored mX, mY, mWidth and mHeight.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Wood extends GameObject {

	protected Rectangle mRect;

	/**
	 * Dynamic body built in create and nulled by remove and reset.
	 */
	protected Body mBody;

	protected int mWidth;

	protected int mHeight;

	public Wood(int pX, int pY, int pWidth, int pHeight) {
		create(pX, pY, pWidth, pHeight);
	}

	public void create(int pX, int pY, int pWidth, int pHeight) {
		mX = pX;
		mY = pY;
		this.setWall(true);
		mWidth = pWidth;
		mHeight = pHeight;
		// Density 0.02, much lighter than the weak blocks' 1; elasticity 0, friction 1.
		final FixtureDef wFixtureDef = PhysicsFactory.createFixtureDef(0.02f,
				0, 1);
		// Black frame with a white inner rectangle inset by 3 pixels
		mRect = new Rectangle(pX, pY, pWidth, pHeight, GameData.getInstance()
				.getEngine().getVertexBufferObjectManager());
		mRect.setAlpha(1.0f);
		mRect.setColor(0, 0, 0);
		// Inset 3 pixels on every side: a 32 by 32 box gets a 26 by 26 white area at (3, 3).
		final Rectangle aChildRect = new Rectangle(3, 3, mWidth - 6,
				mHeight - 6, GameData.getInstance().getEngine()
						.getVertexBufferObjectManager());
		aChildRect.setColor(1, 1, 1);

		mRect.attachChild(aChildRect);
		this.attachChild(mRect);
		// A dynamic body moves under physics; the connector copies its position and rotation onto
		// mRect.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance()
				.getPhysicsWorld(), mRect, BodyDef.BodyType.DynamicBody, wFixtureDef);
		GameData.getInstance().getPhysicsWorld()
				.registerPhysicsConnector(
						new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		mRect.setUserData(mBody);
	}

	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance()
				.getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(
						mRect);
		// mRect and mBody must still be set, since nothing here checks them and both are nulled
		// below.
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);

		mBody = null;

		mRect.detachChildren();
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		this.detachSelf();
		this.dispose();
		super.remove();
	}

	@Override
	public void reset() {
		// super.reset runs before the teardown and rebuild.
		super.reset();
		final PhysicsWorld pPhysicsWorld = GameData.getInstance()
				.getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(
						mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;

		mRect.detachChildren();
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		create(mX, mY, mWidth, mHeight);
	}

	@Override
	public void collisionStart(Contact contact) {
		float pCollisionX = contact.getWorldManifold().getNormal().x;
		float pCollisionY = contact.getWorldManifold().getNormal().y;

		final Object wBodyUserDataB = contact.getFixtureB().getBody()
				.getUserData();
		final Object wBodyUserDataA = contact.getFixtureA().getBody()
				.getUserData();

		// Fixture B is checked first; a contact with no Player body is ignored.
		if (wBodyUserDataB instanceof Player) {
			collision((Player) wBodyUserDataB, contact.getFixtureA().getBody(),
					contact, pCollisionX, pCollisionY);
		} else if (wBodyUserDataA instanceof Player) {
			collision((Player) wBodyUserDataA, contact.getFixtureB().getBody(),
					contact, pCollisionX, pCollisionY);
		}
	}

	public void collision(Player pBall, Body pWoodBody, Contact contact,
			float pCollisionX, float pCollisionY) {

		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);

		// A side hit needs normal x above 0.4 or below -0.6 and y at most 0: (0.5, -0.2)
		// qualifies, (0.5, 0.3) goes to the next branch.
		if ((0.4 < pCollisionX || pCollisionX < -0.6) && pCollisionY <= 0) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * pCollisionX / 2);
		} else if (0 < pCollisionY) {
			GameData.getInstance().getSound().collision();
		} else {
			// Landed on top: bounce the ball upward
			GameData.getInstance().getSound().collision();
			float power = pBall.getJumpAbility();
			// Keeps the current accelerator as x velocity and sets y to minus the jump ability;
			// jump ability 8 gives (accelerator, -8).
			pBall.setVelocity(pBall.getAccelerator(), -power);
		}
	}
}
