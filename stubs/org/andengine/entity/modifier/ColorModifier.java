// Stand-in for AndEngine (GLES2): changes an entity's colour (red, green, blue).
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.color.Color;

public class ColorModifier extends EntityModifier {
	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor) {
		this(pDuration, pFromColor, pToColor, null);
	}

	public ColorModifier(final float pDuration, final Color pFromColor, final Color pToColor, final IEntityModifierListener pListener) {
		super(pDuration, new float[] { pFromColor.getRed(), pFromColor.getGreen(), pFromColor.getBlue() },
				new float[] { pToColor.getRed(), pToColor.getGreen(), pToColor.getBlue() }, pListener, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentageDone, final float[] pValues) {
		pItem.setColor(pValues[0], pValues[1], pValues[2]);
	}
}
