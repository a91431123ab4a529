// Stand-in for AndEngine (GLES2): scales an entity evenly.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class ScaleModifier extends EntityModifier {
	public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IEaseFunction pEaseFunction) {
		super(pDuration, new float[] { pFromScale }, new float[] { pToScale }, null, pEaseFunction);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float[] pValues) {
		pItem.setScale(pValues[0]);
	}
}
