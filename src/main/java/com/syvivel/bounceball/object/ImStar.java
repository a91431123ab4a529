/*
 * Runs a star pickup that sits in the level as a static sensor box and can be taken by the player
 * or carried off by a monster. Properties arrive through setProperty, and endProperty then builds
 * the sprites and body in create(). setEatable swaps the visible sprite and queues body
 * activation. eat() either hides the star and queues its teardown with a burst effect, or just
 * hides it for a monster. reset() and setObjectPosition restore it, rebuilding through create()
 * when a player has already torn it down.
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

//star
public class ImStar extends Item implements IEatenable {

	public static int TILE_ID = 78;
	
	/**
	 * Set once a player eats the star or destory() runs; it blocks further eating and makes
	 * reset() rebuild through create().
	 */
	private boolean mDestroid;
	private boolean mEatable;
	/**
	 * Set when a monster took the star; the body stays and setEatable then stores the flag without
	 * touching visuals.
	 */
	private boolean mAteMonster;
	protected Sprite mSpriteStar;
	
	/**
	 * Burst sprites for effect(); with eight slots, effect() never creates more than eight.
	 */
	private Sprite mEffect[] = new Sprite[8];
	/**
	 * Edge length in pixels. The art is 32 px, so create() scales by mSize/32; for example, 48
	 * gives 1.5.
	 */
	private float mSize;
	
	public ImStar(int pX, int pY, int pWidth, int pHeight) {
		mX = pX;
		mY = pY;
		mSize = pWidth;
		setWall(false);
	}
	
	public void create() {
		// Sensor fixture with category 2 and mask -1, so it reports contacts with every category
		// but never pushes the ball.
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true, (short)2, (short)-1, (short)0);
		mSprite = GameObjectPool.obtainImStar();
		mSprite.setPosition(mX, mY);
		mSprite.setScale(mSize/32);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		attachChild(mSprite);
		
		// The star sprite starts invisible as a child of the pooled sprite; setEatable switches
		// which of the two is shown.
		mSpriteStar = GameObjectPool.obtainStar();
		mSpriteStar.setPosition(0, 0);
		mSpriteStar.setAlpha(0);
		mSprite.attachChild(mSpriteStar);
		
		mDestroid = false;
		mAte = false;
		mEatable = false;
		mAteMonster = false;
	}
	
	@Override
	public void remove() {
		removeEffect();
		destory();
		detachSelf();
		dispose();
		super.remove();
	}
	
	/**
	 * Each sprite is returned to the pool before it is detached; null slots are skipped, so a
	 * second call does nothing.
	 */
	void removeEffect() {
		for(int i = 0; i < mEffect.length; i++) {
			if(mEffect[i] != null) {
				GameObjectPool.recycleStar(mEffect[i]);
				if(mEffect[i].hasParent())
					mEffect[i].detachSelf();
				mEffect[i] = null;
			}
		}
	}
	
	private void destory() {
		// Without a GameData instance it returns before changing any state.
		if(GameData.getInstance() == null)
			return;
		
		mDestroid = true;
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if(mSprite != null) {
			// The connector is unregistered before the body is destroyed, so nothing keeps syncing
			// the sprite to a destroyed body.
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		}
		if(mBody != null) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
		if(mSprite != null) {
			mSprite.detachChildren();
			GameObjectPool.recycleStar(mSpriteStar);
			mSpriteStar = null;
			
			mSprite.detachSelf();
			GameObjectPool.recycleImStar(mSprite);
			
			mSprite = null;
		}
	}
	
	@Override
	public void reset() {
		// A star that was never made eatable is left as it is.
		if(mEatable) {
			// mDestroid can be true while the queued destory() has not run yet, so whatever
			// remains is torn down here before create() rebuilds it and clears every flag.
			if(mDestroid) {
				final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
				if(mSprite != null) {
					final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
					pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				}
				if(mBody != null) {
					pPhysicsWorld.destroyBody(mBody);
					mBody = null;
				}
				if(mSprite != null) {
					mSprite.detachSelf();
					GameObjectPool.recycleImStar(mSprite);
					mSprite = null;
				}
				create();
			} else {
				setEatable(false);
				mBody.setTransform((mX+16)/32f, (mY+16)/32f, 0);
				mAte = false;
				mSprite.setAlpha(1);
				
				mAteMonster = false;
				// Queued like setEatable's body change above, so it still comes after it.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						if(mBody != null)
							mBody.setActive(true);
					}
				});
			}
		}
	}
	
	@Override
	public void collisionStart(Contact contact) {
		// The normal is only passed on; eat() ignores it.
		float pNormalX = contact.getWorldManifold().getNormal().x;
		float pNormalY = contact.getWorldManifold().getNormal().y;
		Object pDataA = contact.getFixtureB().getBody().getUserData();
		Object pDataB = contact.getFixtureA().getBody().getUserData();
		
		// The player and monster checks are separate, so one contact can feed both.
		if(pDataA instanceof Player)
			collision((Player)pDataA, pNormalX, pNormalY);
		else if(pDataB instanceof Player)
			collision((Player)pDataB, pNormalX, pNormalY);
		
		if(pDataA instanceof Monster)
			eat((GameObject)pDataA);
		else if(pDataB instanceof Monster)
			eat((GameObject)pDataB);
	}
	
	public void collision(GameObject pObject, float pNormalX, float pNormalY) {
		eat(pObject);
	}
	
	@Override
	public void eat(GameObject pObject) {
		// Only a star that is eatable, not yet eaten and not destroyed can be taken.
		if(mEatable && !mAte && !mDestroid) {
			if(pObject instanceof Player) {
				final Player player = (Player)pObject;
				// A player without the eat-star ability leaves the star untouched.
				if(player.isEnableEatStar()) {
					mDestroid = true;
					GameData.getInstance().getSound().star();
					mAte = true;
					mSprite.setAlpha(0f);
					mSpriteStar.setAlpha(0f);
					player.eatStarStart();
					
					// eatStarEnd runs only when the effect's 0.8 s timer finishes on the update
					// thread.
					effect(mSprite.getX(), mSprite.getY()
							, new IDefaultListener() {
												
												@Override
												public void started() { }
												
												@Override
												public void finishied() {
													player.eatStarEnd();
												}
											});
					
					// Teardown is queued because this runs inside a contact callback during the
					// world step.
					GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							ImStar.this.destory();
						}
					});
					
				}
			} else if(pObject instanceof Monster) {
				final Monster m = (Monster)pObject;
				// The monster takes the star's texture; if it returns false the star stays
				// visible, and in either case the body stays active.
				boolean result = m.setHasItem(this, mSpriteStar.getTextureRegion());
				if(result == true) {
					mAte = true;
					mSprite.setAlpha(0f);
					mSpriteStar.setAlpha(0f);
					mAteMonster = true;
				}
			}
		}
	}
	
	@Override
	public void setObjectPosition(float pX, float pY) {
		if(mBody != null) {
			// The offsets are 16, as in reset(). For example, pY=64 gives 2.5.
			mBody.setTransform((pX+16f)/32f, (pY+16f)/32f, 0);
			mAte = false;
			mSprite.setAlpha(1);
			mAteMonster = false;
			// This reapplies the current eatable state after the alpha reset; mAte was cleared
			// first, so setEatable's early return cannot block it.
			setEatable(mEatable);
		}
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("size")) {
			// A non-integer value makes Integer.parseInt throw NumberFormatException.
			mSize = Integer.parseInt(pVaule);
		}
	}
	
	@Override
	public void endProperty() {
		// It runs after every property, so create() sees the final mSize.
		create();
	}
	
	public void effect(float pX, float pY, final IDefaultListener pListener) {
		// The notifier's alpha modifier goes from 0 to 0 over 0.8 s and serves only as a timer,
		// whose end triggers cleanup and the listener.
		final Entity notifier = new Entity();
		notifier.registerEntityModifier(new AlphaModifier(0.8f, 0f, 0f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					public void run(){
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
		// The count is the star-effect option times four, capped at eight: level 1 gives 4, level
		// 3 would give 12 but stops at 8, and level 0 gives none.
		for(int i = 0; i < effectLevel*4; i++) {
			if(mEffect.length <= i)
				break;
			
			float sc = MathUtils.random(0.3f, 0.65f);
			mEffect[i] = GameObjectPool.obtainStar();
			// Each sprite starts at (pX+16, pY+16) and drifts over 0.3 to 0.8 s to a random point
			// within 70 px of (pX, pY).
			mEffect[i].setPosition(16+pX, 16+pY);
			mEffect[i].setScale(sc);
			notifier.attachChild(mEffect[i]);
			mEffect[i].setAlpha(0.5f);
			mEffect[i].setColor(MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));
			
			int moveToX = MathUtils.random((int)pX-70, (int)pX+70);
			int moveToY = MathUtils.random((int)pY-70, (int)pY+70);
			
			mEffect[i].registerEntityModifier(
					new MoveModifier(
							MathUtils.random(0.3f, 0.8f)
							, mEffect[i].getX()
							, moveToX
							, mEffect[i].getY()
							, moveToY
							, EntityUtil.getFinishedAlphaZero()));
			mEffect[i].registerEntityModifier(EntityUtil.getRotationModifier());
			
		}
		
		attachChild(notifier);
	}
	
	public void setEatable(boolean pEatable) {
		// A star eaten by the player ignores this, and a null sprite means it was torn down.
		if(mAte && !mAteMonster)
			return;
		if(mSprite == null)
			return;
		
		mEatable = pEatable;
		// For a star held by a monster, the flag is stored but the visuals and body are left
		// alone.
		if(!mAteMonster) {
			if(mEatable) {
				mSprite.setAlpha(0);
				mSpriteStar.setAlpha(1);
				// Box2D refuses body changes during a world step (contact callback), so it waits.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						if(mBody != null)
							mBody.setActive(true);
					}
				});
			} else {
				mSprite.setAlpha(1);
				mSpriteStar.setAlpha(0);
				// Box2D refuses body changes during a world step (contact callback), so it waits.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						if(mBody != null)
							mBody.setActive(false);
					}
				});
			}
		}
	}
}
