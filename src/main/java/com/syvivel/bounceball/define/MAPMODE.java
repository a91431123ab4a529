package com.syvivel.bounceball.define;

/**
 * Where the level being played comes from.
 */
public enum MAPMODE {
	CLASSIC, SHARE, SOCIAL, EDITOR
}
