package com.syvivel.bounceball.object;

/**
 * A marker tile where moving platforms and daggers turn back. The sprite batch draws it.
 */
public class ElipsePoint extends GameObject {
	public ElipsePoint(int x, int y) {
		mX = x;
		mY = y;
	}
}
