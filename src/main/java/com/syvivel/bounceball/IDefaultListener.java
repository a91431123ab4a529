package com.syvivel.bounceball;

/**
 * Told when a step such as a scene transition or an effect starts, and when it has finished.
 */
public interface IDefaultListener {
	public void started();
	public void finishied();
}
