/*
 * A kinematic wall tile that slides one tile in its set direction when its power goes off and
 * slides back when power returns. setProperty records the direction and the open target.
 * endProperty registers a connector whose update drives the body at SPEED until it passes its
 * goal, then snaps it to the exact tile centre and stops. setPower only stores the state and
 * raises mIsNeedMove, and all movement happens in the connector's update. A Player that touches
 * the door has its flying state cleared and is then pushed sideways or bounced, depending on the
 * contact normal.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

/**
 * AutoDoor. 전원이 꺼지면 지정된 방향으로 한 칸 열렸다가,
 * 다시 켜지면 제자리로 돌아오는 형태.
 *
 */
public class Door extends GameObjectPhysics implements IPowerAble {
	
	private Sprite mSprite, mSpriteOn, mSpriteOff;
	private boolean mON;
	/**
	 * Values 1 to 4. It stays 0 until a "direction" property arrives, and with 0 the switches in
	 * reset and setObjectPosition change nothing.
	 */
	private int mDirection;
	/**
	 * Open position in pixels. Only the coordinate on mDirection's axis is set, one tile (32 px)
	 * from the origin.
	 */
	private int mEX, mEY;
	/**
	 * True while the door is travelling; while it is false the connector skips all movement logic.
	 */
	private boolean mIsNeedMove;
	/**
	 * Pixel centre of the body in the closed position, the reference for every travel check.
	 */
	private float mBodyY;
	private float mBodyX;
	
	/**
	 * In Box2D units per second; at 32 pixels per unit that is 96 pixels per second.
	 */
	private final int SPEED =3;

	public Door(int x, int y) {
		mX = x;
		mY = y;
		
		setWall(true);

		mSprite = new Sprite(x, y, GameData.getInstance().getTexturePack(43),
				GameData.getInstance().getVMBrick());
		// The indicator children sit 8 px into the base sprite, and setRotationCenterY(16) makes
		// them turn about the tile's vertical middle.
		mSpriteOn = new Sprite(8, 0, GameData.getInstance().getTexturePack(29)
				, GameData.getInstance().getVMBrick());
		mSpriteOff = new Sprite(8, 0, GameData.getInstance().getTexturePack(30)
				, GameData.getInstance().getVMBrick());
		mSpriteOn.setRotationCenterY(16f);
		mSpriteOff.setRotationCenterY(16f);
		// Starts by showing the powered indicator, matching mON = true below.
		mSpriteOff.setAlpha(0f);
		
		mSprite.attachChild(mSpriteOn);
		mSprite.attachChild(mSpriteOff);

		mBody = PhysicsFactory.createBoxBody(GameData.getInstance()
				.getPhysicsWorld(), mSprite, BodyDef.BodyType.KinematicBody,
				PhysicsFactory.createFixtureDef(0.5f, 0, 0.0f));

		mBodyY = mBody.getWorldCenter().y * 32.0f;
		mBodyX = mBody.getWorldCenter().x * 32.0f;

		attachChild(mSprite);

		mON = true; // 처음에는 무조건 ON
	}

	/**
	 * The connector is unregistered before the body is destroyed so that no later update reads the
	 * destroyed body.
	 */
	@Override
	public void remove() {
		PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();

		final PhysicsConnector facePhysicsConnector = pPhysicsWorld
				.getPhysicsConnectorManager().findPhysicsConnectorByShape(
						mSprite);

		pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);
		pPhysicsWorld.destroyBody(mBody);

		mSprite.detachChildren();
		detachChild(mSprite);
		mSprite.dispose();
		detachSelf();
		dispose();
		
		super.remove();
	}

	@Override
	public void reset() {
		// Puts the body back at its origin tile centre and recomputes the open target and the
		// reference centre; mON and mIsNeedMove keep their values.
		if (mBody != null) {
			mBody.setTransform(
					(mX +16)/ 32.0f,
					(mY +16)/ 32.0f,
					0	);

			/** 초기값임으로... */
			switch(mDirection) {
			case 1:
				mEY = mY +(32);
				break;
			case 2:
				mEX = mX -(32);
				break;
			case 3:
				mEY = mY -(32);
				break;
			case 4:
				mEX = mX +(32);
				break;
			}
			
			mBodyY = mBody.getWorldCenter().y * 32.0f;
			mBodyX = mBody.getWorldCenter().x * 32.0f;

		}
	}

	@Override
	public void collisionStart(Contact contact) {
		Vector2 normal = contact.getWorldManifold().getNormal();
		final float normalX = normal.x;
		final float normalY = normal.y;

		Object o1 = contact.getFixtureB().getBody().getUserData();
		Object o2 = contact.getFixtureA().getBody().getUserData();

		// Only Player contacts get a response here.
		if (o1 instanceof Player) {
			collision((Player) o1, normalX, normalY);
		} else if (o2 instanceof Player) {
			collision((Player) o2, normalX, normalY);
		}
	}

	/**
	 *
	 * @param pBall
	 * @param normalX
	 *            첫번째 정규화 노멀벡터 x
	 * @param normalY
	 *            첫번째 정규화 노멀벡터 y
	 */
	public void collision(final Player pBall, float normalX, final float normalY) {
		
		pBall.setGravity(true);// 다시 중력 적용
		pBall.setFlying(false);// 더 이상 날고 있지 않음...
		pBall.setWallJump(false, 0);
		
		GameData.getInstance().getSound().collision();

		/** 장애물은 기본적으로 y축 만 */
		if (normalY == 0 && (0.8 < normalX || normalX < -0.2)) {
			// Reached only on a flat side hit, with normalY exactly 0 and normalX above 0.8 or
			// below -0.2: the ball's horizontal acceleration becomes half its reflect ability,
			// scaled by normalX.
			pBall.setAccelerator(pBall.getReflectAbility() * normalX /2);
		} else if (normalY <= -0.5) {
			// Otherwise a normal whose y is -0.5 or less makes the ball jump at its jump ability
			// while keeping its horizontal acceleration.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
		}
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		// Each direction turns both indicators by a further quarter turn and sets the one open
		// coordinate; any value other than "1", "2" or "3" means direction 4.
		if (pName.equals("direction")) {
			if(pVaule.equals("1")) {
				mDirection =1;
				mEY = mY +(32);
			} else if(pVaule.equals("2")) {
				mSpriteOn.setRotation(90f);
				mSpriteOff.setRotation(90f);
				mDirection =2;
				mEX = mX -(32);
			} else if(pVaule.equals("3")) {
				mSpriteOn.setRotation(180f);
				mSpriteOff.setRotation(180f);
				mDirection =3;
				mEY = mY -(32);
			} else{
				mSpriteOn.setRotation(270f);
				mSpriteOff.setRotation(270f);
				mDirection =4;
				mEX = mX +(32);
			}
		}
	}

	@Override
	public void endProperty() {
		GameData.getInstance().getPhysicsWorld()
				.registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true) {
					@Override
					public void onUpdate(float pSecondsElapsed) {
						// While the door is idle, the connector just copies the body's pose to the
						// sprite.
						if(!mIsNeedMove) {
							super.onUpdate(pSecondsElapsed);
						}else {
							// Converted to pixels so it can be compared with mBodyX and mBodyY.
							Vector2 bodyCenter = mBody.getWorldCenter();
							bodyCenter.y *= 32.0f;
							bodyCenter.x *= 32.0f;

							// Powered: travel back toward the closed reference centre.
							if(mON) {
								if( mDirection ==1 ) {
									// Example, direction 1 with mY 64: the closed centre is 80 px.
									// While the centre is above 80 the body moves at -SPEED in y.
									// Then it stops and, once its top edge is at or below 64,
									// snaps to (64 + 16) / 32 = 2.5 and ends the move.
									if (mBodyY < bodyCenter.y ) {
										mBody.setLinearVelocity(0, -1*SPEED);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().y * 32.0f) -16f) <= mY) {
											mBody.setTransform(mBody.getPosition().x, (mY +16f)/32, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								} else if( mDirection ==3) {
									if (mBodyY > bodyCenter.y ) {
										mBody.setLinearVelocity(0, 1*SPEED);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().y * 32.0f) -16f) >= mY) {
											mBody.setTransform(mBody.getPosition().x, (mY +16f)/32, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								} else if( mDirection ==2) {
									// Direction 2 opened toward smaller x, so closing moves toward
									// larger x until the centre reaches mBodyX.
									if (mBodyX > bodyCenter.x ) {
										mBody.setLinearVelocity(1*SPEED, 0);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().x * 32.0f) -16f) >= mX) {
											mBody.setTransform((mX +16f)/32, mBody.getPosition().y, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								}else{
									if (mBodyX < bodyCenter.x ) {
										mBody.setLinearVelocity(-1*SPEED, 0);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().x * 32.0f) -16f) <= mX) {
											mBody.setTransform((mX +16f)/32, mBody.getPosition().y, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								}

								// The indicator changes as soon as the movement starts, not when
								// the door arrives.
								mSpriteOn.setAlpha(1);
								mSpriteOff.setAlpha(0);


							} else {

								// Unpowered: travel one tile from the closed centre. For direction
								// 1 with mY 64, mEY is 96. The body moves at +SPEED in y until its
								// centre reaches 80 + 32 = 112, then snaps to (96 + 16) / 32 =
								// 3.5.
								if( mDirection ==1 ) {
									if (mBodyY > bodyCenter.y -32 ) {
										mBody.setLinearVelocity(0, 1*SPEED);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().y * 32.0f) -16f) >= mEY) {
											mBody.setTransform(mBody.getPosition().x, (mEY +16f)/32, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								} else if( mDirection ==3) {
									if (mBodyY < bodyCenter.y +32 ) {
										mBody.setLinearVelocity(0, -1*SPEED);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().y * 32.0f) -16f) <= mEY) {
											mBody.setTransform(mBody.getPosition().x, (mEY +16f)/32, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								} else if( mDirection ==2) {
									if (mBodyX < bodyCenter.x +32 ) {
										mBody.setLinearVelocity(-1*SPEED, 0);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().x * 32.0f) -16f) <= mEX) {
											mBody.setTransform((mEX +16f)/32, mBody.getPosition().y, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								}else{
									if (mBodyX > bodyCenter.x -32) {
										mBody.setLinearVelocity(1*SPEED, 0);
									}else{
										mBody.setLinearVelocity(0, 0);
										if(((mBody.getPosition().x * 32.0f) -16f) >= mEX) {
											mBody.setTransform((mEX +16f)/32, mBody.getPosition().y, 0);
											mIsNeedMove = false;// 그만 움직여도 됨.
										}
									}
								}


								mSpriteOn.setAlpha(0);
								mSpriteOff.setAlpha(1);

							}

							super.onUpdate(pSecondsElapsed);
						}
					};
				});

		// The body's user data lets contact handlers map a Box2D body back to this door.
		mBody.setUserData(this);
		mSprite.setUserData(mBody);

	}

	@Override
	public void setPower(boolean isOn) {
		mON = isOn;
		// Set even when the state does not change, so every call starts a movement pass in the
		// connector.
		mIsNeedMove = true;
	}

	@Override
	public int getObjectX() {
		// Tile column from the sprite's pixel x: x 96 gives 3.
		return (int)(mSprite.getX()/32);
	}

	@Override
	public int getObjectY() {
		return (int)(mSprite.getY()/32);
	}

	@Override
	public void setObjectPosition(float positionX, float positionY) {
		if(mBody != null) {
			// When IsOver37World is false, the centre is snapped to a tile centre: positionX 70
			// gives (int)(86 / 32) + 0.5 = 2.5, or 80 px. When it is true, the centre is placed
			// exactly 16 px past the given position.
			if(GameMap.IsOver37World){
				mBody.setTransform(
						(positionX +16f)/ 32.0f,
						(16f +positionY)/ 32.0f,
						0	);
			}else {
				mBody.setTransform(
						(int)((positionX +16f)/ 32.0f) +0.5f,
						(int)((16f +positionY)/ 32.0f) +0.5f,
						0	);
			}

			/** 초기값임으로... */
			switch(mDirection) {
			case 1:
				mEY = (int)(mSprite.getY()) +(32);
				break;
			case 2:
				mEX = (int)(mSprite.getX()) -(32);
				break;
			case 3:
				mEY = (int)(mSprite.getY()) -(32);
				break;
			case 4:
				mEX = (int)(mSprite.getX()) +(32);
				break;
			}


			// The open target has just been recomputed one tile from the sprite's position in
			// mDirection. Resetting the reference centre here makes the next open or close move
			// measure from the new spot.
			mBodyY = mBody.getWorldCenter().y * 32.0f;
			mBodyX = mBody.getWorldCenter().x * 32.0f;
		}
	}
}
