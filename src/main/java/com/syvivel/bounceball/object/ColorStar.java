/*
 * A collectible star placed in a level: it owns a static sensor body tied to a pooled sprite,
 * fades its tint through a fixed palette on each update, and reacts when a player or monster
 * touches it. Level loading passes properties to setProperty, then endProperty builds the body
 * through create. A player contact launches the player upward, hides the sprite, plays a particle
 * burst and queues body removal on the update thread. A monster contact lets the monster carry the
 * star away. reset and setObjectPosition restore the star for a replay, rebuilding the body if it
 * was torn down.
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
import org.andengine.util.color.Color;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class ColorStar extends Item implements IEatenable{
	
	
	public static final int TILE_ID  = 79;
	/**
	 * Set once the star has been eaten or its body torn down; reset checks it to choose between
	 * rebuilding through create and just moving the live body back.
	 */
	private boolean mDestroid;	
	/**
	 * Burst particle slots: effect fills at most these 8, and removeEffect returns each filled
	 * slot to the pool and clears it.
	 */
	private Sprite[] mEffect = new Sprite[8];

	/**
	 * Edge length in pixels; create scales the 32-pixel sprite by mSize / 32, so a size of 48
	 * gives scale 1.5.
	 */
	private float mSize;
	
	/**
	 * Palette the tint fades through in order, wrapping from the last entry back to the first.
	 */
	public static final Color[] colors = new Color[]{new Color(1.0f,0.24705882f,0.5176471f), new Color(0.9882353f,0.93333334f,0.12941177f),
						new Color(0.67058825f, 1.0f, 0.f), new Color(0.16078432f, 0.67058825f, 0.8862745f)};
	
	private int mColorIndex = 0;
	
	/**
	 * Seconds into the current fade, clamped to 0.2 by Update.
	 */
	private float mTime;
	/**
	 * Start and end colours of the current fade; the first fade runs from white to the first
	 * palette entry.
	 */
	private Color mOriginColor;
	private Color mNextColor;
	private boolean mAteMonster;
	
	public ColorStar(int pX, int pY, int pColumnIndex,int pRowIndex) {
		this.mX = pX;
		this.mY = pY;
		mSize = 32.0f;
		mTime = 0.0f;
		mColorIndex=0;
		mNextColor = colors[mColorIndex];
		mOriginColor = Color.WHITE;
		setWall(false);

	
	}

	public void create() {
		// Sensor fixture in category 2 with a mask of every category, so contacts are reported
		// without the star pushing anything.
		final FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f,true,(short)2, (short)0xFFFF,(short)0);
								
		mSprite = GameObjectPool.obtainColorStar();
		mSprite.setScale(mSize/32.0f);
		mSprite.setPosition(mX,mY);		

		// Static box sized from the sprite; the connector below copies the body's position and
		// rotation to the sprite.
		this.mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), this.mSprite, BodyDef.BodyType.StaticBody, fixtureDef);			 
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		// The body carries this object and the sprite carries the body, so contact handlers can
		// reach the game object from either side.
		this.mBody.setUserData(this);
		this.mSprite.setUserData(this.mBody);
		
		this.attachChild(mSprite);
		// A freshly built star is edible again.
		mDestroid = false;
		mAte = false;
		
		
	}
	
	@Override
	public void remove() {
		// Particles are released first, then the physics pieces, then the entity itself, before
		// the base class cleanup.
		removeEffect();
		destory();
		this.detachSelf();
		this.dispose();
		super.remove();
		
	}

	void removeEffect() {
		
		for(int i=0;i<mEffect.length;i++){
		   	 if(mEffect[i] != null){
		   		GameObjectPool.recycleStar(mEffect[i]);
		   		if(mEffect[i].hasParent()) mEffect[i].detachSelf();
		   		mEffect[i] = null;
		   	 }
		}		
	}
	
	/**
	 * Runs only while the GameData singleton exists: the connector is unregistered before its body
	 * is destroyed, and the sprite goes back to the pool; each step skips a part that is already
	 * null.
	 */
	private void destory() {
		if(GameData.getInstance() != null){

			mDestroid = true;
			final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			if(this.mSprite!=null){
				final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(this.mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				
			}
			if(this.mBody != null){
				pPhysicsWorld.destroyBody(this.mBody);
				mBody = null;	
			}
			
			if(mSprite != null){
				mSprite.detachSelf();
				GameObjectPool.recycleColorStar(this.mSprite);
				mSprite = null;

			}

		}
		
	}
	
	@Override
	public void reset() {
		// After eat or remove the body may be gone, so any leftover pieces are released the same
		// way destory does and a new body and sprite are built; create clears both flags.
		if(mDestroid)
		{
			final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			if(this.mSprite!=null){
				final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(this.mSprite);
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
				
			}
			if(this.mBody != null){
				pPhysicsWorld.destroyBody(this.mBody);
				mBody = null;	
			}
			if(mSprite != null){
				mSprite.detachSelf();
				GameObjectPool.recycleColorStar(this.mSprite);
				mSprite = null;

			}
			create();
			
		}
		else{
			// Converts the pixel top-left to the body centre in metres at 32 pixels per metre: mX
			// = 64 gives (64 + 16) / 32 = 2.5.
			this.mBody.setTransform((mX+16)/32.0f,(mY+16)/32.0f,0);
			mAte = false;
			this.mSprite.setAlpha(1.0f);
		}
	}
	
	@Override
	public void collisionStart(Contact contact) {
		final float normalX = contact.getWorldManifold().getNormal().x;
		final float normalY = contact.getWorldManifold().getNormal().y;
		
		Object pDataB = contact.getFixtureB().getBody().getUserData();
		Object pDataA = contact.getFixtureA().getBody().getUserData();
		// The star may be fixture A or B, so the other body's user data is checked on both sides.
		if(pDataB instanceof Player){
			collision((Player)pDataB,normalX,normalY);
		}
		else if(pDataA instanceof Player){
			collision((Player)pDataA,normalX,normalY);
		}	
		if(pDataB instanceof Monster){
			eat((Monster)pDataB);
		}
		else if(pDataA instanceof Monster){
			eat((Monster)pDataA);
		}	
	}


	public void collision(GameObject pObject,float nX,float nY) {
		eat(pObject);
	}
	

	
	@Override
	public void eat(GameObject pBall){
		if(pBall instanceof Player){
			final Player player = (Player)pBall;
			// Three gates: not already eaten, not torn down, and the player currently allowed to
			// eat stars.
			if(!mAte && !mDestroid && player.isEnableEatStar()) {
				final float vx = player.getBody().getLinearVelocity().x;
				// Keeps horizontal speed and sets vertical speed to minus 1.25 times the jump
				// ability; an ability of 8 gives -10.
				player.setVelocity(vx,-player.getJumpAbility()*1.25f);
				player.setGravity(true, true);
				player.setReduceVelocity(true);
				player.setFlying(false);
				player.setWallJump(false,0);
				
				// Flagged at once so a second contact before the body is removed cannot eat it
				// again, and so reset later rebuilds it.
				mDestroid = true;
				GameData.getInstance().getSound().star();
				mAte = true;
				mSprite.setAlpha(0.0f);
				
				// eatStarStart pairs with eatStarEnd, which the burst listener calls when its
				// 0.8-second timer ends.
				player.eatStarStart();
				effect(mSprite.getX(),mSprite.getY(),new IDefaultListener() {
					@Override
					public void started() {}
					@Override
					public void finishied() {
						player.eatStarEnd();
					}
				});


				// Box2D bodies cannot be destroyed while the world is stepping and reporting
				// contacts, so removal is queued on the update thread.
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						destory();
						
					}
				});

			}
		}
	
		if(pBall instanceof Monster){
			// setHasItem reports whether the monster took the star; only then is it hidden, while
			// the body stays and mDestroid stays false.
			if(!mAte) {
				final Monster mob = (Monster)pBall;
				final boolean isCatching = mob.setHasItem(this,mSprite.getTextureRegion());
				if(isCatching){
					mAte = true;
					mSprite.setAlpha(0.0f);
				}
					

			}
		}
		
	}

	@Override
	public void setObjectPosition(float pX, float pY) {
		// Only a built star moves; it is shown and made edible again, using the same
		// pixel-to-metre conversion as reset.
		if(this.mBody!=null){
			this.mBody.setTransform((16+pX)/32.0f,(16+pY)/32.0f, 0);
			mAte = false;
			this.mSprite.setAlpha(1.0f);
		}
		
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("size")){
			// Integer.parseInt throws NumberFormatException on a non-integer value; the size takes
			// effect only when create runs in endProperty.
			mSize = Integer.parseInt(pVaule);
		}
		
	}
	
	@Override
	public void endProperty() {
		create();
		
	}
	
	public void effect(final float pX,final float pY, final IDefaultListener pListener){
		// An empty entity with an alpha change from 0 to 0 over 0.8 seconds works as a timer: when
		// it ends, cleanup is queued on the update thread, which recycles the particles, removes
		// the notifier and then tells the listener.
		final Entity notifier = new Entity(); 
		notifier.registerEntityModifier(new AlphaModifier(0.8f, 0.0f,0.0f,new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				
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
		// Four particles per effect level, capped by the 8 slots: level 1 gives 4, level 2 and
		// above give 8, and level 0 spawns none though the timer still runs.
		for(int i=0;i<effectLevel * 4 && mEffect.length > i;i++){
			final float s = MathUtils.random(0.3f, 0.65f);
			this.mEffect[i] = GameObjectPool.obtainStar();
			// Each particle starts 16 pixels in from the given position, half transparent with a
			// random tint and scale, and flies to a random point within 70 pixels of that position
			// in 0.3 to 0.8 seconds.
			this.mEffect[i].setPosition(16+pX,16+pY);
			this.mEffect[i].setScale(s);
			
			notifier.attachChild(this.mEffect[i]);
			this.mEffect[i].setAlpha(0.5f);
			this.mEffect[i].setColor(MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f, 0.8f));
			final int tX = MathUtils.random((int)pX - 70,(int)pX + 70);
			final int tY = MathUtils.random((int)pY - 70,(int)pY + 70);
			this.mEffect[i].registerEntityModifier(new MoveModifier(MathUtils.random(0.3f, 0.8f),this.mEffect[i].getX(),tX,this.mEffect[i].getY(),tY,EntityUtil.getFinishedAlphaZero()));
			
			this.mEffect[i].registerEntityModifier(EntityUtil.getRotationModifier());
		}		
		
		attachChild(notifier);
		
	}
	
	void setStarColor(Color pColor){
		this.mSprite.setColor(pColor);
		
	}
	void setStarColor(float pRed,float pGreen,float pBlue){
		this.mSprite.setColor(pRed,pGreen,pBlue);
		
	}
	Color getStarColor(){
		return this.mSprite.getColor();
		
	}
	
	/**
	 * Uses exact float equality on red, green and blue and ignores alpha.
	 */
	public boolean isSameColor(Color pColor){
		Color myColor = getStarColor();
		if(myColor.getRed() == pColor.getRed() 
				&& myColor.getGreen() == pColor.getGreen() 
				&& myColor.getBlue() == pColor.getBlue())
			return true;
		
		return false;
	}
	
	public void Update(float pSecondsElapsed) {
		if(this.mSprite != null){
			// Each fade lasts 0.2 seconds; the clamp keeps tick = mTime * 5 between 0 and 1, so
			// after 0.1 seconds the tint is halfway from origin to target.
			mTime +=pSecondsElapsed;
			if(mTime > 0.2f) mTime = 0.2f;
				
			final float tick = mTime * 5.0f;   
			final float nR = (mNextColor.getRed() - mOriginColor.getRed()) * tick;
			final float nG = (mNextColor.getGreen() - mOriginColor.getGreen()) * tick;
			final float nB = (mNextColor.getBlue() - mOriginColor.getBlue()) * tick;
			setStarColor(mOriginColor.getRed()+nR, mOriginColor.getGreen()+nG, mOriginColor.getBlue()+nB);
			
			// At the end of a fade the next palette entry becomes the target, wrapping after the
			// fourth, and a copy of the tint just reached becomes the new origin.
			if(tick >= 1.0f){
				mColorIndex++;
				if(mColorIndex >= colors.length) mColorIndex = 0;
				mNextColor = colors[mColorIndex];
				mOriginColor = new Color(getStarColor());
				mTime = 0;
			}

		}	
		
	}


}
