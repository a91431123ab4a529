// Stand-in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity), the host
// of the Unity-hosted version. The engine is not rebuilt: mUnityPlayer is a plain view in the
// player's place, shown as the activity's content, that takes every touch handed to it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
	protected FrameLayout mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new FrameLayout(this);
		mUnityPlayer.setClickable(true);
		setContentView(mUnityPlayer);
	}
}
