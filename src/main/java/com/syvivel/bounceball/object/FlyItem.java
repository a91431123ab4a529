/*
 * Implements a pickup that gives the player flight or can be carried by a monster. Its static
 * sensor body reports contacts; collisionStart sends a touching Player or Monster to eat, which
 * hides the sprite and sets mAte so it is taken only once until reset puts it back at its tile
 * centre.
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

public class FlyItem extends Item implements IEatenable {
	public static final int TILE_ID = 109;
	
	public FlyItem(int x, int y) {
		mX = x;
		mY = y;
		setWall(false);
		
		// Sensor fixture with category bits 2, mask -1 (all categories) and group 0, so it detects
		// overlaps.
		FixtureDef boxFixtureDef = PhysicsFactory.createFixtureDef(1f, 0f, 0.2f, true, (short) 2, (short) -1, (short) 0);
		mSprite = new Sprite(x, y, GameData.getInstance().getTexturePack(34), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, boxFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		mAte = false;
	}

	@Override
	public void remove() {
		PhysicsWorld physicsWorld = GameData.getInstance().getPhysicsWorld();
		// The connector is unregistered before the body is destroyed and the sprite disposed.
		physicsWorld.unregisterPhysicsConnector(physicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		physicsWorld.destroyBody(mBody);
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		mBody = null;
		
		this.detachSelf();
		this.dispose();
		
		super.remove();
	}
	@Override
	public void reset() {
		mSprite.setAlpha (1.0f);
		// Body positions are in 32-pixel units at the tile centre, e.g. mX 64 gives 80/32 = 2.5.
		mBody.setTransform((mX + 16)/32.0f, (mY+16)/32.0f, 0.0f);
		mAte = false;
	}
	
	@Override
	public void collisionStart(Contact contact) {
		float nx = contact.getWorldManifold().getNormal().x;
		float ny = contact.getWorldManifold().getNormal().y;
		
		Object bodyB = contact.getFixtureB().getBody().getUserData();
		Object bodyA = contact.getFixtureA().getBody().getUserData();
		
		if (bodyB instanceof Player) {
			collision ((Player) bodyB, nx, ny);
		} else if (bodyA instanceof Player) {
			collision ((Player) bodyA, nx, ny);
		}
		
		// Checked apart from the Player test, so a Monster contact is handled too.
		if (bodyB instanceof Monster) {
			eat ((Monster) bodyB);
		} else if (bodyA instanceof Monster) {
			eat ((Monster) bodyA);
		}
	}
	
	/**
	 * nx and ny are not used; touching from any side takes the item.
	 */
	public void collision(Player ball, float nx, float ny) {
		eat (ball);		
	}
	
	@Override
	public void eat(final GameObject eater) {
		if (eater instanceof Player) {
			if (mAte == false) {
				mAte = true;
				((Player)eater).enableFly (true);
				mSprite.setAlpha(0.0f);
			}
		} else if (eater instanceof Monster) {
			if (mAte == false) {
				// The item counts as taken only if the monster accepts it; otherwise it stays
				// visible for a later contact.
				if (((Monster) eater).setHasItem(this, mSprite.getTextureRegion())) {
					mAte = true;
					mSprite.setAlpha(0.0f);
				}
			}
		}
	}
}
