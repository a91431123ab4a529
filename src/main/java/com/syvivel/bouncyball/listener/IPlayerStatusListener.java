/*
 * Hooks for player events: eating a star, an all-star phase starting and finishing, and dying.
 */
package com.syvivel.bouncyball.listener;

public interface IPlayerStatusListener {
	public void onEatStar();
	public void onAllEatStarStart();
	public void onAllEatStarFinish();
	public void onDie();
}
