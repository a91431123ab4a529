// Stand-in for Play Games' leaderboard metadata buffer (com.google.android.gms.games.leaderboard.LeaderboardBuffer);
// the game never reads it.
package com.google.android.gms.games.leaderboard;

public class LeaderboardBuffer {
}
