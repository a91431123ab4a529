package com.syvivel.data;

import android.content.Context;

/**
 * The effect level (2 full, 1 fewer, 0 no particles) that the option menu stores under
 * "effect"/"global"; stars and asteroids scale their particles by it.
 */
public class OptionData {

	private int mGlobalEffect;

	public OptionData(Context pContext) {
		mGlobalEffect = pContext.getSharedPreferences("effect", Context.MODE_PRIVATE).getInt("global", 2);
	}

	public void setGlobalEffect(int effect) {
		mGlobalEffect = effect;
	}

	public int getStarEffect() {
		return mGlobalEffect;
	}

	public int getAsteroidEffect() {
		return mGlobalEffect;
	}
}
