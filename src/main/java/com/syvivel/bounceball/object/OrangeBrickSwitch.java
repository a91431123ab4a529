/*
 * Solid switch block that flips the static On flag read by every OrangeBrick when the ball lands
 * on it. Two overlapping sprites show the state; the body is built from and synced to mPowerON,
 * while mPowerOFF is moved by hand in reset() and setObjectPosition(). update() copies On into
 * mIsOn and swaps the sprites' alpha whenever they differ. Because On is static, all switches and
 * bricks share one state.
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

public class OrangeBrickSwitch extends GameObjectPhysics{
	public static final int TILE_ID = 40;

	protected Sprite mPowerON;
	protected Sprite mPowerOFF;
	protected boolean mPowerStateOrogin;
	protected boolean mPowerState;
	protected IPowerBrick mCallBack;
	protected boolean mIsOn;//이전위치를 알고있어야 계속 변하는 값을 알수있다.
	/**
	 * Set by setProperty with "power" and "true", or toggled by a landing; switches and bricks
	 * poll it in update().
	 */
	public static boolean On = false;
	public static boolean OriginOn = false;
	public OrangeBrickSwitch(int x,int y) {
		mX = x;
		mY = y;
		setWall(true);
		FixtureDef OrangeBrickSwitchFixtureDef  = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);
		mPowerON = new Sprite(x,y,
				GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.OrangeBrickSwitch.getValue()),
				GameData.getInstance().getVMBrick());
		mPowerOFF = new Sprite(x,y,
				GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.OrangeBrickSwitch.getValue()-1),
				GameData.getInstance().getVMBrick());
		// Starts showing the OFF sprite, matching mIsOn false; update() swaps the sprites on the
		// first frame if On is already true.
		mPowerON.setAlpha(0);
		mPowerOFF.setAlpha(1);
		attachChild(mPowerON);	
		attachChild(mPowerOFF);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mPowerON, BodyDef.BodyType.StaticBody, OrangeBrickSwitchFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mPowerON, mBody, true,true));
		mBody.setUserData(this);
		mPowerON.setUserData(mBody);
		
		mPowerState = true;
		mIsOn = false;
	}
	
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mPowerON);

		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		// The connector is unregistered first so the sprite is not synced to a destroyed body.
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
			
		mPowerON.detachSelf();
		mPowerON.dispose();
		mPowerON = null;
		
		mPowerOFF.detachSelf();
		mPowerOFF.dispose();
		mPowerOFF= null;
		
		this.detachSelf();
		this.dispose();
		super.remove();
	}
	
	@Override
	public void reset() {
		super.reset();
		// Only the OFF sprite is positioned here; the ON sprite follows the body through its
		// connector.
		mPowerOFF.setPosition(mX, mY);
	}
	
	
	@Override
	public void update(float dt) {
		if(On != mIsOn)
		{
			mIsOn = On;
			mPowerON.setAlpha(mIsOn?1:0);
			mPowerOFF.setAlpha(mIsOn?0:1);
		}
	}
	
	@Override
	public void collisionStart(Contact contact) {
		final float x = contact.getWorldManifold().getNormal().x;
		final float y = contact.getWorldManifold().getNormal().y;
		Object dataB = contact.getFixtureB().getBody().getUserData();
		Object dataA = contact.getFixtureA().getBody().getUserData();
		if(dataB instanceof Player)
		{
			Player b = (Player)dataB;
			collision(b,x,y);
		}
		else if(dataA instanceof Player)
		{
			Player b = (Player)dataA;
			collision(b,x,y);
		}
	}
	
	public void collision(Player pBall,float nx,float ny)
	{
		GameData.getInstance().getSound().collision();
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		// Same side-hit rule as the bricks: a horizontal hit only changes the ball's accelerator
		// and never toggles the switch.
		if(ny == 0 && (0.8 < nx  || nx < -0.2))
		{
			pBall.setAccelerator(pBall.getReflectAbility()*nx/2);
		}
		else if(0 < ny)
		{
			// hit from below: no bounce, no toggle
		}
		else
		{
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
				// The flip is queued on the engine's update thread instead of being made inside
				// the contact callback; one landing toggles once, e.g. On false becomes true and
				// every orange brick shows on its next update.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {			
					@Override
					public void run() {
						On = !On;
					}
				});
		}	
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		
		// Only the "power" property has an effect; any value other than "true" leaves On as it is.
		if(pName.equals("power"))
		{
			if(pVaule.equals("true"))
			{
				On = true;
			}
			else if(On == false)
			{
				On = false;
			}
		}
		
	}
	
	@Override
	public void endProperty() {
	}
	
	public void setCallBack(IPowerBrick pCallback)
	{
		mCallBack = pCallback;
	}
	public void setPowerState(boolean flag)
	{
		// Independent of the static On flag: it only sets this switch's sprites and what
		// isPowerOn() returns.
		mPowerState = flag;
		if(mPowerState)
		{
			mPowerON.setAlpha(1);
			mPowerOFF.setAlpha(0);
		}
		else
		{
			mPowerON.setAlpha(0);
			mPowerOFF.setAlpha(1);
		}
	}
	
	public boolean isPowerOn()
	{
		return mPowerState;
	}
	
	public boolean getOroginPower()
	{
		return mPowerStateOrogin;
	}
	@Override
	public void setObjectPosition(float x, float y) {
		if(mBody != null)
		{
		// Same pixel-to-metre conversion as OrangeBrick, e.g. y 32 becomes 1.5.
		mBody.setTransform((x+16.0f)/32.0f,
				(16.0f+y)/32.0f, 0);
		
		mPowerOFF.setPosition(x,y);
		}
	}
}
