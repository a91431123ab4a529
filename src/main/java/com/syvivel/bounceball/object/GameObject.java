/*
 * Provides the base entity for level objects, with no-op defaults for collision, property, update,
 * remove and reset hooks, plus a wall flag and a pixel position that subclasses set and override.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Contact;

import org.andengine.entity.Entity;

public class GameObject extends Entity implements IObject {
	protected int mID;
	
	protected boolean mWall;
	/**
	 * Pixel position of the object, -1 until a subclass sets it.
	 */
	protected int mX = -1, mY = -1;

	public void setWall (boolean isWall) {
		mWall = isWall;
	}
	
	@Override
	public void setID(int ID)
	{
	}
	
	/**
	 * Always returns 0, and setID ignores its argument.
	 */
	public int getID() {
		return 0;
	}
	
	@Override
	public void setProperty(String pName, String pStrValue) {
	}
	
	@Override
	public void endProperty() {
	}
	@Override
	public void collisionStart(final Contact contact) {
	}
	@Override
	public void collisionEnd(final Contact contact) {
		
	}
	@Override
	public void collisionSolve(final Contact contact) {
		
	}
	@Override
	public int action(Object ball, Object something) {
		return 0;
	}
	public boolean isWall () {
		return mWall;
	}
	
	@Override
	public void update(float fpsTime) {
		
	}
	
	@Override
	public int getObjectX() {
		// Converts pixels to a 32-pixel tile column, e.g. 96 gives 3; integer division truncates
		// the default -1 to 0.
		return mX / 32;
	}

	@Override
	public int getObjectY() {
		return mY / 32;
	}
	
	public void setObjectPosition (float x, float y) {
		
	}
	
	@Override
	public void remove() {
	}
	
	@Override
	public void reset() {
	}
}
