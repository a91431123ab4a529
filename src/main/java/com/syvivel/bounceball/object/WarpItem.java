/*
 * A pickup tile that gives the player a warp target at its own centre and hides itself, or that a
 * monster can carry off instead. The constructor builds a static sensor body tied to a sprite, and
 * collisionStart routes contacts to collision or eat. The mAte flag limits the pickup to one taker
 * until reset clears it. The spinning warp effect is static, so all WarpItems share one sprite,
 * made on the first player pickup and disposed by remove.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class WarpItem extends Item implements IEatenable{
	public static final int TILE_ID = 96;
	
	//Effect
	public static Sprite mWarpEffect;

	
	public WarpItem(int pX , int pY){
		
		mX = pX;
		mY = pY;
		setWall(false);
		
		// The fourth argument makes the fixture a sensor, so contacts are reported but nothing is
		// blocked; mask -1 lets it meet every category.
		FixtureDef mConfigBox2D = PhysicsFactory.createFixtureDef(1.f, 0.f, 0.2f, true, (short) 2, (short) -1, (short) 0);
		mSprite = new Sprite(mX,mY,GameData.getInstance().getTexturePack(98),GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, mConfigBox2D);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		// Body user data is how contact handlers find this item from a Contact.
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		
		mAte = false;
	}
	@Override
	public void remove() {
		
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		pPhysicsWorld.unregisterPhysicsConnector(pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite));
		pPhysicsWorld.destroyBody(mBody);
		mSprite.detachSelf();
		mSprite.dispose();
		
		mSprite = null;
		mBody = null;
		
		this.detachSelf();
		this.dispose();
		
		if(mWarpEffect != null){
			mWarpEffect.detachSelf();
			mWarpEffect.dispose();
			mWarpEffect = null;
		}
		
		super.remove();
		
	}
	
	@Override
	public void reset() {
		mSprite.setAlpha(1f);
		// Pixel to physics position: adding 16 and dividing by 32 puts the body at the tile
		// centre, so mX 64 becomes 2.5.
		mBody.setTransform((mX+16)/32f,(mY+16)/32f, 0f);
		mAte = false;
	}	
	
	@Override
	public void collisionStart(Contact pContact) {
		float normalX = pContact.getWorldManifold().getNormal().x;
		float normalY = pContact.getWorldManifold().getNormal().y;
		
		Object objectB = pContact.getFixtureB().getBody().getUserData();
		Object objectA = pContact.getFixtureA().getBody().getUserData();
		
		// The player and monster checks are separate, so one contact can reach both; either
		// fixture may hold the other object.
		if(objectB instanceof Player){
			this.collision((Player)objectB, normalX, normalY);
		}else if(objectA instanceof Player){
			this.collision((Player)objectA, normalX, normalY);
		}
		
		if(objectB instanceof Monster){
			this.eat((Monster)objectB);
		}else if(objectA instanceof Monster){
			this.eat((Monster)objectA);
		}
	}
	
	public void collision(final Player pBall,final float normalX,final float normalY){
		eat(pBall);
	}
	@Override
	public void eat(GameObject obj) {
		if(obj instanceof Player ){
			if(!mAte){
				mAte = true;
				((Player) obj).enableWarp(true, mSprite.getX() + 16, mSprite.getY() + 16);
				mSprite.setAlpha(0f);
				
				if(mWarpEffect == null){
					mWarpEffect = new Sprite(0, 0, GameData.getInstance().getTexturePack(100), GameData.getInstance().getVMBrick());
					this.attachChild(mWarpEffect);
					mWarpEffect.registerEntityModifier(new LoopEntityModifier(new RotationModifier(1f, 0, 360f)));
				}
				
				mWarpEffect.setVisible(true);
				mWarpEffect.setPosition(mSprite.getX(), mSprite.getY());
			}
		}else if(obj instanceof Monster){
			if(!mAte){
				// mAte is set only if setHasItem returns true; otherwise the item stays available
				// to later contacts.
				if(((Monster)obj).setHasItem(this, mSprite.getTextureRegion())){
					mAte = true;
					mSprite.setAlpha(0f);
				}
			}
		}
	}
}
