/*
 * Receives either a loaded leaderboard score or a notice that loading failed.
 */
package com.syvivel.bouncyball.listener;

import com.google.android.gms.games.leaderboard.LeaderboardScore;

public interface ILoadMyScore {
	void OnLoad(LeaderboardScore score);
	void OnFail();
}
