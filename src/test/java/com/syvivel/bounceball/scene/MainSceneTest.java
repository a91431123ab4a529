/*
 * Checks the main menu through the Game harness: its labels, the PLAY group that swaps in CLASSIC
 * and SOCIAL, the option toggles and how the sound and option data read them back, the map store's
 * no-network message and the social-page link. Each test starts from a fresh Game. The buttons are
 * found only by screen coordinates.
 */
package com.syvivel.bounceball.scene;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;

import com.syvivel.bounceball.Game;
import com.syvivel.bouneball.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainSceneTest {
	private Game game;

	@Before
	public void start() {
		game = new Game();
	}

	@Test
	public void startsOnTheMainMenu() {
		assertTrue(game.scene() instanceof MainScene);
		String screen = game.screen();
		for (String label : new String[]{"\"PLAY\"", "\"OPTION\"", "\"SAVE\"", "\"MAP Store\""})
			assertTrue(screen, screen.contains(label));
		assertFalse(screen, screen.contains("\"CLASSIC\""));
	}

	@Test
	public void playShowsThePlayGroupAndClassicOpensWorldSelect() {
		// PLAY. After the group swaps, CLASSIC sits at the same point, so the second tap below
		// opens the world select.
		game.tap(135, 205);
		game.run(1);
		String screen = game.screen();
		assertTrue(screen, screen.contains("\"CLASSIC\" at (40, 180)") && screen.contains("\"SOCIAL\""));
		assertFalse(screen, screen.contains("\"PLAY\""));
		game.tap(135, 205);
		game.run(1);
		assertTrue(game.scene() instanceof WorldScene);
	}

	@Test
	public void soundTogglesThePreferenceAndWhatSoundDataPlays() {
		ShadowSoundPool pool = shadowOf(game.activity.getEngine().getSoundManager().getSoundPool());
		// Opens OPTION. Inside it, (135, 205) toggles sound and (135, 315) cycles the effect.
		game.tap(135, 315);
		game.run(1);
		// Cleared here so the checks only see what plays after the sound is turned off.
		pool.clearPlayed();
		game.tap(135, 205);
		assertFalse(game.activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("sound", true));
		game.data().getSound().star();
		// Turning sound off plays no button sound, and a star sound asked for afterwards is silent
		// too.
		assertFalse(pool.wasPathPlayed("sound/star.ogg") || pool.wasPathPlayed("sound/button.ogg"));
		game.tap(135, 205);
		assertTrue(game.activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("sound", false));
		assertTrue(pool.wasPathPlayed("sound/button.ogg"));
	}

	@Test
	public void effectCyclesAndOptionDataAnswersIt() {
		game.tap(135, 315);
		game.run(1);
		// Three taps must read back 1, then 0, then 2. After every tap, the preference and both
		// OptionData getters must agree.
		for (int expected : new int[]{1, 0, 2}) {
			game.tap(135, 315);
			assertEquals(expected, game.activity.getSharedPreferences("effect", Context.MODE_PRIVATE).getInt("global", -1));
			assertEquals(expected, game.data().getOption().getStarEffect());
			assertEquals(expected, game.data().getOption().getAsteroidEffect());
		}
	}

	@Test
	public void mapStoreWithoutNetworkSaysSo() {
		// The message is read through the static Game.message(), and the scene stays MainScene
		// instead of opening the store.
		game.offline();
		game.tap(665, 205);
		assertEquals(game.activity.getString(R.string.sharemap_newlevel_no_network), Game.message());
		assertTrue(game.scene() instanceof MainScene);
	}

	@Test
	public void facebookOpensItsPage() {
		game.tap(752, 432);
		// The corner button starts a view intent for its page instead of changing scene.
		Intent intent = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.facebook.com/ExampleStudio", intent.getDataString());
	}
}
