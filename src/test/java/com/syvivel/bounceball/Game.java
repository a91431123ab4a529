package com.syvivel.bounceball;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part: starts the game under Robolectric, runs it, touches it and tells what the
 * screen shows. Used by Launch and by the tests.
 */
public class Game {
	public final ActivityController<BounceBallActivity> controller;
	public final BounceBallActivity activity;

	public Game() {
		localserver.LocalServer.start();
		controller = Robolectric.buildActivity(BounceBallActivity.class).setup();
		activity = controller.get();
		run(1);
	}

	/** Lets the engine and the main thread run for the given seconds. */
	public void run(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** A touch at camera coordinates, held for a tenth of a second. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.1);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.1);
	}

	public void touch(int action, float x, float y) {
		View view = BounceBallActivity.Frame.getChildAt(0);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x * BounceBallActivity.ScreenPerCamera.x, y * BounceBallActivity.ScreenPerCamera.y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.1);
	}

	/** The screen the engine shows: the innermost child scene. */
	public Scene scene() {
		Scene scene = activity.getEngine().getScene();
		while (scene.getChildScene() != null)
			scene = scene.getChildScene();
		return scene;
	}

	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The scene's name, then each visible text with its place, and the dialog if one shows. */
	public String screen() {
		StringBuilder sb = new StringBuilder("scene: " + scene().getClass().getSimpleName() + "\n");
		describe(scene(), 0, 0, sb);
		AlertDialog dialog = dialog();
		if (dialog != null)
			sb.append("dialog: \"").append(shadowOf(dialog).getMessage()).append("\"\n");
		return sb.toString();
	}

	private static void describe(Entity entity, float x, float y, StringBuilder sb) {
		if (!entity.isVisible() || entity.getAlpha() <= 0)
			return;
		x += entity.getX();
		y += entity.getY();
		if (entity instanceof Text && onScreen(x, y)) {
			Entity parent = (Entity) entity.getParent();
			sb.append(String.format("  \"%s\" at (%.0f, %.0f)", ((Text) entity).getText(), x, y));
			if (parent instanceof RectangularShape && parent.getChildCount() <= 3)
				sb.append(String.format(" on a %.0fx%.0f button at (%.0f, %.0f)", ((RectangularShape) parent).getWidth(), ((RectangularShape) parent).getHeight(), x - entity.getX(), y - entity.getY()));
			sb.append('\n');
		} else if (entity instanceof Sprite && ((Sprite) entity).getTextureRegion() instanceof TexturePackerTextureRegion && onScreen(x, y)) {
			Sprite sprite = (Sprite) entity;
			sb.append(String.format("  [%s] %.0fx%.0f at (%.0f, %.0f)\n", REGIONS.get(((TexturePackerTextureRegion) sprite.getTextureRegion()).getID()), sprite.getWidth(), sprite.getHeight(), x, y));
		}
		for (int i = 0; i < entity.getChildCount(); i++)
			describe((Entity) entity.getChildByIndex(i), x, y, sb);
	}

	/** The texture pack's region names by id, as TexturePacker names them. */
	private static final Map<Integer, String> REGIONS = new HashMap<>();
	static {
		for (Field field : TexturePacker.class.getFields()) {
			try {
				REGIONS.put(field.getInt(null), field.getName().replace("_ID", ""));
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean onScreen(float x, float y) {
		float left = GameData.getInstance().getCamera().getXMin();
		return left <= x && x < left + 800 && 0 <= y && y < 480;
	}

	public GameData data() {
		return GameData.getInstance();
	}

	/** The scene's child of that type (an overlay such as LevelComplete or CloseAdmob), or null. */
	public <T> T shown(Class<T> type) {
		for (int i = 0; i < scene().getChildCount(); i++)
			if (type.isInstance(scene().getChildByIndex(i)))
				return type.cast(scene().getChildByIndex(i));
		return null;
	}

	/** The ball of the level on screen. */
	public com.syvivel.bounceball.object.Player player() {
		return ((com.syvivel.bounceball.gamemanager.GameMap) ((Entity) scene().getChildByIndex(1)).getChildByIndex(0)).getPlayer();
	}

	/**
	 * Plays the placeholder level on screen to its clear, holding a touch on the right half (again
	 * after a death), until LevelComplete's NEXT LEVEL button at (444, 337) takes touches.
	 */
	public void clearLevel() {
		for (int tries = 0; shown(com.syvivel.bounceball.ui.LevelComplete.class) == null; tries++) {
			if (tries == 10)
				throw new AssertionError("the level was not cleared");
			touch(MotionEvent.ACTION_DOWN, 600, 300);
			for (int i = 0; i < 20 && shown(com.syvivel.bounceball.ui.LevelComplete.class) == null; i++)
				run(0.25);
			touch(MotionEvent.ACTION_UP, 600, 300);
		}
		run(3.5);
	}

	/** The ad views over the game (the banner, the rectangle), each with its place in screen pixels. */
	public String ads() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < BounceBallActivity.Frame.getChildCount(); i++) {
			View view = BounceBallActivity.Frame.getChildAt(i);
			sb.append(String.format("  ad view %s %dx%d at (%.0f, %.0f)\n", view.getClass().getName(), view.getWidth(), view.getHeight(), view.getX(), view.getY()));
		}
		return sb.toString();
	}
}
