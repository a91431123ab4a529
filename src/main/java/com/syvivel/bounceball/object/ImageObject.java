/*
 * Draws a decorative sprite with no physics. Properties choose the texture pack and horizontal
 * flip, and endProperty then builds and attaches the sprite.
 */
package com.syvivel.bounceball.object;

import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;

public class ImageObject extends GameObject {

	int ID;
	protected Sprite mSprite;
	boolean mHFlip;
	int mWidth;
	int mHeight;
	
	public ImageObject(int pX, int pY, int pWidth, int pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}
	@Override
	public void remove() {
		if(mSprite != null) {
			mSprite.detachSelf();
			mSprite.dispose();
			mSprite = null;
		}
	}
	
	@Override
	public void setProperty(String pName, String pVaule) {
		if(pName.equals("name")) {
			// Both known names map to pack 0; any other name leaves ID at its default.
			if(pVaule.equals("tutorial"))
				ID = 0;
			else if(pVaule.equals("color"))
				ID = 0;
		}
		else if(pName.equals("hflip")) {
			if(pVaule.equals("true"))
				mHFlip = true;
		}
		
	}
	
	@Override
	public void endProperty() {
		// This must follow every setProperty call, since it reads ID and mHFlip once.
		mSprite = new Sprite(mX, mY, mWidth, mHeight, GameData.getInstance().getTexturePack(ID), GameData.getInstance().getVMBrick());
		
		if(mHFlip)
			mSprite.setFlippedHorizontal(true);
		
		attachChild(mSprite);
	}

}
