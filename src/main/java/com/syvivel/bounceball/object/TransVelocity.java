/*
 * Builds a static sensor tile that, when a Player touches it, plays a jump sound and overwrites
 * the player's velocity according to mDirection. The sprite and body are not made by the
 * constructor but by create(), which setProperty() calls, so the tile exists only after its
 * properties are applied. After firing, the tile turns off and fades its sprite back in over 0.3
 * seconds. The end of that fade turns it on again, and reset() restores both the alpha and the
 * flag at once.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.util.modifier.IModifier;

public class TransVelocity extends GameObjectPhysics {

	protected Sprite mSprite; 
	protected boolean mEnabled;
	protected int mDirection;
	final float ChargeTime = 0.3f;
	
	public TransVelocity(int pX, int pY) { 
		this.mX = pX;
		this.mY = pY;        
		setWall(false); 
	}
	
	public void create() {  		
		// Category 2, mask -1 (all bits), group 0, sensor on: the player is reported but not
		// blocked.
		FixtureDef pFixtureDef = PhysicsFactory.createFixtureDef( 1f, 0f, 0.2f, true,  (short)2, (short)-1, (short)0);
		
		// Direction values 1 to 4 each pick their own texture pack entry.
		if( mDirection == 1 ) {
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(93), GameData.getInstance().getVMBrick());
		} else if( mDirection == 2 ) {
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(92), GameData.getInstance().getVMBrick());
		} else if( mDirection == 3 ) {
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(91), GameData.getInstance().getVMBrick());			
		} else if( mDirection == 4 ) {
			mSprite = new Sprite(mX, mY, GameData.getInstance().getTexturePack(2), GameData.getInstance().getVMBrick());			
		}
		attachChild(mSprite);				
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, pFixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		
		mEnabled = true;
	}
	
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld(); 
		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		pPhysicsWorld.destroyBody(mBody);
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		mBody = null;
		
		detachSelf();
		dispose();
		
		super.remove();
	}
	
	@Override
	public void reset() {
		super.reset();
		// mSprite is null until create() has run.
		if( mSprite != null ) {
			mSprite.setAlpha(1f);
		}
		
		mEnabled = true; 
	}
 
	@Override
	public void collisionStart(final Contact contact) {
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

	
	public void collision( final Player pBall, float x, float y ) {
		
		// Fires once per touch; contacts during the fade are ignored until the listener turns it
		// back on.
		if( mEnabled == true ) {
			action( pBall );
			mEnabled = false;
			
			// Alpha runs from 0 to 1 over 0.3 s, so the tile vanishes and reappears while it
			// recharges.
			mSprite.registerEntityModifier(new AlphaModifier(0.3f, 0f, 1f, 
					new IEntityModifier.IEntityModifierListener() {
		    				@Override
		    				public void onModifierStarted(IModifier<IEntity> pModifier,  IEntity pItem) { }		
					    	@Override
					    	public void onModifierFinished(IModifier<IEntity> pModifier,  IEntity pItem) {
								mEnabled = true;
					    	}
			}));
		}
	}
	 
	public void action( GameObject pGameObject ) {
		
		if( pGameObject instanceof Player ) {
			GameData.getInstance().getSound().jump();			
			Player pPlayer = (Player)pGameObject;
			pPlayer.setGravity(true);
			pPlayer.setFlying(false);
			pPlayer.setWallJump(false, 0);
			
			// Direction 2 gives +10, direction 3 gives -10, and any other value gives 0;
			// directions 1 and 4 then keep the player's current x speed instead.
			float pXVelocity = 10.0f * ( mDirection == 2 ? 1 : (mDirection == 3)? -1 : 0 );
			
			if( mDirection == 1 ) { 
				pXVelocity = pPlayer.getBody().getLinearVelocity().x;
			} else if( mDirection == 4 ) {
				pXVelocity = pPlayer.getBody().getLinearVelocity().x;
			}
			
			float pYVelocity = pPlayer.getBody().getLinearVelocity().y;
			// Clamps vertical speed to at least a third of the jump in the jump's negative sign.
			// With jump ability 9 the limit is -3: a speed of 2 becomes -3, while -5 is kept.
			if( pYVelocity > -pPlayer.getJumpAbility()/3.0f ) {
				pYVelocity = -pPlayer.getJumpAbility()/3.0f;
			}
			// Direction 1 uses 1.25 times the jump with the jump's sign (9 gives -11.25), and
			// direction 4 uses the jump value with the opposite sign (9).
			if( mDirection == 1 ) { 
				pYVelocity = -pPlayer.getJumpAbility()*1.25f;
			} else if( mDirection == 4 ) {
				pYVelocity = pPlayer.getJumpAbility();
			}
			pPlayer.setAccelerator( pXVelocity );
			pPlayer.setAcceleratorVertical( pYVelocity );
			pPlayer.setVelocity( pXVelocity, pYVelocity );
			// 1 for direction 2, -1 for direction 3 and 0 otherwise, matching the sign of the x
			// push.
			pPlayer.mKeepVelocityDirection = mDirection == 2 ? 1 : (mDirection == 3)? -1 : 0;
		} 
	}
	
	
	@Override
	public void setProperty(final String pName, final String pVaule) {
		// create() runs on every call whatever the name, building from whatever mDirection holds
		// at that moment.
		if( pName.equals("direction") ) {
			int pDirection = Integer.parseInt(pVaule);

			switch( pDirection ) {
				default:
					mDirection = pDirection;
			}
		} 

		create();
	}
	
	
}
