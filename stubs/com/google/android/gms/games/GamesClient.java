// Stand-in for Play Games' client (com.google.android.gms.games.GamesClient): a local player is signed in, and one
// in-memory leaderboard per id (per process) keeps each player's best score, ranked by raw score descending.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	/** The page direction the game passes to loadMoreScores for its next page. */
	public static final int PAGE_DIRECTION_NEXT = 0;
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	private static final HashMap<String, HashMap<String, LeaderboardScore>> sBoards = new HashMap<String, HashMap<String, LeaderboardScore>>();
	private static final Set<String> sAchievements = new HashSet<String>();

	private final Player mPlayer = new Player("local", "Player");

	public GamesClient(ConnectionCallbacks callbacks) {
		super(callbacks);
	}

	public Player getCurrentPlayer() {
		return mPlayer;
	}

	public void submitScoreImmediate(final OnScoreSubmittedListener listener, final String leaderboardId, final long score) {
		post(new Runnable() {
			@Override
			public void run() {
				// Recorded when the answer comes, so a board that shows the score has also answered.
				synchronized (sBoards) {
					HashMap<String, LeaderboardScore> board = sBoards.get(leaderboardId);
					if (board == null) sBoards.put(leaderboardId, board = new HashMap<String, LeaderboardScore>());
					LeaderboardScore best = board.get(mPlayer.getPlayerId());
					if (best == null || best.getRawScore() < score) board.put(mPlayer.getPlayerId(), new LeaderboardScore(0, mPlayer, score));
				}
				listener.onScoreSubmitted(STATUS_OK, new SubmitScoreResult());
			}
		});
	}

	public void loadTopScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span, int collection, int maxResults) {
		deliver(listener, leaderboardId, 0, maxResults);
	}

	/** The page holds the player's entry in its middle, or the top page when the player has none. */
	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span, int collection, int maxResults) {
		List<LeaderboardScore> ranked = ranked(leaderboardId);
		int me = 0;
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).getScoreHolder().getPlayerId().equals(mPlayer.getPlayerId())) me = i;
		}
		deliver(listener, leaderboardId, Math.min(me - maxResults / 2, ranked.size() - maxResults), maxResults);
	}

	/** The page after the given one, or before it for any other direction. */
	public void loadMoreScores(OnLeaderboardScoresLoadedListener listener, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
		int first = buffer.getCount() == 0 ? 0 : (int) buffer.get(0).getRank() - 1;
		int start = pageDirection == PAGE_DIRECTION_NEXT ? first + buffer.getCount() : first - maxResults;
		deliver(listener, buffer.getLeaderboardId(), start, maxResults);
	}

	public void unlockAchievement(String id) {
		synchronized (sAchievements) {
			sAchievements.add(id);
		}
	}

	/** The achievements this process has unlocked, as the achievements screen would list them. */
	public static Set<String> getUnlockedAchievements() {
		synchronized (sAchievements) {
			return new HashSet<String>(sAchievements);
		}
	}

	/** Forgets every submitted score and unlocked achievement, as a new account would start: for tests. */
	public static void clearAll() {
		synchronized (sBoards) {
			sBoards.clear();
		}
		synchronized (sAchievements) {
			sAchievements.clear();
		}
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}

	private void deliver(final OnLeaderboardScoresLoadedListener listener, String leaderboardId, int start, int maxResults) {
		List<LeaderboardScore> ranked = ranked(leaderboardId);
		start = Math.min(Math.max(0, start), ranked.size());
		final LeaderboardScoreBuffer page = new LeaderboardScoreBuffer(leaderboardId,
				ranked.subList(start, Math.min(start + maxResults, ranked.size())));
		post(new Runnable() {
			@Override
			public void run() {
				listener.onLeaderboardScoresLoaded(STATUS_OK, new LeaderboardBuffer(), page);
			}
		});
	}

	private static List<LeaderboardScore> ranked(String leaderboardId) {
		ArrayList<LeaderboardScore> all = new ArrayList<LeaderboardScore>();
		synchronized (sBoards) {
			if (sBoards.containsKey(leaderboardId)) all.addAll(sBoards.get(leaderboardId).values());
		}
		Collections.sort(all, new Comparator<LeaderboardScore>() {
			@Override
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.getRawScore(), a.getRawScore());
			}
		});
		ArrayList<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		for (int i = 0; i < all.size(); i++) {
			ranked.add(new LeaderboardScore(i + 1, all.get(i).getScoreHolder(), all.get(i).getRawScore()));
		}
		return ranked;
	}
}
