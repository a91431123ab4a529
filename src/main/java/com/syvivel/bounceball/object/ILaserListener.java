package com.syvivel.bounceball.object;

/**
 * Counts the lasers an emitter spawns through teleports.
 */
public interface ILaserListener {
	public void createChildLaserByTeleport();
	public void removeChildLaserByTeleport();
	public boolean isEnableCreate();
}
