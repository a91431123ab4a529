/*
 * Plays classic levels through the Game harness by tapping, touching, holding and running time,
 * then checks the scene, the ball's position, the static GameMap fields and the clear type stored
 * in SQL. Most tests reach world 1 level 1 on EASY through playWorld1Level1, and one starts levels
 * from game codes instead. GameMap's fields are static, so they outlive each Game. The skip and
 * home tests force the death count to 5 before pressing back, which opens the LevelSkip popup.
 */
package com.syvivel.bounceball.scene;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.Game;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.ui.LevelComplete;
import com.syvivel.bounceball.ui.LevelSkip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classic play, from the level select on. */
@RunWith(RobolectricTestRunner.class)
public class GameSceneTest {
	private Game game;

	@Before
	public void start() {
		game = new Game();
		// StuckDeadCountTotal is static, so without this reset, deaths from an earlier test would
		// change the exact counts the death test asserts.
		GameMap.StuckDeadCountTotal = 0;
	}

	/** World 1's level select, then level 1 with EASY. */
	private void playWorld1Level1() {
		BounceBallActivity.sendMessage(1, 3, 1);
		game.run(1);
		// Level 1's number. Tapping level 2 at x 200 offers no difficulty, as the lock test shows.
		game.tap(100, 110);
		game.run(1);
		game.tap(515, 430);
	}

	@Test
	public void levelSelectOpensLevelOneOnly() {
		BounceBallActivity.sendMessage(1, 3, 1);
		game.run(1);
		assertTrue(game.scene() instanceof LevelScene);
		String screen = game.screen();
		assertTrue(screen, screen.contains("\"World 1\""));
		// The selected number blinks; level 2 shows only its lock.
		assertTrue(screen, screen.contains("[LEVELLOCK] 49x56 at (175, 85)"));
		assertFalse(screen, screen.contains("[LEVELLOCK] 49x56 at (75, 85)"));
		// Level 2 is locked, so tapping it must not open the difficulty choice.
		game.tap(200, 110);
		game.run(1);
		assertFalse(game.screen().contains("\"EASY\""));
	}

	@Test
	public void easyStartsTheLevelAndTheBallFallsAndBounces() {
		playWorld1Level1();
		assertTrue(game.scene() instanceof GameScene);
		assertEquals(1, GameMap.CurrentEpisode);
		// Y grows downward, so the largest Y seen is the lowest point of the fall. Twenty steps of
		// 0.05 s cover one second.
		float lowest = 0, start = game.player().getY();
		for (int i = 0; i < 20; i++) {
			game.run(0.05);
			lowest = Math.max(lowest, game.player().getY());
		}
		assertTrue(lowest > start + 30);
		assertTrue("stays above the floor at 448", lowest < 448);
		// Ending at least 10 px above that lowest point shows the ball rose again after landing.
		assertTrue("bounces back up", game.player().getY() < lowest - 10);
	}

	@Test
	public void touchingTheRightHalfMovesTheBallRight() {
		playWorld1Level1();
		float x = game.player().getX();
		// x 600 is right of the middle and x 200 left of it. Half a second of holding must move
		// the ball more than 40 px.
		game.touch(MotionEvent.ACTION_DOWN, 600, 240);
		game.run(0.5);
		assertTrue(game.player().getX() > x + 40);
		// The right touch is released before the left one starts, so the two never overlap.
		game.touch(MotionEvent.ACTION_UP, 600, 240);
		x = game.player().getX();
		game.touch(MotionEvent.ACTION_DOWN, 200, 240);
		game.run(1);
		assertTrue(game.player().getX() < x - 40);
	}

	@Test
	public void theBallDiesOnTheSpikeOrBelowTheMapAndTheLevelRestarts() {
		playWorld1Level1();
		float startX = game.player().getX();
		// Holding left for 3 s runs the ball into the spike. After the release, one death is
		// counted and the ball is back within 1 px of its start x.
		game.touch(MotionEvent.ACTION_DOWN, 100, 240);
		game.run(3);
		game.touch(MotionEvent.ACTION_UP, 100, 240);
		game.run(1);
		assertEquals(1, GameMap.StuckDeadCountTotal);
		assertEquals(startX, game.player().getX(), 1);

		// y 600 is below the map, so this gives the second death, and the respawn lands above 448
		// again.
		game.player().setPosition(300, 600);
		game.run(2);
		assertEquals(2, GameMap.StuckDeadCountTotal);
		assertTrue(game.player().getY() < 448);
	}

	@Test
	public void eatingEveryStarStoresTheClearShowsItsStarsAndNextLoadsLevelTwo() {
		playWorld1Level1();
		game.hold(600, 240, 4);
		game.run(4);
		// Clear type 1 means EASY only; SQLTest gives 2 for hard, 3 for both and 4 for skipped.
		assertEquals(1, game.data().getSQL().getCLearType(1, 1));
		LevelComplete complete = game.find(LevelComplete.class).get(0);
		assertTrue(complete.starFills[0].isVisible());
		assertFalse(complete.starFills[1].isVisible());
		// The next-level button on the LevelComplete panel.
		game.tap(594, 385);
		game.run(2);
		assertEquals(2, GameMap.CurrentLevel);
		assertNotNull(game.player());
	}

	@Test
	public void skipWatchesTheVideoAndOpensTheNextLevelMarkedSkipped() {
		playWorld1Level1();
		GameMap.StuckDeadCountTotal = 5;
		game.back();
		game.run(0.5);
		assertFalse(game.find(LevelSkip.class).isEmpty());
		// The skip button. Three seconds cover the video and the level change, after which level 1
		// reads as skipped (type 4).
		game.tap(400, 190);
		game.run(3);
		assertEquals(4, game.data().getSQL().getCLearType(1, 1));
		assertEquals(2, GameMap.CurrentLevel);
		assertTrue(game.find(LevelSkip.class).isEmpty());
	}

	@Test
	public void theGameCodeGivesWorldLevelAndEasy() {
		BounceBallActivity.sendMessage(1, 4, 10305);
		game.run(0.5);
		assertEquals(3, GameMap.CurrentEpisode);
		assertEquals(5, GameMap.CurrentLevel);
		assertEquals(0, GameMap.StuckDifficult);
		BounceBallActivity.sendMessage(1, 4, 1221);
		game.run(0.5);
		assertEquals(12, GameMap.CurrentEpisode);
		assertEquals(21, GameMap.CurrentLevel);
		assertEquals(1, GameMap.StuckDifficult);
	}

	@Test
	public void homeLeavesToTheLevelSelect() {
		playWorld1Level1();
		GameMap.StuckDeadCountTotal = 5;
		game.back();
		game.run(0.5);
		// The home button on the LevelSkip popup, below skip at (400, 190).
		game.tap(400, 290);
		game.run(1);
		assertTrue(game.scene() instanceof LevelScene);
	}
}
