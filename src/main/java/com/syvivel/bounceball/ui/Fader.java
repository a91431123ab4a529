package com.syvivel.bounceball.ui;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A black cover over the whole level that fades in before a change and out after it.
 */
public class Fader extends Rectangle {

	public Fader(int pWidth, int pHeight, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(0, 0, pWidth, pHeight, pVertexBufferObjectManager);
		setColor(0, 0, 0);
		setAlpha(0);
	}

	public void fadeIn(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		registerEntityModifier(new AlphaModifier(pDuration, 0, 1, pListener));
	}

	public void fadeOut(float pDuration, IEntityModifier.IEntityModifierListener pListener) {
		registerEntityModifier(new AlphaModifier(pDuration, 1, 0, pListener));
	}
}
