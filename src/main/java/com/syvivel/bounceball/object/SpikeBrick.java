/*
 * Builds a spiked wall tile from an invisible 32x22 static Box2D box and a 32x32 tileset sprite,
 * both turned by a rotation taken from the level id. On each contact it decides whether a player
 * bounces, is pushed sideways or dies, and whether a monster dies. Rotations other than 0 and 180
 * also get a 1x32 sensor strip, the spike ray; when the rotation is 90 or 270, its contact kills a
 * player outright. Body origins are captured once in the constructor so reset can restore them.
 * remove tears down both bodies and shapes, after which setObjectPosition does nothing and the
 * coordinate getters fall back to mX and mY.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;
import com.syvivel.util.xml.LevelLoader;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;
import org.andengine.extension.physics.box2d.util.Vector2Pool;

public class SpikeBrick extends GameObjectPhysics {
	/**
	 * Main body position and angle in world units, read right after the body is created; reset
	 * puts the body back here.
	 */
	protected Vector2 mOriginPosition = new Vector2();
	/**
	 * Same for the ray body; only filled in when a ray exists.
	 */
	protected Vector2 mOriginRayPosition = new Vector2();
	protected float mOriginAngle, mOriginRayAngle;
	
	// INSTANCE
	protected Rectangle mRect;
	protected Rectangle mSpikeRay;
	protected Body mSpikeRayBody;
	protected Sprite mSprite;
	/**
	 * Rotation in degrees from LevelLoader. The constructor handles 0, 90 and 180 explicitly and
	 * gives any other value the same offsets and ray as 270, but collisionStart treats the ray as
	 * deadly only at exactly 90 or 270.
	 */
	protected int mRotation;
	/**
	 * Pixel offsets per rotation. setObjectPosition adds addedX and addedY to the main body, and
	 * addedRayX and addedRayY to the ray body.
	 */
	protected float addedX=0, addedY=0, addedRayX=0, addedRayY=0;
	
	/**
	 * Shape positions are in pixels. The offsets chosen per rotation are stored so
	 * setObjectPosition can place the bodies the same way later, and each box body is created from
	 * its rectangle's size and position.
	 */
	public SpikeBrick(int x, int y, int id) {
		mX = x;
		mY = y;
		setWall(true);

		// BODY
		FixtureDef fixtureDef = PhysicsFactory.createFixtureDef(1, 0, 0.2f);
		
		mSpikeRay = null;
		mRotation = LevelLoader.getRotation(id);
		
		// MAKE RECT
		if(mRotation == 0){
			// Rotation 0: the 22 px box is shifted down 10 px, so it spans y+10 to y+32, the lower
			// part of the tile.
			addedX = 0; addedY = 10; addedRayX = 0; addedRayY = 0;
			mRect = new Rectangle(x,y+10, 32,22, GameData.getInstance().getVMBrick());
		}
		else if(mRotation == 90){
			addedX = -5; addedY = 5; addedRayX = 20; addedRayY = -1;
			mRect = new Rectangle(x-5, y+5, 32,22, GameData.getInstance().getVMBrick());
			mRect.setRotation(mRotation);
			
			// Ray: a 1 px wide, 32 px tall strip at x+20, near the right side of the tile.
			mSpikeRay = new Rectangle(x+32-12, y-1, 1,32, GameData.getInstance().getVMBrick());
		}
		else if(mRotation == 180){
			addedX = 0; addedY = 0; addedRayX = 0; addedRayY = 0;
			mRect = new Rectangle(x, y, 32,22, GameData.getInstance().getVMBrick());
			mRect.setRotation(mRotation);
		}
		else{
			addedX = 5; addedY = 5; addedRayX = 8; addedRayY = -1;
			mRect = new Rectangle(x+5, y+5, 32,22, GameData.getInstance().getVMBrick());
			mRect.setRotation(mRotation);
			
			// For this rotation the ray sits at x+8, near the left side.
			mSpikeRay = new Rectangle(x+8, y-1, 1,32, GameData.getInstance().getVMBrick());
		}
		
		// MAKE SPIKE RAY
		if(mSpikeRay != null){
			// The last argument makes the fixture a sensor, so it reports contacts without pushing
			// the player.
			FixtureDef fixtureDefSpikeRay = PhysicsFactory.createFixtureDef(1, 0f, 1f, true);
			mSpikeRayBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSpikeRay, BodyDef.BodyType.StaticBody, fixtureDefSpikeRay);
			GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSpikeRay, mSpikeRayBody, true, true));
			mSpikeRayBody.setUserData(this);
			// Both bodies carry this brick as user data; collisionStart tells them apart by
			// comparing the touched body with mSpikeRayBody.
			mSpikeRay.setUserData(mSpikeRayBody);
			mOriginRayPosition.x = mSpikeRayBody.getPosition().x;
			mOriginRayPosition.y = mSpikeRayBody.getPosition().y;
			mOriginRayAngle = mSpikeRayBody.getAngle();
		}
		
		// The box is only a collision shape; the visible graphic is mSprite.
		mRect.setAlpha(0.0f);
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mRect, BodyDef.BodyType.StaticBody, fixtureDef);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mRect, mBody, true, true));
		mBody.setUserData(this);
		
		// ORIGIN
		mOriginAngle = mBody.getAngle();
		mOriginPosition.x = mBody.getPosition().x;
		mOriginPosition.y = mBody.getPosition().y;
		mRect.setUserData(mBody);
		attachChild(mRect);

		mSprite = new Sprite(x, y, 32, 32, 
				GameData.getInstance().getTexture().mTileset.getTextureRegion(LevelLoader.getID(id) - 1), 
				GameData.getInstance().getVMBrick());
		
		mSprite.setRotation(mRotation);
		// The sprite is created even when batching is on, because reset and remove use mSprite
		// without a null check.
		if(!GameMap.IsCanBatching)
			attachChild(mSprite);
	}

	/**
	 * Restores both bodies to the transforms captured in the constructor, and sets the sprite and
	 * box back to the raw tile pixel position mX, mY.
	 */
	@Override
	public void reset() {
		if(mBody != null)
			mBody.setTransform(mOriginPosition.x, mOriginPosition.y, 
					mOriginAngle);
		if(mSpikeRayBody != null)
			mSpikeRayBody.setTransform(mOriginRayPosition.x, mOriginRayPosition.y, 
					mOriginRayAngle);
		
		
		mSprite.setPosition(mX, mY);
		if(mRect != null)
			mRect.setPosition(mX, mY);
	}

	/**
	 * Each connector is unregistered before its body is destroyed. This expects to run once per
	 * brick, since mRect and mSprite are dereferenced without null checks.
	 */
	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		PhysicsConnector facePhysicsConnector;
		
		// RAY
		if(mSpikeRay != null){
			facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSpikeRay);
			pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
			pPhysicsWorld.destroyBody(mSpikeRayBody);
			mSpikeRayBody = null;
			mSpikeRay.detachSelf();
			mSpikeRay.dispose();
			mSpikeRay = null;
		}
		// BODY
		facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mRect);
		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);
		mBody = null;
		mRect.detachSelf();
		mRect.dispose();
		mRect = null;
		
		mSprite.detachSelf();
		mSprite.dispose();
		mSprite = null;
		
		detachSelf();
		dispose();
		
		super.remove();
	}
	
	/**
	 * Both fixtures' bodies are checked because the player or monster may own either fixture. A
	 * player touching the ray dies and returns at once. A monster touching the ray falls through
	 * to the ordinary monster check.
	 */
	@Override
	public void collisionStart(Contact contact) {
		final float x = contact.getWorldManifold().getNormal().x;
		final float y = contact.getWorldManifold().getNormal().y;
		
		final Object object1 = contact.getFixtureB().getBody().getUserData();
		final Object object2 = contact.getFixtureA().getBody().getUserData();
		
		// SPIKE RAYCAST
		if((mRotation == 90 || mRotation == 270) && 
				(contact.getFixtureB().getBody() == mSpikeRayBody || contact.getFixtureA().getBody() == mSpikeRayBody)){
			if(object1 instanceof Player){
				playerDie((Player)object1);
				return;
			}
			else if(object2 instanceof Player){
				playerDie((Player)object2);
				return;
			}
		}
			
			
		if (object1 instanceof Player) {
			collision((Player) object1, x, y);
		}
		else if (object2 instanceof Player) {
			collision((Player) object2, x, y);
		}
		
		if (object1 instanceof Monster) {
			collision((Monster)object1, x, y);
		}
		else if (object2 instanceof Monster) {
			collision((Monster)object2, x, y);
		}
	}
	// LISTENER ----------------------------------------------
	public void collision(Player pBall, float x, float y) {
		// Every contact first puts the player back under gravity and clears flying and wall-jump
		// state, whatever outcome follows.
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		Vector2 vec = Vector2Pool.obtain(-1, -0.25f);
		
		// 90
		if((mRotation == 90 || mRotation == 270) && 
				(y <= 0.005f && y >= -0.005f)){
			y = 0;
		}
		
		// 좌,우
		if(y == 0 && (0.8 < x || x < -0.2)) {
			// 90도
			if(0.8f < x && mRotation == 90)
				playerDie(pBall);
			// 270도
			else if(x < -0.2f && mRotation == 270)
				playerDie(pBall);
			else playerReflection(pBall, x, y);
			
		}
		// 위아래
		else {
			// 상
			if(0 < y) {
				// 180도
				if(mRotation == 180)
					playerDie(pBall);
				else
					playerBounce(pBall);
			}
			// 하
			else {
				// 0도
				if(mRotation == 0){
					playerDie(pBall);
				}
				else{
					playerBounce(pBall);
				}
			}
		}
		
		Vector2Pool.recycle(vec);
	}
	
	/**
	 * Sideways push scaled by the normal's x: with reflect ability 10 and x = -1, the accelerator
	 * becomes -5.
	 */
	void playerReflection(Player pBall, float x, float y) {
		GameData.getInstance().getSound().collision();		
		
		pBall.setAccelerator(pBall.getReflectAbility() * x / 2);
	}
	
	/**
	 * Keeps the horizontal accelerator as x velocity and sets y velocity to the negated jump
	 * ability.
	 */
	void playerBounce(Player pBall) {
		pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		GameData.getInstance().getSound().collision();
	}
	
	/**
	 * Both die-listener callbacks are empty, so nothing else runs when the death starts or
	 * finishes.
	 */
	void playerDie(Player pBall) {
		pBall.die(new IDefaultListener() {
			
			@Override
			public void started() {
				
			}
			
			@Override
			public void finishied() {
				
			}
		});
	}

	/**
	 * A monster dies on any contact that is not a side hit, using the same thresholds as the
	 * player test but without the near-zero snap for 90 and 270.
	 */
	public void collision(Monster pMonster, float x, float y) {
		if(!(y == 0 && (0.8 < x || x < -0.2)))
			pMonster.die();
	}

	@Override
	public void setObjectPosition(float x, float y) {
		if(mBody != null) {
			// Pixels to world units at 32 per unit, with +16 on x and +11 on y (half the 22-high
			// rectangle) to centre the body. Example: x = 64 at rotation 90 gives (64+16-5)/32 = 2.34375.
			mBody.setTransform(((x + 16 + addedX) / 32), (y + 11 + addedY) / 32, mBody.getAngle());
			mSprite.setPosition(x, y);
			
			// RAY
			if(mSpikeRayBody != null){
				// Ray centre: x plus addedRayX, and y plus 16 (half the strip height) plus half of
				// addedRayY, all divided by 32. Rotation 90 with x = 64, y = 0 gives (84 / 32,
				// 15.5 / 32) = (2.625, 0.484375).
				mSpikeRayBody.setTransform(
						(x + addedRayX) / 32,
						(y + 16 + (addedRayY/2)) / 32,
								mSpikeRayBody.getAngle());
			}
			
		}
	}

	@Override
	public int getObjectX() {
		// Converts the body centre back to a tile column: world x times 32, minus 8, divided by 32
		// and truncated. Body x = 2.34375 gives (75 - 8) / 32 = 2.09, so 2.
		return mBody != null ? (int)((mBody.getPosition().x * 32 - 8) / 32) : (int)(mX / 32);
	}

	@Override
	public int getObjectY() {
		// Same conversion for the row, from the body's y.
		return mBody != null ? (int)((mBody.getPosition().y * 32 - 8) / 32) : (int)(mY / 32);
	}
}
