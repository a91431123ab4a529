package com.syvivel.bounceball.object;

/**
 * A wall-jump tile. The sprite batch draws it and a WallJumpCollider per vertical run is its body.
 */
public class WallJump extends MergeColliderObject {
	public WallJump(int x, int y) {
		super(x, y);
		setWall(true);
	}
}
