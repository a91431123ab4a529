/*
 * A physics item that can be eaten; moving it makes it visible again and clears the eaten flag.
 */
package com.syvivel.bounceball.object;

import org.andengine.entity.sprite.Sprite;

public class Item extends GameObjectPhysics {

	protected boolean mAte;
	protected Sprite mSprite;
	
	@Override
	public void setObjectPosition(float pX, float pY) {
		if(mBody != null) {
			mBody.setTransform((pX+16)/32, (pY+16)/32, 0);
			mAte = false;
			mSprite.setAlpha(1);
		}
	}
	
	public boolean isAte() {
		return mAte;
	}
}
