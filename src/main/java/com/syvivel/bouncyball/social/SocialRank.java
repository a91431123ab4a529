/*
 * Plain holder for one leaderboard entry: rank, score and profile URL.
 */
package com.syvivel.bouncyball.social;

public class SocialRank {
	public int rank;
	public long score;
	public String profileURL;
}
