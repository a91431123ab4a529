package com.syvivel.bounceball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvivel.bounceball.scene.LevelEditorScene;
import com.syvivel.bounceball.scene.ShareScene;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level editor and its upload to the map store. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	static final int ERASER = 0, PLAYER = 1, STARS = 2, BRICKS = 3, ITEMS = 6, PLAY = 1, UPLOAD = 2;

	@Test
	public void editorPlacesAndErasesTilesAndRefusesPlayWithoutPlayerOrStar() {
		Game game = StoreTest.store();
		game.tap(690, 40);
		game.run(1);
		assertTrue(game.scene() instanceof LevelEditorScene);
		assertRefused(game, PLAY, "Place a player.");
		pick(game, PLAYER, false);
		cell(game, 6, 13);
		cell(game, 8, 13); // one player a map: this one takes the place of the first
		assertEquals(1, tiles(game));
		assertRefused(game, PLAY, "Place at least one star.");
		pick(game, STARS, true);
		cell(game, 10, 13);
		assertEquals(2, tiles(game));
		pick(game, ERASER, false);
		cell(game, 10, 13);
		assertEquals(1, tiles(game));
		assertRefused(game, PLAY, "Place at least one star.");
		assertRefused(game, UPLOAD, "Clear the level before uploading.");

		game.back();
		assertEquals("The level was changed. Leave the level editor?", Game.message());
		game.press("No");
		game.run(1);
		assertTrue(game.scene() instanceof LevelEditorScene);
		game.back();
		game.press("Yes");
		game.run(1);
		assertTrue(game.scene() instanceof ShareScene);
	}

	@Test
	public void aClearedLevelUploadsAndTheStoreListsItByItsAuthor() {
		Game game = StoreTest.store();
		publish(game, "Corridor One", "maker@example.com");
		assertTrue(game.scene() instanceof ShareScene);
		assertTrue(game.screen(), game.screen().contains("1 - Corridor One\" at (20, 92)"));
		assertTrue(game.screen().contains("\"By maker@example.com\" at (330, 125)"));
	}

	@Test
	public void anUploadWithoutAnAccountOrUnderATakenNameIsRefused() {
		Game game = StoreTest.store();
		publish(game, "Taken Name", "maker@example.com");
		buildAndClear(game);
		name(game, "Taken Name");
		game.account("");
		game.until(() -> Game.message() != null);
		assertEquals("Could not get your account.", Game.message());
		game.press("OK");
		name(game, "Taken Name");
		game.account("maker@example.com");
		game.until(() -> Game.message() != null);
		assertEquals("That name is taken. Choose another name.", Game.message());
		game.type("Taken Name Too");
		game.press("OK");
		game.account("maker@example.com");
		game.until(() -> "Upload complete.".equals(Game.message()));
		assertTrue(game.screen().contains("1 - Taken Name Too\""));
	}

	@Test
	public void aTestRunLeftBeforeItsStarsLeavesClassicLevelOneItsOwnCount() {
		Game game = StoreTest.store();
		buildAndPlay(game);
		game.back(); // stops the test run before a star is eaten
		game.back();
		game.press("Yes");
		game.run(1);
		game.back();
		game.run(1);
		game.tap(135, 205); // PLAY, CLASSIC, world 1, level 1, EASY
		game.run(1);
		game.tap(135, 205);
		game.run(1);
		game.tap(300, 300);
		game.tap(100, 110);
		game.tap(515, 430);
		game.run(1);
		assertTrue(game.screen(), game.screen().contains("level 1-1, stars 0 of 3"));
		game.clearLevel();
	}

	/** From the map store: builds a level in the editor, clears it, uploads it and is back in the store. */
	@Test
	public void aTilePaintedOverTheSecondPowerStaysWhenPowerIsPlacedElsewhere() {
		Game game = StoreTest.store();
		game.tap(690, 40);
		game.run(1);
		game.tap(64 * ITEMS + 32, 32);
		game.tap(480, 96); // the second Power of the item list
		cell(game, 5, 10);
		pick(game, BRICKS, true);
		cell(game, 5, 10);
		game.tap(64 * ITEMS + 32, 32);
		game.tap(416, 96); // the first Power: one a map, so it takes the place of any other
		cell(game, 9, 10);
		assertEquals(2, tiles(game));
	}

	static void publish(Game game, String name, String account) {
		buildAndClear(game);
		name(game, name);
		game.account(account);
		game.until(() -> "Upload complete.".equals(Game.message()));
		game.press("OK");
		game.run(1);
	}

	/** buildAndPlay, and the right half is held until the level is cleared. */
	static void buildAndClear(Game game) {
		buildAndPlay(game);
		game.hold(600, 300, 4);
		assertEquals("Level cleared.", Game.message());
		game.press("OK");
	}

	/**
	 * NEW LEVEL, then a corridor one tile high, so the ball passes every cell of it: floor on row
	 * 14, ceiling on row 12, the ball at (6,13), stars at (10,13), (14,13), (18,13). PLAY.
	 */
	static void buildAndPlay(Game game) {
		game.tap(690, 40);
		game.run(1);
		pick(game, BRICKS, true);
		stroke(game, 14, 0, 24);
		stroke(game, 12, 3, 21);
		pick(game, PLAYER, false);
		cell(game, 6, 13);
		pick(game, STARS, true);
		for (int x : new int[] {10, 14, 18})
			cell(game, x, 13);
		menu(game, PLAY);
	}

	/** UPLOAD with this level name. */
	static void name(Game game, String name) {
		menu(game, UPLOAD);
		assertEquals("Enter a level name.", Game.message());
		game.type(name);
		game.press("OK");
	}

	static void assertRefused(Game game, int button, String message) {
		menu(game, button);
		assertEquals(message, Game.message());
		game.press("OK");
	}

	/** The MENU button, then PLAY or UPLOAD under it. */
	static void menu(Game game, int button) {
		game.tap(736, 32);
		game.tap(736, 32 + 64 * button);
		game.run(0.5);
	}

	/** A tile of the palette strip, and with a list of kinds the first of them. */
	static void pick(Game game, int bigTile, boolean first) {
		game.tap(64 * bigTile + 32, 32);
		if (first)
			game.tap(32, 96);
	}

	static void cell(Game game, int x, int y) {
		game.tap(32 * x + 16, 32 * y + 16);
	}

	/** One stroke along a row: each cell it passes gets the picked tile. */
	static void stroke(Game game, int y, int from, int to) {
		game.drag(32 * from + 16, 32 * y + 16, 32 * to + 16, 32 * y + 16);
	}

	/** The tiles placed on the editor's grid (the layer that also holds the grid lines). */
	static int tiles(Game game) {
		Entity grid = (Entity) ((Entity) game.scene().getChildByIndex(0)).getChildByIndex(0);
		int count = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildByIndex(i) instanceof Sprite)
				count++;
		return count;
	}
}
