package com.syvivel.bounceball.object;

/**
 * An object that a power brick switches on and off.
 */
public interface IPowerAble {
	public void setPower(boolean on);
}
