// Stand-in for AndEngine (GLES2): a typeface at a size. Glyphs are drawn into its texture only
// for the GPU, which does not happen here. Widths are estimated from the size (about half of it
// per character), as the host's Paint does not measure real glyphs; the line height is 1.2 times
// the size.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class Font implements IFont {
	protected final Typeface mTypeface;
	protected final float mSize;
	protected final int mColor;

	public Font(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		mTypeface = pTypeface;
		mSize = pSize;
		mColor = pColor;
	}

	public void load() {
	}

	@Override
	public float getLineHeight() {
		return mSize * 1.2f;
	}

	@Override
	public float measureText(final CharSequence pText) {
		return pText.length() * mSize * 0.5f;
	}
}
