/*
 * Spawns a stream of falling physics blocks from one tile and removes them again. After
 * setProperty and endProperty, enableGenerator loops a fade-in on the marker sprite and, at the
 * end of each fade, takes a sprite from GameObjectPool, gives it a dynamic Box2D body and adds it
 * to mAsteroidList. Each sprite keeps its body as user data and each body points back to this
 * Asteroid, so collisionStart receives the contacts and destroy can map a body back to its sprite.
 * destroy, teleport and portal defer body changes to the engine's update thread, while reset and
 * remove tear down every live asteroid at once.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;
import com.syvivel.util.EntityUtil;

import java.util.LinkedList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class Asteroid extends GameObject implements ITeleportable,IPortalable{
	protected boolean mDroped;
	protected Sprite mSprite; 
	/**
	 * Live spawned asteroids. destroy only acts on sprites still listed here, and it removes a
	 * sprite from the list before its body is destroyed.
	 */
	protected LinkedList<Sprite> mAsteroidList;
	
	/**
	 * Seconds to wait after endProperty before the first spawn cycle starts; 0 or less starts at
	 * once.
	 */
	protected float mWaittime;
	/**
	 * Length in seconds of one spawn cycle, set by the "speed" property; the default of 1 gives
	 * one asteroid per second.
	 */
	protected float mTime;	
	
	/**
	 * Particle slots for the burst shown when an asteroid is destroyed: at most eight sprites, and
	 * a null slot is free.
	 */
	private Sprite[] mEffect= new Sprite[8];
	
	public Asteroid(int pTileX,int pTileY,int pWidth, int pHeight){
		mX=pTileX;
		mY=pTileY;
	
		// Marker sprite inset 2 px in the tile, with the same 28x28 size as the spawned asteroids;
		// it is invisible until the generator fades it in.
		mSprite = new Sprite(mX+2, mY+2 , 28, 28, GameData.getInstance().getTexturePack(10), GameData.getInstance().getVMBrick());
		mSprite.setAlpha(0);
		
		attachChild(mSprite);
		
		mAsteroidList =  new LinkedList<Sprite>();
		mTime = 1;
		mWaittime = 0;
	
	}
	
	public void enableGenerator(){
		// Each cycle holds alpha at 0 for mTime-0.5 s, then fades from 0 to 1 over 0.5 s and
		// spawns when the fade finishes, so a cycle takes mTime seconds. With mTime 2 the marker
		// stays hidden for 1.5 s and an asteroid appears every 2 s.
		mSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(mTime-0.5f, 0, 0),new AlphaModifier(0.5f, 0, 1,new IEntityModifier.IEntityModifierListener() {
			
		    	public void onModifierStarted(IModifier<IEntity> pModifier,final IEntity pEntity) {	}
			    public void onModifierFinished(IModifier<IEntity> pModifier, final IEntity pEntity) {
			   			    	
			    	// createBoxBody places and sizes the body from the sprite, so a pooled
			    	// sprite's position and size must be set first.
			    	Sprite mAsteroid = GameObjectPool.obtainAsteroid();
			    	
			    	mAsteroid.setPosition(mX+2,mY+2);
			    	mAsteroid.setWidth(28);
			    	mAsteroid.setHeight(28);
			    	
					// Density 1, no bounce, friction 1, not a sensor; the body only collides with
					// fixtures whose category bits overlap the 0x00c5 mask.
					final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0.0f, 1f, false,(short)0x0001,(short)0x00c5,(short)0);
					final Body BOX_BODY = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mAsteroid, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
					
					// Position is copied from the body to the sprite every frame but rotation is
					// not, so the sprite stays upright.
					GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mAsteroid, BOX_BODY, true, false){
						@Override
						public void onUpdate(float pSecondsElapsed) {
							
							// destroy asteroids that fell below the play area
							if(BOX_BODY.getPosition().y*32 > 512)
								destroy(BOX_BODY);
							// Body position times 32 gives pixels, so a body at y 16.5 is at 528
							// px, past 512, and destroy runs. destroy only queues the removal, so
							// the connector still syncs this frame.
							super.onUpdate(pSecondsElapsed);
						}					
					});	
					
					mAsteroidList.add(mAsteroid);			    	
					// The sprite points to its body and the body to this generator. collisionStart
					// reaches this object through the body, and destroy finds the sprite by
					// comparing these values.
					mAsteroid.setUserData(BOX_BODY);
					
					BOX_BODY.setUserData(Asteroid.this);
					
					attachChild(mAsteroid);			    	
				}
			})))
		);
	}
	
	/**
	 * Removes every live asteroid immediately on the calling thread: its connector, its body and
	 * its sprite. The sprites are disposed, not returned to the pool, and the generator loop is
	 * left running, so spawning continues after reset.
	 */
	@Override
	public void reset() {
	
		for (Sprite pAsteroid : mAsteroidList) {
			
			Body body = (Body) pAsteroid.getUserData();
	    	PhysicsWorld mPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	    	
	    
			final PhysicsConnector facePhysicsConnector = mPhysicsWorld
					.getPhysicsConnectorManager().findPhysicsConnectorByShape(
							pAsteroid);

			mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			mPhysicsWorld.destroyBody(body);
			
			pAsteroid.detachSelf();
			pAsteroid.dispose();
	    	
		}
		mAsteroidList.clear();
		
		
	}
	
	/**
	 * Same teardown as reset, plus the burst particles, the marker sprite and this entity. mSprite
	 * is null afterwards, so enableGenerator must not run again.
	 */
	@Override
	public void remove(){
		removeEffect();
		
		for (Sprite pAsteroid : mAsteroidList) {
			
			Body body = (Body) pAsteroid.getUserData();
	    	PhysicsWorld mPhysicsWorld = GameData.getInstance().getPhysicsWorld();
	    	
	    
			final PhysicsConnector facePhysicsConnector = mPhysicsWorld
					.getPhysicsConnectorManager().findPhysicsConnectorByShape(
							pAsteroid);

			mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			mPhysicsWorld.destroyBody(body);
			
			pAsteroid.detachSelf();
			pAsteroid.dispose();
	    	
		}
		mAsteroidList.clear();
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite= null;
		
		detachChildren();
		detachSelf();
		dispose();
		
		super.remove();
	}
	
	/**
	 * Returns each filled particle slot to the pool, detaches it and frees the slot so the next
	 * effect call can refill it.
	 */
	void removeEffect(){
		for (int i = 0; i < mEffect.length; i++) {
			if(mEffect[i]!=null){
				GameObjectPool.recycleWeak(mEffect[i]);
				if(mEffect[i].hasParent())
					mEffect[i].detachSelf();
				mEffect[i] = null;
			}
		}
	}
	
	/**
	 * Unknown names are ignored; a value that is not a number makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	@Override
	public void setProperty(String name, final String value) {
		if(name.equals("speed")){														
			mTime =Float.parseFloat(value);										
		}else if(name.equals("waittime")){
			mWaittime=Float.parseFloat(value);
		}
	}
	
	/**
	 * A MoveXModifier from getX() to getX() moves nothing and only counts down mWaittime seconds;
	 * for example, waittime 3 delays the first spawn cycle by 3 s.
	 */
	@Override
	public void endProperty() {
		if(0 < mWaittime) {
			registerEntityModifier(new MoveXModifier(mWaittime, getX(), getX(),new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,final IEntity pEntity) {	}
		
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,final IEntity pEntity) {	
					enableGenerator();
					
				}
			}));			
		}else{
			enableGenerator();
		}
		
	}
	
	/**
	 * bodyA holds fixture B's user data and bodyB holds fixture A's. The casts require both bodies
	 * to carry a GameObject.
	 */
	@Override
	public void collisionStart(Contact pContact) {
		
		final float xCollision = pContact.getWorldManifold().getNormal().x;
		final float yCollision =pContact.getWorldManifold().getNormal().y;
		
		GameObject bodyA = (GameObject) pContact.getFixtureB().getBody().getUserData();
		GameObject bodyB = (GameObject) pContact.getFixtureA().getBody().getUserData();
		
		
		// A player touching an asteroid dies, and so does a monster. These checks run
		// independently of the destroy logic below.
		if(bodyA instanceof Player)
			collision((Player)bodyA,xCollision,yCollision);		
		else if(bodyB instanceof Player)
			collision((Player)bodyB,xCollision,yCollision);
		
		if(bodyA instanceof Monster)
			((Monster)bodyA).die();		
		else if(bodyB instanceof Monster)
			((Monster)bodyB).die();

		// An asteroid touching a portal is destroyed unless it touched the portal's middle line
		// or mouth sensor, which let it through to teleport.
		if(bodyA instanceof PortalBlue){
			if(((PortalBlue)bodyA).portalBody != pContact.getFixtureB().getBody() && ((PortalBlue)bodyA).sensorBody != pContact.getFixtureB().getBody())
				destroy(pContact.getFixtureA().getBody());
		}else if(bodyB instanceof PortalBlue){
			if(((PortalBlue)bodyB).portalBody != pContact.getFixtureA().getBody() && ((PortalBlue)bodyB).sensorBody != pContact.getFixtureA().getBody())
				destroy(pContact.getFixtureB().getBody());
		}else if(bodyA instanceof Asteroid && !(bodyB instanceof SwitchStar) && !(bodyB instanceof TeleportIn) && !(bodyB instanceof TeleportInFast)  && bodyB.isWall()){
			destroy(pContact.getFixtureB().getBody());
		}else if(bodyB instanceof Asteroid&& !(bodyA instanceof SwitchStar) && !(bodyA instanceof TeleportIn) && !(bodyA instanceof TeleportInFast)&& bodyA.isWall()){
			destroy(pContact.getFixtureA().getBody());
		}else if(bodyA instanceof Asteroid){
			destroy(pContact.getFixtureB().getBody());
		}else if(bodyB instanceof Asteroid){
			destroy(pContact.getFixtureA().getBody());
		}
		
	}

	/**
	 * Clears the gravity, flying and wall-jump states, then starts the death with a listener that
	 * does nothing on either callback; the contact normal is not used.
	 */
	public void collision(Player pBall,float xCollision,float yCollision){
		pBall.setGravity(true);
		pBall.setFlying(false);		
		pBall.setWallJump(false, 0);
		{	
			pBall.die(new IDefaultListener() {				
				@Override
				public void started() {}
				@Override
				public void finishied() {}
			});
		}
	}

	/**
	 * Finds the sprite whose body is pAsteroidBody by linear search. A body not in mAsteroidList,
	 * such as a wall or an asteroid that was already destroyed, is ignored.
	 */
	public void destroy(Body pAsteroidBody){
	
		Sprite destroySprite = null;
	
		for (Sprite pAsteroid : mAsteroidList) {
			
			Body body = (Body) pAsteroid.getUserData();
			if(body == pAsteroidBody){
				destroySprite = pAsteroid;
				break;
			}
		}
		if(destroySprite != null){
		final Sprite destroySprite2 = destroySprite;
			// The sprite leaves the list first, so a second contact in the same step, or the
			// per-frame fall check, finds nothing and the body is not queued twice.
			mAsteroidList.remove(destroySprite2);
			
			final float posX =  destroySprite2.getX();
			final float posY =  destroySprite2.getY();
			
			IDefaultListener pListener = new IDefaultListener() {
				
				@Override
				public void started() {
				}
				
				@Override
				public void finishied() {
				}
			};
			
			effect(posX, posY,pListener);
			
			
			
			// Box2D bodies cannot be destroyed while the world is stepping or reporting contacts,
			// so the removal is deferred. The sprite then goes back to the pool instead of being
			// disposed.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {				
			 	public void run() {
			 		
			 		PhysicsWorld mPhysicsWorld = GameData.getInstance().getPhysicsWorld();
			 		final PhysicsConnector facePhysicsConnector = mPhysicsWorld
							.getPhysicsConnectorManager().findPhysicsConnectorByShape(
									destroySprite2);
			 		
			 		mPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
					mPhysicsWorld.destroyBody((Body) destroySprite2.getUserData());
						
			 		destroySprite2.detachSelf();
					GameObjectPool.recycleAsteroid(destroySprite2);		
			 	
			 	}
			 });
			 
			


		 }
	}
	/**
	 * Shows a burst of particles at pX,pY for 0.5 s and calls pListener when the burst starts and
	 * when it ends.
	 */
	public void effect(float pX,float pY,final IDefaultListener pListener){
		
		final Entity effectEntity = new Entity();
		attachChild(effectEntity);
		
		// An AlphaModifier from 0 to 0 keeps this entity's alpha at 0 and serves only as a 0.5 s
		// timer for the cleanup.
		registerEntityModifier(new AlphaModifier(0.5f, 0, 0,new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,final IEntity pEntity) {				
				pListener.started();
				
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,final IEntity pEntity) {
				GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {	
						
						// Cleanup runs on the update thread, and removeEffect returns the
						// particles to the pool before their container is disposed.
						removeEffect();
						effectEntity.detachChildren();
						effectEntity.detachSelf();
						effectEntity.dispose();
						
						pListener.finishied();
					}
				});
			}
		}));
		
		int effectLevel = GameData.getInstance().getOption().getAsteroidEffect();
		// Requests effectLevel*2 particles, capped by the eight slots: level 3 gives 6, and level
		// 5 asks for 10 but fills only 8. Slots still held by an earlier burst are skipped.
		for (int i = 0; i < effectLevel*2; i++) {
			if(mEffect.length > i){
				if(mEffect[i] == null){
					
					
					// Each particle gets a random scale from 0.15 to 0.65 and a tint from 0.3 to
					// 0.8 per channel. It flies to a random point within 70 px of pX,pY over 0.3
					// to 0.5 s while it spins.
					final float scale = MathUtils.random(0.15f, 0.65f);
					mEffect[i] = GameObjectPool.obtainWeak();
					mEffect[i].setPosition(16+pX, 16+pY);
					mEffect[i].setScale(scale);
					effectEntity.attachChild(mEffect[i]);
					mEffect[i].setAlpha(0.5f);
					mEffect[i].setColor(MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f, 0.8f),MathUtils.random(0.3f, 0.8f));


					mEffect[i].registerEntityModifier(
							new MoveModifier(MathUtils.random(0.3f, 0.5f), mEffect[i].getX(), MathUtils.random((int)pX-70, (int)pX+70), mEffect[i].getY(), MathUtils.random((int)pY-70, (int)pY+70), EntityUtil.getFinishedAlphaZero()));
					mEffect[i].registerEntityModifier(EntityUtil.getRotationModifier());
				}
			}
		}
		

	}

	/**
	 * On the update thread, moves the body to the pixel point pX,pY, divided by 32 for Box2D
	 * units, and sets its angle to 0; velocity is kept. A null pUserData does nothing.
	 */
	@Override
	public void teleport(final float pX, final float pY,final Object pUserData) {
	
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
		 	public void run() {
		 		if(pUserData!=null){
		 			Body body = (Body)pUserData;
		 			body.setTransform(pX/32, pY/32,	0);
		 		}	 		
		 	}
		});
		
	}

	/**
	 * Places the body 16 px beside the exit according to side to: 1 at ty-16, 2 at tx+16, 3 at
	 * ty+16 and 4 at tx-16. Any other value leaves it where it is.
	 */
	@Override
	public void portal(final int from, float fx,float fy,final int to, final float tx ,final float ty,final Object pUserData) {
		
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
		 	public void run() {
		 		if(pUserData!=null){
		 			Body body = (Body)pUserData;
		 			if(to==1)		 					
		 				body.setTransform(tx/32, (ty-16)/32,0);
		 			else if(to==2)		 					
		 				body.setTransform((tx+16)/32, ty/32,0);
		 			else if(to==3)		 					
		 				body.setTransform((tx/32), (ty+16)/32,0);
		 			else if(to==4)		 					
		 				body.setTransform((tx-16)/32, ty/32,0);
		 			
		 			// Velocity only changes when the body enters through side 1. Out of side 1 the
		 			// vertical speed flips; out of side 2 or 4 it becomes horizontal divided by
		 			// 1.45, so v (0, 8) gives (5.52, 0) and (-5.52, 0). Every other pair keeps v.
		 			final Vector2 v = body.getLinearVelocity();
		 			if(from==1){
		 				if(to==1)
		 					body.setLinearVelocity(v.x, -v.y);
		 				else if(to==2)
		 					body.setLinearVelocity((v.y)/1.45f, 0);
		 				else if(to==4)
		 					body.setLinearVelocity((-v.y)/1.45f, 0);
		 			}
		 		}
		 	}
		});
		
	}
}
