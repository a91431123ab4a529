// Stand-in for AndEngine (GLES2): turns an entity (degrees).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {
	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		this(pDuration, pFromRotation, pToRotation, null);
	}

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IEntityModifierListener pListener) {
		super(pDuration, new float[] { pFromRotation }, new float[] { pToRotation }, pListener, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float[] pValues) {
		pItem.setRotation(pValues[0]);
	}
}
