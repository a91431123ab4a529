/*
 * Runs a static 32 by 32 breakable block that launches the ball rightward, mirroring the
 * left-launching block with texture pack 104. create builds the sprite and static Box2D body,
 * joins them with a PhysicsConnector and sets the wall flag. On contact, collision reads the
 * normal and chooses a side push, a sound only, or the launch. The launch defers destoryWithEffect
 * to the update thread. That method hides the sprite through effect, scatters particles and frees
 * the body and sprite from the modifier's callbacks. reset calls create again only once mDestroied
 * is true.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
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
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

public class WeakRight extends GameObjectPhysics {

	public static final int TILE_ID = 39;

	/**
	 * Transparent animated sprite one block height below the block; rebuilt by create on each
	 * reset.
	 */
	private AnimatedSprite mEffect;
	private Sprite mSprite;

	/**
	 * Kept from the constructor; the sprite itself is always 32 by 32.
	 */
	protected int mWidth;
	protected int mHeight;
	/**
	 * reset rebuilds only while this is true; create sets it back to false.
	 */
	private boolean mDestroied;

	public WeakRight(int pX, int pY, int pWidth, int pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
		// mX and mY must be set before create reads them.
		create();
	}

	@Override
	public int getObjectX() {
		// Reports -1 after the wall flag has been cleared by destruction.
		return isWall() ? super.getObjectX() : -1;
	}

	@Override
	public int getObjectY() {
		return isWall() ? super.getObjectY() : -1;
	}

	public void create() {
		// Density 1, elasticity 0, friction 1.
		final FixtureDef wFixtureDef = PhysicsFactory.createFixtureDef(1, 0, 1);

		mSprite = new Sprite(mX, mY, 32, 32, GameData.getInstance()
				.getTexturePack(104), GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		// Static body with a connector driving the sprite; user data links body to block and
		// sprite to body.
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance()
				.getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, wFixtureDef);
		GameData.getInstance().getPhysicsWorld()
				.registerPhysicsConnector(
						new PhysicsConnector(mSprite, mBody, true, true));
		mBody.setUserData(this);
		mSprite.setUserData(mBody);

		mEffect = new AnimatedSprite(mX, mY + mSprite.getHeight(),
				GameData.getInstance().getTexture().mAniJump,
				GameData.getInstance().getVMBrick());
		mEffect.setAlpha(0.0f);
		this.attachChild(mEffect);
		mDestroied = false;
		this.setWall(true);
	}

	@Override
	public void reset() {
		// A block that was never destroyed only runs super.reset.
		if (mDestroied) {
			if (mSprite != null) {
				final PhysicsConnector facePhysicsConnector = GameData
						.getInstance()
						.getPhysicsWorld()
						.getPhysicsConnectorManager()
						.findPhysicsConnectorByShape(mSprite);
				GameData.getInstance().getPhysicsWorld()
						.unregisterPhysicsConnector(facePhysicsConnector);
			}
			if (mBody != null) {
				GameData.getInstance().getPhysicsWorld().destroyBody(mBody);
				mBody = null;
			}

			if (mSprite != null) {
				if (mSprite != null) {
					mSprite.detachSelf();
					if (!mSprite.isDisposed()) {
						mSprite.dispose();
					}
				}
			}
			mSprite = null;
			// mEffect is not nulled here, but create replaces it at once.
			if (mEffect != null) {
				mEffect.detachSelf();
				if (!mEffect.isDisposed()) {
					mEffect.dispose();
				}
			}
			// Recreates sprite, body, connector and effect sprite, resets mDestroied and the wall
			// flag.
			create();
		}
		super.reset();
	}

	@Override
	public void remove() {
		// Tears down the body and sprite before detaching the remaining children and this entity.
		this.destoy();
		this.detachChildren();
		this.detachSelf();
		this.dispose();
		super.remove();
	}

	public void destoryWithEffect() {
		// Flags are changed before the effect starts, so the position getters return -1
		// immediately.
		mDestroied = true;
		this.setWall(false);

		// No sprite means no effect to play.
		if (mSprite != null) {
			effect(new IDefaultListener() {

				@Override
				public void started() {
					destroyBody();
				}

				@Override
				public void finishied() {
					destoy();
				}
			});
		}
	}

	/**
	 * Skips a connector that is not found and a body already nulled, so repeated calls from the
	 * start callback and destoy stay consistent.
	 */
	private void destroyBody() {
		if (GameData.getInstance() != null) {
			final PhysicsWorld pPhysicsWorld = GameData.getInstance()
					.getPhysicsWorld();
			if (mSprite != null) {
				final PhysicsConnector facePhysicsConnector = pPhysicsWorld
						.getPhysicsConnectorManager()
						.findPhysicsConnectorByShape(mSprite);

				if (facePhysicsConnector != null) {
					pPhysicsWorld
							.unregisterPhysicsConnector(facePhysicsConnector);
				}
			}
			if (mBody != null) {
				pPhysicsWorld.destroyBody(mBody);
				mBody = null;
			}
		}
	}

	private void destoy() {

		if (GameData.getInstance() != null) {
			// Ensures the next reset rebuilds the block.
			mDestroied = true;
			destroyBody();
			if (mSprite != null) {
				mSprite.detachSelf();
				if (!mSprite.isDisposed()) {
					mSprite.dispose();
				}
			}
			this.setWall(false);
			// Nulling the sprite makes later teardown calls skip the connector lookup.
			mSprite = null;
		}
	}

	@Override
	public void collisionStart(Contact contact) {
		// The normal points from fixture A toward fixture B.
		float pCollisionX = contact.getWorldManifold().getNormal().x;
		float pCollisionY = contact.getWorldManifold().getNormal().y;

		final Object bodyUserDataB = contact.getFixtureB().getBody()
				.getUserData();
		final Object bodyUserDataA = contact.getFixtureA().getBody()
				.getUserData();

		// Fixture B is checked before fixture A; contacts without a Player do nothing.
		if (bodyUserDataB instanceof Player) {
			collision((Player) bodyUserDataB, pCollisionX, pCollisionY);
		} else if (bodyUserDataA instanceof Player) {
			collision((Player) bodyUserDataA, pCollisionX, pCollisionY);
		}
	}

	public void collision(Player pBall, float pCollisionX, float pCollisionY) {
		// Converts body meters to pixels at 32 per meter.
		final float aPixelToMeter = 32;
		// Gravity, flying and wall-jump state are reset on every contact, before the branch.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		// One meter right of the body's center; recycled on every path.
		final Vector2 worldPoint = Vector2Pool.obtain(1, 0);

		// Normal x above 0.6 or below -0.4 is a side hit. For reflect ability 8 and x -0.5, the
		// accelerator is 8 * -0.5 / 2 = -2.
		if (0.6 < pCollisionX || pCollisionX < -0.4) {
			GameData.getInstance().getSound().collision();
			pBall.setAccelerator(pBall.getReflectAbility() * pCollisionX / 2);
		} else if (0 < pCollisionY) {
			GameData.getInstance().getSound().collision();
		} else {
			// Hit from above: shoot the ball to the right and break the block
			GameData.getInstance().getSound().right();
			// A body at (5, 3) meters puts the ball at ((5 + 1) * 32, 3 * 32) = (192, 96). mBody
			// must still exist here.
			pBall.setPosition(
					(mBody.getPosition().x + worldPoint.x) * aPixelToMeter,
					(mBody.getPosition().y + worldPoint.y) * aPixelToMeter);
			pBall.setAccelerator(11.5f);
			pBall.setGravity(false);
			pBall.mIsShotting = true;
			// The world is locked inside contact callbacks, so breaking the block waits for the
			// update thread.
			GameData.getInstance().getEngine()
					.runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							destoryWithEffect();
						}
					});
		}
		Vector2Pool.recycle(worldPoint);
	}

	public void effect(final IDefaultListener pListener) {
		final Entity effectEntity = new Entity();
		this.attachChild(effectEntity);

		// The 0 to 0 alpha hides the sprite at once and serves as a 0.5 second timer for the
		// listener callbacks.
		mSprite.registerEntityModifier(new AlphaModifier(0.5f, 0, 0,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						GameData.getInstance().getEngine()
								.runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										pListener.started();
									}
								});
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {

						GameData.getInstance().getEngine()
								.runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										// The particle container is detached and disposed before
										// finishied frees the sprite.
										effectEntity.detachChildren();
										effectEntity.detachSelf();
										effectEntity.dispose();

										pListener.finishied();
									}
								});

					}
				}));
		// Particle count is four times the star effect level, so 3 gives 12 and 0 gives none.
		final int aEffectLevel = GameData.getInstance().getOption()
				.getStarEffect();

		for (int i = 0; i < aEffectLevel * 4; i++) {
			final int aRandom = MathUtils.random(5, 20);
			// Random 5 to 20 pixel squares starting at the sprite's center, using tile region
			// TILE_ID - 1.
			final Sprite aBody = new Sprite(mSprite.getX()
					+ mSprite.getWidth() / 2, mSprite.getY()
					+ mSprite.getHeight() / 2, aRandom, aRandom,
					GameData.getInstance().getTexture().mTileset
							.getTextureRegion(TILE_ID - 1), GameData
							.getInstance().getVMBrick());
			effectEntity.attachChild(aBody);
			aBody.setAlpha(0.5f);
			aBody.setColor(MathUtils.random(0.3f, 0.8f),
					MathUtils.random(0.3f, 0.8f), MathUtils.random(0.3f, 0.8f));
			// Each particle moves over 0.3 to 0.5 seconds to a point within 70 pixels of the
			// sprite's top-left corner.
			final int aX = MathUtils.random((int) mSprite.getX() - 70,
					(int) mSprite.getX() + 70);
			final int aY = MathUtils.random((int) mSprite.getY() - 70,
					(int) mSprite.getY() + 70);

			aBody.registerEntityModifier(new MoveModifier(MathUtils.random(
					0.3f, 0.5f), aBody.getX(), aX, aBody.getY(), aY, EntityUtil
					.getFinishedAlphaZero()));
			aBody.registerEntityModifier(EntityUtil.getRotationModifier());
		}
		// Runs alongside the start callback; whichever reaches mBody first destroys and nulls it.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				final PhysicsWorld pPhysicsWorld = GameData.getInstance()
						.getPhysicsWorld();

				if (mSprite != null) {
					final PhysicsConnector facePhysicsConnector = pPhysicsWorld
							.getPhysicsConnectorManager()
							.findPhysicsConnectorByShape(mSprite);
					pPhysicsWorld
							.unregisterPhysicsConnector(facePhysicsConnector);
				}
				if (mBody != null) {
					pPhysicsWorld.destroyBody(mBody);
					mBody = null;
				}
			}
		});
	}
}
