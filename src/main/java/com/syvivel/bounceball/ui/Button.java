/*
 * Draws a pale box with a black label centred in it, and turns touches into clicks with the isDown
 * flag. A down sets the flag; an up while the flag is set clears it and calls the listener, if one
 * is set.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.data.GameData;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;

/**
 * A light box with its label in the middle. A click is a touch that goes up after a down on it.
 */
public class Button extends Rectangle {

	private IButton mListener;
	private boolean isDown;

	public Button(String pLabel, float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		setColor(0.9f, 0.9f, 0.75f);
		Text label = new Text(0, 0, GameData.getInstance().getFont().getGame(), pLabel, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		label.setColor(0, 0, 0);
		// The label is centred by its measured size: for example, a 70-wide label on a 130-wide
		// button sits at x 30.
		label.setPosition((pWidth - label.getWidth()) / 2, (pHeight - label.getHeight()) / 2);
		attachChild(label);
	}

	public void setListener(IButton pListener) {
		mListener = pListener;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			isDown = true;
		} else if (pSceneTouchEvent.isActionUp() && isDown) {
			isDown = false;
			if (mListener != null)
				mListener.onClick(this);
		}
		// Returning true takes every touch on the box, including moves, so touch areas beneath it
		// get none of them.
		return true;
	}
}
