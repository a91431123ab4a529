/*
 * Static tile that bounces the player and can carry a laser overlay sprite, turned to one of four
 * directions. setProperty only stores the direction, and endProperty() then builds the sprite and
 * body, so the direction stays 1 when none is given. setLaserSprite swaps the overlay on the
 * engine's update thread, and reset() drops it. remove() unregisters the connector and destroys
 * the body before disposing the sprite and this entity.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class LaserRotater extends GameObjectPhysics {

	protected Sprite mSprite;
	protected Sprite mLaserSprite;

	private int mDirection;
	private boolean enable;

	/**
	 * 1-based tile ID; its tileset region is TILE_ID - 1.
	 */
	public final static int TILE_ID = 87;

	public LaserRotater(int pX, int pY) {
		super();

		mX = pX;
		mY = pY;

		mDirection = 1;
	}

	public void create() {
		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexture().mTileset.getTextureRegion(TILE_ID - 1), GameData.getInstance().getVMBrick());

		// Directions 1 to 4 map to 0, 90, 180 and 270 degrees; any other value leaves the sprite
		// unrotated.
		if (mDirection == 1) {
			mSprite.setRotation(0);
		} else if (mDirection == 2) {
			mSprite.setRotation(90);
		} else if (mDirection == 3) {
			mSprite.setRotation(180);
		} else if (mDirection == 4) {
			mSprite.setRotation(270);
		}

		FixtureDef FixtureDef = PhysicsFactory.createFixtureDef(1, 0, 1);

		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, FixtureDef);
		// Rotation syncing is off (last argument false), so the body's angle of 0 never overwrites
		// the sprite rotation set above; only position follows the body.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, false));
		mBody.setUserData(this);

		attachChild(mSprite);
		
		setWall(true);
		enable = true;
	}

	@Override
	public void reset() {
		if(mLaserSprite != null) {
			mLaserSprite.detachSelf();
			mLaserSprite.dispose();
			mLaserSprite = null;
		}
		super.reset();
	}

	@Override
	public void remove() {

		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);

		mBody = null;

		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		detachChildren();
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
		// Unlike LaserBrick, contact here also clears the player's wall jump.
		pBall.setWallJump(false, 0);

		GameData.getInstance().getSound().collision();

		// Same normal tests as the laser bricks: a horizontal normal with x above 0.8 or below
		// -0.2 sets the accelerator to reflect ability times x over 2, and y at or below -0.5
		// launches the player upward by the jump ability.
		if (y == 0 && (0.8 < x || x < -0.2)) {

			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);

		} else if (!(0 < y) && y <= -0.5) {

			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
	}

	@Override
	public void setProperty(String pProperty, String pValue) {

		if (pProperty.equals("direction")) {
			// Only stored here; the sprite and body are built in endProperty(), so the direction
			// must be set before that call.
			mDirection = Integer.parseInt(pValue);
		}
	}

	@Override
	public void endProperty() {
		create();
	}

	public int getDirection() {
		return mDirection;
	}

	public void setLaserSprite(final int type) {

		if (mSprite != null)
		{
			// The swap runs on the engine's update thread; mSprite is checked again inside because
			// remove() may clear it before the runnable runs.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
			
				@Override
				public void run() {
					
					if (mLaserSprite != null) {
						mLaserSprite.detachSelf();
						mLaserSprite.dispose();
						mLaserSprite = null;
					}
					
					if (mSprite != null)
					{
						// Type 1 and type 2 pick texture packs 46 and 45; any other type only
						// clears the overlay. The overlay sits at (0, 0) inside the tile sprite,
						// so it turns with the tile.
						if (type == 1)
						{
							mLaserSprite = new Sprite(0, 0, GameData.getInstance().getTexturePack(46), GameData.getInstance().getVMBrick());
							mSprite.attachChild(mLaserSprite);
					
						} else if (type == 2)
						{
							mLaserSprite = new Sprite(0, 0, GameData.getInstance().getTexturePack(45), GameData.getInstance().getVMBrick());
							mSprite.attachChild(mLaserSprite);
						}
					}
				}
			});
		}
	}

	public float getBodyX()
	{
		// Returns the sprite's pixel position, not the Box2D body's position.
		return mSprite.getX();
	}
	
	public float getBodyY()
	{
		return mSprite.getY();
	}
	
}
