/*
 * A static sensor tile that sends whatever touches it to a linked exit. On contact start, the body
 * whose user data is ITeleportable receives the position of the first TeleportOut in the list
 * given through setTeleportOutList, along with that body itself. The same first entry feeds
 * getCurrentTeleportOutX and getCurrentTeleportOutY, which return -1 when the list is empty. The
 * list must be set before any contact or getter call, since both read it.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.syvivel.data.GameData;

import java.util.LinkedList;

import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.physics.box2d.PhysicsConnector;
import org.andengine.extension.physics.box2d.PhysicsFactory;
import org.andengine.extension.physics.box2d.PhysicsWorld;

public class TeleportIn extends GameObjectPhysics{

	public static final int TILE_ID = 52;
	protected Sprite mSprite;
	private LinkedList<TeleportOut> mTelportOutList;
	private int targetTeleportID;
	
	public TeleportIn(int pX, int pY)
	{
		super();		
		mX = pX;
		mY = pY;
		setWall(true);
		
		// Sensor fixture, so contacts are reported but nothing bounces off the tile.
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true);

		mSprite = new Sprite(mX, mY , 
				GameData.getInstance().getTexture().mTileset.getTextureRegion(51),
				GameData.getInstance().getVMBrick());
		this.attachChild(mSprite);
		
		/*	Create Body	*/
		mBody = PhysicsFactory.createBoxBody(GameData.getInstance().getPhysicsWorld(), mSprite, BodyDef.BodyType.StaticBody, FIXTURE_DEF);
		GameData.getInstance().getPhysicsWorld().registerPhysicsConnector(new PhysicsConnector(mSprite, mBody, true, true));
		
		
		mBody.setUserData(this);
		mSprite.setUserData(mBody);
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
		
		this.detachSelf();
		this.dispose();

		super.remove();	
	}
	
	@Override
	public void collisionStart(Contact pContact) {
		float x = pContact.getWorldManifold().getNormal().x,
			  y = pContact.getWorldManifold().getNormal().y;
			
		Object UserDataB = pContact.getFixtureB().getBody().getUserData();
		Object UserDataA = pContact.getFixtureA().getBody().getUserData();
	  	
		// An empty list leaves the toucher where it is; with several exits only the first is used,
		// and fixture B is tried before A.
		if(mTelportOutList.size() > 0)
		{			
			TeleportOut mTeleportOut = mTelportOutList.get(0);
			
			if(UserDataB instanceof ITeleportable)
			{
				((ITeleportable)UserDataB).teleport(mTeleportOut.getTeleportX(), mTeleportOut.getTeleportY(), pContact.getFixtureB().getBody());
			}
			else if(UserDataA instanceof ITeleportable)
			{
				((ITeleportable)UserDataA).teleport(mTeleportOut.getTeleportX(), mTeleportOut.getTeleportY(), pContact.getFixtureA().getBody());
			}
		}
	}

	@Override
	public void setProperty(String pName, String pVaule) {
		// The target id is only stored here; exits reach this object through setTeleportOutList.
		if(pName.equals("target"))
		{
			targetTeleportID = Integer.parseInt(pVaule);
		}
	}
	@Override
	public void endProperty() {
		
		
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list change which exit is used.
	 */
	public void setTeleportOutList(LinkedList<TeleportOut> pList)
	{
		mTelportOutList = pList;
	}
	
	
	private TeleportOut getCurrentTeleportOut()
	{
		if(mTelportOutList.size() > 0)
		{
			return (mTelportOutList.get(0));
		}
		return null;
	}
	
	/**
	 * Exit cell taken from the first exit's getObjectX; -1 when the list is empty.
	 */
	public int getCurrentTeleportOutX() {
		return getCurrentTeleportOut() == null ? -1 : getCurrentTeleportOut().getObjectX();
	}
	public int getCurrentTeleportOutY() {
		return getCurrentTeleportOut() == null ? -1 : getCurrentTeleportOut().getObjectY();
	}

}
