/*
 * Callback pair: onResult receives BouncyBallUtil's query answers, and onActivityResult receives
 * the picked account name.
 */
package com.syvivel.BouncyBallUtil;

public interface IListener {
	void onResult(String s);
	void onActivityResult(String s);
}
