/*
 * Collectible star: a static sensor box built from a pooled sprite and scaled by an optional size
 * property, which a player collects on contact or a monster can take as a held item. create runs
 * from endProperty, so size must be set before properties end. A player pickup hides the sprite,
 * plays the star sound, spawns a burst of pooled star particles whose end calls eatStarEnd, and
 * removes the body on the update thread. reset rebuilds the body when it was removed, and
 * otherwise moves it back and shows it again. mAte and mDestroid together stop a second pickup.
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

public class Star extends Item implements IEatenable {
	public static final int TILE_ID = 77;
	/**
	 * Particles per effect level; mEffect holds at most twice this many.
	 */
	private static final int EFFECT_MAX = 4;
	
	/**
	 * Set once the body is removed or scheduled for removal; reset checks it to choose between
	 * rebuilding and moving.
	 */
	private boolean mDestroid;
	private float	mSize;
	
	private boolean mAteMonster;
	private Sprite[] mEffect;
	
	public Star(int x, int y, int width, int height) {
		mEffect = new Sprite[2 * EFFECT_MAX];
		mX = x;
		mY = y;
		mSize = 32;
		setWall(false);
	}
	
	public void create() {
		// Sensor fixture with category bits 2, mask -1 (all bits, so it meets every category) and
		// group 0.
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true
				, (short)2, 
				(short)-1, 
				(short)0);
		
		mSprite = GameObjectPool.obtainStar();
		// Scale comes from size: size 48 gives 1.5, size 16 gives 0.5.
		mSprite.setScale(mSize / 32);
		mSprite.setPosition(mX, mY);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, fixtureDef);
		
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		attachChild(mSprite);
		
		mDestroid = false;
		mAte = false;
	}
	
	@Override
	public void remove() {
		// Effect sprites go back to the pool before the star's own body and sprite are released.
		removeEffect();
		destory();
		detachSelf();
		dispose();
		super.remove();
	}

	void removeEffect(){
		for (int i = 0; i < mEffect.length; i++) {
			if (mEffect[i] != null) {
				// Each particle is returned to the pool, detached if still attached, and its slot
				// cleared, so a second call skips it.
				GameObjectPool.recycleStar(mEffect[i]);
				if (mEffect[i].hasParent())
					mEffect[i].detachSelf();
				mEffect[i] = null;
			}
		}	
	}
	private void destory(){
		// When GameData has no instance, all teardown is skipped, including setting mDestroid.
		if(GameData.getInstance() != null){
			mDestroid = true;
			PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			final PhysicsConnector facePhysicsConnector;
			// BODY
			if(mSprite != null){
				facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			}
			if(mBody != null){
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
			if(mSprite != null){
				mSprite.detachSelf();
				// The star sprite came from GameObjectPool, so it is recycled rather than
				// disposed.
				GameObjectPool.recycleStar(mSprite);
				mSprite = null;
			}
		}		
	}
	
	@Override
	public void reset() {
		// Clears whatever is left of the old body and sprite, then builds a fresh pair with
		// create, which also resets mAte and mDestroid.
		if(mDestroid){
			PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			final PhysicsConnector facePhysicsConnector;
			
			// BODY
			if(mSprite != null){
				facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			}
			
			if(mBody != null){
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
			
			if(mSprite != null){
				mSprite.detachSelf();
				GameObjectPool.recycleStar(mSprite);
				mSprite = null;
			}
			
			create();
		}
		else{
			// Tile pixels to world units centred on the 32 px tile: mX = 64 gives 80 / 32 = 2.5.
			mBody.setTransform((mX + 16) / 32.0f, (mY + 16) / 32.0f, 0);
			mAte = false;
			mSprite.setAlpha(1);
		}
	}
	

	@Override
	public void collisionStart(Contact contact) {
		final float x = contact.getWorldManifold().getNormal().x;
		final float y = contact.getWorldManifold().getNormal().y;
		
		final Object object1 = contact.getFixtureB().getBody().getUserData();
		final Object object2 = contact.getFixtureA().getBody().getUserData();
		
		// A player goes through collision and a monster straight to eat, whichever fixture each
		// belongs to.
		if (object1 instanceof Player) {
			collision((Player)object1, x, y);
		}
		else if (object2 instanceof Player) {
			collision((Player)object2, x, y);
		}
		
		if (object1 instanceof Monster) {
			eat((Monster)object1);
		}
		else if (object2 instanceof Monster) {
			eat((Monster)object2);
		}
	}
	
	// LISTENER ----------------------------------------------
	public void collision(GameObject obj, float x, float y) {
		eat(obj);
	}
	
	@Override
	public void eat(final GameObject obj) {
		if(obj instanceof Player){
			final Player player = (Player)obj;
			// A pickup needs the star untaken, its body not yet removed, and the player allowed to
			// eat stars.
			if(!mAte && !mDestroid && player.isEnableEatStar()){
				mDestroid = true;
				GameData.getInstance().getSound().star();
				mAte = true;
				mSprite.setAlpha(0.0f);
				player.eatStarStart();
				
				effect(mSprite.getX(), mSprite.getY(), new IDefaultListener() {
					
					@Override
					public void started() {
						
					}
					
					@Override
					public void finishied() {
						player.eatStarEnd();
					}
				});
				
				// Destroying the body is posted to the update thread rather than done inline,
				// because Box2D forbids destroying bodies while the world is locked during a step.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						destory();
					}
				});
				
				
			}
		}
		
		// A monster takes the star only if setHasItem accepts it. The star is then hidden but
		// keeps its body, and mDestroid stays false, so reset just moves it back.
		if (obj instanceof Monster && !mAte && ((Monster)obj).setHasItem(this, mSprite.getTextureRegion())) {
			mAte = true;
			mSprite.setAlpha(0.0f);
		}
	}
	
	@Override
	public void setObjectPosition(float x, float y) {
		if(mBody != null) {
			// Moving the star also makes it takeable and visible again; nothing happens once the
			// body has been removed.
			mBody.setTransform(((x + 16) / 32), (y + 16) / 32, 0);
			mAte = false;
			mSprite.setAlpha(1);
		}
	}


	@Override
	public void setProperty(String pName, String pVaule) {
		// Only size is read; Integer.parseInt throws on a non-integer value.
		if (pName.equals("size"))
			mSize = Integer.parseInt(pVaule);
	}

	@Override
	public void endProperty() {
		create();
	}
	
	/**
	 * The notifier's 0.8 s alpha modifier runs from 0 to 0, so it changes nothing visible and acts
	 * as a timer. When it ends, on the update thread, the particles go back to the pool, the
	 * notifier is disposed and the listener's finishied is called.
	 */
	public void effect(float x, float y, final IDefaultListener pListener){
		final Entity notifier = new Entity();
		notifier.registerEntityModifier(new AlphaModifier(0.8f, 0, 0,
				new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						removeEffect();
						notifier.detachChildren();
						notifier.detachSelf();
						notifier.dispose();
						pListener.finishied();
					}
				});
			}
		}));
		
		int effectLevel = GameData.getInstance().getOption().getStarEffect();
		
		// Particle count is effect level times EFFECT_MAX, capped by the array: level 0 gives
		// none, level 1 gives 4, and level 2 or above gives 8.
		for (int i = 0; i < effectLevel * EFFECT_MAX && mEffect.length > i; i++) {
			final float scale = MathUtils.random(0.3f, 0.65f);
			mEffect[i] = GameObjectPool.obtainStar();
			mEffect[i].setPosition(16 + x, 16 + y);
			mEffect[i].setScale(scale);
			notifier.attachChild(mEffect[i]);
			mEffect[i].setAlpha(0.5f);
			mEffect[i].setColor(MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f,0.8f));
			// Each particle starts 16 px into the star and moves to a random point within 70 px of
			// the given x, y over 0.3 to 0.8 s.
			int moveToX = MathUtils.random((int)x - 70, (int)x + 70);
			int moveToY = MathUtils.random((int)y - 70, (int)y + 70);
			mEffect[i].registerEntityModifier(new MoveModifier(MathUtils.random(0.30f, 0.8f), mEffect[i].getX(), moveToX, mEffect[i].getY(), moveToY, EntityUtil.getFinishedAlphaZero()));
			mEffect[i].registerEntityModifier(EntityUtil.getRotationModifier());
		}
		
		attachChild(notifier);
	}
}
