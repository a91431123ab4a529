/*
 * Declares grid-cell lookups: whether a cell is a wall, and which object is there.
 */
package com.syvivel.bounceball.object;

public interface ITeleportBrick {
	
	boolean isWall(int pX, int pY);
	GameObject getObject(int pX, int pY);
	GameObject getObject(int pX, int pY, GameObject pPlayer);
	
}
