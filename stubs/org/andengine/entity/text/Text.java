// Stand-in for AndEngine (GLES2): a string in a font. Its size follows the text: the widest
// line by the font's measure, times the font's line height per line. The capacity (characters)
// is fixed at construction; a longer setText throws, as in GLES2.
package org.andengine.entity.text;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	protected final IFont mFont;
	protected final int mCharactersMaximum;
	protected final TextOptions mTextOptions;
	protected CharSequence mText;

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions);
	}

	public Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(HorizontalAlign.LEFT));
	}

	/**
	 * No vertex buffer is created, so the manager passed to the public constructors goes unused;
	 * AndEngine's Text allocates one sized by the character maximum.
	 */
	private Text(final float pX, final float pY, final IFont pFont, final CharSequence pText, final int pCharactersMaximum, final TextOptions pTextOptions) {
		super(pX, pY, width(pFont, pText), height(pFont, pText));
		mFont = pFont;
		mCharactersMaximum = pCharactersMaximum;
		mTextOptions = pTextOptions;
		mText = pText;
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		if (pText.length() > mCharactersMaximum) {
			throw new IllegalStateException("Characters: maximum: '" + mCharactersMaximum + "' required: '" + pText.length() + "'.");
		}
		mText = pText;
		setSize(width(mFont, pText), height(mFont, pText));
	}

	private static float width(final IFont pFont, final CharSequence pText) {
		float width = 0;
		for (final String line : pText.toString().split("\n", -1)) {
			width = Math.max(width, pFont.measureText(line));
		}
		return width;
	}

	private static float height(final IFont pFont, final CharSequence pText) {
		return pText.toString().split("\n", -1).length * pFont.getLineHeight();
	}
}
