/*
 * Orange brick that turns solid or see-through according to the shared OrangeBrickSwitch.On flag.
 * update() compares that flag with the brick's own copy and, on a change, calls show() or hide(),
 * which switch the fixture's sensor flag, the sprite alpha and the wall flag together. collision()
 * reacts only while the brick is a wall. The brick starts hidden, and reset() returns it to hidden
 * at its spawn position.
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

public class OrangeBrick extends GameObjectPhysics{
	protected Sprite mSprite;	
	protected boolean mIsOn;//이전위치를 알고있어야 계속 변하는 값을 알수있다.
	FixtureDef mFixtureDef;
	private boolean mShow;
	public OrangeBrick(int x,int y) {
		mX = x;
		mY = y;
		setWall(true);
		// Density 1, zero elasticity and friction 0.2, lower than the invisible collider's 1.0.
		mFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f);
		mSprite = new Sprite(x,y,
				GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.OrangeBrick.getValue()-1),
				GameData.getInstance().getVMBrick());
		mShow = false;
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, mFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true,true));
		mBody.setUserData(this);
		setWall(true);
		((Fixture)mBody.getFixtureList().get(0)).setSensor(false);
		mSprite.setUserData(mBody);
		attachChild(mSprite);	
		mIsOn = false;
		// Starts hidden with mIsOn false, so the first update() after On becomes true shows the
		// brick.
		hide();
	}
	
	@Override
	public void remove() {
		removeSelf();
	}
	
	@Override
	public void reset() {
		if(mShow == true)
		{
			hide();
		}
		mShow = false;
		endProperty();
		super.reset();
		mSprite.setPosition(mX, mY);
	}
	
	public void removeSelf() {
        final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

        if(mSprite!= null)
        {
        	// The connector is looked up by sprite and unregistered before the body is destroyed,
        	// so nothing keeps syncing the sprite to a destroyed body.
        	final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);

	        	if(pPhysicsWorld != null)
	        	{
		            pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		            if(mBody!= null)
		            {
				        pPhysicsWorld.destroyBody(mBody);
				        mBody = null;
				        
		            }
	        	}
	        mSprite.detachSelf();
	        
	        // Disposes only if the sprite is not already disposed.
	        if(!mSprite.isDisposed())
	        {
	        	mSprite.dispose();
	        }
	        mSprite = null;
	        
	        this.detachSelf();
	        this.dispose();
	        super.remove();
        }
    }
	
	@Override
	public void update(float dt) {
		if(OrangeBrickSwitch.On != mIsOn)
		{
			mIsOn = OrangeBrickSwitch.On;
			if(mIsOn)
			{
				show();
			}
			else
			{
				hide();
			}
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
		// hide() clears the wall flag, so contacts with the hidden sensor fixture do nothing here.
		if(isWall())
		{
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		GameData.getInstance().getSound().collision();
		if(ny == 0 && (0.8 < nx  || nx < -0.2))
		{
			pBall.setAccelerator(pBall.getReflectAbility()*nx/2);
		}
		else if(0 < ny)
		{
			// hit from below: no bounce
		}
		else
		{
			// Unlike the invisible collider there is no -0.5 threshold: any negative ny, or ny 0
			// with nx between -0.2 and 0.8, launches the ball.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
		
		}
	}
	private void show()
	{
		((Fixture)mBody.getFixtureList().get(0)).setSensor(false);
		mSprite.setAlpha(1);
		setWall(true);
	}
	private void hide()
	{
		((Fixture)mBody.getFixtureList().get(0)).setSensor(true);
		mSprite.setAlpha(0.3f);
		setWall(false);
	}

	@Override
	public void setObjectPosition(float x, float y) {
		if(mBody != null)
		{
		// Box2D positions are body centres in metres: the top-left pixel value is shifted by 16
		// and divided by 32, e.g. x 64 becomes 2.5.
		mBody.setTransform((x+16.0f)/32.0f,
				(16.0f+y)/32.0f, 0);
		
		mSprite.setPosition(x,y);
		}
	}
}
