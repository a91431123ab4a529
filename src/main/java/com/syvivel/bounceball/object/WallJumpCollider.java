/*
 * Places an invisible static box that lets the player cling to walls and jump off them. On contact
 * with a Player it reads the contact normal. A horizontal normal sets a wall-jump side of 1 or -1,
 * y above 0.5 clears the wall jump, and y at or below -0.5 relaunches the player with its jump
 * speed. When the contact ends, the wall jump is cleared only if the player reports no walling
 * direction.
 */
package com.syvivel.bounceball.object;

import android.util.Log;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class WallJumpCollider extends GameObject {

	protected Body mBody;
	protected Rectangle mRect;

	public WallJumpCollider( int pX, int pY, int pWidth, int pHeight) {
		this.mX = pX;
		this.mY = pY;

		setWall(true);

		// Solid fixture: density 1, no bounce, friction 1.
		FixtureDef pFixtureDef = PhysicsFactory.createFixtureDef( 1f, 0f, 1f );
		mRect = new Rectangle(pX, pY, pWidth, pHeight, GameData.getInstance().getVMBrick());
		// Alpha 0 hides the rectangle; only its body takes part.
		mRect.setAlpha(0.0f);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, pFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		mRect.setUserData(mBody);

	}

	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);  
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector); 
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;

		mRect.detachSelf();
		mRect.dispose();
		mRect = null;

		detachSelf();
		dispose();

		super.remove();
	}

	@Override
	public void collisionEnd(final Contact contact) {

		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		final Object userDataB = contact.getFixtureB().getBody().getUserData();
		final Object userDataA = contact.getFixtureA().getBody().getUserData();

		// 플레이어와 충돌할때만 동작한다.
		if( userDataB instanceof Player ) {
			// A player that is still walling keeps its wall-jump state when leaving this box.
			if( ((Player)userDataB).getWallingDirection() == 0 ) {
				((Player)userDataB).setWallJump(false, 0);
			}
		} else if ( userDataA instanceof Player ){
			if( ((Player)userDataA).getWallingDirection() == 0 ) {
				((Player)userDataA).setWallJump(false, 0);
			}
		}
	}
	
	@Override
	public void collisionStart(final Contact contact) {
		float x = contact.getWorldManifold().getNormal().x;
		float y = contact.getWorldManifold().getNormal().y;
		Log.d("", x + "," + y);
		final Object userDataB = contact.getFixtureB().getBody().getUserData();
		final Object userDataA = contact.getFixtureA().getBody().getUserData();

		// 플레이어와 충돌할때만 동작한다.
		if( userDataB instanceof Player ) {
			collision( (Player)userDataB, x, y );
		} else if ( userDataA instanceof Player ){
			collision( (Player)userDataA, x, y );
		} 
	}

	public void collision( final Player pBall, float x, float y ) {
		pBall.setGravity(true);
		pBall.setFlying(false);

		// For an exactly horizontal normal, x above 0.8 gives side 1 and x below -0.2 gives side
		// -1. An x in between goes to the else branch and, with y at 0, changes nothing.
		if( y == 0 && ((0.8 < x) || (x < -0.2)) ) { 
			if( 0.8f < x ) {
				pBall.setWallJump(true, 1);
			} else if( x < -0.2f ) {
				pBall.setWallJump(true, -1);
			}
		} else {
			// A normal of (0.9, 0.3) passes both y tests and still sets side 1 further down.
			if( ( 0.5f < y ) ) {
				GameData.getInstance().getSound().collision();
				pBall.setWallJump(false, 0);
			} else if( y <= -0.5 ) {
				GameData.getInstance().getSound().collision();
				// Keeps the horizontal accelerator and sets the vertical speed to minus the jump
				// ability.
				pBall.setVelocity( pBall.getAccelerator(), -pBall.getJumpAbility() );
				pBall.setWallJump(false, 0);
			} else if( 0.8f < x ) {
				pBall.setWallJump(true, 1);
			} else if( x < -0.2f ) {
				pBall.setWallJump(true, -1);
			}
		}
	}
}
