// Stand-in for AndEngine (GLES2): a font with an outline of the given width around each glyph.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class StrokeFont extends Font {
	protected final float mStrokeWidth;

	/**
	 * The stroke colour and stroke-only flag are ignored here, as nothing draws.
	 */
	public StrokeFont(final FontManager pFontManager, final ITexture pTexture, final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor,
			final float pStrokeWidth, final int pStrokeColor, final boolean pStrokeOnly) {
		super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor);
		mStrokeWidth = pStrokeWidth;
	}

	@Override
	public float getLineHeight() {
		return super.getLineHeight() + 2 * mStrokeWidth;
	}

	@Override
	public float measureText(final CharSequence pText) {
		return pText.length() == 0 ? 0 : super.measureText(pText) + 2 * mStrokeWidth;
	}
}
