/*
 * Drops touch events whose device id is 0 at activity dispatch, in the activity's touch handler
 * and in the Unity view's listener; other touches go to the superclass.
 */
package com.syvivel.player;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );

		// Ignore virtual touch input event
		mUnityPlayer.setOnTouchListener ( new View.OnTouchListener () {
			public boolean onTouch ( View v, MotionEvent event )
			{
				// Other devices reach the superclass onTouchEvent directly, skipping this class's
				// override.
				if ( event.getDeviceId () == 0 ) {
					return false;
				} else
					return MainActivity.super.onTouchEvent ( event );
			}
		} );
	}

	// Ignore virtual touch input event
	public boolean dispatchTouchEvent ( MotionEvent event )
	{
		// Checked first so such events reach no view.
		if ( event.getDeviceId () == 0 )
			return false;
		return super.dispatchTouchEvent ( event );
	}

	// Ignore virtual touch input event
	public boolean onTouchEvent ( MotionEvent event )
	{
		if ( event.getDeviceId () == 0 )
			return false;
		return super.onTouchEvent ( event );
	}
	
}
