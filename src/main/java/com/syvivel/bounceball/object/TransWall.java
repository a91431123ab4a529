/*
 * Builds a tile that starts as an open frame with a small sensor in its middle and turns into a
 * solid wall once triggered. A contact with the sensor calls enableWall() when it comes from a
 * Player allowed to eat stars or from any non-Player body. enableWall() removes the sensor, fades
 * in a fill sprite and then adds a solid body. The wall kills the player while red and, after a
 * 0.5 second shift to blue, bounces the player instead. mIsOn, mIsRed and mIsBlue track these
 * phases, and reset() destroys everything and rebuilds the untriggered tile.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.ColorModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;

public class TransWall extends GameObjectPhysics {
	public static final int TILE_ID = 38;

	/**
	 * mIsOn means triggered, mIsRed means solid and deadly, and mIsBlue means solid and bouncing;
	 * while the fill fades in, only mIsOn is set.
	 */
	private boolean mIsOn;
	private boolean mIsBlue;
	private boolean mIsRed;
	protected Rectangle mRect;
	protected Sprite mSprite;
	protected Sprite mSpriteFill;
	protected Sprite mSpriteSensor;
	protected Body	mSensor;
	
	public TransWall( int pX, int pY, int pWidth, int pHeight ) {
		mX = pX;
		mY = pY;
		
		create();
	}
	
	private void create() { 
		mIsOn = false;
		mIsRed = false;
		mIsBlue = false;
		
		// Sensor with category 1, all mask bits and group 0, so it reports touches without
		// blocking.
		FixtureDef pSensorFixtureDef = PhysicsFactory.createFixtureDef( 1f, 0f, 0, true, (short)1, (short)-1, (short)0 );
		mRect = new Rectangle(mX + 10, mY + 10, 13, 13, GameData.getInstance().getVMBrick());
		mSensor =  PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, pSensorFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mSensor, true, true));
		mSensor.setUserData(this);
		mRect.setUserData(mSensor);
		
		mSprite = new Sprite(mX, mY, 32, 32, GameData.getInstance().getTexturePack(14), GameData.getInstance().getVMBrick());
		attachChild(mSprite);
		
		mSpriteFill = new Sprite(mX, mY, GameData.getInstance().getTexturePack(78), GameData.getInstance().getVMBrick());
		attachChild(mSpriteFill);		
		// The fill starts invisible and red; enableWall() fades it in and later shifts it to blue.
		mSpriteFill.setAlpha(0f);
		mSpriteFill.setColor(1, 0, 0);
		
		// As a child of mSprite its 10,10 is local, so it follows the frame.
		mSpriteSensor = new Sprite(10, 10, 13, 13, GameData.getInstance().getTexturePack(94), GameData.getInstance().getVMBrick());
		mSprite.attachChild(mSpriteSensor);
		
		setWall(false);
	}
	
	@Override
	public void reset() {
		destoy();
		create();
	}

	@Override
	public void remove() {
		destoy();
		detachSelf();
		dispose(); 
		
		super.remove();
	}
 
	private void destoy() {
		
		destroySensor();
		destroyWall();
		
		// mSprite marks whether the sprites exist; the children are disposed before their parent.
		if( mSprite != null ) {
			mSpriteSensor.detachSelf();
			if( !mSpriteSensor.isDisposed() ) mSpriteSensor.dispose();
			mSpriteSensor = null;
			mSpriteFill.detachSelf();
			if( !mSpriteFill.isDisposed() ) mSpriteFill.dispose();			
			mSpriteFill = null;
			mSprite.detachChildren();
			mSprite.detachSelf();
			if( !mSprite.isDisposed() ) mSprite.dispose();
		}
		mSprite = null;
		
		setWall(false);
		
	}
	
	private void destroySensor() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		
		if( mRect != null ) {
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);  
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector); 
		}
		if( mSensor != null ) {
			pPhysicsWorld.destroyBody(mSensor);
			mSensor = null;		
		}
	}
	
	private void destroyWall () {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		if( mSpriteFill != null ) {
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpriteFill);  
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector); 
		}
		if( mBody != null ) {
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;			
		} 
	}  
	
	@Override
	public void collisionStart(final Contact contact) { 
		
		// Before triggering, any touch on the sensor turns the wall on, except a Player that
		// cannot eat stars.
		if( mIsOn == false ) {
			final Object userDataB = contact.getFixtureB().getBody().getUserData();
			final Object userDataA = contact.getFixtureA().getBody().getUserData();
			final Object userData = (userDataB instanceof Player)? userDataB : userDataA;
			if( userData instanceof Player ) {
				if( ((Player)userData).isEnableEatStar() ) {
					enableWall();
				}
			} else {
				enableWall();
			}
		} else if( mIsBlue == true || mIsRed == true ) {
			float x = contact.getWorldManifold().getNormal().x;
			float y = contact.getWorldManifold().getNormal().y;
			final Object userDataB = contact.getFixtureB().getBody().getUserData();
			final Object userDataA = contact.getFixtureA().getBody().getUserData();

			if( userDataB instanceof Player ) {
				collision( (Player)userDataB, x, y );
			} else if( userDataA instanceof Player ) {
				collision( (Player)userDataA, x, y );
			} 
		}
	}

	public void collision( Player pBall, float x, float y ) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
			
		GameData.getInstance().getSound().collision();
		
		if( mIsRed == true ) {
			pBall.die(null);
			return;
		} 
			
		// A side hit has a purely horizontal normal with x above 0.8 or below -0.2. With reflect
		// ability 8, x 1 gives an accelerator of 4 and x -1 gives -4.
		if( y == 0 && ((0.8 < x) || (x < -0.2)) ) {
			pBall.setAccelerator( pBall.getReflectAbility() * x / 2);
		} else {
			// y above 0 does nothing; y at or below -0.5 relaunches the player with its current
			// accelerator and minus its jump ability.
			if( ( 0 < y ) ) {
			} else if( y <= -0.5f ) {
				pBall.setVelocity( pBall.getAccelerator(), -pBall.getJumpAbility() );
			}
		}
	}
	
	public void enableWall() {	
		// mSpriteFill is null after the tile is destroyed, so a trigger arriving then is dropped.
		if( mSpriteFill != null ) {
			mIsOn = true;
			
			
			mSpriteFill.registerEntityModifier(new AlphaModifier(0.85f, 0f, 1f, 
					new IEntityModifier.IEntityModifierListener() {
		    				@Override
		    				public void onModifierStarted(IModifier<IEntity> pModifier,  IEntity pItem) { 
		    					// Body changes are queued on the update thread because Box2D locks
		    					// the world while contact callbacks run inside a step.
		    					GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {
		    						public void run() {
		    							destroySensor();
		    						}
		    					} );
		    				}		
					    	@Override
					    	public void onModifierFinished(IModifier<IEntity> pModifier,  IEntity pItem) {
		    					GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {
		    						public void run() {
		    						
		    							// The tile may have been reset or removed during the 0.85
		    							// s fade.
		    							if( mSpriteFill != null ) {
		    								
						    				// Not a sensor this time, so the body blocks. Both
						    				// connector flags are off, so the fill keeps its own
						    				// position.
						    				FixtureDef mFixtureDef = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.0f, false, (short)1, (short)-1, (short)0);
						    				mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSpriteFill, BodyDef.BodyType.StaticBody, mFixtureDef);
						    				GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSpriteFill, mBody, false, false));
						    				mBody.setUserData(TransWall.this);
						    				mSpriteFill.setUserData(mBody);
						    				// Red first: during the 0.5 s colour shift, a touch
						    				// kills the player.
						    				mIsRed = true;
											setWall( true );
											
									    	mSpriteFill.registerEntityModifier(new ColorModifier(0.5f, 
									    			new Color(1, 0, 0), 
									    			new Color(41f/255f, 171f/255f, 226f/255f),
									    			new IEntityModifier.IEntityModifierListener() {
				    				@Override
				    				public void onModifierStarted(IModifier<IEntity> pModifier,  IEntity pItem) { }		
							    	@Override
							    	public void onModifierFinished(IModifier<IEntity> pModifier,  IEntity pItem) {
							    		// From here on, contacts bounce the player instead of
							    		// killing it.
							    		mIsBlue = true;
							    		mIsRed = false;
							    	}
									    		}));
		    							}
		    						}
		    					} );
					    	}
			}));
		}
	}
	
	@Override
	public void setObjectPosition(float x, float y) {
		if( mBody != null ) {
			// (x+16)/32 turns the tile's top-left pixel into its centre in body units; x 64 gives
			// 2.5.
			mBody.setTransform((x+16) / 32, (y+16) / 32, 0);		
		}
		if( mSensor != null ) {
			// The sensor centre sits 10 plus half of 13 pixels in, so x 64 gives 86.5/32, about
			// 2.70.
			mSensor.setTransform((x + 10 + mRect.getWidth() / 2) / 32, (y + 10 + mRect.getHeight() / 2) / 32, 0);
		}
		if( mSprite != null ) {
			mSprite.setPosition(x, y);
			// mSpriteSensor moves with mSprite as its child, and mRect follows the sensor body
			// through its connector.
			mSpriteFill.setPosition(x, y);
		}
	}
	
	@Override
	public int getObjectX() {
		// Returns the tile column, or 0 once destroyed; an x of 96 gives 3.
		return (mSprite!=null)? (int)mSprite.getX() / 32 : 0;
	}
	
	@Override
	public int getObjectY() {
		return (mSprite!=null)? (int)mSprite.getY() / 32 : 0;
	}
}
