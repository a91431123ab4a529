// Stand-in for Play Games' callback (com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener).
package com.google.android.gms.games.leaderboard;

public interface OnLeaderboardScoresLoadedListener {
	void onLeaderboardScoresLoaded(int statusCode, LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores);
}
