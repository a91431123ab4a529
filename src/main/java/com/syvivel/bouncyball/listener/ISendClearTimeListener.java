/*
 * Reports a clear-time submission as an error status with level and time, or as success with level
 * and score.
 */
package com.syvivel.bouncyball.listener;

public interface ISendClearTimeListener {
	public void onError(int status, long level, long clearTime);
	public void onSuccess(int level, long score);
}
