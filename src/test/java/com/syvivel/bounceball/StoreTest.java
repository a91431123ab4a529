package com.syvivel.bounceball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvivel.bounceball.scene.GameScene;
import com.syvivel.bounceball.scene.ShareScene;
import com.syvivel.util.RaonServer;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map store with maps uploaded from the editor. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	static final String ROW = "1 - %s\" at (20, 92)";

	@Test
	public void searchAndMyMapsFindAnUploadedMap() {
		Game game = store();
		EditorTest.publish(game, "Findable Level", "finder@example.com");
		EditorTest.publish(game, "Another Level", "someone@example.com");
		game.tap(488, 42); // SEARCH opens SEARCH OTHERS and MY MAPS under it
		game.tap(488, 106);
		game.run(0.5);
		assertEquals("Enter search text.", Game.message());
		game.type("f"); // one letter is too short: the question comes again
		game.press("OK");
		game.run(0.5);
		game.type("findable");
		game.press("OK");
		game.run(1);
		assertTrue(game.screen().contains(String.format(ROW, "Findable Level")));
		assertFalse(game.screen().contains("2 - "));

		myMaps(game, "someone@example.com");
		assertTrue(game.screen().contains(String.format(ROW, "Another Level")));
		assertFalse(game.screen().contains("Findable Level"));
		myMaps(game, "");
		assertEquals("Could not get your account.", Game.message());
	}

	@Test
	public void aPlayedMapCountsAPlayAndItsRatingReachesTheServer() {
		Game game = store();
		EditorTest.publish(game, "Rated Level", "rater@example.com");
		assertTrue(game.screen().contains("\"(0) / 0\""));
		game.tap(266, 122);
		game.run(1);
		assertTrue(game.screen().contains("[PLAY] 128x64 at (662, 406)"));
		Entity preview = (Entity) game.scene().getChildByIndex(3);
		assertEquals(3, preview.getChildCount()); // one batch a kind of tile: brick, ball, star

		game.tap(726, 438);
		game.run(0.1);
		assertTrue(game.scene() instanceof GameScene);
		game.hold(600, 300, 4);
		assertTrue(game.screen().contains("\"Cleared! Rate this map.\""));
		game.tap(322, 227); // the third star
		assertTrue(game.screen().contains("[IMSTAR] 64x64 at (280, 195)\n  [STAR] 64x64 at (280, 195)\n  [IMSTAR] 64x64 at (345, 195)\n"));
		game.tap(420, 307); // YES
		game.until(() -> game.scene() instanceof ShareScene);
		game.tap(74, 42); // NEWEST loads the list again
		game.run(1);
		assertTrue(game.screen().contains("\"(1) / 1\" at (180, 125)"));
		assertTrue(game.screen().contains("[STAR] 32x32 at (84, 119)\n  [IMSTAR] 32x32 at (116, 119)"));
	}

	@Test
	public void badReportsAMapAndOnlyItsAuthorMayRemoveIt() throws Exception {
		Game game = store();
		EditorTest.publish(game, "Doomed Level", "author@example.com");
		myMaps(game, "other@example.com");
		game.tap(74, 42);
		game.run(1);
		answer(game, "BAD", "Report this map as bad?");
		game.run(1);
		assertFalse(game.screen().contains("[BAD]"));
		assertEquals(1, RaonServer.GetMapList(RaonServer.DATE.All, RaonServer.SORT.Search, "Doomed Level", 0).getJSONObject(0).getInt("bad"));

		myMaps(game, "author@example.com");
		answer(game, "REMOVE", "Remove this map?");
		game.run(2);
		assertFalse(game.screen().contains("Doomed Level"));
		assertEquals(0, RaonServer.GetMapList(RaonServer.DATE.All, RaonServer.SORT.Search, "Doomed Level", 0).length());
	}

	/** The game at the map store. */
	static Game store() {
		Game game = new Game();
		game.tap(600, 205);
		game.run(1);
		return game;
	}

	/** Selects the first map, then its BAD or REMOVE button and yes to the question. */
	static void answer(Game game, String button, String question) {
		game.tap(266, 122);
		game.run(1);
		assertTrue(game.screen().contains("[" + button + "] 128x64 at (529, 406)"));
		game.tap(593, 438);
		assertEquals(question, Game.message());
		game.press("Yes");
	}

	/** SEARCH, MY MAPS, and the picker answered with this account ("" cancels it). */
	static void myMaps(Game game, String account) {
		game.tap(488, 42);
		game.tap(488, 170);
		game.account(account);
		game.run(1);
	}
}
