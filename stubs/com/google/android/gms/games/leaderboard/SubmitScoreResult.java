// Stand-in for Play Games' score submission result (com.google.android.gms.games.leaderboard.SubmitScoreResult);
// the game never reads it.
package com.google.android.gms.games.leaderboard;

public class SubmitScoreResult {
}
