/*
 * A static launcher block fires missiles in one of four directions. The constructor builds a
 * static box body with a half-transparent charge sprite attached. setProperty collects speed,
 * period, direction and start delay, then endProperty turns them into a looping pulse whose end
 * spawns a red missile each cycle. Blue missiles spawn when a player contact has a strongly
 * negative y normal or when an asteroid touches the block. Every spawned missile goes into
 * mMissileList, which is also handed to the missile itself, and reset and remove clear it.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class Missile extends GameObjectPhysics {

	/**
	 * Launcher sprite; its body carries this object as user data so contact handlers can find it,
	 * and remove sets it to null, which the deferred spawns check before firing.
	 */
	protected Sprite mSprite;
	protected boolean mDroped;
	
	/**
	 * Child indicator rotated toward the firing side; its alpha is driven by genTimer.
	 */
	protected Sprite mChargeSprite;
	/**
	 * Live missiles spawned here; the same list instance is passed to each missile through
	 * setMissileList so a missile can drop itself when destroyed.
	 */
	protected LinkedList<GameObject> mMissileList;

	/**
	 * Any value other than 1, 2 or 3 falls to the default case, which fires toward smaller x; 2
	 * fires toward larger x, 1 toward smaller y and 3 toward larger y.
	 */
	protected int mDirection;
	
	/**
	 * Seconds before the generator first starts; zero or less starts it at once.
	 */
	protected float mWaitTime;
	protected float mMissileSpeed;
	/**
	 * Seconds per firing cycle minus the final half-second fade; zero or less disables red
	 * missiles entirely.
	 */
	protected float mMissileGenTime;
	
	protected IEntityModifier genTimer;
	
	public Missile( int pX, int pY, int width, int height ) {
		this.mX = pX;
		this.mY = pY;
		setWall(true);
		
		// Density 1, elasticity 0 and friction 1, so the block does not bounce bodies by itself.
		FixtureDef wallFixtureDef = PhysicsFactory.createFixtureDef(1, 0.0f, 1f);

		mSprite = new Sprite(pX,pY,GameData.getInstance().getTexturePack(43), GameData.getInstance().getVMBrick() );
		// Placed at (22, 2) inside the launcher; the rotation center offset of -6 swings it around
		// the block rather than around its own middle.
		mChargeSprite = new Sprite(22,2,8,28,GameData.getInstance().getTexturePack(74), GameData.getInstance().getVMBrick() );
		mChargeSprite.setRotationCenterX(-6);
		mChargeSprite.setAlpha(0.5f);
		
		mSprite.attachChild(mChargeSprite);
		
		// Static body sized from the sprite, so the launcher never moves under physics.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, wallFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector( mSprite, mBody, true, true));
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);

		this.attachChild(mSprite);
		
		mMissileGenTime = 1.5f;
		mMissileSpeed = 8.0f;
		mWaitTime = 0.0f;
		
		mMissileList = new LinkedList<GameObject>(); 
	}
	
	public void enableGenerator() {
		// genTimer must already exist, so endProperty has to run before this.
		if( 0.0f < this.mMissileGenTime ) {
			mChargeSprite.registerEntityModifier(genTimer);			
		}
	}
	
	/**
	 * Clears spawned missiles, drops the old timer and rebuilds it through endProperty, so the
	 * start delay and cycle restart from the beginning.
	 */
	public void reset() {
		
		for(GameObject pGameObject:mMissileList ) {
			pGameObject.remove();
		}
		mMissileList.clear();
		
		mChargeSprite.unregisterEntityModifier(genTimer);			
		
		this.endProperty();
		
		super.reset();
	}
	
	public void remove() {
		
		for(GameObject pGameObject:mMissileList ) {
			pGameObject.remove();
		}
		
		mMissileList.clear();
		
		// The connector is unregistered before the body is destroyed, so no update reads the freed
		// body; the charge sprite is disposed before its parent.
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	    final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
	    pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
	    pPhysicsWorld.destroyBody(mBody);		
	    mBody = null;
	    
	    mChargeSprite.detachSelf();
	    mChargeSprite.dispose();
	    mChargeSprite = null;
	    
	    mSprite.detachSelf();
	    mSprite.dispose();
	    mSprite = null;

	    this.detachChildren();
	    this.detachSelf();
	    this.dispose();
	    
		super.remove();
	}

	/**
	 * Unknown names are ignored; malformed numbers throw NumberFormatException from the parse
	 * calls.
	 */
	public void setProperty(String pName, String pVaule )  {
		if( pName.equals("speed") ) {
			mMissileSpeed = Float.parseFloat(pVaule);
		}
		else if( pName.equals("time") ) {
			mMissileGenTime = Float.parseFloat(pVaule);
		}
		else if( pName.equals("direction") ) {
			mDirection = Integer.parseInt(pVaule);
		}
		else if( pName.equals("waittime") ) {
			mWaitTime = Float.parseFloat(pVaule);
		}
	}

	public void endProperty() {

		// The first AlphaModifier keeps alpha at 0.25 and only waits; the second fades 0.25 to 1.0
		// over 0.5 s and spawns on finish. With the default 1.5 s each cycle lasts 1.25 + 0.5 =
		// 1.75 s.
		genTimer = new LoopEntityModifier( new SequenceEntityModifier(new AlphaModifier(mMissileGenTime-(0.25f), 0.25f, 0.25f ), new AlphaModifier(0.50f, 0.25f , 1.0f, new IEntityModifier.IEntityModifierListener() {
		
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		
			}
		
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Skips spawning if the launcher was removed while the loop was still running.
				if( Missile.this.mSprite != null )
					createRedMissile();	
			}
		})));
			
		switch(mDirection) {		
		default:
			mChargeSprite.setRotation(180.0f);
			break;
		case 2:
			mChargeSprite.setRotation(0.0f);
			break;
		case 1:
			mChargeSprite.setRotation(-90.f);
			break;
		case 3:
			mChargeSprite.setRotation(90.0f);
			break;
		}
		
		// Only a positive wait time registers the delay modifier.
		if( 0.0f < mWaitTime ) {
			// a move that keeps the x position only serves as a delay before the generator starts
			this.registerEntityModifier(new MoveXModifier(mWaitTime, getX(), getX(), new IEntityModifier.IEntityModifierListener() {
			
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
				}
			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					Missile.this.enableGenerator();
				
				}
			}));
		}
		else {
			enableGenerator();
		}
	}
	
	@Override
	public void collisionStart(final Contact contact) {
		// Contact normal from Box2D's world manifold, used by collision to tell side hits from
		// vertical hits.
		float N_x  =  contact.getWorldManifold().getNormal().x;
		float N_y  =  contact.getWorldManifold().getNormal().y;
		
		Object objectB = contact.getFixtureB().getBody().getUserData();	
		Object objectA = contact.getFixtureA().getBody().getUserData();	
		
		// A player is only recognized on fixture B, while an asteroid counts on either side.
		if( objectB instanceof Player ) {
	    	final Player ball = (Player)objectB;
	    	collision( ball, N_x, N_y );
		}
		else if( objectB instanceof Asteroid || objectA instanceof Asteroid ) {

			// Creating bodies is deferred to the update thread because the physics world is locked
			// during a contact callback.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					if( Missile.this.mSprite != null )
						createBlueMissile();
				}
			});
		}
	}
	
	public void collision( Player ball, float N_x, float N_y ) {

		ball.setGravity(true);
		ball.setFlying(false);
		ball.setWallJump(false, 0);

		GameData.getInstance().getSound().collision();
		
		// A side hit needs a y normal of exactly zero; for example N_x = 1 with reflect ability 10
		// sets the accelerator to 5.
		if( N_y == 0.0f && (0.8 < N_x || N_x < -0.2  ) ) {
			ball.setAccelerator(N_x*ball.getReflectAbility()/2);
		}
		else if( N_y <= -0.5 ) {
			
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() {
					
					if( Missile.this.mSprite != null )
						createBlueMissile();

				}
			});
			// Bounces the player upward with its jump ability while keeping its current horizontal
			// accelerator.
			ball.setVelocity(ball.getAccelerator(), -ball.getJumpAbility());
		}
	}

	
	private void createRedMissile() 
	{
		// The pooled sprite is obtained only to read its size for placement and is returned right
		// after.
		Sprite sprite = GameObjectPool.obtainRedMissile();
		
		MissileRed missile = null;
		
		switch( mDirection )
		{
		default:
			// Places the missile 2 px beyond the launcher's edge, centered on the other axis; for
			// example launcher x 100 and missile width 16 give x = 100 - 16 - 2 = 82.
			missile = new MissileRed((int)( mSprite.getX() - sprite.getWidth()-2  ), (int)( mSprite.getY()+mSprite.getHeight()/2.0f-sprite.getHeight()/2.0f ));
			break;
		case 2:
			missile = new MissileRed((int)( mSprite.getX() + mSprite.getWidth()+2 ), (int)( mSprite.getY()+mSprite.getHeight()/2.0f-sprite.getHeight()/2.0f ));
			break;
		case 3:
			missile = new MissileRed((int)( mSprite.getX() + mSprite.getWidth()/2.0f-sprite.getWidth()/2.0f ), (int)( mSprite.getY() + mSprite.getHeight()+2 ));
			break;
		case 1:
			// This side uses a 4 px gap instead of 2.
			missile = new MissileRed((int)( mSprite.getX() + mSprite.getWidth()/2.0f-sprite.getWidth()/2.0f ), (int)( mSprite.getY()-sprite.getHeight()-4 ));
			break;
		}
		
		GameObjectPool.recycleRedMissile(sprite);
		
		missile.setMissileList(mMissileList);
		mMissileList.add(missile);
				
		// Attached under the launcher, so reset and remove reach it through mMissileList.
		this.attachChild(missile);
		
		missile.setProperty("direction", ""+mDirection);
		missile.setProperty("speed",""+mMissileSpeed);
		
		// Called last, after direction and speed, so the missile builds its body with those
		// values.
		missile.endProperty();
	}
	private void createBlueMissile() 
	{
		Sprite sprite = GameObjectPool.obtainBlueMissile();

		MissileBlue missile = null;
		
		switch( mDirection )
		{
		default:
			// Same placement as red missiles but with a 1 px gap.
			missile = new MissileBlue((int)( mSprite.getX() - sprite.getWidth()-1  ), (int)( mSprite.getY()+mSprite.getHeight()/2.0f-sprite.getHeight()/2.0f ));
			break;
		case 2:
			missile = new MissileBlue((int)( mSprite.getX() + mSprite.getWidth()+1 ), (int)( mSprite.getY()+mSprite.getHeight()/2.0f-sprite.getHeight()/2.0f ));
			break;
		case 3:
			missile = new MissileBlue((int)( mSprite.getX() + mSprite.getWidth()/2.0f-sprite.getWidth()/2.0f ), (int)( mSprite.getY() + mSprite.getHeight()+1 ));
			break;
		case 1:
			missile = new MissileBlue((int)( mSprite.getX() + mSprite.getWidth()/2.0f-sprite.getWidth()/2.0f ), (int)( mSprite.getY()-sprite.getHeight()-1 ));
			break;
		}
		
		GameObjectPool.recycleBlueMissile(sprite);
		
		missile.setMissileList(mMissileList);
		mMissileList.add(missile);

		this.attachChild(missile);
		
		missile.setProperty("direction", ""+mDirection);
		missile.setProperty("speed",""+mMissileSpeed);
		
		missile.endProperty();
	}
}
