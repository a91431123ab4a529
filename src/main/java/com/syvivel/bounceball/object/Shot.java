/*
 * A static 32x32 launcher tile fires the player in one of eight directions. setProperty only
 * stores the direction, and endProperty builds the tile through create, so the direction must
 * arrive first. collisionStart sends player contacts to collision. Side hits push the ball
 * sideways and contacts with positive normalY only play a sound. All other contacts call shot,
 * which moves the player just outside the tile, sets speed and gravity, and plays a one-shot
 * animated effect.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class Shot extends GameObjectPhysics {

	/**
	 * Speed is used for each component of the diagonal shots; straight shots use 10 instead.
	 */
	final float Speed = 7.1f;
	private int mDirection;
	private AnimatedSprite mEffect;

	protected Sprite mRect;
	
	public Shot(int pX, int pY) {
		mX = pX;
		mY = pY;
		this.setWall(true);
	}
	
	void create(int pX,int pY, int direction) {
		// Directions 1..8 each pick a tile, and any other value keeps 114; the region index is id
		// - 1.
		int id = 114;
		switch ( direction) {
		case 1:
			id = 114;
			break;
		case 2:
			id = 116;
			break;
		case 3:
			id = 34;
			break;
		case 4:
			id = 117;
			break;
		case 5:
			id = 115;
			break;
		case 6:
			id = 118;
			break;
		case 7:
			id = 35;
			break;
		case 8:
			id = 119;
			break;
		}
		final FixtureDef objectFixtureDef = PhysicsFactory.createFixtureDef(1, 0f, 0.2f);
		mRect = new Sprite(pX,pY,32, 32,GameData.getInstance().getTexture().mTileset.getTextureRegion(id - 1),GameData.getInstance().getVMBrick());
		// When batching is on, the sprite is not attached here but still gives the body its shape
		// and connector.
		if ( GameMap.IsCanBatching == false ) {
			this.attachChild(mRect);
		}		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(),mRect, BodyDef.BodyType.StaticBody,objectFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));

		mBody.setUserData(this);
		mRect.setUserData(mBody);
		
		// The effect starts one tile to the left and stays invisible (alpha 0) until shot moves
		// and plays it.
		mEffect = new AnimatedSprite(pX - mRect.getWidth(), pY, GameData.getInstance().getTexture().mAniRight,GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0);
		this.attachChild(mEffect);		
	}
	
	public void remove() {
        final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
    	   
        // Looked up through mRect, so this must happen before mRect is disposed below.
        final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
        
        pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
        pPhysicsWorld.destroyBody(mBody);

        mBody = null;
        
        mEffect.detachSelf();
        mEffect.dispose();
        mEffect = null;

        mRect.detachSelf();
        mRect.dispose();
        mRect= null;

        this.detachSelf();
        this.dispose();
        
        super.remove();
	}
	
	public void collisionStart(Contact contact) {
		final float normalX = contact.getWorldManifold().getNormal().x;
		final float normalY = contact.getWorldManifold().getNormal().y;
		Object mA = contact.getFixtureB().getBody().getUserData();
		Object mB = contact.getFixtureA().getBody().getUserData();
		if ( mA instanceof Player ) {
			collision((Player)mA, normalX, normalY);
		}
		else if ( mB instanceof Player ) {
			collision((Player)mB, normalX, normalY);
		}
	}	

	public void setProperty(String pName, String pVaule) {
		if ( pName.equals("direction") ) {
			mDirection = Integer.parseInt(pVaule);
		}
	}

	public void endProperty() {
		create(mX, mY, mDirection);
	}

	public void collision (Player pBall, float normalX, float normalY) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		Vector2 offset = Vector2Pool.obtain(1, 0);
		// Same side-hit test as ShiftBrick: normalY exactly 0 and normalX above 0.6 or below -0.4.
		if ( normalY == 0 && (0.6 < normalX || normalX < -0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * normalX / 2);
		}
		else if ( 0 < normalY ) {
			GameData.getInstance().getSound().collision();
		}
		else {				
			if ( pBall != null ) {
				shot(pBall);				
			}			
		}
		Vector2Pool.recycle(offset);
	}
	/**
	 * Offsets are in tiles and are added to the body's centre, then scaled by 32 into pixels. For
	 * direction 3 with centre (2.5, 3.5), the player goes to ((2.5 + 1) * 32, 3.5 * 32) = (112,
	 * 112) with horizontal accelerator 10.
	 */
	public int shot(Player pPlayer) { 
		int x = (int) mRect.getX();
		int y = (int) mRect.getY();
		
		GameData.getInstance().getSound().jump();
		
		// Gravity is switched off for every direction except 5, which turns it back on and is also
		// the only one leaving mIsShotting false.
		pPlayer.setGravity(false);
		Vector2 offset = Vector2Pool.obtain(0, 0);			
		float shotVectorX = 0, shotVectorY = 0;
		if ( mDirection == 1 ) {
			offset.y = -0.75f;
			shotVectorY = -10;			
			mEffect.setPosition(x, y + 32);
			mEffect.setRotation(-90);
			
			pPlayer.mIsShotting = true;
		}
		else if ( mDirection == 2 ) { // 우상	
			offset.x = 1;
			offset.y = -1;
			shotVectorX = Speed;
			shotVectorY = -Speed;
			
			mEffect.setPosition(x - 32, y + 32);
			mEffect.setRotation(-45);
			
			pPlayer.mIsShotting = true;
		}
		else if ( mDirection == 3 ) { // 우			
			offset.x = 1;
			shotVectorX = 10;
			
			mEffect.setPosition(x - 32, y);
			mEffect.setRotation(90);

			pPlayer.mIsShotting = true;

			
		}
		else if ( mDirection == 4 ) {	// 우하		
			offset.x = 1;
			offset.y = 1;
			shotVectorX = Speed;
			shotVectorY = Speed;

			mEffect.setPosition(x - 32, y - 32);
			mEffect.setRotation(45);

			pPlayer.mIsShotting = true;
		}
		else if ( mDirection == 5 ) {		// 하	
			pPlayer.setGravity(true);
			offset.y = 0.75f;
			shotVectorY = 10;
			shotVectorX = 0;

			mEffect.setPosition(x, y - 32);
			mEffect.setRotation(90);

			pPlayer.mIsShotting = false;
			// Only the downward shot sets the player's velocity in this branch.
			pPlayer.setVelocity(shotVectorX, shotVectorY);
		}
		else if ( mDirection == 6 ) {	    	
			offset.x = -1;
			offset.y = 1;
			shotVectorX = -Speed;
			shotVectorY = Speed;

			mEffect.setPosition(x + 32, y - 32);
			mEffect.setRotation(135);

			pPlayer.mIsShotting = true;
		}
		else if ( mDirection == 7 ) {				
			offset.x = -1;
			shotVectorX = -10;

			mEffect.setPosition(x + 32, y);
			mEffect.setRotation(0);

			pPlayer.mIsShotting = true;
		}
		else {		// 좌상
			offset.x = -1;
			offset.y = -1;
			shotVectorX = -Speed;
			shotVectorY = -Speed;
			
			mEffect.setPosition(x + 32, y + 32);
			mEffect.setRotation(-135);

			pPlayer.mIsShotting = true;
		}

		if ( pPlayer.getBody() != null ) {
        	// An upward shot keeps the player's x inside the tile, between mX + 9 and mX + 23.
        	// With mX 64 and player x 60, the first branch places it at x 73.
        	if ( mDirection == 1 ) {
        		if ( pPlayer.getX() < mX + 2 ) {
        			pPlayer.setPositionWithVelocity(mX + 2 + 7, (mBody.getPosition().y + offset.y)*32,shotVectorX,shotVectorY);			
        		}
        		else if ( mX + 32 - 2 < pPlayer.getX() + 14 ) {
        			pPlayer.setPositionWithVelocity(mX + 32 - 2 - 7, (mBody.getPosition().y + offset.y)*32,shotVectorX,shotVectorY);						
        		}
        		else {
        			pPlayer.setPositionWithVelocity(pPlayer.getX() + 7, (mBody.getPosition().y + offset.y)*32,shotVectorX,shotVectorY);			
        		}
        	}
        	else if ( mDirection == 5 ) {
        		pPlayer.setPositionWithVelocity((mBody.getPosition().x + offset.x)*32, (mBody.getPosition().y + offset.y)*32,shotVectorX,shotVectorY);			
        	}
        	else {
        		// Other directions only move the player; their motion comes from the accelerators
        		// set below.
        		pPlayer.setPosition((mBody.getPosition().x + offset.x)*32, (mBody.getPosition().y + offset.y)*32);
        	}

			// Box2D refuses body changes during a world step (contact callback), so it waits.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				public void run() {
					if(pPlayer.getBody() != null)
						pPlayer.getBody().setType(BodyDef.BodyType.DynamicBody);
				}
			});
			// The accelerators get the shot vector for every direction, including 5.
			pPlayer.setAccelerator(shotVectorX);			
			pPlayer.setAcceleratorVertical(shotVectorY);
			
			// Runs at 50 ms per frame without looping; alpha goes to 1 on start and back to 0 on
			// finish, so the effect shows only while playing.
			mEffect.animate(50, false, new AnimatedSprite.IAnimationListener() {

				@Override
				public void onAnimationStarted(AnimatedSprite arg0,
						int arg1) {
					mEffect.setAlpha(1);
				}

				@Override
				public void onAnimationLoopFinished(AnimatedSprite arg0,
						int arg1, int arg2) {
					
				}

				@Override
				public void onAnimationFrameChanged(AnimatedSprite arg0,
						int arg1, int arg2) {
					
				}

				@Override
				public void onAnimationFinished(AnimatedSprite arg0) {
					mEffect.setAlpha(0);
				}
				
			});
		}
		// Always returns 0.
		return 0;
	}
}
