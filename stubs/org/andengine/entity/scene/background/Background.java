// Stand-in for AndEngine (GLES2): a scene's background, a plain colour.
package org.andengine.entity.scene.background;

import org.andengine.util.color.Color;

public class Background {
	protected final Color mColor;

	public Background(final float pRed, final float pGreen, final float pBlue) {
		mColor = new Color(pRed, pGreen, pBlue);
	}
}
