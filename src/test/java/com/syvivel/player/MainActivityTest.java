/*
 * Builds MainActivity with Robolectric and checks that a touch down from device id 0 is refused
 * while one from device 4 is handled.
 */
package com.syvivel.player;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static MotionEvent down(int deviceId) {
		// The second-to-last argument is the device id. The event is a single-pointer down at (10,
		// 10).
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 1, 1, 0, 1, 1, deviceId, 0);
	}

	@Test
	public void dropsTouchesFromNoDeviceAndPassesDeviceTouchesToThePlayer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(activity.dispatchTouchEvent(down(0)));
		assertTrue(activity.dispatchTouchEvent(down(4)));
	}
}
