/*
 * Robolectric tests of when ad views appear over the game, each driven through a fresh Game and
 * checked through the children of BounceBallActivity.Frame and the activity's static ad flags.
 * Levels are opened with the message sendMessage(1, 4, 101) followed by a run of the looper. The
 * ad-free test adds its paid SKU before the Game is built and undoes it in finally, because the
 * GameData singleton keeps the inventory.
 */
package com.syvivel.bounceball;

import static org.junit.Assert.*;

import android.view.View;

import com.badlogic.gdx.physics.box2d.Body;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syvivel.ad.Admob;
import com.syvivel.ad.AdmobInter;
import com.syvivel.bounceball.ui.CloseAdmob;
import com.syvivel.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The ads: the banner in play, the interstitial every 10 clears, the exit panel, and ad-free. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Frame's child 0 is the view Game.touch sends touches to, so any second child is the ad view
	 * shown over it; with one child this returns null.
	 */
	private static View adView() {
		return BounceBallActivity.Frame.getChildCount() > 1 ? BounceBallActivity.Frame.getChildAt(1) : null;
	}

	@Test
	public void aLevelTurnsTheBannerOnAndTheBallRisingIntoItTurnsItOff() {
		Game game = new Game();
		assertFalse(game.data().getInventory().hasAdFree());
		BounceBallActivity.sendMessage(1, 4, 101);
		game.run(1);
		assertTrue(BounceBallActivity.IsShowindAD);
		View banner = adView();
		assertTrue(banner instanceof net.daum.adam.publisher.AdView);
		assertEquals(0, banner.getTop());
		assertEquals(50, BounceBallActivity.ScreenADEndY, 0.01f);

		final Body ball = game.player().getBody();
		// The Box2D body is changed on the engine's update thread rather than the test thread; a y
		// velocity of -30 sends the ball upward, toward the banner band that ends at ScreenADEndY
		// 50.
		game.activity.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				ball.setLinearVelocity(0, -30);
			}
		});
		game.run(1);
		assertFalse(BounceBallActivity.IsShowindAD);
		assertNull(banner.getParent());
	}

	@Test
	public void theNinthClearLoadsTheInterstitialAndTheTenthShowsIt() throws Exception {
		Game game = new Game();
		// Reflection reads the private interstitial of the activity's AdmobInter, so its loaded
		// state can be checked after each clear.
		Field field = AdmobInter.class.getDeclaredField("interstitialAd");
		field.setAccessible(true);
		InterstitialAd interstitial = (InterstitialAd) field.get(game.activity.mAdmobInter);
		BounceBallActivity.sendMessage(1, 4, 101);
		game.run(1);
		for (int clear = 1; clear <= 10; clear++) {
			game.clearLevel();
			// LevelComplete swaps the banner for the rectangle on its board.
			assertTrue(adView() instanceof AdView);
			assertEquals(14, adView().getX(), 0.01f);
			game.tap(594, 385);
			game.run(1);
			assertTrue(adView() instanceof net.daum.adam.publisher.AdView);
			// This is true only on the ninth pass; after the tenth clear it is expected false
			// again.
			assertEquals(clear == 9, interstitial.isLoaded());
		}
	}

	@Test
	public void backOnTheMainMenuTogglesTheCloseAdPanelWhoseNoHidesItAndYesEndsTheGame() {
		Game game = new Game();
		// Game.until also sleeps in real time, which gives Admob's thread the chance to set the
		// flag.
		game.until(() -> Admob.CanUseRectAD); // set by Admob's own thread
		// The panel is opened twice: back closes it the first time, and the tap at (300, 440)
		// closes it the second time.
		for (int i = 0; i < 2; i++) {
			game.back();
			assertNotNull(game.shown(CloseAdmob.class));
			assertTrue(adView() instanceof AdView);
			assertEquals(250, adView().getX(), 0.01f);
			Admob.SetRectADPositionInScreen(30, 40);
			assertEquals(40, adView().getY(), 0.01f);
			if (i == 0)
				game.back();
			else
				game.tap(300, 440);
			assertNull(game.shown(CloseAdmob.class));
			assertNull(adView());
		}
		assertFalse(game.activity.isFinishing());

		game.back();
		// This third opening is answered at (500, 440), which finishes the activity.
		game.tap(500, 440);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void aPaidAdFreeStopsEveryAdAndBackOffersTheExitDialog() {
		// The SKU is added before new Game() so that the inventory already reports ad-free at
		// startup.
		IabHelper.sTestPaidSkus.add("ad_free");
		try {
			Game game = new Game();
			assertTrue(game.data().getInventory().hasAdFree());
			BounceBallActivity.sendMessage(1, 4, 101);
			game.run(1);
			assertFalse(BounceBallActivity.IsShowindAD);
			assertNull(adView());

			// No rectangle ad: back on the main menu asks with the plain exit dialog, whose YES
			// ends the game.
			BounceBallActivity.sendMessage(1, 1, 0);
			game.run(1);
			game.back();
			assertNull(game.shown(CloseAdmob.class));
			assertEquals(game.activity.getString(com.syvivel.bouneball.R.string.popup_main_Exit), Game.message());
			game.press("Yes");
			assertTrue(game.activity.isFinishing());
		} finally {
			// The inventory lives on in the GameData singleton, as it would in one process.
			IabHelper.sTestPaidSkus.clear();
			com.syvivel.data.GameData.getInstance().getInventory().setHasAdFree(false);
		}
	}
}
