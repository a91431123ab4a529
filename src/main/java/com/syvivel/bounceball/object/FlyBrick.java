/*
 * Builds a launcher brick that captures the ball and shoots it out in a chosen direction. On
 * contact, collision parks the Player as a hidden static body at the brick centre and registers
 * this brick as the player's special brick. It also starts a 0.25 s timer that cycles mDirection
 * through 1 to 4 and shows a rotating arrow. When action is called with the Player, it reads
 * mDirection, places the ball one tile out on that side and makes it dynamic with a push of 10
 * along that axis. action then stops the timer and plays a burst animation. reset clears the
 * direction and stops the timer, so the next capture starts from direction 0.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class FlyBrick extends GameObjectPhysics{
	/**
	 * This sprite is the visible tile, and the body and connector are built from it.
	 */
	protected Sprite mRect;
	private Sprite mSpriteDirection;
	private AnimatedSprite mEffect;
	private int mDirection;
	private TimerHandler mTimer;
	public FlyBrick(int left, int top,int id) {
		super();
		mX=left;
		mY=top;
		setWall(true);
		FixtureDef vFixture = PhysicsFactory.createFixtureDef(1, 0.0f, 0.2f);
		// The tileset region index is id - 1, so id 1 takes the first region.
		mRect = new Sprite(left ,top ,32.0f,32.0f, GameData.getInstance().getTexture().mTileset.getTextureRegion(id-1), GameData.getInstance().getVMBrick());
		
		// With batching on, the tile sprite is not attached to this entity; its body and connector
		// are still created from it below.
		if(!GameMap.IsCanBatching)	
			attachChild(mRect);
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, vFixture);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		
		// The arrow and the burst start invisible (alpha 0) and appear only during capture and
		// launch.
		mSpriteDirection = new Sprite(0, 0, GameData.getInstance().getTexturePack(35), GameData.getInstance().getVMBrick());
		mSpriteDirection.setAlpha(0);
		attachChild(mSpriteDirection);
		
		mEffect = new AnimatedSprite(left,top, GameData.getInstance().getTexture().mAniJump, GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0);
		attachChild(mEffect);
		mDirection=0;
	}

	@Override
	public void reset() {
		// Zeroing mDirection means a ball caught after reset launches upward unless a tick has
		// passed first.
		mDirection=0;
		if(mTimer != null)
			unregisterUpdateHandler(mTimer);
		mSpriteDirection.setAlpha(0);
		super.reset();
	}

	@Override
	public void remove(){
		PhysicsWorld vPhysic = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector vConnector = vPhysic.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		vPhysic.unregisterPhysicsConnector(vConnector);
		vPhysic.destroyBody(mBody);
		mBody=null;
		mEffect.detachSelf();
		mEffect.dispose();
		mEffect=null;
		mRect.detachSelf();
		mRect.dispose();
		mRect=null;
		detachSelf();
		dispose();
		super.remove();
	}
	
	
	@Override
	public void collisionStart(Contact contact) {
		float vX=contact.getWorldManifold().getNormal().x;
		float vY=contact.getWorldManifold().getNormal().y;
		Object vObjectB = contact.getFixtureB().getBody().getUserData();
		Object vObjectA = contact.getFixtureA().getBody().getUserData();
		if(vObjectB instanceof Player){
			collision((Player) vObjectB,vX,vY);
		}else
			if(vObjectA instanceof Player)
				collision((Player) vObjectA,vX,vY);
	}

	public void collision(Player pBall, float pNormalX, float pNormalY) {
		// While inside, the ball is a hidden static body at the brick centre with its speeds
		// zeroed, so it stays put until action() launches it.
		// Box2D refuses body changes during a world step (contact callback), so it waits.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				if(pBall.getBody() != null)
					pBall.getBody().setType(BodyDef.BodyType.StaticBody);
			}
		});
		pBall.setAccelerator(0);
		pBall.setAcceleratorVertical(0);
		pBall.setFlying(true);
		pBall.setWallJump(false, 0);
		pBall.getSprite().setAlpha(0);
		//pball enter the brick
		pBall.setPosition(mBody.getPosition().x * 32.0f, mBody.getPosition().y * 32.0f);
		
		pBall.setSpecialBrick(this);
		pBall.setVelocity(0, 0);
		pBall.mIsShotting=false;
		
		// rotate the direction arrow every 0.25 seconds
		if(mTimer != null)
			unregisterUpdateHandler(mTimer);
		mTimer = new TimerHandler(0.25f, true, new ITimerCallback() {
			boolean setedSpecialBrickForDoubleCollision=false;
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				int vMx = (int) mRect.getX(), vMy = (int) mRect.getY();
				GameData.getInstance().getSound().tick();
				mSpriteDirection.setAlpha(1);
				// Trace: 0 becomes 1 on the first tick, then 2, 3 and 4, and 5 wraps back to 1,
				// giving up, right, down, left.
				mDirection++;
				if(4 < mDirection)
					mDirection=1;
				if(mDirection == 1){
					// The offsets place the arrow inside the tile for each rotation; with the tile
					// at (64, 96), the first tick draws it at (75, 99) pointing up.
					mSpriteDirection.setPosition(vMx + 11, vMy + 3);
					mSpriteDirection.setRotation(270);
				}else if(mDirection == 2){
					mSpriteDirection.setPosition(vMx + 19, vMy + 11);
					mSpriteDirection.setRotation(0);
				}else if(mDirection == 3){
					mSpriteDirection.setPosition(vMx + 12, vMy + 19);
					mSpriteDirection.setRotation(90);
				}else{
					mSpriteDirection.setPosition(vMx + 3, vMy + 11);
					mSpriteDirection.setRotation(180);
				}
			}
		});
		this.registerUpdateHandler(mTimer);
	}
	
	public void effect(){
		// Plays at 50 ms per frame, once; the burst is visible only from the start to the end of
		// the animation.
		mEffect.animate(50L, false, new AnimatedSprite.IAnimationListener() {
			
			@Override
			public void onAnimationStarted(AnimatedSprite arg0,int arg1) {
				mEffect.setAlpha(1);
			}
			
			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0, int arg1,int arg2) {
				
			}
			
			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,int arg1, int arg2) {
				
			}
			
			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				mEffect.setAlpha(0);
			}
		});
	}

	@Override
	public int action(Object object,Object data) {
		int vMx = (int) mRect.getX(), vMy = (int) mRect.getY();
		GameData.getInstance().getSound().jump();
		// object must be a Player, or the cast throws.
		Player vPlayer = (Player) object;
		vPlayer.setFlying(true);
		Vector2 vNormal = Vector2Pool.obtain(0,0);
		float pushSpeedX=0,pushSpeedY=0;
		// mDirection 0, before the first tick, launches up like the first arrow. The ball is
		// placed one metre (32 px) from the brick centre in the arrow's direction, with the burst
		// drawn on the opposite side.
		if(mDirection <= 1){
			vNormal.y=-1;
			pushSpeedY = -10;
			mEffect.setPosition(vMx, vMy + 32);
			mEffect.setRotation(0);
		}
		else if(mDirection == 2){
			vNormal.x=1;
			pushSpeedX = 10;
			mEffect.setPosition(vMx - 32, vMy);
			mEffect.setRotation(90);
		}
		else if(mDirection == 3){
			vNormal.y=1;
			pushSpeedY = 10;
			mEffect.setPosition(vMx, vMy - 32);
			mEffect.setRotation(180);
		}
		else{
			vNormal.x=-1;
			pushSpeedX = -10;
			mEffect.setPosition(vMx + 32, vMy);
			mEffect.setRotation(270);
		}
		// Without a body the ball is not moved; the sound, setFlying and the burst placement above
		// still happen.
		if(vPlayer.getBody() !=null){
			// One metre is one tile: for direction 2 with the brick at (2.5, 3.5) m, the ball goes
			// to (3.5, 3.5) m, which is (112, 112) px.
			vPlayer.setPosition((mBody.getPosition().x +  vNormal.x)*32, (mBody.getPosition().y + vNormal.y)*32);
			vPlayer.getBody().setType(BodyDef.BodyType.DynamicBody);
			vPlayer.setAccelerator(pushSpeedX);
			vPlayer.setAcceleratorVertical(pushSpeedY);
			// Clearing the special brick releases the ball from this brick.
			vPlayer.setSpecialBrick(null);
			
			// Stopping the timer and hiding the arrow are queued on the update thread rather than
			// done here.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					FlyBrick.this.unregisterUpdateHandler(mTimer);
					mTimer=null;
					mSpriteDirection.setAlpha(0);
				}
			});
			
			effect();
		}
		// Always returns 0.
		return 0;
	}
}
