/*
 * A breakable brick that the player can land on, which breaks when hit from above and bursts into
 * debris sprites. The brick sprite and debris sprites come from GameObjectPool and go back to it.
 * collision decides the hit. destoryWithEffect marks the brick broken and starts effect, which
 * removes the body on the update thread, plays the debris and, after half a second, calls destoy
 * to recycle the sprite. reset rebuilds a broken brick with create, and remove tears everything
 * down.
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class WeakBrick extends GameObjectPhysics{
	/**
	 * Set as soon as a break starts, so later contacts are ignored and reset knows to rebuild.
	 */
	private boolean mDestroied;
	/**
	 * Debris sprites of the current break; at most eight, and a null slot is free.
	 */
	private Sprite[] mEffect = new Sprite[8]; 
	protected Sprite mSprite;
	
	public WeakBrick(int pX,int pY) {
		setWall(true);
		mX = pX;
		mY = pY;
		create();
	}
	
	private void create(){
		// Density 1, elasticity 0, friction 0: the fixture gives no bounce, which comes from
		// collision setting the ball's velocity instead.
		FixtureDef mConfigBox2D = PhysicsFactory.createFixtureDef(1.f, 0.f, 0.f);
		mSprite = GameObjectPool.obtainWeak();
		mSprite.setPosition(mX, mY);
		this.attachChild(mSprite);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, mConfigBox2D);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		mDestroied = false;

		setWall(true);
	}
	@Override
	public void remove() {
		removeEffect();
		destoy();
		this.detachChildren();
		this.detachSelf();
		this.dispose();
		super.remove();
	}
	/**
	 * Each filled slot is handed back to the pool, detached if still attached, and cleared, so a
	 * second call finds nothing to do.
	 */
	void removeEffect(){
		for(int i=0; i< mEffect.length; i++){
			if(mEffect[i] != null){
				GameObjectPool.recycleWeak(mEffect[i]);
				if(mEffect[i].hasParent()){
					mEffect[i].detachSelf();
				}
				mEffect[i] = null;
			}
		}
	}
	@Override
	public void reset() {
		// Only a broken brick is rebuilt: whatever is left of its connector, body and sprite is
		// dropped, and create makes new ones at mX, mY.
		if(mDestroied){
			if (mSprite != null) {
				final PhysicsConnector faceBoxPhysicsConnector = GameData.getInstance().getPhysicsWorld().getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				GameData.getInstance().getPhysicsWorld().unregisterPhysicsConnector(faceBoxPhysicsConnector);
			}
			if(mBody != null){
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
				mBody = null;
			}
			if(mSprite != null){
				mSprite.detachSelf();
				GameObjectPool.recycleWeak(mSprite);
			}
			mSprite = null;
			create();
		}
		
		super.reset();
	}	
	
	private void destoy(){
		// Skipped when no GameData instance exists. The null checks let it run after effect has
		// already destroyed the body, and a repeat call finds mSprite null and only resets the
		// flags.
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
				GameObjectPool.recycleWeak(mSprite);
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
	
	public void destoryWithEffect(){
		mDestroied = true;
		// The sprite is hidden at once while the debris plays; setWall(false) makes getObjectX and
		// getObjectY return -1 from now on.
		mSprite.setAlpha(0f);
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
		
		setWall(false);
	}
	
	public void collision(final Player pBall,final float normalX,final float normalY){
		if(!mDestroied){
			// Any contact with an intact brick turns gravity on and flying and wall jump off,
			// before the direction test below.
			pBall.setGravity(true);
			pBall.setFlying(false);
			pBall.setWallJump(false, 0);
			
			GameData.getInstance().getSound().collision();
			
			// Side hits (normalY exactly 0, normalX above 0.8 or below -0.2) push the ball back by half its
			// reflect ability times normalX. A normal y of -0.5 or lower bounces the ball and breaks the
			// brick. Other contacts only play the sound.
			if ((normalY == 0) && ((0.8 < normalX) || normalX < -0.2)) {
				pBall.setAccelerator(pBall.getReflectAbility() * normalX / 2);
			}else if (!(0 < normalY) && normalY <= -0.5) {
				// The horizontal velocity keeps the ball's accelerator; the vertical one is the
				// jump ability negated, so ability 10 gives -10.
				pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
				destoryWithEffect();
			} 
		}
	}
	public void effect(final IDefaultListener pListener){
		final Entity effectEntity = new Entity();
		this.attachChild(effectEntity);
		
		// An alpha change from 0 to 0 over 0.5 s shows nothing new and works as a half-second
		// timer. When it ends, the debris is cleared and the listener is called on the update
		// thread.
		mSprite.registerEntityModifier(new AlphaModifier(0.5f, 0f, 0f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						
						removeEffect();
						effectEntity.detachChildren();
						effectEntity.detachSelf();
						effectEntity.dispose();
						
						pListener.finishied();
						
					}
				});
			}
		}));

		int effectLevel = GameData.getInstance().getOption().getStarEffect();		
		// The debris count is the star-effect level times four, capped by the eight slots: level 1
		// gives 4, level 2 gives 8, and level 3 still gives 8. Slots that are still filled are
		// skipped.
		for(int i=0; i< effectLevel*4 && mEffect.length > i; i++){
			if(mEffect[i] == null){
				float scale = MathUtils.random(0.15f, 0.65f);

				mEffect[i] = GameObjectPool.obtainWeak();
				mEffect[i].setPosition(mSprite.getX() + mSprite.getWidth()/2, mSprite.getY() + mSprite.getHeight()/2);
				mEffect[i].setScale(scale);
				effectEntity.attachChild(mEffect[i]);
				mEffect[i].setAlpha(0.5f);
				mEffect[i].setColor(MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));
				
				// Each piece starts at the sprite centre and moves to a random point within 70
				// pixels of the sprite's top-left corner.
				int moveToX = MathUtils.random((int)mSprite.getX() - 70, (int)mSprite.getX() + 70);
				int moveToY = MathUtils.random((int)mSprite.getY() - 70, (int)mSprite.getY() + 70);
				
				mEffect[i].registerEntityModifier(new MoveModifier(MathUtils.random(0.3f, 0.5f), mEffect[i].getX(), moveToX, mEffect[i].getY(), moveToY, EntityUtil.getFinishedAlphaZero()));
				
				mEffect[i].registerEntityModifier(EntityUtil.getRotationModifier());	
				
			}
		}
		
		// Box2D does not allow a body to be destroyed during a world step, and contacts are
		// reported inside the step, so the removal is queued for the update thread.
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
		// A broken brick reports -1 for both coordinates.
		return isWall() ? super.getObjectX() : -1;
	}
	
	@Override
	public int getObjectY() {
		return isWall() ? super.getObjectY() : -1;
	}		
}
