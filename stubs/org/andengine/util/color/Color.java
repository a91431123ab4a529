// Stand-in for AndEngine (GLES2): an RGBA colour with float channels.
package org.andengine.util.color;

public class Color {
	public static final Color WHITE = new Color(1, 1, 1);
	public static final Color BLACK = new Color(0, 0, 0);

	private float mRed, mGreen, mBlue, mAlpha;

	public Color(final float pRed, final float pGreen, final float pBlue) {
		this(pRed, pGreen, pBlue, 1);
	}

	public Color(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		set(pRed, pGreen, pBlue, pAlpha);
	}

	public Color(final Color pColor) {
		this(pColor.mRed, pColor.mGreen, pColor.mBlue, pColor.mAlpha);
	}

	public float getRed() { return mRed; }
	public float getGreen() { return mGreen; }
	public float getBlue() { return mBlue; }
	public float getAlpha() { return mAlpha; }

	/**
	 * set stores only the four floats, unlike AndEngine, where the setters also refresh the packed
	 * ABGR values.
	 */
	public void set(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
		mAlpha = pAlpha;
	}

	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}
}
