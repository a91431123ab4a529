/*
 * Single no-argument hook that is called when some operation finishes.
 */
package com.syvivel.bouncyball.listener;

public interface IFinishListener {
	public void onFinish();
}
