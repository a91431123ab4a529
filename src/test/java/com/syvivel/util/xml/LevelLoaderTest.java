/*
 * Builds TMX map strings in code and plays them as share maps in GameScene. Each map is 25 by 15
 * tiles of 32 px, with gids stored little-endian, gzipped and base64-encoded. The tests check that
 * reloading a map leaves no physics connectors behind, that ad=false survives a following
 * property, that an asteroid breaks on a portal's wall, and that gid flag bits rotate spikes.
 */
package com.syvivel.util.xml;

import static org.junit.Assert.*;

import com.badlogic.gdx.physics.box2d.Body;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.Game;
import com.syvivel.bounceball.define.MAPMODE;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.object.SpikeBrick;
import com.syvivel.bounceball.scene.GameScene;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LevelLoaderTest {

	/** A map document as the editor writes it: 25x15 gids, little-endian, gzip, base64. */
	private static String tmx(int[][] gids) throws Exception {
		// 25 × 15 gids of 4 bytes each is 1500 bytes.
		ByteBuffer tiles = ByteBuffer.allocate(25 * 15 * 4).order(ByteOrder.LITTLE_ENDIAN);
		// Rows go out with y outer and x inner, while the array is indexed [x][y].
		for (int y = 0; y < 15; y++)
			for (int x = 0; x < 25; x++)
				tiles.putInt(gids[x][y]);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		// Closing the gzip stream writes its trailer before toByteArray reads the bytes.
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
			gzip.write(tiles.array());
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map version=\"1.0\" orientation=\"orthogonal\" width=\"25\" height=\"15\" tilewidth=\"32\" tileheight=\"32\">\n"
				+ "<layer name=\"map\" width=\"25\" height=\"15\">\n<data encoding=\"base64\" compression=\"gzip\">\n"
				+ Base64.getEncoder().encodeToString(zipped.toByteArray()) + "\n</data>\n</layer>\n</map>\n";
	}

	private static float spikeAngle(GameMap map, int x, int y) {
		SpikeBrick spike = (SpikeBrick) map.getObject(x, y);
		// The spike's first child carries its Box2D body as user data, and the body's angle is in
		// radians.
		return ((Body) ((Entity) spike.getChildByIndex(0)).getUserData()).getAngle();
	}

	/** A floor along the bottom row, the player and one star. */
	private static int[][] level() {
		// Gid 0 leaves a cell empty, and the whole bottom row y = 14 is filled.
		int[][] gids = new int[25][15];
		for (int x = 0; x < 25; x++)
			gids[x][14] = 1;
		gids[6][11] = 76;
		gids[10][13] = 77;
		return gids;
	}

	/** Plays the map as a map of the store. */
	private static GameScene play(Game game, int[][] gids) throws Exception {
		return play(game, tmx(gids));
	}

	private static GameScene play(Game game, String tmx) {
		// The scene manager's game scene is reused. Its mode and map are set before the message
		// that starts play.
		GameScene scene = (GameScene) game.data().getSceneManager().getGame();
		scene.setMapMode(MAPMODE.SHARE);
		scene.setShareMapTMX(1, tmx);
		BounceBallActivity.sendMessage(1, 4, 0);
		game.run(1);
		return scene;
	}

	@Test
	public void aMapLoadedAgainHoldsNoConnectorOfTheItemsItRemoved() throws Exception {
		Game game = new Game();
		int[][] gids = level();
		// Eight items go on row 5 at x = 2, 4, …, 16.
		int[] items = {81, 91, 92, 93, 95, 97, 109, 110};
		for (int i = 0; i < items.length; i++)
			gids[2 + 2 * i][5] = items[i];

		GameScene scene = play(game, gids);
		// The connector count with the map loaded once. After remove and a second load, it must be
		// the same, so none are left from the first load.
		int connectors = game.data().getPhysicsWorld().getPhysicsConnectorManager().size();
		scene.remove();
		game.run(0.5);
		play(game, gids);
		assertEquals(connectors, game.data().getPhysicsWorld().getPhysicsConnectorManager().size());
	}

	@Test
	public void aMapWithoutAdsKeepsThemOffWhenAnotherPropertyFollows() throws Exception {
		Game game = new Game();
		// ad=false is followed by another property, and ads must still be off after loading.
		String properties = "<properties>\n<property name=\"ad\" value=\"false\"/>\n<property name=\"author\" value=\"someone\"/>\n</properties>\n";
		play(game, tmx(level()).replace("<layer", properties + "<layer"));
		assertFalse(GameMap.isADMode());
	}

	@Test
	public void anAsteroidThatFallsOnAPortalsWallBreaksThere() throws Exception {
		Game game = new Game();
		int[][] gids = level();
		gids[18][2] = 72; // an asteroid generator over a blue portal whose mouth faces right
		gids[18][8] = 122;
		gids[22][5] = 122;
		play(game, gids);
		// Matches a 28 × 28 asteroid whose y is 230–299 (2[3-9]\d) or 300–499 ([34]\d\d). None may
		// appear in thirty steps of 0.1 s.
		Pattern belowThePortalsTop = Pattern.compile("\\[ASTEROID\\] 28x28 at \\(\\d+, (2[3-9]\\d|[34]\\d\\d)\\)");
		for (int i = 0; i < 30; i++) {
			game.run(0.1);
			assertFalse(game.screen(), belowThePortalsTop.matcher(game.screen()).find());
		}
	}

	@Test
	public void gidsAreLittleEndianAndCarryTheRotationFlags() throws Exception {
		Game game = new Game();
		int[][] gids = level();
		gids[2][13] = 16;
		// In TMX flag bits, 0xa0000000 sets the horizontal and diagonal flips, a quarter turn, and
		// 0xc0000000 sets both mirror flips, a half turn. The low bits stay gid 16.
		gids[3][13] = 16 | 0xa0000000;
		gids[4][13] = 16 | 0xc0000000;

		GameScene scene = play(game, gids);
		// The scene's child 1 holds the GameMap as its first child.
		GameMap map = (GameMap) ((Entity) scene.getChildByIndex(1)).getChildByIndex(0);
		assertNotNull(map.getPlayer());
		assertEquals(1, map.getTotalStar());
		// The floor runs from x 1 to 24 on row 14, and the row above it is empty.
		assertTrue(map.isWall(1, 14) && map.isWall(24, 14) && !map.isWall(1, 13));
		assertEquals(0, spikeAngle(map, 2, 13), 1e-3);
		assertEquals(Math.PI / 2, spikeAngle(map, 3, 13), 1e-3);
		assertEquals(Math.PI, spikeAngle(map, 4, 13), 1e-3);
	}
}
