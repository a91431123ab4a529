/*
 * A static switch tile that flips GreenBrickSwitch.On, the static flag that this class and every
 * GreenBrick read. Two sprites at the same spot, ON and OFF, show the state by their alpha. The
 * physics body follows the ON sprite. When the ball lands on the switch's bounce side, it is
 * launched and a flip of On is queued on the update thread. Every switch's and brick's update then
 * sees the new value and resyncs.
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

public class GreenBrickSwitch extends GameObjectPhysics {
	public static boolean OriginOn = false;
	/**
	 * On is static, so one flip affects every switch and GreenBrick at once. OriginOn only seeds
	 * its first value.
	 */
	public static boolean On = OriginOn;
	protected Sprite mPowerON;
	protected Sprite mPowerOFF;
	protected boolean mPowerState;
	protected boolean mPowerStateOrogin;
	
	protected IPowerBrick mCallBack;
	protected boolean mIsOn;
	
	public static final int TILE_ID = 40;
	
	public GreenBrickSwitch(int ox, int oy) {
		mX = ox;
		mY = oy;
		
		setWall(true);
		FixtureDef pFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);

		// The ON sprite uses the enum's tileset region and OFF uses the region just before it.
		mPowerON = new Sprite(ox, oy, GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.GreenBrickSwitch.getValue()),
		GameData.getInstance().getVMBrick());
		mPowerOFF = new Sprite(ox, oy, GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.GreenBrickSwitch.getValue() - 1),
		GameData.getInstance().getVMBrick());

		// The OFF image starts visible, which matches mIsOn = false.
		mPowerON.setAlpha(0.0f);
		mPowerOFF.setAlpha(1.0f);

		this.attachChild(mPowerON);
		this.attachChild(mPowerOFF);

		// The box body takes its size from mPowerON. Both sprites share the same position and
		// region size.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(),
				mPowerON,
				BodyDef.BodyType.StaticBody,
				pFixtureDef);

		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mPowerON, mBody, true, true));
		mBody.setUserData(this);
		mPowerON.setUserData(mBody);

		mPowerState = true;
		mIsOn = false;
	}
	
	public void remove() {
		// There are no null guards, so this relies on being called once per switch. The connector
		// is unregistered before the body is destroyed.
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector pPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager()
				.findPhysicsConnectorByShape(mPowerON);

		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		
		mBody = null;
		
		mPowerON.detachSelf();
		mPowerON.dispose();
		mPowerON = null;
		
		mPowerOFF.detachSelf();
		mPowerOFF.dispose();
		mPowerOFF = null;
		
		detachSelf();
		this.dispose();
		
		super.remove();
	}
	
	public void reset() {
		super.reset();
		this.mPowerOFF.setPosition(mX, mY);
	}
	
	public void update(float pSecondsElapsed) {
		// Alpha changes only when the shared flag differs from the cached copy.
		if(On != mIsOn) {
			mIsOn = On;
			mPowerON.setAlpha(mIsOn ? 1 : 0);
			mPowerOFF.setAlpha(mIsOn ? 0 : 1);
		}
	}

	@Override
	public void collisionStart(Contact contact) {
		float nx = contact.getWorldManifold().getNormal().x;
		float ny = contact.getWorldManifold().getNormal().y;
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
		{
			GameData.getInstance().getSound().collision();
			pBall.setGravity(true);
			pBall.setFlying(false);
			pBall.setWallJump(false, 0);
			
			// The same normal test as GreenBrick: a pure horizontal normal with nx > 0.8 or nx <
			// −0.2 sets the accelerator, and a positive ny is ignored.
			if(ny == 0 && (0.8 < nx || nx < -0.2)) {
				pBall.setAccelerator(pBall.getReflectAbility() * nx / 2.0f);
			}

			else if(0f < ny) {
			} else {
				pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
				// The flip is queued to run later on the engine's update thread instead of inside
				// this contact callback. Each contact start that reaches this branch queues
				// exactly one toggle.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						On = !On;
					}
				});
			}
		}
	}
	
	@Override
	public void endProperty() {
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		// Only the "power" key is read. The value "true" sets the shared flag on, and any other
		// value leaves it as it was.
		if(pName.equals("power")) {
			if(pVaule.equals("true")) {
				On = true;
			} else if(On == false) {
				On = false;
			}
		}

	}

	public void setCallBack(IPowerBrick pCallback) {
		mCallBack = pCallback;
	}
	
	/**
	 * This sets the sprites from mPowerState without touching On. The next update that sees On
	 * differ from mIsOn overwrites these alphas.
	 */
	public void setPowerState(boolean pState) {
		mPowerState = pState;
		if(mPowerState) {
			mPowerON.setAlpha(1.0f);
			mPowerOFF.setAlpha(0.0f);
		} else {
			mPowerON.setAlpha(0.0f);
			mPowerOFF.setAlpha(1.0f);
		}
	}
	
	public boolean isPowerOn() {
		return mPowerState;
	}
	
	public boolean getOroginPower() {
		return mPowerStateOrogin;
	}

	@Override
	public void setObjectPosition(float ox, float oy) {
		if(mBody != null) {
			// Only mPowerOFF is moved by hand, because the connector moves mPowerON from the body.
			mBody.setTransform((ox+16.0f) / 32.0f, (oy+16.0f) / 32.0f, 0.0f);
			mPowerOFF.setPosition(ox, oy);
		}
	}
	
}
