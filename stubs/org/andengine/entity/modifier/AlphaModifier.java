// Stand-in for AndEngine (GLES2): fades an entity's alpha.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		this(pDuration, pFromAlpha, pToAlpha, null);
	}

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pListener) {
		super(pDuration, new float[] { pFromAlpha }, new float[] { pToAlpha }, pListener, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float[] pValues) {
		pItem.setAlpha(pValues[0]);
	}
}
