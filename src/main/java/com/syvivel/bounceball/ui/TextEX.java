package com.syvivel.bounceball.ui;

import com.syvivel.data.GameData;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;

/**
 * A text on the engine's buffers that can blink.
 */
public class TextEX extends Text {

	private LoopEntityModifier mBlink;

	public TextEX(float pX, float pY, IFont pFont, CharSequence pText) {
		super(pX, pY, pFont, pText, GameData.getInstance().getEngine().getVertexBufferObjectManager());
	}

	/**
	 * Fades out and in every second while on; off leaves the text opaque.
	 */
	public void setBlink(boolean isBlink) {
		if (mBlink != null) {
			unregisterEntityModifier(mBlink);
			mBlink = null;
			setAlpha(1);
		}
		if (isBlink) {
			mBlink = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 1, 0), new AlphaModifier(0.5f, 0, 1)));
			registerEntityModifier(mBlink);
		}
	}
}
