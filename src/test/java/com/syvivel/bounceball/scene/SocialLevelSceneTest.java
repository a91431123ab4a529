/*
 * Covers social mode: signing in through PLAY and SOCIAL, the road map's lock marks, timing a
 * level-one clear, and the leaderboard score. The score is the highest level times 100000000 plus
 * 100000000 minus the summed best times. The tests also cover the achievement unlock, times kept
 * in SaveDataEnc while disconnected and sent later, and the rank tabs. Clear times are in
 * hundredths of a second: 2345 shows as "23.45 sec".
 */
package com.syvivel.bounceball.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.google.android.gms.games.GamesClient;
import com.syvivel.bounceball.Game;
import com.syvivel.bouncyball.listener.ISendClearTimeListener;
import com.syvivel.bouncyball.social.Social;
import com.syvivel.bouneball.R;
import com.syvivel.util.SaveDataEnc;

import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialLevelSceneTest {
	private Game game;

	@Before
	public void start() {
		// The unlocked achievements are read through a static getter, so that state is cleared
		// before each new Game.
		GamesClient.clearAll();
		game = new Game();
	}

	/** PLAY, SOCIAL: signs in and opens the road map. */
	private static void openSocial(Game game) {
		game.tap(135, 205);
		game.run(1);
		game.tap(135, 315);
		game.run(1);
	}

	/** Taps level 1 on the road map and holds right until every star is eaten; the clear time. */
	private int clearLevelOne() {
		// Level 1's node, whose number sits at (307, 17).
		game.tap(340, 50);
		game.run(1);
		game.touch(MotionEvent.ACTION_DOWN, 600, 240);
		// The ball is held right until Social records a clear time for level 1.
		game.until(() -> game.data().getSocial().getTime(1) > 0);
		game.touch(MotionEvent.ACTION_UP, 600, 240);
		return game.data().getSocial().getTime(1);
	}

	private GamesClient client() {
		return game.data().getGameHelepr().getGamesClient();
	}

	/** The best score on the leaderboard, 0 when it has none. */
	private long topScore() {
		// A one-slot array lets the callback write a result the method can return.
		long[] top = {0};
		client().loadTopScores((status, board, scores) -> top[0] = scores.getCount() == 0 ? 0 : scores.get(0).getRawScore(),
				game.activity.getString(R.string.leaderboardID), 2, 0, 25);
		// A tenth of a second of running lets the callback arrive. If it has not come yet, the
		// result stays 0, which the until loops in the tests retry.
		game.run(0.1);
		return top[0];
	}

	@Test
	public void socialSignsInToTheRoadMapWithOnlyLevelOneOpenAndBackGoesToTheMainMenu() {
		assertFalse(game.data().getGameHelepr().isSignedIn());
		openSocial(game);
		assertTrue(game.data().getGameHelepr().isSignedIn());
		assertTrue(game.scene() instanceof SocialLevelScene);
		String screen = game.screen();
		// Level 2 shows its lock at (415, 25) instead of its number at (407, 17).
		assertTrue(screen, screen.contains("\"1\" at (307, 17)") && screen.contains("[LEVELLOCK] 49x56 at (415, 25)"));
		assertFalse(screen, screen.contains("\"2\" at (407, 17)"));
		game.tap(440, 50);
		game.run(1);
		assertTrue("a locked level does not start", game.scene() instanceof SocialLevelScene);
		game.back();
		game.run(1);
		assertTrue(game.scene() instanceof MainScene);
		// Already signed in, so a second SOCIAL tap goes straight to the road map.
		game.tap(135, 315);
		game.run(1);
		assertTrue("signed in: straight to the road map", game.scene() instanceof SocialLevelScene);
	}

	@Test
	public void socialWithoutNetworkSaysSoAndDoesNotSignIn() {
		game.offline();
		openSocial(game);
		assertTrue(game.scene() instanceof MainScene);
		assertEquals(game.activity.getString(R.string.social_no_network), Game.message());
		assertFalse(game.data().getGameHelepr().isSignedIn());
	}

	@Test
	public void clearingLevelOneShowsTheTimeOpensLevelTwoSubmitsTheScoreAndUnlocksTheAchievement() {
		openSocial(game);
		int time = clearLevelOne();
		game.until(() -> topScore() != 0);
		// For example, a time of 1234 gives 100000000 + 99998766 = 199998766.
		assertEquals(1 * 100000000L + (100000000L - time), topScore());
		assertTrue(GamesClient.getUnlockedAchievements().contains(game.activity.getString(R.string.achieve_1)));
		game.back();
		game.run(1);
		String screen = game.screen();
		// time / 100f turns 1234 into "12.34 s". Level 2's number now shows, while level 3 stays
		// locked.
		assertTrue(screen, screen.contains("\"" + time / 100f + " s\"") && screen.contains("\"2\" at (407, 17)"));
		assertFalse(screen, screen.contains("\"3\" at (507, 17)"));
	}

	@Test
	public void aTimeKeptWhileNotConnectedIsSentWhenTheRoadMapShowsAgain() {
		openSocial(game);
		// Disconnected before the clear, so the send cannot reach the leaderboard and the time is
		// kept locally.
		client().disconnect();
		int time = clearLevelOne();
		game.until(() -> client().isConnected());
		assertEquals(0, topScore());
		assertTrue("no achievement while not connected", GamesClient.getUnlockedAchievements().isEmpty());
		// The pending list holds level 1 between colons, next to its stored time.
		assertEquals(":1:", SaveDataEnc.getTempClearTimeLevelList());
		assertEquals(time, SaveDataEnc.getClearTime(1));
		// Back returns to the road map, which sends the kept time. The pending list and the stored
		// time are then emptied.
		game.back();
		game.until(() -> topScore() != 0);
		assertEquals(1 * 100000000L + (100000000L - time), topScore());
		assertEquals("", SaveDataEnc.getTempClearTimeLevelList());
		assertEquals(0, SaveDataEnc.getClearTime(1));
	}

	/** The rank rows' time texts on the screen that read the given text. */
	private List<Text> rowTimes(String time) {
		List<Text> found = new ArrayList<>();
		for (Text text : game.find(Text.class))
			if (text.getText().toString().equals(time))
				found.add(text);
		return found;
	}

	@Test
	public void myScoreHighlightsMyRowAndWorldScoreListsTheSubmittedScore() {
		// A stored level-2 time of 2345 shows as "23.45 sec" once the road map loads it.
		SaveDataEnc.setClearTime(2, 2345);
		openSocial(game);
		game.until(() -> game.screen().contains("\"23.45 sec\""));
		// The My Score tab. Its only row with this time is drawn blue (blue 1, red 0).
		game.tap(154, 456);
		game.run(0.5);
		List<Text> mine = rowTimes("23.45 sec");
		assertEquals(1, mine.size());
		assertTrue("my row is blue", mine.get(0).getColor().getBlue() == 1 && mine.get(0).getColor().getRed() == 0);
		// The world tab lists the submitted score under the player's name with LV:2. Its rows are
		// new Text objects, not the ones from My Score.
		game.tap(65, 456);
		game.run(0.5);
		String screen = game.screen();
		assertTrue(screen, screen.contains("\"Player\"") && screen.contains("\"LV:2\"") && screen.contains("\"23.45 sec\""));
		assertNotSame(mine.get(0), rowTimes("23.45 sec").get(0));
		// The third tab starts the leaderboard activity with request code 5000.
		game.tap(243, 456);
		game.run(0.2);
		ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
		assertEquals(5000, started.requestCode);
		assertEquals(GamesClient.ACTION_SHOW_LEADERBOARDS, started.intent.getAction());
	}

	@Test
	public void theScoreIsTheLastLevelAndTheTotalTimeAndASlowerTimeIsNotSent() {
		openSocial(game);
		Social social = game.data().getSocial();
		List<String> heard = new ArrayList<>();
		ISendClearTimeListener listener = new ISendClearTimeListener() {
			public void onError(int status, long level, long clearTime) {
				heard.add("error " + status);
			}

			public void onSuccess(int level, long score) {
				heard.add("sent " + score);
			}
		};
		// Traced: (1, 1000) gives 100000000 + 100000000 − 1000 = 199999000. (2, 2000) makes the
		// total 3000 at highest level 2, giving 299997000. (1, 1500) is slower than 1000 and is
		// rejected. (1, 500) makes the total 500 + 2000 = 2500, giving 299997500. The rejection is
		// heard first, before the game runs, while each success arrives after the run.
		social.sendClearData(1, 1000, listener);
		social.sendClearData(2, 2000, listener);
		social.sendClearData(1, 1500, listener);
		social.sendClearData(1, 500, listener);
		game.run(0.2);
		assertEquals(Arrays.asList("error " + Social.TEMP_LOWER_TIME, "sent 199999000", "sent 299997000", "sent 299997500"), heard);
		assertEquals(299997500, topScore());
		assertEquals(500, social.getTime(1));
	}
}
