/*
 * Static square brick that owns a Laser child firing in one of four directions, bounces the player
 * like a wall, and answers laser-listener and teleport callbacks. Setting the "direction" property
 * picks the tile and at once builds the sprite, the Box2D body and the laser through create(), so
 * that property must arrive before the brick is used. reset() and setObjectPosition() rebuild the
 * laser with the stored direction. remove() tears down the laser, the physics connector, the body
 * and the sprite in that order. A counter fed by the teleport callbacks limits how many more
 * lasers may be created.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class LaserBrick extends GameObjectPhysics implements ITeleportable, ILaserListener{

	protected int mTileID;
	protected Sprite mSprite;
	protected Laser mChildLaser;
	protected int mDirection;
	protected int mLaserEndX;
	protected int mLaserEndY;
	protected int mLaserStartX;
	protected int mLaserStartY;
	protected int mRivisionX;
	protected int mRivisionY;
	/**
	 * Count of lasers reported through createChildLaserByTeleport minus those reported removed;
	 * isEnableCreate allows more only while it stays below 10.
	 */
	protected int mChildLaserByTeleportCount = 0;
	
	public LaserBrick(int pX, int pY)
	{
		super();
		setWall(true);
		mX = pX;
		mY = pY;
	}

	public void create() {
		
		// Elasticity is 0, so the bounce comes from collision() rather than from Box2D
		// restitution.
		FixtureDef FixtureDef = PhysicsFactory.createFixtureDef(1, 0, 1);
		
		// Tile IDs are 1-based, so the tileset region index is mTileID - 1.
		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexture().mTileset.getTextureRegion(mTileID - 1), GameData.getInstance().getVMBrick());
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, 
				BodyDef.BodyType.StaticBody, FixtureDef);
		
		// The sprite follows the static body, so moving the body in setObjectPosition also moves
		// the sprite.
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		// The body's user data lets contact handlers recover this brick from a fixture.
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		attachChild(mSprite);
		
		// The laser starts at the brick's pixel position and must get mDirection, which
		// setProperty stores before calling create().
		mChildLaser = new Laser(mX,mY);
		mChildLaser.setLaserListener(this);
		mChildLaser.setProperty("direction", "" + mDirection);
		mChildLaser.setLaserParent(true);
		attachChild(mChildLaser);
		
	}

	@Override
	public void remove() {

		// The parent flag is cleared before the laser is removed.
		mChildLaser.setLaserParent(false);
		mChildLaser.remove();

		// The connector is unregistered before the body is destroyed, so the sprite is no longer
		// synced to a body that is gone.
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;

		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		
		detachSelf();
		if(!this.isDisposed())
		{
			this.dispose();
		}
		
		super.remove();
	}
	
	@Override
	public void reset()
	{
		super.reset();

		// Drops the old laser first so that two lasers never stay attached after a reset.
		if (mChildLaser != null)
		{
			mChildLaser.remove();
		}
		
		mChildLaser = new Laser(mX,mY);
		mChildLaser.setLaserListener(this);
		mChildLaser.setProperty("direction", "" + mDirection);
		mChildLaser.setLaserParent(true);
		attachChild(mChildLaser);
	}
	
	@Override
	public void collisionStart(Contact pContact) {

		float x = pContact.getWorldManifold().getNormal().x;
		float y = pContact.getWorldManifold().getNormal().y;

		// Either fixture of the contact may belong to the player, so both are checked; only the
		// first match is handled.
		final Object a = pContact.getFixtureB().getBody().getUserData();
		final Object b = pContact.getFixtureA().getBody().getUserData();

		if (a instanceof Player) {

			collision((Player) a, x, y);

		} else if (b instanceof Player) {

			collision((Player) b, x, y);
		}
	}
	
	public void collision(Player pBall, float x, float y)
	{
		pBall.setGravity(true);
		pBall.setFlying(false);
		GameData.getInstance().getSound().collision();
		// A side hit needs a normal with y exactly 0 and x above 0.8 or below -0.2; the
		// accelerator becomes reflect ability times x over 2, e.g. x = 1 with reflect 10 gives 5.
		// Otherwise a normal with y at or below -0.5 sets vertical velocity to minus the jump
		// ability and keeps the horizontal accelerator. Any other normal only sets gravity, flying
		// and sound.
		if (y == 0 && (0.8 < x || x < -0.2)) {

			pBall.setAccelerator(pBall.getReflectAbility() * x / 2);

		} else if (!(0 < y) && y <= -0.5) {

			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());

		}
	}
	
	@Override
	public void setProperty(String pProperty, String pValue)
	{
		if (pProperty.equals("direction"))
		{
			int direction = Integer.parseInt(pValue);

			switch (direction) {
			case 1:
				mTileID = 48;
				break;
			case 2:
				mTileID = 49;
				break;
			case 3:
				mTileID = 50;
				break;
			case 4:
				mTileID = 51;
				break;
			}
			
			// Stored before create() so the new laser gets this direction; a value outside 1 to 4
			// leaves mTileID unchanged.
			mDirection = direction;
			
			create();
		}
	}

	@Override
	public void teleport(float pX, float pY, Object Arg) {
		
	}
	
	@Override
	public synchronized void createChildLaserByTeleport()
	{
		mChildLaserByTeleportCount++;
	}
	
	@Override
	public synchronized void removeChildLaserByTeleport()
	{
		mChildLaserByTeleportCount--;
	}
	
	@Override
	public boolean isEnableCreate()
	{
		return mChildLaserByTeleportCount < 10;
	}
		
	@Override
	public void setObjectPosition(float x, float y)
	{
		if(mBody != null)
		{
			// Pixels become Box2D units at 32 px each, and +16 centres the body on the 32 px tile:
			// x = 64 gives 80 / 32 = 2.5.
			mBody.setTransform((x+16.0f)/32.0f, 
					(y+16.0f)/32.0f, 0);
			
			// With this flag set, the existing laser is kept (and made if missing) and moved to
			// x/32, y/32; otherwise it is replaced by a new laser at the pixel position.
			if(GameMap.IsOver37World)
			{
				if(mChildLaser == null)
				{
					mChildLaser = new Laser((int)x,(int)y);
					mChildLaser.setLaserListener(this);
					mChildLaser.setProperty("direction", "" + mDirection);
					mChildLaser.setLaserParent(true);
					attachChild(mChildLaser);
				}
				mChildLaser.setObjectPosition(x/32.0f, y/32.0f);
			}
			
			else
			{
				if (mChildLaser != null)
				{
					mChildLaser.remove();
				}
				
				mChildLaser = new Laser((int)x,(int)y);
				mChildLaser.setLaserListener(this);
				mChildLaser.setProperty("direction", "" + mDirection);
				mChildLaser.setLaserParent(true);
				attachChild(mChildLaser);
			}
		}
	}
}
