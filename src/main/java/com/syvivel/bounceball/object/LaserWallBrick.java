/*
 * Static square brick that owns a LaserWall child aimed in one of four directions, bounces the
 * player like a wall, and answers laser-listener and teleport callbacks. Setting the "direction"
 * property picks the tile and at once builds the sprite, the Box2D body and the child through
 * create(). reset() and setObjectPosition() replace the child with a new one using the stored
 * direction. remove() tears down the child, connector, body and sprite in that order. A counter
 * fed by the teleport callbacks keeps creation below three.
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

public class LaserWallBrick extends GameObjectPhysics implements ITeleportable, ILaserListener{

	protected int mTileID;
	protected Sprite mSprite;
	protected LaserWall mChildLaser;
	protected int mDirection;
	protected int mLaserEndX;
	protected int mLaserEndY;
	protected int mLaserStartX;
	protected int mLaserStartY;
	protected int mRivisionX;
	protected int mRivisionY;
	/**
	 * Count of children reported through createChildLaserByTeleport minus those reported removed;
	 * isEnableCreate allows more only while it stays below 3.
	 */
	protected int mChildLaserCount = 0;
	
	public LaserWallBrick(int pX, int pY)
	{
		super();
		setWall(true);
		mX = pX;
		mY = pY;
	}

	public void create() {
		
		// Elasticity 0: the bounce is applied by collision(), not by Box2D restitution.
		FixtureDef FixtureDef = PhysicsFactory.createFixtureDef(1, 0, 1);
		
		// Tile IDs are 1-based, so the tileset region index is mTileID - 1.
		mSprite = new Sprite(mX, mY, GameData.getInstance().getTexture().mTileset.getTextureRegion(mTileID - 1), GameData.getInstance().getVMBrick());
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, 
				BodyDef.BodyType.StaticBody, FixtureDef);
		
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		// The body's user data lets contact handlers find this brick from a fixture.
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
		attachChild(mSprite);
		
		// The child must get mDirection, which setProperty stores before calling create().
		mChildLaser = new LaserWall(mX,mY);
		mChildLaser.setLaserListener(this);
		mChildLaser.setProperty("direction", "" + mDirection);
		mChildLaser.setLaserParent(true);
		attachChild(mChildLaser);
		
	}

	@Override
	public void remove() {

		// The parent flag is cleared before the child is removed.
		mChildLaser.setLaserParent(false);
		mChildLaser.remove();

		// The connector goes before the body is destroyed, so the sprite is no longer synced to a
		// body that is gone.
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

		// The old child is removed first so only one stays attached after a reset.
		if (mChildLaser != null)
		{
			mChildLaser.remove();
		}
		
		mChildLaser = new LaserWall(mX,mY);
		mChildLaser.setLaserListener(this);
		mChildLaser.setProperty("direction", "" + mDirection);
		mChildLaser.setLaserParent(true);
		attachChild(mChildLaser);
	}
	
	@Override
	public void collisionStart(Contact pContact) {

		float x = pContact.getWorldManifold().getNormal().x;
		float y = pContact.getWorldManifold().getNormal().y;

		// Either fixture may belong to the player; only the first match is handled.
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
		pBall.setWallJump(false, 0);
		GameData.getInstance().getSound().collision();
		// Horizontal normal with x above 0.8 or below -0.2 sets the accelerator to reflect ability
		// times x over 2 (x = -1, reflect 8 gives -4); y at or below -0.5 sets vertical velocity
		// to minus the jump ability. Other normals only reset gravity, flying and wall jump.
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
				mTileID = 57;
				break;
			case 2:
				mTileID = 58;
				break;
			case 3:
				mTileID = 59;
				break;
			case 4:
				mTileID = 60;
				break;
			}
			
			// Stored before create() so the child gets this direction; values outside 1 to 4 leave
			// mTileID unchanged.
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
		mChildLaserCount++;
	}
	
	@Override
	public synchronized void removeChildLaserByTeleport()
	{
		mChildLaserCount--;
	}
	
	@Override
	public boolean isEnableCreate()
	{
		return mChildLaserCount < 3;
	}
		
	@Override
	public void setObjectPosition(float x, float y)
	{
		if(mBody != null)
		{
			// 32 px per Box2D unit, and +16 centres the body on the tile: y = 96 gives 112 / 32 =
			// 3.5.
			mBody.setTransform((x+16.0f)/32.0f, 
					(y+16.0f)/32.0f, 0);
			
			// Unlike LaserBrick, the child is always replaced with a new one at the pixel
			// position, never moved.
			if (mChildLaser != null)
			{
				mChildLaser.remove();
			}
			
			mChildLaser = new LaserWall((int)x,(int)y);
			mChildLaser.setLaserListener(this);
			mChildLaser.setProperty("direction", "" + mDirection);
			mChildLaser.setLaserParent(true);
			attachChild(mChildLaser);
		}
	}
}
