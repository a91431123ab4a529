/*
 * Callback type whose one method receives a world and a level number.
 */
package com.syvivel.bounceball.ui;

public interface ILevelButton {
	public void onClick(int world, int level);
}
