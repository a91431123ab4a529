/*
 * Stores every stage of world 1 as cleared on easy and hard, then opens the world strip through
 * PLAY and CLASSIC. It checks the star marks on the first two world buttons, then the arrow taps
 * that jump to the far end and back. Last, a 100 px drag must move the strip a whole 600 px step.
 */
package com.syvivel.bounceball.scene;

import static org.junit.Assert.*;

import android.view.MotionEvent;

import com.syvivel.bounceball.Game;
import com.syvivel.bounceball.ui.WorldButton;
import com.syvivel.sql.SQLStage;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldSceneTest {

	/**
	 * A button's child at the star index is that star's mark.
	 */
	private static boolean shown(WorldButton button, int star) {
		return ((Entity) button.getChildByIndex(star)).isVisible();
	}

	private static float sceneX(WorldButton button) {
		return button.convertLocalToSceneCoordinates(0, 0)[0];
	}

	@Test
	public void showsStoredStarsAndItsArrowsAndDragMoveTheStrip() {
		Game game = new Game();
		for (int level = 1; level <= 21; level++) {
			SQLStage stage = new SQLStage();
			stage.setWorld(1);
			stage.setLevel(level);
			stage.setClearEasy(true);
			stage.setClearHard(true);
			game.data().getSQL().updateLevel(stage);
		}
		// The flag is static and makes the scene read the new rows instead of world info it
		// already holds.
		WorldScene.NeedReloadWorldInfo = true;
		game.tap(135, 205);
		game.run(1);
		game.tap(135, 205);
		game.run(1);

		WorldButton first = game.find(WorldButton.class).get(0), second = game.find(WorldButton.class).get(1);
		assertTrue(shown(first, 0) && shown(first, 2));
		assertFalse(shown(second, 0));
		assertEquals(200, sceneX(first), 0.5f);

		// The right arrow sends the first button past −8000, and the left arrow at (25, 425)
		// brings it back to 200.
		game.tap(730, 425);
		game.run(1);
		assertTrue(sceneX(first) < -8000);
		game.tap(25, 425);
		game.run(1);
		assertEquals(200, sceneX(first), 0.5f);

		game.touch(MotionEvent.ACTION_DOWN, 500, 300);
		game.touch(MotionEvent.ACTION_MOVE, 400, 300);
		game.touch(MotionEvent.ACTION_UP, 400, 300);
		game.run(1);
		// A drag of only 100 px left moves the first button from 200 to −400, a full step of 600.
		assertEquals(-400, sceneX(first), 0.5f);
		assertTrue(game.scene() instanceof WorldScene);
	}
}
