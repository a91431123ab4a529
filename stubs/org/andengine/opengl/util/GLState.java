// Stand-in for AndEngine (GLES2): the renderer's GL state. Nothing draws here, so it only keeps
// the scissor flag.
package org.andengine.opengl.util;

public class GLState {
	private boolean mScissorTestEnabled;

	/** Returns the previous state. */
	public boolean enableScissorTest() {
		return setScissorTestEnabled(true);
	}

	/** Returns the previous state. */
	public boolean setScissorTestEnabled(final boolean pEnabled) {
		final boolean previous = mScissorTestEnabled;
		mScissorTestEnabled = pEnabled;
		return previous;
	}
}
