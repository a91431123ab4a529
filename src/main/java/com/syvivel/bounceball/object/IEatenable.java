package com.syvivel.bounceball.object;

/**
 * An item that a ball or a monster eats.
 */
public interface IEatenable {
	public void eat(GameObject eater);
}
