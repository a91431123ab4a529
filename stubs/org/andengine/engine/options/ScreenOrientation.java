// Stand-in for AndEngine (GLES2): the screen orientation an activity asks for.
package org.andengine.engine.options;

public enum ScreenOrientation {
	LANDSCAPE_FIXED
}
