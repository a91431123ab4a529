/*
 * A static sensor tile that moves whatever touches it to a linked fast exit. When a contact
 * begins, the body whose user data is ITeleportable is given the position of the first
 * TeleportOutFast in the list handed over by setTeleportOutList, together with that body.
 * getCurrentTeleportOutX and getCurrentTeleportOutY read the same first entry and give -1 for an
 * empty list. The list has to be set before any contact or getter call, as both use it.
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

public class TeleportInFast extends GameObjectPhysics {
	public static final int TILE_ID = 54;
	protected Sprite mSprite;
	private LinkedList<TeleportOutFast> mTelportOutList;
	private int targetTeleportID;
	
	public TeleportInFast(int pX, int pY)
	{
		super();		
		mX = pX;
		mY = pY;
		setWall(true);
		
		// Sensor fixture: contacts are reported, but bodies pass through rather than bounce.
		FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1.0f, 0.0f, 0.2f, true);

		mSprite = new Sprite(mX, mY , 
				GameData.getInstance().getTexture().mTileset.getTextureRegion(53),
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
	  	
		// No exits means no teleport; among several exits only the first counts, and fixture B is
		// checked before A.
		if(mTelportOutList.size() > 0)
		{			
			TeleportOutFast mTeleportOut = mTelportOutList.get(0);
			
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
		// The target id is only kept here; the exits arrive through setTeleportOutList.
		if(pName.equals("target"))
		{
			targetTeleportID = Integer.parseInt(pVaule);
		}
	}
	@Override
	public void endProperty() {
		
		
	}
	
	/**
	 * Stores the given list itself, not a copy, so edits to it by the caller change the exit used.
	 */
	public void setTeleportOutList(LinkedList<TeleportOutFast> pList)
	{
		mTelportOutList = pList;
	}
	
	
	private TeleportOutFast getCurrentTeleportOut()
	{
		if(mTelportOutList.size() > 0)
		{
			return (mTelportOutList.get(0));
		}
		return null;
	}
	
	/**
	 * Cell of the first exit via its getObjectX, or -1 with no exits.
	 */
	public int getCurrentTeleportOutX() {
		return getCurrentTeleportOut() == null ? -1 : getCurrentTeleportOut().getObjectX();
	}
	public int getCurrentTeleportOutY() {
		return getCurrentTeleportOut() == null ? -1 : getCurrentTeleportOut().getObjectY();
	}

}
