/*
 * A wall tile that slides one grid cell at a time in one of four directions. A hit whose contact
 * normal points up far enough bounces the player, then on the update thread removes the body,
 * fades the sprite over mTime seconds, and rebuilds sprite and body at the next cell when that
 * cell is free. After such a move the brick may be carried on through the first exit of a
 * TeleportIn or TeleportInFast, or through a PortalBlue, and it presses and releases SwitchStar
 * tiles it enters and leaves. No sprite or body exists until create(int) runs, normally through
 * the direction property; cell lookups go through the ITeleportBrick callback.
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

public class TeleportBrick extends GameObjectPhysics implements ITeleportable{
	
	protected Sprite mSprite;
	protected ITeleportBrick mCallBack;
	/**
	 * Grid cell the brick occupies now, in 32-pixel tiles; mX and mY keep the starting pixel
	 * position that reset returns to.
	 */
	protected int mCurrentX, mCurrentY;
	protected int mTileID;
	/**
	 * Step in cells that each move and each teleport applies, set by create(int) from the
	 * direction.
	 */
	protected int mBeTeleportX, mBeTeleportY;
	protected int mOriginDirection, mCurrentDirection;
	/**
	 * Length of the fade-out before a move, in seconds.
	 */
	protected float mTime;
	
	/**
	 * Only records the start cell, e.g. pixel (96, 64) gives cell (3, 2); the width and height
	 * arguments are not read.
	 */
	public TeleportBrick(int pX, int pY, int pWidth,  int pHeight)
	{
		setWall(true);
		mX = pX;
		mY = pY;
		mCurrentX = mX / 32;
		mCurrentY = mY / 32;
		mBeTeleportX = 0;
		mBeTeleportY = 0;
		mTime = 0.2f;
	}
	/**
	 * Builds a static box body and a sprite at the current cell from tile mTileID-1 and links them
	 * so the sprite follows the body; the body carries this brick as user data and the sprite
	 * carries the body.
	 */
	private void create()
	{		
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 1.0f);

		mSprite = new Sprite(mCurrentX * 32, mCurrentY * 32 , 
				GameData.getInstance().getTexture().mTileset.getTextureRegion(mTileID-1),
				GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
	}
	@Override
	public void remove() {
		destroy();
		
		this.detachSelf();
		this.dispose();

		super.remove();	
	}
	
	/**
	 * Rebuilds the brick at its starting cell with the direction read from the level, dropping any
	 * direction a portal gave it since.
	 */
	@Override
	public void reset()
	{
		destroy();		
		mCurrentX = mX / 32;
		mCurrentY = mY / 32;
		create(mOriginDirection);
	}
	
	
	/**
	 * Unregisters the connector before destroying the body so nothing keeps copying a destroyed
	 * body onto the sprite; every step checks for null, so a repeat call or a call before create
	 * does nothing.
	 */
	public void destroy()
	{
		final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
		if(mSprite != null)
		{
			final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
					
			if(facePhysicsConnector != null)
			{
				pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);									
			}
		}			
		
		if(mBody != null)
		{
			pPhysicsWorld.destroyBody(mBody);
			mBody = null;
		}
				
		if(mSprite != null)
		{
			mSprite.detachSelf();
			mSprite.dispose();
			mSprite = null;			
		}		
	}	
	/**
	 * Fixture B is checked before A, so only one player is handled per contact.
	 */
	@Override
	public void collisionStart(Contact pContact) {
		float x = pContact.getWorldManifold().getNormal().x,
			  y = pContact.getWorldManifold().getNormal().y;
		
		Object UserdataB = pContact.getFixtureB().getBody().getUserData();
		Object UserdataA = pContact.getFixtureA().getBody().getUserData();
		
		if(UserdataB instanceof Player)
		{
			collision((Player)UserdataB, x, y);
		}else if(UserdataA instanceof Player){
			collision((Player)UserdataA, x, y);
		}
		
		
	}
	
	public void collision(Player pBall, float x, float y)
	{
		pBall.setGravity(true);
		pBall.setFlying(false);
		pBall.setWallJump(false, 0);
		
		/*	음향 넣기	*/
		GameData.getInstance().getSound().collision();
		
		/*	아래 부분에서 충돌 방향 정의	*/
		if(y == 0 && (0.8 < x || x < -0.2)) //좌, 우
		{
			// Side hit: horizontal push scaled by the normal, e.g. x = 1 with reflect ability 10
			// gives 5.
			pBall.setAccelerator(x * pBall.getReflectAbility() / 2);
			
		}
		else if(0 < y)//하
		{
		}
		else if(y <= -0.5f) //상
		{
			// Top hit: bounce upward keeping horizontal speed; body changes are deferred because
			// the physics world can't be altered inside a contact callback.
			pBall.setVelocity(pBall.getAccelerator(), -pBall.getJumpAbility());
			
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable()
			{
				@Override
				public void run() {
					// Only the body goes now; the sprite stays so it can fade out.
					final PhysicsWorld pPhysicsWorld = GameData.getInstance().getPhysicsWorld();
					if(mSprite != null)
					{
						final PhysicsConnector facePhysicsConnector = pPhysicsWorld.getPhysicsConnectorManager().findPhysicsConnectorByShape(mSprite);
								
						if(facePhysicsConnector != null)
						{
							pPhysicsWorld.unregisterPhysicsConnector(facePhysicsConnector);									
						}
					}			
					
					if(mBody != null)
					{
						pPhysicsWorld.destroyBody(mBody);
						mBody = null;
					}
					
					if(mSprite != null)
					{
						mSprite.registerEntityModifier(new AlphaModifier(mTime, 1f, 0f, new IEntityModifier.IEntityModifierListener(){

							@Override
							public void onModifierStarted(
									IModifier<IEntity> pModifier, IEntity pItem) {
								
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> pModifier, IEntity pItem) {

								// Finishes on the update thread again because destroy and create
								// change the physics world.
								GameData.getInstance().getEngine().runOnUpdateThread(new Runnable()
								{
									@Override
									public void run() {
										final int pLeftX = mCurrentX, pLeftY = mCurrentY;
										GameObject pObject = mCallBack.getObject(mCurrentX + mBeTeleportX, mCurrentY + mBeTeleportY);
										// Moves only into an empty cell, a non-wall object or a
										// SwitchStar; any other wall, a teleporter included,
										// leaves the brick in place before the teleport checks
										// below.
										if(pObject == null || pObject.isWall() == false || pObject instanceof SwitchStar)
										{
											mCurrentX += mBeTeleportX;
											mCurrentY += mBeTeleportY;
										}
										
										if(pObject != null && pObject instanceof SwitchStar)
										{
											((SwitchStar)pObject).collisionStart(null);
										}
										
										// Rebuilding gives a fresh, fully opaque sprite at the
										// current cell.
										destroy();	
										create();
										
										
										// TeleportIn and TeleportInFast report -1 when they have
										// no exit, and that case leaves the brick where it is.
										if(pObject != null && (pObject instanceof TeleportIn || pObject instanceof TeleportInFast || pObject instanceof PortalBlue))
										{	
											if(pObject instanceof TeleportIn)
											{
												if(((TeleportIn)pObject).getCurrentTeleportOutX() >= 0)
												{
													teleport(((TeleportIn)pObject).getCurrentTeleportOutX(), ((TeleportIn)pObject).getCurrentTeleportOutY(), null);
													
													// Looks at the cell the brick landed on, exit plus
													// one step, so a TeleportInFast there carries it one
													// hop further; the TeleportInFast branch below does
													// the same with TeleportIn.
													GameObject pTeleportInPosObject = mCallBack.getObject(mBeTeleportX + ((TeleportIn)pObject).getCurrentTeleportOutX(), mBeTeleportY + ((TeleportIn)pObject).getCurrentTeleportOutY());
													if(pTeleportInPosObject != null && pTeleportInPosObject instanceof TeleportInFast)
													{
														if(((TeleportInFast)pTeleportInPosObject).getCurrentTeleportOutX() >= 0)
														{
															teleport(((TeleportInFast)pTeleportInPosObject).getCurrentTeleportOutX(), ((TeleportInFast)pTeleportInPosObject).getCurrentTeleportOutY(), null);
														}
													}
												}
												
											}else  if(pObject instanceof TeleportInFast){
												if(((TeleportInFast)pObject).getCurrentTeleportOutX() >= 0)
												{
													teleport(((TeleportInFast)pObject).getCurrentTeleportOutX(), ((TeleportInFast)pObject).getCurrentTeleportOutY(), null);	
													
													GameObject pTeleportInPosObject = mCallBack.getObject(mBeTeleportX + ((TeleportInFast)pObject).getCurrentTeleportOutX(), mBeTeleportY + ((TeleportInFast)pObject).getCurrentTeleportOutY());
													if(pTeleportInPosObject != null && pTeleportInPosObject instanceof TeleportIn)
													{
														if(((TeleportIn)pTeleportInPosObject).getCurrentTeleportOutX() >= 0)
														{
															teleport(((TeleportIn)pTeleportInPosObject).getCurrentTeleportOutX(), ((TeleportIn)pTeleportInPosObject).getCurrentTeleportOutY(), null);
														}
													}
												}
											}else if(pObject instanceof PortalBlue){
												PortalBlue mPortal = ((PortalBlue)pObject);
												// Passes this portal's direction, the paired
												// portal's direction and the paired portal's
												// position.
												onPortal(mPortal.mDirection, mPortal.otherPortal.mDirection, mPortal.getOtherX(), mPortal.getOtherY());
											}
											// A SwitchStar on the tile the brick stood on before is released once it ends elsewhere.
											if(mCurrentX != pLeftX || mCurrentY != pLeftY)
											{
												GameObject pLeftObject = mCallBack.getObject(pLeftX, pLeftY);
												if(pLeftObject != null && pLeftObject instanceof SwitchStar)
												{
													((SwitchStar)pLeftObject).collisionEnd(null);
												}
											}
										}
										else
										{
											// With no teleport, the cell one step back is the one
											// just left whenever the brick moved.
											pObject = mCallBack.getObject(mCurrentX - mBeTeleportX, mCurrentY - mBeTeleportY);
											if((mCurrentX != pLeftX || mCurrentY != pLeftY) && pObject != null && pObject instanceof SwitchStar)
											{
												((SwitchStar)pObject).collisionEnd(null);
											}
										}
									}
								});								
							}							
						}));					
					}
				}
			});
		}
	}
	/**
	 * Parses the level's direction and builds the brick; a non-numeric value throws
	 * NumberFormatException.
	 */
	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("direction"))
		{
			mOriginDirection = Integer.parseInt(pVaule);
			create(mOriginDirection);
		}
	}	

	/**
	 * Maps direction to step, tile and fade: 1 → (0,-1), 42, 0.2 s; 2 → (1,0), 43, 0.1 s; 3 →
	 * (-1,0), 44, 0.2 s; 4 → (0,1), 45, 0.1 s; other values keep the previous settings. reset and
	 * onPortal destroy the old body first, since create adds a new one.
	 */
	public void create(int pDirection)
	{
		mCurrentDirection = pDirection;
		switch(pDirection)
		{
		case 1:
			mBeTeleportX = 0;
			mBeTeleportY = -1;
			mTileID = 42;
			mTime = 0.2f;
			break;
		case 2:
			mBeTeleportX = 1;
			mBeTeleportY = 0;
			mTileID = 43;
			mTime = 0.1f;
			break;			
		case 3:
			mBeTeleportX = -1;
			mBeTeleportY = 0;
			mTileID = 44;
			mTime = 0.2f;
			break;	

		case 4:
			mBeTeleportX = 0;
			mBeTeleportY = 1;
			mTileID = 45;
			mTime = 0.1f;
			break;			
		}
		
		create();
	}
	
	@Override
	public void endProperty() {
	
	}
	public void setCallBack(ITeleportBrick pTarget)
	{
		mCallBack = pTarget;
	}
	/**
	 * Puts the body centre one step past the given cell, e.g. exit cell (5, 7) with direction 2
	 * gives (6.5, 7.5) and current cell (6, 7), then presses any SwitchStar there; without a body
	 * nothing happens.
	 */
	@Override
	public void teleport(float pX, float pY, Object pType) {
		if(mBody != null)
		{
			mBody.setTransform(pX + 0.5f + mBeTeleportX, pY + 0.5f + mBeTeleportY, 0);
			
			mCurrentX = (int)pX + mBeTeleportX;
			mCurrentY = (int)pY + mBeTeleportY;
			
			GameObject pObject = mCallBack.getObject(mCurrentX, mCurrentY);		
			if(pObject != null && pObject instanceof SwitchStar)
			{
				((SwitchStar)pObject).collisionStart(null);
			}
		}
	}
	@Override
	public int getObjectX() {
		return (int)(mSprite.getX() / 32);
	}
	@Override
	public int getObjectY() {
		return (int)(mSprite.getY() / 32);
	}	
	@Override
	public void setObjectPosition(float pX, float pY)
	{
		if(mBody != null)
		{
			// E.g. pixel (64, 96) gives body (2.5, 3.5) and cell (2, 3).
			mBody.setTransform((pX + 16) / 32.0f, (pY + 16 ) / 32.0f, 0);
			
			// Taken from pX and pY, since the sprite follows the body only on the next update.
			mCurrentX = (int)(pX + 16) /  32;
			mCurrentY = (int)(pY + 16) / 32;
		}	
	}
	
	/**
	 * Turns the brick to the paired portal's direction with 3 and 4 swapped, then teleports it;
	 * the half cell subtracted here cancels the half cell teleport adds, so the body lands at the
	 * other portal's position in cells plus one step.
	 */
	public void onPortal(int pFrom, int pTo, float pOtherX, float pOtherY)
	{
		destroy();
		if(pTo == 3)		
			pTo = 4;
		else if(pTo == 4)		
			pTo = 3;
		create(pTo);
		teleport((pOtherX / 32) - 0.5f, (pOtherY / 32) - 0.5f, null);
	}
	
	/**
	 * Rebuilds with the new direction, except that direction 2 becomes 1 when coming from side 3
	 * while the brick already faces 3.
	 */
	public void onPortal(int pFrom, int pTo)
	{
		destroy();
		if(pTo == 2 && pFrom == 3 && mCurrentDirection == 3)
			pTo = 1;
		
		create(pTo);
	}
}
