// Stand-in for AndEngine's GLES2 Box2D extension: a pool of Vector2s.
package org.andengine.extension.physics.box2d.util;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class Vector2Pool {
	private static final ArrayList<Vector2> POOL = new ArrayList<Vector2>();

	public static synchronized Vector2 obtain() {
		return POOL.isEmpty() ? new Vector2() : POOL.remove(POOL.size() - 1).setZero();
	}

	public static Vector2 obtain(final float pX, final float pY) {
		return obtain().set(pX, pY);
	}

	/**
	 * A null vector is added as is here, unlike AndEngine's pool, which throws
	 * IllegalArgumentException for it.
	 */
	public static synchronized void recycle(final Vector2 pVector2) {
		POOL.add(pVector2);
	}
}
