package com.syvivel.bounceball.object;

/**
 * Told by a power brick when the power changes.
 */
public interface IPowerBrick {
	public void powerBrickAction(boolean isPowerOn);
}
