/*
 * A one-use jump pad: a static 32 by 32 wall that launches the player upward and then breaks into
 * coloured debris. collisionStart routes player contacts to collision, which chooses between a
 * side push, a plain bump and a launch. A launch calls destoryWithEffect, whose effect removes the
 * body on the update thread, plays newly made debris sprites and, after half a second, calls
 * destoy to dispose the pad sprite. reset rebuilds a broken pad through create. The sprites here
 * are created and disposed, not taken from a pool.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;
import com.syvivel.util.EntityUtil;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class WeakJump extends GameObjectPhysics{
	public static final int TILE_ID = 39;
		
	/**
	 * True from the moment a launch breaks the pad; reset uses it to decide whether to rebuild.
	 */
	private boolean mDestroied;
	private AnimatedSprite mEffect;
	
	private Sprite mSprite; 
	/**
	 * mWidth and mHeight are stored, but create sizes the sprite at a fixed 32 by 32.
	 */
	protected int mWidth;
	protected int mHeight;
	
	public WeakJump(int pX,int pY,int pWidth,int pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
		create();
	}
	
	public void create(){
		
		// Density 1, elasticity 0, friction 1; the upward launch comes from collision setting the
		// ball's velocity, not from restitution.
		FixtureDef boxConfig = PhysicsFactory.createFixtureDef(1.f, 0.f, 1.f);
		mSprite = new Sprite(mX, mY, 32, 32, GameData.getInstance().getTexturePack(102), GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, boxConfig);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		
		// The animated sprite sits directly below the pad and starts fully transparent.
		mEffect = new AnimatedSprite(mX, mY + mSprite.getHeight(), GameData.getInstance().getTexture().mAniJump, GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0f);
		this.attachChild(mEffect);
		mDestroied = false;
		setWall(true);
	}

	
	@Override
	public void reset() {
		// A broken pad drops what is left of its connector, body, sprite and animated sprite,
		// disposing each one not yet disposed, and then create builds them all again.
		if(mDestroied){
			if(mSprite != null){
				final PhysicsConnector faceBoxPhysicsConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(faceBoxPhysicsConnector);
			}
			if(mBody != null){
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
				mBody = null;
			}
			if(mSprite != null){
				mSprite.detachSelf();
				if(!mSprite.isDisposed()){
					mSprite.dispose();
				}
			}
			mSprite = null;
			if(mEffect != null){
				mEffect.detachSelf();
				if(!mEffect.isDisposed()){
					mEffect.dispose();
				}
			}
			create();
		}

		
		super.reset();
	}	
	
	@Override
	public void remove() {
		// destoy runs first so the body and connector leave the physics world before the entity
		// itself is detached and disposed.
		destoy();
		this.detachChildren();
		this.detachSelf();
		this.dispose();
		super.remove();
	}



	public void destoryWithEffect(){
		mDestroied = true;
		// setWall(false) makes getObjectX and getObjectY report -1 while the debris still plays.
		setWall(false);
		effect(new IDefaultListener() {
			@Override
			public void started() {
				
			}
			
			@Override
			public void finishied() { 
				destoy();
			}
		});
	}
	
	private void destoy(){
		// The null checks let it run after effect has already destroyed the body, and a repeat
		// call finds mSprite null and only resets the flags.
		if(GameData.getInstance() != null){
			mDestroied = true;
			
			PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	
			if (mSprite != null) {
				final PhysicsConnector faceBoxPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(faceBoxPhysicsConnector);
			}
			if(mBody != null){
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
			if(mSprite != null){
				mSprite.detachSelf();
				if(!mSprite.isDisposed()){
					mSprite.dispose();
				}
			}
			setWall(false);
			mSprite = null;
		}
	}
	
	
	
	@Override
	public void collisionStart(Contact pContact) {
		float normalX = pContact.getWorldManifold().getNormal().x;
		float normalY = pContact.getWorldManifold().getNormal().y;
		
		Object objectB = pContact.getFixtureB().getBody().getUserData();
		Object objectA = pContact.getFixtureA().getBody().getUserData();
		
		if(objectB instanceof Player){
			this.collision((Player)objectB, normalX, normalY);
		}else if(objectA instanceof Player){
			this.collision((Player)objectA, normalX, normalY);
		}
		
	}
	
	public void collision(final Player pBall,final float normalX,final float normalY){
		// These three settings apply to every contact, including launches and side pushes.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		// Side hits (normalX above 0.6 or below -0.4) push the ball back by half its reflect ability
		// times normalX. A positive normal y only plays the sound. Any other contact launches the ball
		// at 1.7 times its jump ability and breaks the pad: ability 10 gives a y velocity of -17.
		if((0.6 < normalX) || (normalX < -0.4)){
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * normalX / 2);
		}else if(0 < normalY){
			GameData.getInstance().getSound().collision();
		}else{
			GameData.getInstance().getSound().jump();
			// Velocity x stays at the ball's accelerator, so a launch keeps its horizontal speed.
			float jumpPower = pBall.getJumpAbility() * 1.7f;
			pBall.setVelocity(pBall.getAccelerator(), -jumpPower);
			destoryWithEffect();
		}
	}
	public void effect(final IDefaultListener pListener){
		final Entity effectEntity = new Entity();
		this.attachChild(effectEntity);
		
		// The alpha change from 0 to 0 over 0.5 s hides the pad and doubles as a timer. When it
		// ends, the debris entity and its children are detached and the listener is called on the
		// update thread.
		mSprite.registerEntityModifier(new AlphaModifier(0.5f, 0f, 0f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						
						effectEntity.detachChildren();
						effectEntity.detachSelf();
						effectEntity.dispose();
						
						pListener.finishied();
						
					}
				});
			}
		}));

		int effectLevel = GameData.getInstance().getOption().getStarEffect();		
		// The debris count is the star-effect level times four, with no cap, so level 3 makes 12
		// new sprites. Each is 5 to 20 pixels square and starts at the pad centre.
		for(int i=0; i< effectLevel*4; i++){
		
			int wh = MathUtils.random(5, 20);
			Sprite effect = new Sprite(mSprite.getX() + mSprite.getWidth()/2, mSprite.getY() + mSprite.getHeight()/2, wh, wh, GameData.getInstance().getTexture().mTileset.getTextureRegion(38), GameData.getInstance().getVMBrick());
			effectEntity.attachChild(effect);
			effect.setAlpha(0.5f);
			effect.setColor(MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));
			
			// Targets fall within 70 pixels of the pad's top-left corner on each axis.
			int moveToX = MathUtils.random((int)mSprite.getX() - 70, (int)mSprite.getX() + 70);
			int moveToY = MathUtils.random((int)mSprite.getY() - 70, (int)mSprite.getY() + 70);
			
			effect.registerEntityModifier(new MoveModifier(MathUtils.random(0.3f, 0.5f), effect.getX(), moveToX, effect.getY(), moveToY, EntityUtil.getFinishedAlphaZero()));
			
			effect.registerEntityModifier(EntityUtil.getRotationModifier());	
		}
		
		// The body cannot be destroyed inside the Box2D step in which the contact was reported, so
		// the removal waits for the update thread; destoy later finds mBody null.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
				if (mSprite != null) {
					final PhysicsConnector faceBoxPhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
					pPhysicsWorld.unregisterPhysicsConnector(faceBoxPhysicsConnector);
				}
				if(mBody != null){
					pPhysicsWorld.destroyBody(mBody);
					mBody = null;
				}				
			}
		});
	}	
	
	@Override
	public int getObjectX() {
		return isWall() ? super.getObjectX() : -1;
	}
	
	@Override
	public int getObjectY() {
		return isWall() ? super.getObjectY() : -1;
	}		
}
