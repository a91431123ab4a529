/*
 * A brick that switches between solid and empty on a repeating schedule. A 0.05 s timer adds to
 * mCurrentTime and drives a small state machine: wait mWaitTime, show for mShowTime, hide for
 * mHideTime, then show again. show builds a static box body on the fill sprite and fades it in,
 * hide destroys the body and fades it out, and the wall flag follows, while the border sprite
 * stays visible throughout. Timing comes from setProperty and only starts running when endProperty
 * is called.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class BlinkBrick extends GameObjectPhysics{
	
	protected Sprite mSpriteBoder;
		
	protected Sprite mSpriteFill;
	
	private float mShowTime;	
	private float mHideTime;
	private float mWaitTime;
	private float mCurrentTime;
	
	/**
	 * Shared by every body that show creates: density 1, no bounce, friction 0.2.
	 */
	FixtureDef mFixtureDef;
	
	private TimerHandler mTimer;
	private boolean mWait;
	private boolean mShow;
	/**
	 * True once hide has destroyed the body, so removeSelf does not destroy it again.
	 */
	private boolean mDestroidBody;
	
	public BlinkBrick(int pTileX,int pTileY,int pWidth, int pHeight) {
		mX=pTileX;
		mY=pTileY;
		setWall(true);
		
		mFixtureDef = PhysicsFactory.createFixtureDef(1, 0, 0.2f);
		mSpriteBoder = new Sprite(pTileX, pTileY, GameData.getInstance().getTexture().mTileset.getTextureRegion(GameObjectEnum.Blink.getValue()-1), GameData.getInstance().getVMBrick());
				
		mSpriteFill = new Sprite(pTileX, pTileY, GameData.getInstance().getTexturePack(15), GameData.getInstance().getVMBrick());
		mSpriteFill.setAlpha(0);
		
		attachChild(mSpriteFill);
		attachChild(mSpriteBoder);
		
		{
			// Defaults: no initial wait, 3 s solid, 2 s empty.
			mWaitTime = 0f;
			mShowTime = 3f;
			mHideTime = 2f;
			
			mShow = false;
			mWait = true;
			mDestroidBody=false;
		}	
		
	}
	
	@Override
	public void remove(){
		removeSelf();
	}

	
	/**
	 * Stops the timer, removes the body if the brick is shown, and restarts the cycle from the
	 * wait phase with a new timer from endProperty; then it puts both sprites back on the tile.
	 */
	@Override
	public void reset() {
		unregisterUpdateHandler(mTimer);
		if(mShow)
			hide();
		mWait = true;
		mShow = false;
		mDestroidBody=false;
		mCurrentTime=0;
		endProperty();
		super.reset();
		
		mSpriteFill.setPosition(mX	, mY);
		mSpriteBoder.setPosition(mX	, mY);
		
	}
	
	/**
	 * Destroys the body only if hide has not already done so and it exists, then disposes both
	 * sprites and this entity.
	 */
	public void removeSelf() {
		final PhysicsWorld mPhysicsWorld =	GameData.getInstance().getPhysicsWorld();
		disableTimer();
		
		
		if(!mDestroidBody){
			final PhysicsConnector faceBoxConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpriteFill);
		
			mPhysicsWorld.unregisterPhysicsConnector(faceBoxConnector);
			if(mBody!=null){
				mPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
		}
		
		mSpriteFill.detachSelf();
		mSpriteFill.dispose();
		mSpriteFill=null;
		
		mSpriteBoder.detachSelf();
		mSpriteBoder.dispose();
		mSpriteBoder=null;
		
		detachSelf();
		dispose();
		super.remove();
	}
	@Override
	public void collisionStart(Contact pContact) {
		final float xCollision = pContact.getWorldManifold().getNormal().x;
		final float yCollision =pContact.getWorldManifold().getNormal().y;
		Object bodyA = pContact.getFixtureB().getBody().getUserData();
		Object bodyB = pContact.getFixtureA().getBody().getUserData();
		if(bodyA instanceof Player)
			collision((Player)bodyA,xCollision,yCollision);		
		else if(bodyB instanceof Player)
			collision((Player)bodyB,xCollision,yCollision);

	}
	/**
	 * With y exactly 0 and x above 0.8 or below -0.2, the ball gets a sideways push of its reflect
	 * ability times x over 2, so x 1 gives half the reflect ability. Any other normal with y at 0
	 * or below sends the ball up by its jump ability. A y above 0 only plays the sound and clears
	 * the flags.
	 */
	public void collision(Player pBall,float xCollision,float yCollision){					     			
		pBall.setGravity(true);
    	pBall.setFlying(false);
    	pBall.setWallJump(false, 0);
		{		
           	GameData.getInstance().getSound().collision();				
			if(yCollision ==0 && (0.8 <xCollision || xCollision<-0.2))
				pBall.setAccelerator( pBall.getReflectAbility()*xCollision/2);
			else if(!(0<yCollision))
				pBall.setVelocity( pBall.getAccelerator() , - pBall.getJumpAbility());	
		}	
	}
	
	@Override
	public void setProperty(String name, final String value) {
		// Unknown names are ignored; the values are seconds.
		if(name.equals("showtime")){														
			mShowTime =Float.parseFloat(value);										
		}else if(name.equals("hidetime")){
			mHideTime =Float.parseFloat(value);
		}else if(name.equals("waittime")){
			mWaitTime=Float.parseFloat(value);
		}
	}
	
	@Override
	public void endProperty() {
		enableTimer();
	}
	
	private void enableTimer(){
		
		// Each tick adds the timer's 0.05 s interval, and the comparisons are strict, so a 3 s
		// show lasts until the total passes 3, about 3.05 s. With waittime 0 the first tick shows
		// the brick.
		mTimer = new TimerHandler(0.05f, true, new  ITimerCallback() {	

			@Override
			public void onTimePassed(final TimerHandler pTimer){
			
				mCurrentTime+=pTimer.getTimerSeconds();
				
				if(mWait && mCurrentTime < mWaitTime){
					return;
				}else if(mWait){
					mCurrentTime=0;
					mWait = false;
					mShow = true;		
					show();
					
				}else if(mShow){
					if(mShowTime < mCurrentTime){
						mCurrentTime=0;
						mShow = false;
						hide();					
					}
				}else if(mHideTime < mCurrentTime){
					mCurrentTime=0;
					mShow = true;		
					show();
					
				}
			}
		});
		
		registerUpdateHandler(mTimer);	
	}
	private void disableTimer(){
		unregisterUpdateHandler(mTimer);
		mTimer = null;
	}
	
	/**
	 * The body is built from the fill sprite and linked both ways by user data, so contacts reach
	 * collisionStart; setWall(true) marks the brick solid again.
	 */
	private void show(){
		mDestroidBody=false;
		mSpriteFill.registerEntityModifier(new AlphaModifier(0.1f, 0, 0.75f));
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSpriteFill, BodyDef.BodyType.StaticBody, mFixtureDef);
		 GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSpriteFill, mBody, true, true));
		 mBody.setUserData(this);
		 setWall(true);
		 mSpriteFill.setUserData(mBody);
	}

	/**
	 * Unregisters the connector and destroys the body only if they exist; setWall(false) keeps the
	 * brick from counting as a wall while it is empty.
	 */
	private void hide(){
		mSpriteFill.registerEntityModifier(new AlphaModifier(0.1f, 0.75f, 0f));
		
		 final PhysicsWorld mPhysicsWorld =	GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = mPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpriteFill);
	
		if(facePhysicsConnector!=null)
			mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		
		if(mBody!=null)
			mPhysicsWorld.destroyBody(mBody);		
		mBody=null;	
		mDestroidBody=true;
		setWall(false);
	}
	
	/**
	 * Works only while the body exists: it places the body's center at (pX+16, pY+16) pixels over
	 * 32, the fill sprite follows through its connector and the border is set directly. While the
	 * brick is hidden the call does nothing.
	 */
	@Override
	public void setObjectPosition(float pX, float pY){
		if(mBody!=null){
			mBody.setTransform((pX+16)/32, (pY+16)/32,	0);
			mSpriteBoder.setPosition(pX,pY);
		}
	}


}
