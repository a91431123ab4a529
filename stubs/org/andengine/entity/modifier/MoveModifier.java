// Stand-in for AndEngine (GLES2): moves an entity; arguments in GLES2 order (fromX, toX, fromY, toY).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends EntityModifier {
	public MoveModifier(final float pDuration, final float pFromX, final float pToX, final float pFromY, final float pToY, final IEntityModifierListener pListener) {
		super(pDuration, new float[] { pFromX, pFromY }, new float[] { pToX, pToY }, pListener, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float[] pValues) {
		onSetValues(pItem, pPercentageDone, pValues[0], pValues[1]);
	}

	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float pX, final float pY) {
		pItem.setPosition(pX, pY);
	}
}
