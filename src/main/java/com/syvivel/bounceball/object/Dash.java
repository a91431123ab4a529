/*
 * A pickup that gives the player a dash: a static sensor box reports contacts, and the first
 * Player, or the first Monster that accepts it as an item, takes it. Eating it only hides the
 * sprite and sets mAte. The body stays in the world, so contacts keep arriving and mAte is what
 * blocks a second pickup. reset makes it visible and available again.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Dash extends Item implements IEatenable {

	public final static int TILE_ID = 91;

	public Dash(int x, int y) {
		mX = x;
		mY = y;
		setWall(false);
		// A sensor with category bit 2, mask -1 so it meets every category, and group index 0.
		final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0, 0.2f,true,(short)2,(short)-1,(short)0);

		mSprite = new Sprite(x, y, GameData.getInstance().getTexturePack(28),
				GameData.getInstance().getVMBrick());
		
		attachChild(mSprite);

		mBody = PhysicsFactory.createBoxBody(GameData.getInstance()
				.getPhysicsWorld(), mSprite,
				BodyDef.BodyType.StaticBody, FIXTURE_DEF);

		GameData.getInstance().getPhysicsWorld()
				.registerPhysicsConnector(
						new PhysicsConnector(mSprite, mBody, true, true));
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		mAte = false;
	}

	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		pPhysicsWorld.destroyBody(mBody);
		mSprite.detachSelf();
		mSprite.dispose();

		// These fields are null after removal, so reset and eat must not be called on a removed
		// instance.
		mSprite = null;
		mBody = null;

		detachSelf();
		dispose();
		super.remove();
	}

	@Override
	public void reset() {
		mSprite.setAlpha(1);
		// Centres the body on its tile again: mX 64 gives (64 + 16) / 32 = 2.5.
		mBody.setTransform((mX +16)/32.0f, (mY+16)/32.0f, 0);
		mAte = false;
	}
	
	@Override
	public void collisionStart(Contact contact) {		
		Vector2 normal = contact.getWorldManifold().getNormal();
		final float normalX = normal.x;
		final float normalY = normal.y;

		Object o1 = contact.getFixtureB().getBody().getUserData();
		Object o2 = contact.getFixtureA().getBody().getUserData();

		if (o1 instanceof Player) {
			collision((Player) o1, normalX, normalY);
		} else if (o2 instanceof Player) {
			collision((Player) o2, normalX, normalY);
		}
		
		if (o1 instanceof Monster) {
			eat((Monster)o1);
		} else if( o2 instanceof Monster) {
			eat((Monster)o2);
		}
	}

	public void collision(final Player pBall, float normalX, final float normalY) {
		eat(pBall);
	}

	@Override
	public void eat(GameObject obj) {
		if(obj instanceof Player) {
			// mAte makes the pickup single use until reset, even though the sensor keeps reporting
			// contacts.
			if (!mAte) {
				mAte= true;
				((Player)obj).enableDash(true);
				mSprite.setAlpha(0.0f);
			}
		} else if( obj instanceof Monster ){
			if(!mAte) {
				// A monster takes the item only when setHasItem returns true; when it returns
				// false, the dash stays available.
				if(((Monster) obj).setHasItem(this, mSprite.getTextureRegion())){
					mAte= true;
					mSprite.setAlpha(0.0f);
				}
			}
		}
	}
}
