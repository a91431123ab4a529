package com.syvivel.bounceball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.scene.WorldScene;
import com.syvivel.bounceball.ui.WorldButton;
import com.syvivel.sql.SQLStage;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** SAVE: backup and restore of the progress, and the dialogs without a network. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Test
	public void backupThenRestoreBringsBackTheClearedLevels() {
		Game game = new Game();
		WorldScene.NeedReloadWorldInfo = true; // as at a process start: an earlier test may have left it false
		for (int level = 1; level <= 21; level++) {
			SQLStage stage = new SQLStage();
			stage.setWorld(1);
			stage.setLevel(level);
			stage.setClearHard(true);
			game.data().getSQL().updateLevel(stage);
		}
		save(game);
		assertEquals("Backup complete.", answer(game, BACKUP, "saver@example.com"));
		game.data().getSQL().getWritableDatabase().delete("stage", null, null);
		assertEquals("No backup for this id", answer(game, RESTORE, "nobody@example.com"));
		game.tap(135, 425); // BACK
		game.run(1);
		assertFalse(worldOneCleared(game));

		save(game);
		assertEquals("Restore complete.", answer(game, RESTORE, "saver@example.com"));
		assertEquals(2, GameMap.StuckWorld);
		assertEquals(1, GameMap.StuckLevel);
		game.tap(135, 425); // BACK
		game.run(1);
		assertTrue(worldOneCleared(game));
	}

	@Test
	public void withoutANetworkTheStoreAndTheBackupSaySo() {
		Game game = new Game();
		game.tap(600, 205); // MAP Store, while the network is up
		game.run(1);
		ConnectivityManager network = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		game.tap(690, 40); // NEW LEVEL
		assertEquals("No network connection.", Game.message());
		game.press("OK");
		game.back();
		game.run(1);
		game.tap(600, 205);
		assertEquals("No network connection.", Game.message());
		game.press("OK");

		save(game);
		assertEquals("Not connected to a network.", answer(game, BACKUP, "saver@example.com"));
		assertEquals("Not connected to a network.", answer(game, RESTORE, "saver@example.com"));
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a device with no mobile radio
		assertEquals("Not connected to a network.", answer(game, BACKUP, "saver@example.com"));
	}

	static final float BACKUP = 205, RESTORE = 315;

	/** From the main menu to its SAVE group. */
	static void save(Game game) {
		game.tap(135, 425);
		game.run(1);
	}

	/** BACKUP or RESTORE, yes to its question and this account: the message it ends with. */
	static String answer(Game game, float button, String account) {
		game.tap(135, button);
		assertEquals(button == BACKUP ? "Save your progress on the server?" : "Replace your progress with the one saved on the server?", Game.message());
		game.press("Yes");
		game.account(account);
		game.until(() -> Game.message() != null);
		String message = Game.message();
		game.press("OK");
		return message;
	}

	/** From the main menu: PLAY, CLASSIC; whether world 1 shows as cleared on HARD; back to the main menu. */
	static boolean worldOneCleared(Game game) {
		game.tap(135, 205);
		game.run(1);
		game.tap(135, 205);
		game.run(1);
		WorldButton world = find(game.scene());
		boolean cleared = ((Entity) world.getChildByIndex(4)).isVisible(); // its HARD label
		game.back(); // to the play group
		game.run(1);
		game.tap(135, 425); // its BACK
		game.run(1);
		return cleared;
	}

	static WorldButton find(Entity entity) {
		if (entity instanceof WorldButton)
			return (WorldButton) entity;
		for (int i = 0; i < entity.getChildCount(); i++) {
			WorldButton found = find((Entity) entity.getChildByIndex(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
