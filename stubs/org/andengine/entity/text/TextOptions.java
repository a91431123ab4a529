// Stand-in for AndEngine (GLES2): how a Text lays out its lines.
package org.andengine.entity.text;

import org.andengine.util.HorizontalAlign;

public class TextOptions {
	protected final HorizontalAlign mHorizontalAlign;

	public TextOptions(final HorizontalAlign pHorizontalAlign) {
		mHorizontalAlign = pHorizontalAlign;
	}

	public HorizontalAlign getHorizontalAlign() {
		return mHorizontalAlign;
	}
}
