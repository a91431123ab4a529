// Stand-in for AndEngine (GLES2): a font, as a Text sees it.
package org.andengine.opengl.font;

public interface IFont {
	float getLineHeight();

	/** Width of one line of text, in pixels. */
	float measureText(CharSequence pText);
}
