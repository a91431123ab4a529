package com.syvivel.bounceball.object;

/**
 * An object a portal can move: x and y are the exit's centre in pixels, arg is the touching body.
 */
public interface ITeleportable {
	public void teleport(float x, float y, Object arg);
}
