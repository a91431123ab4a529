/*
 * Runs a solid 32 px static brick that launches the player. The constructor builds the sprite,
 * static body, connector and a hidden animation below the brick. On contact, collision() picks a
 * side bounce, a plain knock or a jump by the contact normal. The jump plays that animation, and
 * remove() tears everything down.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class JumpBrick extends GameObjectPhysics {

	protected Sprite mRect;
	private AnimatedSprite mEffect;
	
	public JumpBrick(int pX, int pY, int pTileId) {
		mX = pX;
		mY = pY;
		setWall(true);
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1f, 0f, 0.2f);
		mRect = new Sprite(pX, pY, 32, 32, GameData.getInstance().getTexture().mTileset.getTextureRegion(pTileId-1), GameData.getInstance().getVMBrick());
		// The sprite is attached only when batching is off, but the body is always built from it.
		if(!GameMap.IsCanBatching)
			attachChild(mRect);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		mRect.setUserData(mBody);
		
		mEffect = new AnimatedSprite(pX, pY+mRect.getHeight(), GameData.getInstance().getTexture().mAniJump, GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0);
		attachChild(mEffect);
	}
	
	@Override
	public void remove() {
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		// The connector is dropped before the body is destroyed, and the sprites are disposed
		// after both.
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		
		mEffect.detachSelf();
		mEffect.dispose();
		mEffect = null;
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		
		detachSelf();
		dispose();
		
		super.remove();
	}
	
	@Override
	public void collisionStart(Contact contact) {
		float pNormalX = contact.getWorldManifold().getNormal().x;
		float pNormalY = contact.getWorldManifold().getNormal().y;
		Object pDataA = contact.getFixtureB().getBody().getUserData();
		Object pDataB = contact.getFixtureA().getBody().getUserData();
		
		if(pDataA instanceof Player)
			collision((Player)pDataA, pNormalX, pNormalY);
		else if(pDataB instanceof Player)
			collision((Player)pDataB, pNormalX, pNormalY);
	}
	
	public void collision(Player pBall, float pNormalX, float pNormalY) {
		// Any contact turns gravity back on and clears the flying and wall-jump states.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		// A side hit needs y exactly 0 with x above 0.6 or below -0.4. For example, x=1 with
		// reflect ability 10 sets the accelerator to 5.
		if(pNormalY == 0 && (0.6<pNormalX || pNormalX<-0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility()*pNormalX/2);
		}
		else {
			if(0 < pNormalY) {
				GameData.getInstance().getSound().collision();
			} else { // jump
				GameData.getInstance().getSound().jump();
				float jumpAbility = pBall.getJumpAbility()*1.5f;
				pBall.setVelocity(pBall.getAccelerator(), -jumpAbility);
				effect();
			}
		}
	}
	public void effect() {
		// The animation is moved back under the brick, runs once at 50 ms a frame, and is shown
		// only while it plays.
		mEffect.setPosition(mRect.getX(), mRect.getY()+mRect.getHeight());
		mEffect.animate(50, false, new AnimatedSprite.IAnimationListener() {			
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				mEffect.setAlpha(1);
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pLoopCount, int pRemainingLoopCount) { }
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) { }
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				mEffect.setAlpha(0);
			}
		});
	}
	
}
