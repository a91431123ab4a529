/*
 * Implemented by objects a portal can carry between sides.
 */
package com.syvivel.bounceball.object;

public interface IPortalable {
	public void portal(int pFrom, float fx, float fy, int pTo, float tx, float ty, Object pArg);
}
