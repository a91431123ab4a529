/*
 * Bit constants for Box2D fixture filtering, one category per bit, plus a combined mask for the
 * player.
 */
package com.syvivel.bounceball.object;

public class PhysicsFilter {

	/**
	 * Bits 0 to 8 combine with OR; PLAYER_BITS works out to 0x1FB.
	 */
	public final static short NORMAL			= 0x01 << 0;
	public final static short PLYAER_SENSOR		= 0x01 << 1;
	public final static short PLAYER			= 0x01 << 2;
	public final static short PLAYER_WALL		= 0x01 << 3;
	
	public final static short MISSILE_RED		= 0x01 << 4;
	public final static short MISSILE_BLUE		= 0x01 << 5;
	public final static short MONSTER			= 0x01 << 6;

	public final static short PORTAL_SENSOR		= 0x01 << 7;
	public final static short PORTAL			= 0x01 << 8;
	
	// every category except PLAYER
	public final static short PLAYER_BITS 		= NORMAL | PLYAER_SENSOR | PLAYER_WALL | MISSILE_RED | MISSILE_BLUE 
												| MONSTER | PORTAL_SENSOR | PORTAL;

}
