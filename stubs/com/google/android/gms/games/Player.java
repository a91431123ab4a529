// Stand-in for Play Games' player (com.google.android.gms.games.Player): the signed-in identity.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {
	private final String mId;
	private final String mName;

	public Player(String id, String displayName) {
		mId = id;
		mName = displayName;
	}

	public String getPlayerId() {
		return mId;
	}

	public String getDisplayName() {
		return mName;
	}

	/** A local player has no picture. */
	public Uri getIconImageUri() {
		return null;
	}
}
