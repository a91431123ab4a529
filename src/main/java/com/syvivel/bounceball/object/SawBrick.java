/*
 * Makes a static block with a saw hanging distance pixels below it. The saw is linked to the
 * block's centre by a revolute joint, and a faint line is drawn from the block to the saw. The
 * block's physics connector doubles as a per-frame hook: it applies torque to the saw's body and
 * moves the line's end to the saw's current centre. A player hitting the block is bounced sideways
 * or pushed up depending on the contact normal. remove() destroys the joint first, then the
 * block's body, then the saw and the graphics.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.color.Color;

public class SawBrick extends GameObjectPhysics
{
	///////////////////////////////////////////////////
	// ATTRIBUTE
	///////////////////////////////////////////////////	

	protected Saw saw;
	/**
	 * Drawn from the block centre to the saw's centre, and its end is updated every frame.
	 */
	protected Line connectionLine;
	protected Sprite mBlockSprite;
	
	/**
	 * Gap in pixels between the block and the saw.
	 */
	protected int distance = 64;
	/**
	 * Torque pushed onto the saw every update. It is also the joint's motor torque limit.
	 */
	protected float speed = 10;
	
	RevoluteJointDef revoluteJointDef;
	Joint joint;
	
	///////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////

	public SawBrick(int x, int y)
	{
		mX = x;
		mY = y;
		setWall(true);
		
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f);
		
		// The saw sits directly below the block, offset by distance.
		saw = new Saw(mX , mY + distance, speed);
		attachChild(saw);
		
		// Starts at the block centre (tile origin + 16) and first ends distance pixels below it,
		// with a width of 6 px.
		connectionLine = new Line(mX + 16, mY + 16, mX + 16, mY + 16 + distance, 6.0f, GameData.getInstance().getVMBrick());
		connectionLine.setColor(Color.BLACK);
		connectionLine.setAlpha(0.2f);
		attachChild(connectionLine);
		
		// Sized to one 32 px tile. It is attached only after the body is built from it.
		mBlockSprite = new Sprite(mX, mY, 32, 32, GameData.getInstance().getTexturePack(43), GameData.getInstance().getVMBrick());
		
		// Create physic body
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mBlockSprite, BodyDef.BodyType.StaticBody, fixtureDef);
	    
		// This connector's onUpdate is the per-frame hook that keeps the saw spinning and the line
		// following it.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mBlockSprite, mBody, true, true) 
		{
			@Override
			public void onUpdate(float pSecondsElapsed)
			{
				saw.getBody().applyTorque(speed, true);
				super.onUpdate(pSecondsElapsed);
				
				final Vector2 movingBodyWorldCenter = saw.getBody().getWorldCenter();
				
				// Converts the saw's centre from meters to pixels. A centre at (2.5, 5.5) moves
				// the line end to (80, 176).
				connectionLine.setPosition(connectionLine.getX1(),
										   connectionLine.getY1(),
										   movingBodyWorldCenter.x * 32f ,
										   movingBodyWorldCenter.y * 32f);
			}
		});
		
	    mBody.setUserData(this);
	    attachChild(mBlockSprite);
	    
	    revoluteJointDef = new RevoluteJointDef();
		// Anchors the joint at the block centre, so the saw turns around the block.
		revoluteJointDef.initialize(mBody, saw.getBody(), mBody.getWorldCenter());
		// With the motor off, motorSpeed and maxMotorTorque do not drive the joint.
		revoluteJointDef.enableMotor = false;
		revoluteJointDef.motorSpeed = 1000.0f;
		revoluteJointDef.maxMotorTorque = speed;
		
		// A first push of 100 torque is given before the joint is created.
		saw.getBody().applyTorque(speed * 10.0f, true);
		joint = GameData.getInstance().getPhysicsWorld().createJoint(revoluteJointDef);
	}
	
	///////////////////////////////////////////////////
	// Method
	///////////////////////////////////////////////////

	public void remove()
	{
		// Destroying a Box2D body also destroys its joints, so the joint is removed while both
		// bodies still exist.
		GameData.getInstance().getPhysicsWorld().destroyJoint(joint);
		joint = null;
		
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		PhysicsConnector facePhysicsConnectorBody = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mBlockSprite);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnectorBody);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		
		// The saw tears down its own body and graphics.
		saw.remove();
		saw = null;
		
		connectionLine.detachSelf();
		connectionLine.dispose();
		connectionLine = null;
		
		mBlockSprite.detachSelf();
		mBlockSprite.dispose();
		mBlockSprite = null;
		
		detachSelf();		
		dispose();
		
		super.remove();
	}
	
	///////////////////////////////////////////////////
	// Collision
	///////////////////////////////////////////////////
	
	@Override
	public void collisionStart(Contact contact)
	{
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		// Either fixture may belong to this block, so both bodies are checked for a Player.
		Object userData1 = contact.getFixtureB().getBody().getUserData();
		Object userData2 = contact.getFixtureA().getBody().getUserData();
	
		if(userData1 instanceof Player)
		{
			collision((Player)userData1, x, y);
		}
		else if(userData2 instanceof Player)
		{
			collision((Player)userData2, x, y);
		}
	}
	
	public void collisionWithSaw(final Player pBall)
	{
	}
		
	/**
	 * Every player contact resets the movement modes and plays the sound. Then one of the normal's
	 * branches applies.
	 */
	public void collision(Player pBall, float x, float y)
	{
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		GameData.getInstance().getSound().collision();
		
		// 좌우로 날려 버리기
		if(y == 0 && (0.8 < x || x < -0.2) )
		{
			// A side hit with x = 1 and reflect ability R gives an accelerator of R / 2. The band
			// here is between -0.2 and 0.8.
			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);
		}
		else if(0 < y)
		{
		}
		// bounce the ball back up
		else if(y <= -0.5)
		{
			// Keeps the ball's horizontal accelerator and sets its vertical velocity to minus its
			// jump ability. A normal y between -0.5 and 0 changes nothing.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
	}
}
