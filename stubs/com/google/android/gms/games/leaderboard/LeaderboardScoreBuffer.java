// Stand-in for Play Games' page of leaderboard entries (com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer).
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	private final String mLeaderboardId;
	private final List<LeaderboardScore> mScores;
	private boolean mClosed;

	public LeaderboardScoreBuffer(String leaderboardId, List<LeaderboardScore> scores) {
		mLeaderboardId = leaderboardId;
		mScores = scores;
	}

	public String getLeaderboardId() {
		return mLeaderboardId;
	}

	public int getCount() {
		return mClosed ? 0 : mScores.size();
	}

	public LeaderboardScore get(int i) {
		return mScores.get(i);
	}

	public void close() {
		mClosed = true;
	}
}
