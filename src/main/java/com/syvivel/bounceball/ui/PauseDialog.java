/*
 * Builds a yes/no pause popup as one AndEngine entity: a dimmed 800x480 layer, a centred panel
 * sprite with a question, and two button sprites, each carrying an icon and a label. A released
 * touch on either button plays the button sound and calls the listener's yes or no method. The
 * parent scene routes touches to these parts only after setEnableTouch(true) registers them.
 * clear() later unregisters them and detaches the dialog on the engine's update thread.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.HorizontalAlign;

public class PauseDialog extends Entity{
	// Member Variables
		private Scene mParentScene;
		/**
		 * Receives onClickYes or onClickNo from the button handlers.
		 */
		private IPauseDialog mCallback;
		private Rectangle mBackground;
		
		private Sprite mSpriteBackground;
		private Text mTextQuestion;
		
		private Sprite mButtonOK;
		private Sprite mSpriteOK;
		private Text mTextOK;
		
		private Sprite mButtonCancel;
		private Sprite mSpriteCancel;
		private Text mTextCancel;
		
		
		// Constructor
		public PauseDialog(final Scene pScene, final IPauseDialog pListener) {
			super();
			
			// Initialize variables
			mParentScene = pScene;
			mCallback = pListener;
			
			// Create dialog elements
			mBackground = new Rectangle(0, 0, 800, 480, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, 
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Reports every touch on the dim layer as not handled.
					return false;
				}
			};
			mBackground.setColor(0, 0, 0);
			mBackground.setAlpha(0.75f);
			this.attachChild(mBackground);
			
			// Popup background texture
			ITextureRegion pTextureBackground = GameData.getInstance().getTexturePack(56);
			// Centres the panel on an 800x480 view; for example, a 500x300 texture lands at (150,
			// 90).
			mSpriteBackground = new Sprite(400 - pTextureBackground.getWidth() / 2.0f, 240 - pTextureBackground.getHeight() / 2.0f, 
					pTextureBackground, GameData.getInstance().getEngine().getVertexBufferObjectManager());
			this.attachChild(mSpriteBackground);
			
			// Child of the panel, so (20, 30) is measured from the panel's corner, not from the
			// screen.
			mTextQuestion = new Text(20, 30, GameData.getInstance().getFont().getSystemBig(), 
					GameData.getInstance().getContext().getResources().getString(R.string.popup_main_question), 
					new TextOptions(HorizontalAlign.CENTER),
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mTextQuestion.setColor(0.9f, 0.9f, 0.9f);
			mSpriteBackground.attachChild(mTextQuestion);
			
			// Popup button texture
			mButtonOK = new Sprite(30, 105, GameData.getInstance().getTexturePack(57), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager()){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					// Only the finger-up event acts, so pressing or dragging alone does nothing.
					// One tap therefore fires the callback once.
					if(!pSceneTouchEvent.isActionUp()){
						return false;
					}
					GameData.getInstance().getSound().button();					
					mCallback.onClickYes();
					return false;
				}
			};
			mSpriteBackground.attachChild(mButtonOK);
			
			// Icon and label are children of the button, so they move with it and sit at fixed
			// offsets inside it.
			mSpriteOK = new Sprite(20, 15, 32, 32, GameData.getInstance().getTexturePack(59), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mButtonOK.attachChild(mSpriteOK);
			
			mTextOK = new Text(80, 15, GameData.getInstance().getFont().getSystemBig(), 
					GameData.getInstance().getContext().getResources().getString(R.string.popup_main_yes), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mTextOK.setColor(0.35f, 0.35f, 0.35f);
			mButtonOK.attachChild(mTextOK);			
			
			// Cancel mirrors OK at x=255 and differs only in its icon, label and callback.
			mButtonCancel = new Sprite(255, 105, GameData.getInstance().getTexturePack(57), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager()){
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if(!pSceneTouchEvent.isActionUp()){
						return false;
					}
					GameData.getInstance().getSound().button();					
					mCallback.onClickNo();
					return false;
				}
			};
			mSpriteBackground.attachChild(mButtonCancel);
			
			mSpriteCancel = new Sprite(22, 15, 32, 32, GameData.getInstance().getTexturePack(58), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mButtonCancel.attachChild(mSpriteCancel);
			
			mTextCancel = new Text(80, 15, GameData.getInstance().getFont().getSystemBig(), 
					GameData.getInstance().getContext().getResources().getString(R.string.popup_main_no), 
					GameData.getInstance().getEngine().getVertexBufferObjectManager());
			mTextCancel.setColor(0.35f, 0.35f, 0.35f);
			mButtonCancel.attachChild(mTextCancel);
		}
		
		/**
		 * Registers or removes all three touch areas together on the scene passed to the
		 * constructor. Call this with true after attaching the dialog, or the buttons never
		 * receive touches.
		 */
		public void setEnableTouch(final boolean pEnable){
			if(pEnable){
				mParentScene.registerTouchArea(mButtonOK);
				mParentScene.registerTouchArea(mButtonCancel);
				mParentScene.registerTouchArea(mBackground);
			}else{
				mParentScene.unregisterTouchArea(mButtonOK);
				mParentScene.unregisterTouchArea(mButtonCancel);
				mParentScene.unregisterTouchArea(mBackground);
			}
		}
		
		public void clear(){
			// The removal is posted to the update thread instead of running on the calling thread.
			// Touch areas are dropped before detaching, so the scene stops routing touches to
			// buttons that are no longer shown.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					setEnableTouch(false);
					detachSelf();
				}
			});
		}
}
