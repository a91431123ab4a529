/*
 * Mirrors position into an optional Box2D body, adding 16 to pixel coordinates and dividing by 32;
 * without a body, setting does nothing and reads use mX, mY divided by 32.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Body;

public class GameObjectPhysics extends GameObject {
	protected Body mBody;
	
	@Override
	public void setObjectPosition(float x, float y) {
		if (mBody != null)
			mBody.setTransform((x + 16f)/32f, (y + 16f)/32f, 0);
	}
	
	@Override
	public void reset() {
		if (mBody != null)
			mBody.setTransform((mX+16)/32f, (mY+16)/32f, 0);
	}
	
	@Override
	public int getObjectX() {
		// For example, mX 64 gives a body x of 2.5, and (2.5*32-16)/32 returns 2, the same as
		// mX/32.
		return (mBody != null) ? (int)((mBody.getPosition().x*32 - 16f)/32) : mX/32;
	}
	
	@Override
	public int getObjectY() {
		return (mBody != null) ? (int)((mBody.getPosition().y*32 - 16f)/32) : mY/32;
	}
}
