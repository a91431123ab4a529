/*
 * A static box brick that is solid or passable depending on the flag GreenBrickSwitch.On, which
 * every GreenBrick reads. Each update compares that flag with the cached mIsOn and, only when they
 * differ, calls show or hide. Those two methods change the fixture's sensor flag, the sprite alpha
 * and the wall flag together, so the three always agree. The brick starts hidden. While it is
 * solid, a contact with a Player is passed to collision, which bounces the ball according to the
 * contact normal.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class GreenBrick extends GameObjectPhysics {
	protected Sprite mSprite;
	private boolean mShow;
	protected boolean mIsOn;
	FixtureDef mFixtureDef;
	
	public GreenBrick(int ox, int oy) {
		mX = ox;
		mY = oy;
		
		
		setWall(true);
		// Density 1, elasticity 0, friction 0.2.
		mFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f);
		// The tileset region index is GreenBrick's enum value minus one.
		mSprite = new Sprite(ox, oy
				, GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.GreenBrick.getValue() - 1)
				, GameData.getInstance().getVMBrick());
		
		mShow = false;
		

		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(),
				mSprite,
				BodyDef.BodyType.StaticBody,
				mFixtureDef);

		// The connector moves and rotates the sprite to follow the body.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		// Collision handlers get this brick back from a contact through the body's user data.
		mBody.setUserData(this);

		setWall(true);
		((Fixture) mBody.getFixtureList().get(0)).setSensor(false);
		
		mSprite.setUserData(mBody);
		this.attachChild(mSprite);

		// mIsOn starts false to match the hidden state, so the first update after On turns true
		// calls show.
		mIsOn = false;
		hide();
	}
	
	public void remove() {
		removeSelf();
	}
	
	@Override
	public void reset() {
		if(mShow) {
			hide();
		}
		mShow = false;
		endProperty();
		super.reset();
		// Puts the sprite back at its spawn pixel position.
		mSprite.setPosition(mX, mY);
	}

	public void removeSelf() {
		// Guarded on mSprite, which is nulled at the end, so a second call does nothing. The
		// connector is unregistered before the body is destroyed.
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if(mSprite != null) {
			final PhysicsConnector pPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager()
			.findPhysicsConnectorByShape(mSprite);
			if(pPhysicsWorld != null) {
				pPhysicsWorld.unregisterPhysicsConnector(pPhysicsConnector);
				if(mBody != null) {
					pPhysicsWorld.destroyBody(mBody);
					mBody = null;
				}
			}
			mSprite.detachSelf();
			if(!mSprite.isDisposed()) {
				mSprite.dispose();
			}
			mSprite = null;
			detachSelf();
			this.dispose();
			super.remove();
		}
	}
	
	@Override
	public void update(float pSecondsElapsed) {
		// The brick syncs to the shared flag here, so a toggle by any switch reaches every brick
		// on its next update.
		if(GreenBrickSwitch.On != mIsOn) {
			mIsOn = GreenBrickSwitch.On;
			if(mIsOn) {
				show();
			} else {
				hide();
			}
		}
	}

	@Override
	public void collisionStart(Contact contact) {
		float nx = contact.getWorldManifold().getNormal().x;
		float ny = contact.getWorldManifold().getNormal().y;
		// The Player may be either fixture of the contact, so both bodies' user data are checked.
		Object a = contact.getFixtureB().getBody().getUserData();
		Object b = contact.getFixtureA().getBody().getUserData();

		if(a instanceof Player) {
			collision((Player) a, nx, ny);
		}
		
		else if(b instanceof Player) {
			collision((Player) b, nx, ny);
		}
	}

	public void collision(Player pBall, float nx, float ny) {
		// A hidden brick is a sensor, and its contacts are ignored here.
		if(isWall() == true) {
			pBall.setGravity(true);
			pBall.setFlying(false);
			pBall.setWallJump(false, 0);

			GameData.getInstance().getSound().collision();
			// A side hit such as normal (1,0) has ny = 0 and nx > 0.8, so the accelerator becomes
			// reflectAbility × 1 / 2. A positive ny does nothing. Any other normal sets vertical
			// velocity to −jumpAbility and keeps the current accelerator.
			if(ny == 0 && (0.8 < nx || nx < -0.2)) {
				pBall.setAccelerator(pBall.getReflectAbility() * nx / 2.0f);
			}

			else if(0f < ny) {
			} else {
				pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
			}
		}
	}
	
	private void show() {
		((Fixture) mBody.getFixtureList().get(0)).setSensor(false);
		mSprite.setAlpha(1.0f);
		setWall(true);
	}
	
	private void hide() {
		((Fixture) mBody.getFixtureList().get(0)).setSensor(true);
		mSprite.setAlpha(0.3f);
		setWall(false);
	}

	@Override
	public void setObjectPosition(float ox, float oy) {
		if(mBody != null) {
			// The pixel top-left is converted to the body centre in meters: half a 32-pixel tile
			// is added, then the sum is divided by 32. For example, ox = 64 gives (64 + 16) / 32 =
			// 2.5.
			mBody.setTransform((ox+16.0f) / 32.0f, (oy+16.0f) / 32.0f, 0.0f);
			mSprite.setPosition(ox, oy);
		}
	}
}
