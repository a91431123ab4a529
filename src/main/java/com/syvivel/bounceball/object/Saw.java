/*
 * Builds the saw as a 32x32 sprite at the given position, with a dynamic circle body sized to that
 * sprite, and links the two so the sprite follows the body. getBody hands out the body, for
 * example for a joint. remove takes away the connector, then the body, then the sprite, and
 * afterwards getBody returns null.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * The saw a SawBrick hangs on a joint: a dynamic round body that the brick spins with torque.
 */
public class Saw extends GameObject {
	protected Body mBody;
	protected Sprite mSprite;

	public Saw(int x, int y, float speed) {
		mX = x;
		mY = y;
		mSprite = new Sprite(x, y, 32, 32, GameData.getInstance().getTexturePack(43), GameData.getInstance().getVMBrick());
		// The fixture's density is 1, its elasticity 0 and its friction 0.2, so the saw does not
		// bounce off what it hits.
		mBody = PhysicsFactory.createCircleBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.DynamicBody, PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f));
		// The user data lets contact handling get back from the body to this object.
		mBody.setUserData(this);
		// Both flags are true, so each step copies the body's position and angle onto the sprite.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		attachChild(mSprite);
	}

	public Body getBody() {
		return mBody;
	}

	@Override
	public void remove() {
		PhysicsWorld world = GameData.getInstance().getPhysicsWorld();
		// The connector is looked up by its sprite, so this must run before the sprite is disposed
		// and before the body is destroyed.
		world.unregisterPhysicsConnector(world.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		world.destroyBody(mBody);
		mBody = null;
		mSprite.detachSelf();
		mSprite.dispose();
	}
}
