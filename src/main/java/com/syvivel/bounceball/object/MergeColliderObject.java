package com.syvivel.bounceball.object;

/**
 * A tile whose neighbours of the same kind share one collider; the map marks each tile once it
 * belongs to a collider.
 */
public class MergeColliderObject extends GameObject {
	protected boolean hasCollider;

	public MergeColliderObject(int x, int y) {
		mX = x;
		mY = y;
	}

	public void setCollider(boolean collider) {
		hasCollider = collider;
	}

	public boolean hasCollider() {
		return hasCollider;
	}
}
