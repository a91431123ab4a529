/*
 * A moving hazard whose kinematic sensor box travels around a rectangle and kills any player or
 * monster it touches. The constructor records the four corners, setProperty may change the speed,
 * and endProperty calls create to build an invisible box, its body and a spinning sprite child. A
 * custom physics connector drives the body each frame through a four-leg state machine held in
 * mPositionNumber. remove unregisters the connector, destroys the body, then disposes the sprite,
 * the box and the entity.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class Dagger extends GameObject{

	protected Sprite mSprite;
	protected Rectangle mRect;
	protected boolean mVerticalMode;
	protected Body mBody;
	/**
	 * Leg speed in metres per second, 96 pixels per second at 32 pixels per metre; it is read on
	 * every update, so a new value applies from the next frame.
	 */
	protected float mSpeed;
	/**
	 * Current leg: 0 right, 1 down, 2 left, 3 up.
	 */
	protected int mPositionNumber;
	protected PathModifier.Path mPath;
	
	public Dagger(int pX, int pY, int pColumnIndex,int pRowIndex) {
		this.mX = pX;
		this.mY = pY;
		this.mSpeed = 3.0f;
		this.mPositionNumber = 0;
		
		// pColumnIndex and pRowIndex serve as pixel width and height of the loop: pX = 100 and
		// pColumnIndex = 64 give corners at x 100 and 164.
		mPath = new PathModifier.Path(4).to(pX,pY).to(pX+pColumnIndex,pY).to(pX+pColumnIndex,pY+pRowIndex).to(pX,pY+pRowIndex);
		
	}

	public void create() {
			
		// Sensor fixture in category 1 with a mask of every category, so it reports contacts
		// without pushing anything.
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f,true,(short)1, (short)0xFFFF,(short)0);
					
		// A 24-pixel square centred on (mX + 4, mY + 4); it only carries the body and is made
		// invisible below.
		this.mRect = new Rectangle(mX+4 - 12,mY+4 -12, 24, 24, GameData.getInstance().getVMBrick());
		// Kinematic, so the body moves only by the velocities the connector sets and is unaffected
		// by gravity or impacts.
		this.mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), this.mRect, BodyDef.BodyType.KinematicBody, fixtureDef);			
		this.mBody.setLinearVelocity(this.mSpeed,0);
		
		// Moves the body clockwise around the rectangle given by mPath
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, false){
			
				// Only position is synced, so the sprite child's spin is independent of the body.
				@Override
				public void onUpdate(float pSecondsElapsed) {
					// Body centre converted to pixels; each leg runs until the centre passes that
					// leg's corner coordinate.
					final Vector2 position = mBody.getWorldCenter();
					position.x *= 32.0f;
					position.y *= 32.0f;
					
					if(mPositionNumber == 0){
						if(position.x < mPath.getCoordinatesX()[1])
							mBody.setLinearVelocity(mSpeed,0);
						else{
							// At a corner the body stops for this frame and the next leg starts on
							// the following one; with a corner at x 164, a centre at 165 stops it
							// and switches to leg 1.
							mBody.setLinearVelocity(0,0);
							mPositionNumber = 1;
						}
					}
					else if(mPositionNumber == 1){
						if(position.y < mPath.getCoordinatesY()[2])
							mBody.setLinearVelocity(0,mSpeed);
						else{
							mBody.setLinearVelocity(0,0);
							mPositionNumber = 2;
						}
					}
					else if(mPositionNumber == 2){
						if(position.x > mPath.getCoordinatesX()[3])
							mBody.setLinearVelocity(-mSpeed,0);
						else{
							mBody.setLinearVelocity(0,0);
							mPositionNumber = 3;
						}
					}					
					else{
						if(position.y > mPath.getCoordinatesY()[0])
							mBody.setLinearVelocity(0,-mSpeed);
						else{
							mBody.setLinearVelocity(0,0);
							mPositionNumber = 0;
						}
					}
					// The base update then copies the body position to the box.
					super.onUpdate(pSecondsElapsed);
				}
			});
		
		this.mBody.setUserData(this);
		this.mRect.setUserData(this.mBody);
		
		this.mRect.setAlpha(0.0f);
		this.attachChild(mRect);
		
		// The visible blade is a child of the box, offset by 4 pixels, turning a full circle every
		// 2.5 seconds.
		this.mSprite =  new Sprite(-4, -4, GameData.getInstance().getTexturePack(26),GameData.getInstance().getEngine().getVertexBufferObjectManager());		
		this.mRect.attachChild(this.mSprite);
		this.mSprite.registerEntityModifier(new LoopEntityModifier(new RotationModifier(2.5f,0.0f,360.0f)));


	}

	@Override
	public void remove() {
		// The connector goes before the body so no update reads a destroyed body; the sprite and
		// box were built with new here, so they are disposed rather than pooled.
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector faceBoxPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);			
		pPhysicsWorld.unregisterPhysicsConnector(faceBoxPhysicsConnector);
		
		pPhysicsWorld.destroyBody(this.mBody);
		mBody = null;
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite=null;
		
		mRect.detachSelf();
		mRect.dispose();
		mRect=null;
		
		this.detachSelf();
		this.dispose();
		
		super.remove();
		
	}

	@Override
	public void collisionStart(Contact contact) {
		final float normalX = contact.getWorldManifold().getNormal().x;
		final float normalY = contact.getWorldManifold().getNormal().y;
		
		Object pDataB = contact.getFixtureB().getBody().getUserData();
		Object pDataA = contact.getFixtureA().getBody().getUserData();
		if(pDataB instanceof Player){
			collision((Player)pDataB,normalX,normalY);
		}
		else if(pDataA instanceof Player){
			collision((Player)pDataA,normalX,normalY);
		}	
		// A monster touching the dagger dies at once.
		if(pDataB instanceof Monster){
			((Monster)pDataB).die();
		}
		else if(pDataA instanceof Monster){
			((Monster)pDataA).die();
		}			
	}
	
	public void collision(Player pBall,float nX,float nY) {
		// Turns gravity back on and clears flight and wall-jump state before the death starts; the
		// listener ignores both callbacks.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false,0);
		pBall.die(new IDefaultListener() {
			@Override
			public void started() {}
			@Override
			public void finishied() {}
		});
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("speed")){
			// Float.parseFloat throws NumberFormatException on bad input; the value sets the first
			// velocity in create and every later leg.
			mSpeed = Float.parseFloat(pVaule);
		}
		
	}

	@Override
	public void endProperty() {
		// The body is built only after all properties have been read.
		create();
		
	}

}
