/*
 * Builds an in-game modal dialog as an AndEngine entity. It has a half-transparent black overlay
 * that swallows touches, a centered panel with a title and a message, and up to two optional
 * buttons near the panel's bottom. The constructor registers the overlay on the given scene and
 * switches touch traversal to front-to-back, and remove() undoes both, so the two calls belong
 * together. Buttons are built and replaced on the engine's update thread. On an action-up touch,
 * each button plays the button sound and passes the dialog itself to its listener.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.bouncyball.listener.IClickListener;
import com.syvivel.data.GameData;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.color.Color;

public class RaonDialog extends Entity {
	/**
	 * Panel size in pixels, centered on an 800 by 480 screen: x = 400 - 600/2 = 100 and y = 240 -
	 * 330/2 = 75.
	 */
	private static int WIDTH = 600;
	private static int HEIGHT = 330;
	private Rectangle mFade;

	private Sprite mDialogBackground;
	private Sprite mButtonCancel;
	private Sprite mButtonOK;

	private Text mTitle;
	private Text mMessage;

	private Scene mScene;

	/**
	 * Dark grey shared by the title, the message and both button labels.
	 */
	private static Color mColor = new Color(0.2f, 0.2f, 0.2f);

	public RaonDialog(Scene pScene) {
		super(0, 0);
		mScene = pScene;
		mDialogBackground = new Sprite(400 - WIDTH / 2, 240 - HEIGHT / 2,
				WIDTH, HEIGHT, GameData.getInstance().getTexturePack(10),
				GameData.getInstance().getEngine().getVertexBufferObjectManager());

		// Semi-transparent overlay covering the whole screen behind the dialog
		mFade = new Rectangle(0, 0, 800, 480, GameData.getInstance().getEngine()
				.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Returning true consumes the touch, so touch areas behind the dialog do not
				// receive it.
				return true;
			}
		};

		mFade.setColor(0, 0, 0);
		mFade.setAlpha(0.5f);

		this.attachChild(mFade);
		this.attachChild(mDialogBackground);
		
		pScene.registerTouchArea(mFade);
		// Newest areas first, so the buttons get a touch before the overlay swallows it.
		pScene.setOnAreaTouchTraversalFrontToBack();

		// The 50 and 200 are the character capacities of the two Text objects, fixed here, and
		// setConent cannot raise them. Both texts are children of the panel, so their positions
		// are relative to its top-left corner.
		mTitle = new Text(20, 7, GameData.getInstance().getFont().getSystemBig(), "",
				50, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mTitle.setColor(mColor);

		mDialogBackground.attachChild(mTitle);

		mMessage = new Text(20, 60, GameData.getInstance().getFont().getSystemBig(), "", 200,
				GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mMessage.setColor(mColor);

		mDialogBackground.attachChild(mMessage);

	}

	/**
	 * Each part is detached and disposed, and each registered touch area is unregistered. Touch
	 * traversal then goes back to back-to-front. Fields are nulled along the way, so a second call
	 * finds nothing to do.
	 */
	public void remove() {
		if (mTitle != null) {
			mTitle.detachSelf();
			mTitle.dispose();
			mTitle = null;
		}

		if (mMessage != null) {
			mMessage.detachSelf();
			mMessage.dispose();
			mMessage = null;
		}

		if (this.mButtonOK != null && this.mScene != null) {
			this.mScene.unregisterTouchArea(this.mButtonOK);
			this.mButtonOK.detachChildren();
			this.mButtonOK.detachSelf();
			this.mButtonOK.dispose();
			this.mButtonOK = null;

		}

		if (this.mButtonCancel != null && this.mScene != null) {
			this.mScene.unregisterTouchArea(this.mButtonCancel);
			this.mButtonCancel.detachChildren();
			this.mButtonCancel.detachSelf();
			this.mButtonCancel.dispose();
			this.mButtonCancel = null;
		}

		if (this.mDialogBackground != null) {
			this.mDialogBackground.detachSelf();
			this.mDialogBackground.dispose();
			this.mDialogBackground = null;
		}

		if (this.mFade != null) {
			this.mScene.unregisterTouchArea(this.mFade);
			this.mFade.detachSelf();
			this.mFade.dispose();
			this.mFade = null;
			this.mScene.setOnAreaTouchTraversalBackToFront();
		}
		mScene = null;
	}

	/**
	 * Reads the Text fields directly, so it has to run before remove() nulls them.
	 */
	public void setConent(String title, String message) {
		mTitle.setText(title);
		mMessage.setText(message);
	}

	public void setButtonOK(final TexturePackerTextureRegion texture,
			final String text, final IClickListener l) {
		// The swap is queued to the engine's update loop, so the new button exists only after the
		// runnable has run.
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				// An earlier OK button is unregistered and disposed along with its label, so a
				// null texture just removes it.
				if (mButtonOK != null) {
					mScene.unregisterTouchArea(mButtonOK);
					mButtonOK.detachChildren();
					mButtonOK.detachSelf();
					mButtonOK.dispose();
					mButtonOK = null;
				}
				
				if (texture != null) {

					// Centered on the panel at y 244: a 200-wide texture on the 600-wide panel
					// gives x = 300 - 100 = 200.
					mButtonOK = new Sprite(mDialogBackground.getWidth() / 2
							- texture.getWidth() / 2, 244, texture,
							GameData.getInstance().getEngine().getVertexBufferObjectManager()) {
						@Override
						public boolean onAreaTouched(
								TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY) {
							if (pSceneTouchEvent.isActionUp()) {
								GameData.getInstance().getSound().button();
								l.onClick(RaonDialog.this);
							}
							// Returning false lets the touch continue to areas behind, where the
							// overlay consumes it.
							return false;
						}
					};

					// The shift below checks whether a cancel button exists when this runnable
					// runs. With a 200-wide texture, x becomes 200 - 100 - 40 = 60.
					mDialogBackground.attachChild(mButtonOK);
					mScene.registerTouchArea(mButtonOK);

					// Shift left to make room for the cancel button
					if (mButtonCancel != null)
						mButtonOK.setX(mButtonOK.getX()
								- mButtonOK.getWidth() / 2 - 40);

					if (text != null) {
						Text textSprite = new Text(0, 15, GameData.getInstance().getFont().getSystemBig(),
								text, GameData.getInstance().getEngine().getVertexBufferObjectManager());
						// A 200-wide button and 80-wide text give x = 100 - 40 = 60.
						textSprite.setX(mButtonOK.getWidth() / 2
								- textSprite.getWidth() / 2);
						textSprite.setColor(mColor);
						mButtonOK.attachChild(textSprite);
					}
				}
			}
		});

	}

	public void setButtonCancel(
			final TexturePackerTextureRegion texture, final String text, final IClickListener l) {
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (mButtonCancel != null) {
					mScene.unregisterTouchArea(mButtonCancel);
					mButtonCancel.detachSelf();
					mButtonCancel.dispose();
					mButtonCancel = null;
					
				}
				
				if (texture != null) {
					
					// Starts from the same centered x as OK. With a 200-wide texture and OK
					// present, the shift below moves it to 200 + 100 + 40 = 340.
					mButtonCancel = new Sprite(
							mDialogBackground.getWidth() / 2
									- texture.getWidth() / 2, 244,
							texture, GameData.getInstance().getEngine().getVertexBufferObjectManager()) {
						@Override
						public boolean onAreaTouched(
								TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY) {
							if (pSceneTouchEvent.isActionUp()) {
								GameData.getInstance().getSound().button();
								l.onClick(RaonDialog.this);
							}
							// Unlike the OK button, this consumes the touch.
							return true;
						}
					};
					
					// Attached to the panel, so its coordinates are relative to the panel as
					// OK's are.
					mDialogBackground.attachChild(mButtonCancel);
					mScene.registerTouchArea(mButtonCancel);
					// Shift right to make room for the OK button
					if (mButtonOK != null)
						mButtonCancel.setX(mButtonCancel.getX()
								+ mButtonCancel.getWidth() / 2 + 40);
					
					if (text != null) {
						Text textSprite = new Text(0, 15, GameData.getInstance().getFont().getSystemBig(),
								text, GameData.getInstance().getEngine().getVertexBufferObjectManager());
						textSprite.setX(mButtonCancel.getWidth() / 2
								- textSprite.getWidth() / 2);
						textSprite.setColor(mColor);
						mButtonCancel.attachChild(textSprite);
					}
				}
			}
		});
	}

}
