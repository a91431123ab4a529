/*
 * A blue missile flies in a straight line and destroys itself on impact. It is created with a
 * position only; setProperty and endProperty then take a pooled sprite, create a filtered dynamic
 * body and register a connector. Each frame the connector cancels gravity, reimposes the velocity
 * and destroys the missile once it leaves the bounds. Contacts kill players and monsters, pass
 * through switch stars and teleport entrances, and on walls destroy the missile along with any
 * weak block. teleport and portal move the body on the update thread, and portal also changes
 * direction.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class MissileBlue extends GameObject  implements ITeleportable, IPortalable  {

	protected Sprite mSprite;
	protected boolean mDroped;
	protected Body mBody;
	/**
	 * List shared with the launcher; cleared to null once this missile leaves it.
	 */
	protected LinkedList<GameObject> mpMissleList;

	protected int mDirection;
	protected float mMissileSpeed;

	public MissileBlue( int pX, int pY ) {

		this.mX = pX;
		this.mY = pY;

		setWall(true);
		
		mMissileSpeed = 10.0f;
		// Defaults are overridden by the launcher's setProperty calls before endProperty.
		mDirection = 1;
	}
	
	public void remove() {
		
		mpMissleList = null;
		
		// A null sprite means the physics part is already gone, so a second call only detaches and
		// disposes.
		if( mSprite != null ) {
			
			final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		    final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(this.mSprite);
		    pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			// The sprite goes back to the pool that endProperty took it from.
			GameObjectPool.recycleBlueMissile(mSprite);
		    
			mSprite.detachSelf();
			mSprite = null;

			if( mBody != null ) {
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}

		}
				
		detachSelf();
		// The guard keeps a repeated remove from disposing the entity twice.
		if( !isDisposed() )
			dispose();
		
		super.remove();
	}

	public void setProperty(String pName, String pVaule )  {
		if( pName.equals("speed") ) {
			mMissileSpeed = Float.parseFloat(pVaule);
		}
		else if( pName.equals("direction") ) {
			mDirection = Integer.parseInt(pVaule);
		}
	}

	public void endProperty() {

		mSprite = GameObjectPool.obtainBlueMissile();
		mSprite.setPosition(mX, mY);
		
		// Density 1, elasticity 0, friction 1, not a sensor, with MISSILE_BLUE as its category and
		// the given mask selecting what it collides with.
		FixtureDef fix = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1f, false, PhysicsFilter.MISSILE_BLUE, (short)0x0045, (short)0x0000 );
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.DynamicBody, fix );
		
		// Position is synced from the body but rotation is not.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite,mBody,true,false){
			@Override
			public void onUpdate(float dt) {

				// cancel gravity so the missile flies in a straight line
			    float Gravity = mBody.getMass() * ( -1.0f * GameData.getInstance().getPhysicsWorld().getGravity().y );

			    mBody.applyForce( new Vector2( 0, Gravity ), mBody.getWorldCenter(), true);
			    
				// Velocity is set every frame so contacts cannot deflect or slow the missile;
				// direction matches the launcher's convention.
				switch( mDirection ) {
				default:
					mBody.setLinearVelocity( new Vector2(-mMissileSpeed,0));					
					break;
				case 2:
					mBody.setLinearVelocity(new Vector2(mMissileSpeed,0));					
					break;
				case 1:
					mBody.setLinearVelocity(new Vector2(0,-mMissileSpeed));
					break;
				case 3:
					mBody.setLinearVelocity(new Vector2(0,mMissileSpeed));
					break;
				}

				
				float posY = mSprite.getY();
				float posX = mSprite.getX();
				
				// Any point outside x in [-8, 1280] or y in [-8, 512] destroys the missile.
				if( posY > 512 || posY < -8
					|| posX < -8 || posX > 1280 ) {
					MissileBlue.this.destroy();
				}
				
				super.onUpdate(dt);
			}
			
		});
		
		mSprite.setUserData(mBody);
		mBody.setUserData(this);

		this.attachChild(mSprite);
	}

	@Override
	public void collisionStart(Contact contact) {
		float N_x  =  contact.getWorldManifold().getNormal().x;
		float N_y  =  contact.getWorldManifold().getNormal().y;
	    
		// Both user data values are cast to GameObject before any type check.
		GameObject objectB = (GameObject)contact.getFixtureB().getBody().getUserData();	
		GameObject objectA = (GameObject)contact.getFixtureA().getBody().getUserData();	
		

		// Hitting a player on either fixture destroys the missile and kills the player with an
		// empty listener.
		if( objectB instanceof Player || objectA instanceof Player ) {
			
			destroy();
			
			Player ball = (Player)( objectB instanceof Player ? objectB : objectA );			
			ball.die(new IDefaultListener(){
				@Override
				public void started() {
					
				}
					
				@Override
				public void finishied() {
					
				}
			});
		}

		if( objectB instanceof Monster ) {

			Monster ball = (Monster)(objectB);			
			ball.die();

		}
		else if( objectA instanceof Monster ) {
			
			Monster ball = (Monster)(objectA);			
			ball.die();
		}

		// These branches first find which fixture holds the missile, then inspect the other
		// object.
		if( objectB instanceof MissileBlue ) {
			if( objectA instanceof PortalBlue ) {
				PortalBlue portal = (PortalBlue)objectA;
				// Only a touch on the portal's frame destroys it; touching the portal body itself
				// lets it through.
				if( portal.portalBody != contact.getFixtureA().getBody() ) {
					destroy();				
				}
			}
			else if( objectA instanceof SwitchStar
					|| objectA instanceof TeleportIn 
					|| objectA instanceof TeleportInFast ) {
			}
			else if( objectA.isWall() ) {
				// Any wall stops the missile; weak block types also break with their effect.
				destroy();				
				if( objectA instanceof WeakBrick ) {
					WeakBrick br = (WeakBrick)objectA;
					br.destoryWithEffect();
				}
				else if( objectA instanceof WeakJump ) {
					WeakJump br = (WeakJump)objectA;
					br.destoryWithEffect();	
				}
				else if( objectA instanceof WeakRight ) {
					WeakRight br = (WeakRight)objectA;
					br.destoryWithEffect();	
				}
				else if( objectA instanceof WeakLeft ) {
					WeakLeft br = (WeakLeft)objectA;
					br.destoryWithEffect();	
				}
			}
		}
		else if( objectA instanceof MissileBlue ) {
			if( objectB instanceof PortalBlue ) {
				PortalBlue portal = (PortalBlue)objectB;
				if( portal.portalBody != contact.getFixtureB().getBody() ) {
					destroy();				
				}
			}
			if( objectB instanceof SwitchStar
					|| objectB instanceof TeleportIn 
					|| objectB instanceof TeleportInFast ) {
			}
			else if( objectB.isWall() ) {
				destroy();				
				if( objectB instanceof WeakBrick ) {
					WeakBrick br = (WeakBrick)objectB;
					br.destoryWithEffect();
				}
				else if( objectB instanceof WeakJump ) {
					WeakJump br = (WeakJump)objectB;
					br.destoryWithEffect();	
				}
				else if( objectB instanceof WeakRight ) {
					WeakRight br = (WeakRight)objectB;
					br.destoryWithEffect();	
				}
				else if( objectB instanceof WeakLeft ) {
					WeakLeft br = (WeakLeft)objectB;
					br.destoryWithEffect();	
				}
			}
		}
	}

	/**
	 * Leaving the shared list first keeps the launcher's reset or remove from reaching this
	 * missile again.
	 */
	public void destroy( ) {
		
		if( mpMissleList != null ) {
			mpMissleList.remove(this);
			mpMissleList = null;
		}
		
		
		effect( mSprite.getX(), mSprite.getY(), new IDefaultListener(){
			@Override
			public void started() {
				
			}
			
			@Override
			public void finishied() {
				
			}
		});

		// remove is deferred because destroy runs inside contact callbacks, where bodies cannot be
		// destroyed.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				MissileBlue.this.remove();
			}
		});

	}	
	
	public void effect( float x, float y , final IDefaultListener pListener ) {
		Entity effectEntity = new Entity();
		this.attachChild(effectEntity);

		// Alpha stays at 0 for 0.5 s on this missile; only the start notifies the listener.
		AlphaModifier amo = new AlphaModifier(0.5f, 0.0f, 0.0f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, org.andengine.entity.IEntity pItem) {
				pListener.started();	
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

			}
		});

		registerEntityModifier(amo);
		
	}

	@Override
	public void teleport(final float ex, final float ey, final Object arg) {
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				if( arg != null ) {
					Body body = (Body)arg;
					// Divides pixels by 32 to get Box2D meters; for example ex = 320 places the
					// body at x = 10. The body moved is the one passed in, not mBody.
					body.setTransform(ex/32, ey/32, 0);
				}
			}
		});
	}

	public void setMissileList( LinkedList<GameObject> pMissileList )
	{
		mpMissleList = pMissileList;
	}
	
	@Override
	public void portal(final int from, float fx, float fy, final int to, final float tx, final float ty, Object arg ) {
		
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
			@Override
			public void run() {
				if( mBody != null ) {
					// Sets the missile 16 px outside the exit on its side; for example to = 2 with
					// tx = 200 gives x = 216 / 32 = 6.75.
					if( to == 1 )
						mBody.setTransform(tx/32, (ty-16)/32, 0);
					else if( to==2 )
						mBody.setTransform((tx+16)/32, ty/32, 0);
					else if( to==3 )
						mBody.setTransform(tx/32, (ty+16)/32, 0);
					else if( to==4 )
						mBody.setTransform((tx-16)/32, ty/32, 0);
					
					// The exit side becomes the new direction, so 4 falls to the default velocity
					// toward smaller x.
					mDirection = to;
				}
			}
		});
		
	}
}
