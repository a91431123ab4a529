/*
 * Unlocks Play Games achievements, looking up their IDs in string resources through the shared
 * GameData context. At present only a CLEAR event at level 1 unlocks anything.
 */
package com.syvivel.bouncyball.social;

import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;

public class Achievement {
	public String getString(int id) {
		return GameData.getInstance().getContext().getString(id);
	}

	public final static int CLEAR =1;

	/**
	 * Only the CLEAR type with level 1 does anything, and clearTime plays no part in the check.
	 */
	public void check(int type, int level, int clearTime) {
		switch (type) {
			case CLEAR: {
				if (level == 1) {
					GameData.getInstance()
							.getGameHelepr()
							.getGamesClient()
							.unlockAchievement(getString(R.string.achieve_1));
				}
			} break;
			default: {

			}
		}
	}
}
