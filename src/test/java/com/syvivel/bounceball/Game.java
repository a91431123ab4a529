package com.syvivel.bounceball;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.scene.GameScene;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

	/** The scene's name, then each visible text with its place, and the dialog if one shows. */
	public String screen() {
		StringBuilder sb = new StringBuilder("scene: " + scene().getClass().getSimpleName() + "\n");
		if (scene() instanceof GameScene) {
			GameMap map = (GameMap) ((Entity) scene().getChildByIndex(1)).getChildByIndex(0);
			sb.append(String.format("  level %d-%d, stars %d of %d", GameMap.CurrentEpisode, GameMap.CurrentLevel, GameMap.GetAteStarCount(), map.getTotalStar()));
			if (map.getPlayer() != null)
				sb.append(String.format(", ball at (%.0f, %.0f)", map.getPlayer().getX(), map.getPlayer().getY()));
			sb.append('\n');
		}
		describe(scene(), 0, 0, sb);
		if (message() != null)
			sb.append("dialog: \"").append(message()).append("\"\n");
		sb.append(ads());
		return sb.toString();
	}

	private static void describe(Entity entity, float x, float y, StringBuilder sb) {
		if (!entity.isVisible())
			return;
		x += entity.getX();
		y += entity.getY();
		if (entity.getAlpha() <= 0) {
			// see-through itself; its children still show
		} else if (entity instanceof Text && onScreen(x, y)) {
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

	/** The entities of a class in the current screen, in tree order. */
	public <T> List<T> find(Class<T> type) {
		List<T> found = new ArrayList<>();
		find(scene(), type, found);
		return found;
	}

	private static <T> void find(IEntity entity, Class<T> type, List<T> found) {
		if (type.isInstance(entity))
			found.add(type.cast(entity));
		for (int i = 0; i < ((Entity) entity).getChildCount(); i++)
			find(((Entity) entity).getChildByIndex(i), type, found);
	}

	/** Neither Wi-Fi nor mobile data is connected. */
	public void offline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Runs the game in short steps that also give worker threads real time, until the condition holds (20 s at most). */
	public void until(java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			run(0.05);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out on:\n" + screen());
	}

	/** The dialog that shows on top (an alert or a progress dialog), or null. */
	public static android.app.Dialog shown() {
		java.util.List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i).isShowing())
				return dialogs.get(i);
		return null;
	}

	/** The message of the alert on top, or null (none, or a progress dialog). */
	public static String message() {
		android.app.Dialog dialog = shown();
		return dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog) ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null;
	}

	/** Presses the button with this text ("OK", "Yes", "No", "Cancel") of the dialog on top. */
	public void press(String text) {
		AlertDialog dialog = (AlertDialog) shown();
		for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
			android.widget.Button button = dialog == null ? null : dialog.getButton(which);
			if (button != null && button.getText().toString().equalsIgnoreCase(text)) {
				button.performClick();
				run(0.1);
				return;
			}
		}
		throw new AssertionError("no button " + text + " on:\n" + screen());
	}

	/** Types into the text field of the dialog on top. */
	public void type(String text) {
		find(shown().getWindow().getDecorView()).setText(text);
	}

	private static android.widget.EditText find(View view) {
		if (view instanceof android.widget.EditText)
			return (android.widget.EditText) view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.widget.EditText found = find(((android.view.ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Answers the account picker, once it opens, with this Google account; "" cancels it. */
	public void account(String name) {
		until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		if (name.isEmpty()) {
			shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_CANCELED, null);
		} else {
			shadowOf(android.accounts.AccountManager.get(activity)).addAccount(new android.accounts.Account(name, "com.google"));
			shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, name));
		}
		run(0.1);
	}

	/** A touch held here for the given seconds. */
	public void hold(float x, float y, double seconds) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(seconds);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A touch moved in a line, in steps of about 16 camera units. */
	public void drag(float x1, float y1, float x2, float y2) {
		int steps = Math.max(1, (int) (Math.hypot(x2 - x1, y2 - y1) / 16));
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.1);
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
