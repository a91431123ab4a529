/*
 * The contract every game object meets: per-frame update, remove and reset, properties passed by
 * name and value and then closed by endProperty, tile position and id accessors, and callbacks for
 * the start, end and solving of Box2D contacts.
 */
package com.syvivel.bounceball.object;

import com.badlogic.gdx.physics.box2d.Contact;

public interface IObject {
	public void 		update(float pSecondsElapsed);
	public int			action(Object pArg0, Object pArg1);
	
	public void 		remove();
	public void 		reset();
	
	public void 		setProperty(String pName, String pVaule);
	public void			endProperty();
	
	public int			getObjectX();
	public int			getObjectY();
	
	public void 		setID(int pID);
	public int			getID();
	
	public void			setObjectPosition(float ox, float oy);

	public void 		collisionStart(final Contact contact);
	public void 		collisionEnd(final Contact contact);
	public void 		collisionSolve(final Contact contact);
	
}
