// Stand-in for Play Games' leaderboard entry (com.google.android.gms.games.leaderboard.LeaderboardScore).
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final long mRank;
	private final Player mHolder;
	private final long mRawScore;

	public LeaderboardScore(long rank, Player holder, long rawScore) {
		mRank = rank;
		mHolder = holder;
		mRawScore = rawScore;
	}

	public long getRank() {
		return mRank;
	}

	public String getScoreHolderDisplayName() {
		return mHolder.getDisplayName();
	}

	public Player getScoreHolder() {
		return mHolder;
	}

	public long getRawScore() {
		return mRawScore;
	}
}
