/*
 * Invisible static box that behaves as a solid brick: a fully transparent rectangle backs a Box2D
 * static body, and when the player touches it the contact normal decides whether the ball is
 * launched upward, pushed sideways, or simply stopped. remove() undoes the setup in reverse order:
 * connector, body, rectangle, then the object itself.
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

public class NormalBrickCollider extends GameObject{
	protected Rectangle mRect;
	protected Body mBody;
	
	public NormalBrickCollider(int x,int y,int width,int height) {
		mX = x;
		mY = y;
		setWall(true);
		// The arguments are density, elasticity and friction; zero elasticity means Box2D adds no
		// bounce of its own, so bouncing comes only from collision().
		FixtureDef NormalBrickFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);
	
		mRect = new Rectangle(x,y, width, height,GameData.getInstance().getVMBrick());
		mRect.setAlpha(0.0f);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, NormalBrickFixtureDef);
		
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true,true));
		// The body's user data points back to this object so contact handlers can tell which body
		// is the brick and which is the Player; the rectangle in turn stores the body.
		mBody.setUserData(this);
		mRect.setUserData(mBody);
	}
	
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);

		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
			
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		
		this.detachSelf();
		this.dispose();
		super.remove();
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
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		GameData.getInstance().getSound().collision();
		// Side hit: ny is exactly 0 and nx is past a threshold, e.g. nx 1 with reflect ability 10
		// sets the accelerator to 5; nx between -0.2 and 0.8 with ny 0 falls through and matches
		// no branch.
		if(ny == 0 && (0.8 < nx  || nx < -0.2))
		{
			pBall.setAccelerator(pBall.getReflectAbility()*nx/2);
		}
		else if(0 < ny)
		{
			// hit from below: no bounce
		}
		else if(ny <= -0.50)
		{
			// Only a normal at or below -0.5 launches the ball upward at jump speed while keeping
			// its horizontal accelerator; shallower negative normals change nothing.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
	}
}
