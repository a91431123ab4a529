/*
 * Reports an asynchronous outcome as an integer status plus a string result.
 */
package com.syvivel.bouncyball.listener;

public interface ICallBack {
	public void callback(int status, String result);
}
