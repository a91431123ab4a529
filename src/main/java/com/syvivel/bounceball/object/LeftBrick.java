/*
 * Static brick that, when the player strikes it other than on a side or with a positive y normal,
 * puts the player one tile to its left in x and sends it off with a fixed negative accelerator and
 * gravity off, playing a one-shot animation beside the tile. Sprite, body and hidden effect sprite
 * are all built in the constructor, so no property step is needed. Side and positive-y contacts
 * only bounce or play the collision sound. remove() tears down the connector, body, effect sprite
 * and tile sprite.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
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
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class LeftBrick extends GameObjectPhysics {

	protected Sprite mRect;

	private AnimatedSprite mEffect;

	public LeftBrick(int pX, int pY, int pTileId) {
		super();
		mX = pX;
		mY = pY;

		setWall(true);

		// Friction is 0.2 here, lower than the 1 used by the laser bricks.
		FixtureDef FixtureDef = PhysicsFactory.createFixtureDef(1, 0, 0.2f);

		mRect = new Sprite(pX, pY, 32.0f, 32.0f,  GameData.getInstance().getTexture().mTileset.getTextureRegion(pTileId - 1), GameData.getInstance().getVMBrick());
		
		// With IsCanBatching set, the tile sprite is not attached to this entity, yet the body is
		// still sized and synced from it.
		if(!GameMap.IsCanBatching)
		{
			attachChild(mRect);
		}
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, FixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		mRect.setUserData(mBody);

		// The effect sits just right of the tile and is invisible (alpha 0) until effect() runs.
		mEffect = new AnimatedSprite(pX + mRect.getWidth(), pY, GameData.getInstance().getTexture().mAniLeft, GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0.0f);
		attachChild(mEffect);
	}

	@Override
	public void remove() {

		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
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
	public void collisionStart(Contact pContact) {
		float x = pContact.getWorldManifold().getNormal().x;
		float y = pContact.getWorldManifold().getNormal().y;

		final Object a = pContact.getFixtureB().getBody().getUserData();
		final Object b = pContact.getFixtureA().getBody().getUserData();

		if (a instanceof Player) {

			collision((Player) a, x, y);

		} else if (b instanceof Player) {

			collision((Player) b, x, y);
		}
	}

	public void collision(Player pBall, float x, float y) {
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);

		Vector2 vec = Vector2Pool.obtain(-1, 0);
		// Side thresholds are 0.6 and -0.4 here, not the 0.8 and -0.2 used by the laser bricks.
		if (y == 0 && (0.6 < x || x < -0.4)) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);

		} else if (0 < y) {
			GameData.getInstance().getSound().collision();
		} else {
			GameData.getInstance().getSound().left();
			// Body centre minus one unit in x, back to pixels: a body at (2.5, 3.5) puts the ball
			// at (48, 112).
			pBall.setPosition((mBody.getPosition().x + vec.x) * 32.0f, 
					          (mBody.getPosition().y + vec.y) * 32.0f);
			
			pBall.setAccelerator(-10);
			pBall.setGravity(false);
			pBall.mIsShotting = true;
			effect();
		}
		// The pooled vector is returned on every branch.
		Vector2Pool.recycle(vec);
	}

	public void effect() {
		mEffect.setPosition(mRect.getX() + mRect.getWidth(), mRect.getY());
		// 50 ms per frame with no looping; the listener shows the sprite on start and hides it
		// again on finish.
		mEffect.animate(50, false, new AnimatedSprite.IAnimationListener() {

			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
				mEffect.setAlpha(1.0f);
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {

			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {

			}

			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				mEffect.setAlpha(0.0f);
			}
		});
	}
}
