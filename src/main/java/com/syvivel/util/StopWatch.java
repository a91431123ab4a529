/*
 * Adds the milliseconds passed to add() to a decimal string, but only while running. Running and
 * paused are stored as random negative and positive numbers, so isPause() is true until start() is
 * called. getTimePerMS() divides by ten, so 1234 gives 123.
 */
package com.syvivel.util;

import java.util.TimerTask;

import org.andengine.util.math.MathUtils;

public class StopWatch {

	int pause;
	String mTimeTest;
	TimerTask mTask;

	public void remove() {

		mTask = null;
	}

	public void add(int ms) {

		if (!isPause()) {

			mTimeTest = (Integer.parseInt(mTimeTest) + ms) + "";
		}
	}

	public void start() {

		mTimeTest = "0";
		pause = MathUtils.random(-65535, -1);
	}

	public void pause() {
		pause = MathUtils.random(1, 65535);
	}

	public void resume() {
		pause = MathUtils.random(-65535, -1);
	}

	public void reset() {
		mTimeTest = "0";
	}

	public boolean isPause() {

		return (pause >= 0);
	}

	public int getTimePerMS() {
		return Integer.parseInt(mTimeTest) / 10;
	}
}
