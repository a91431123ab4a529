/*
 * Lays out the level buttons in a grid and keeps at most one of them selected. Picking a level
 * slides the EASY and HARD buttons up to y 400. Clearing the selection slides them back to 500,
 * below the 480-high screen. setWorld must run before the scene shows, so that mWorld, the clear
 * marks and the locks match the chosen world. A start sends a scene-change message whose code
 * packs the world, the level and the difficulty.
 */
package com.syvivel.bounceball.scene;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.ui.Button;
import com.syvivel.bounceball.ui.IButton;
import com.syvivel.bounceball.ui.ILevelButton;
import com.syvivel.bounceball.ui.LevelButton;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.sql.SQL;

import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.util.modifier.ease.EaseExponentialOut;

/**
 * The classic level select: the 21 levels of one world, open up to the last unlocked stage. A
 * chosen level brings up EASY and HARD, which start it.
 */
public class LevelScene extends SceneEX {

	private int mWorld;
	private int mSelectedLevel;
	private LevelButton mSelectedLevelButton;
	/**
	 * The array index is the level number minus one.
	 */
	private LevelButton[] mLevelButtons = new LevelButton[21];
	private Text mTitle;
	private Button mEasyButton, mHardButton;

	public LevelScene() {
		Sprite bg = new Sprite(0, 0, 800, 480, GameData.getInstance().getTexturePack(TexturePacker.BACKGROUND_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		bg.setAlpha(0.5f);
		attachChild(bg);

		mTitle = new Text(300, 0, GameData.getInstance().getFont().getGame(), "World 00", GameData.getInstance().getEngine().getVertexBufferObjectManager());
		attachChild(mTitle);

		// Seven levels a row, three rows.
		for (int i = 0; i < 21; i++) {
			// For example, i = 9 lands in column 2 and row 1, at x 260 and y 170. The buttons are
			// made with world 0; the scene uses mWorld, not the button's world, when it starts a
			// level.
			mLevelButtons[i] = new LevelButton(0, i + 1, 60 + (i % 7) * 100, 70 + (i / 7) * 100, 80, 80);
			mLevelButtons[i].setListener(new ILevelButton() {
				public void onClick(int world, int level) {
					// A tap on a locked level does nothing: no sound and no selection.
					if (!mLevelButtons[level - 1].isUnLock())
						return;
					GameData.getInstance().getSound().button();
					// Only one level shows as selected: the previous one is cleared before the new
					// one is marked.
					if (mSelectedLevelButton != null)
						mSelectedLevelButton.setSelected(false);
					mSelectedLevel = level;
					mSelectedLevelButton = mLevelButtons[level - 1];
					mSelectedLevelButton.setSelected(true);
					moveStartButtons(400);
				}
			});
			registerTouchArea(mLevelButtons[i]);
			attachChild(mLevelButtons[i]);
		}

		// Easy adds 10000 to world * 100 + level, as SceneManager reads it.
		mEasyButton = new Button("EASY", 450, 500, 130, 60);
		mEasyButton.setListener(new IButton() {
			public void onClick(Button pButton) {
				start(mWorld * 100 + mSelectedLevel + 10000);
			}
		});
		mHardButton = new Button("HARD", 620, 500, 130, 60);
		mHardButton.setListener(new IButton() {
			public void onClick(Button pButton) {
				// For example, world 3 and level 5 give 305 here, and 10305 from EASY.
				start(mWorld * 100 + mSelectedLevel);
			}
		});
		registerTouchArea(mEasyButton);
		registerTouchArea(mHardButton);
		attachChild(mEasyButton);
		attachChild(mHardButton);
	}

	/**
	 * Shows the world's levels: open up to the last unlocked stage, each with its clear type.
	 */
	public void setWorld(int world) {
		mWorld = world;
		mTitle.setText("World " + world);
		clearSelection();
		SQL sql = GameData.getInstance().getSQL();
		int lastWorld = sql.getLastUnlockWorld();
		int lastLevel = sql.getLastUnlockLevel();
		for (int i = 0; i < 21; i++) {
			// The clear type first: it makes the level number opaque, which the lock then hides.
			mLevelButtons[i].setClearDefficult(sql.getCLearType(world, i + 1));
			// For example, with level 7 of world 2 as the last unlocked, world 1 is fully open,
			// world 2 opens levels 1 to 7, and world 3 is locked.
			mLevelButtons[i].setUnLock(world < lastWorld || (world == lastWorld && i + 1 <= lastLevel));
		}
		sql.close();
	}

	private void start(int code) {
		GameData.getInstance().getSound().button();
		// Clearing first means the scene shows no selection and no start buttons when the player
		// comes back to it.
		clearSelection();
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, code);
	}

	private void clearSelection() {
		if (mSelectedLevelButton != null) {
			mSelectedLevelButton.setSelected(false);
			mSelectedLevelButton = null;
		}
		moveStartButtons(500);
	}

	private void moveStartButtons(float y) {
		// Each slide starts from the button's current Y, so a slide that is cut short goes on from
		// wherever the button is.
		mEasyButton.registerEntityModifier(new MoveYModifier(0.5f, mEasyButton.getY(), y, EaseExponentialOut.getInstance()));
		mHardButton.registerEntityModifier(new MoveYModifier(0.5f, mHardButton.getY(), y, EaseExponentialOut.getInstance()));
	}

	@Override
	public boolean cancelKeyDown() {
		GameData.getInstance().getSound().button();
		clearSelection();
		// Back goes to world select; returning true tells the activity the key was handled.
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_WORLD, 0);
		return true;
	}
}
