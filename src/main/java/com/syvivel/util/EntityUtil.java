package com.syvivel.util;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.util.modifier.IModifier;

/**
 * Modifiers and maths shared by the game objects' effects.
 */
public class EntityUtil {

	private static final IEntityModifier.IEntityModifierListener FINISHED_ALPHA_ZERO = new IEntityModifier.IEntityModifierListener() {
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			pItem.setAlpha(0);
		}
	};

	/**
	 * Hides the entity when its modifier ends.
	 */
	public static IEntityModifier.IEntityModifierListener getFinishedAlphaZero() {
		return FINISHED_ALPHA_ZERO;
	}

	/**
	 * A new endless spin, one turn a second.
	 */
	public static IEntityModifier getRotationModifier() {
		return new LoopEntityModifier(new RotationModifier(1f, 0, 360));
	}

	/**
	 * (cos, sin) of the angle in degrees, times length: 0 degrees gives (length, 0).
	 */
	public static Vector2 getPositionByAngle(float angle, float length) {
		return new Vector2(MathUtils.cosDeg(angle) * length, MathUtils.sinDeg(angle) * length);
	}
}
