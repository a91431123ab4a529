/*
 * Builds a centred rating dialog as an entity. It has a background sprite that carries a message,
 * five tappable filled stars laid over five empty stars, and yes and no buttons. Touching a filled
 * star sets the current rating and hides the filled stars above it. Yes or no then reports that
 * rating to the listener along with a boolean. Touch areas are registered on the scene passed to
 * the constructor, so remove() must be called to unregister them and dispose the sprites before
 * the dialog is dropped.
 */
package com.syvivel.bounceball.leveleditor;

import com.syvivel.bounceball.ui.TextEX;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.input.touch.TouchEvent;

public class RatingDialog extends Entity {

	
	Scene mScene;
	
	
	Sprite mDialog;
	IRatingLitener mListener;
	
	TextEX mMsg;
	Sprite[] mStarFill;
	Sprite[] mStarEmpty;
	Sprite mYes;
	Sprite mNo;
	
	
	
	/**
	 * Starts at 5, so pressing yes without touching any star reports the full rating.
	 */
	int mRating = 5;
	
	
	
	public RatingDialog(Scene pScene, IRatingLitener pListener){
		/* 매개변수 Scene 과 IRatingLitener */
		mScene = pScene;
		mListener = pListener;
		/* 다이얼로그 */
				mDialog = new Sprite(0, 0, 520, 250,GameData.getInstance().getTexturePack(
						73), GameData.getInstance().getEngine().getVertexBufferObjectManager());
				attachChild(mDialog);
				
		/* 메세지 */
				mMsg = new TextEX(20, 25, GameData.getInstance().getFont().getSystem(), GameData.getInstance().getContext().getResources().getString(R.string.sharemap_clear));
				mDialog.attachChild(mMsg);
		/* 별 */
				mStarFill = new Sprite[5];
				mStarEmpty = new Sprite[5];
				for(int i = 0; i < 5; ++i){
					// Each star's handler keeps its own 1-based value, so the fourth star (i = 3)
					// carries rating 4.
					final int _rating = i+1;
					mStarFill[i] = new Sprite(i*65 + 10, 80, 64, 64,
							GameData.getInstance().getTexturePack(84), GameData
									.getInstance().getEngine()
									.getVertexBufferObjectManager()){
						int rating = _rating;
						@Override
						public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY) {
							if(pSceneTouchEvent.isActionDown()){
								for(int i = 0; i < 5; ++i){
									mStarFill[i].setAlpha(1.0f);
								}
								// Every star is made visible first, then stars from index rating
								// up to 4 are hidden. For example, touching the third star (rating
								// 3) leaves indices 0 to 2 visible and hides 3 and 4.
								for(int i = rating; i < 5; ++i){
									mStarFill[i].setAlpha(0.0f);
								}
								mRating = rating;
								return true;
							}
							return true;
						}
					};
					// Only the filled stars get touch areas; the empty stars beneath them are for
					// display only.
					mScene.registerTouchArea(mStarFill[i]);
					
					mStarEmpty[i] = new Sprite(i*65 + 10, 80, 64, 64,
							GameData.getInstance().getTexturePack(42), GameData
									.getInstance().getEngine()
									.getVertexBufferObjectManager());
					mDialog.attachChild(mStarEmpty[i]);
					// Attached after its empty star, so the fill is drawn over it.
					mDialog.attachChild(mStarFill[i]);
				}
		/* 예 / 아니오 */
				TexturePackerTextureRegion texutreYes =  GameData.getInstance().getTexturePack(
						150);
				// The x position is half the dialog width minus a third of the button texture
				// width, which for the 520-wide dialog is 260 minus that third.
				mYes =new Sprite(( mDialog.getWidth() / 4.0f * 2.0f - texutreYes.getWidth() / 3.0f), 160, texutreYes,
						GameData.getInstance().getEngine().getVertexBufferObjectManager()) {
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if(pSceneTouchEvent.isActionDown()){
							mListener.rating(true,mRating);
						}
						return true;
					}
				};
				mScene.registerTouchArea(mYes);
				mDialog.attachChild(mYes);
				
				TexturePackerTextureRegion texutreNo =  GameData.getInstance().getTexturePack( 57);
				// Placed at three quarters of the dialog width minus 20, which is 370 for the
				// 520-wide dialog.
				mNo =new Sprite(( mDialog.getWidth() / 4.0f * 3.0f - 20), 160, texutreNo,
						GameData.getInstance().getEngine().getVertexBufferObjectManager()) {
					@Override
					public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						if(pSceneTouchEvent.isActionDown()){
							mListener.rating(false, mRating);
						}
						return true;
					}
				};
				mScene.registerTouchArea(mNo);
				mDialog.attachChild(mNo);
				
		/* 다이얼로그 초기 위치 */
				setPosition(400 - mDialog.getWidth()/2, 240 - mDialog.getHeight()/2);
	}
	
	public void remove(){
		// After a first call mScene is null, so a repeated call returns here and nothing is
		// disposed twice.
		if(mScene == null) return;
		/* 별 */
		for(int i = 0; i < 5; ++i){
			mScene.unregisterTouchArea(mStarFill[i]);
			mStarFill[i].detachSelf();
			mStarFill[i].dispose();
			mStarFill[i] = null;
			
			mStarEmpty[i].detachSelf();
			mStarEmpty[i].dispose();
		}
		mStarFill = null;
		mStarEmpty = null;
		/* Yes */
		mScene.unregisterTouchArea(mYes);
		mYes.detachSelf();
		mYes.dispose();
		mYes = null;
		/* No */
		mScene.unregisterTouchArea(mNo);
		mNo.detachSelf();
		mNo.dispose();
		mNo = null;
		/* 메세지 */
		mMsg.detachSelf();
		mMsg.dispose();
		mMsg = null;
		/*다이얼로그 */
		mDialog.detachSelf();
		mDialog.dispose();
		mDialog = null;
		
		mScene = null;
		// The dialog entity itself is detached and disposed only after all of its children have
		// been released.
		detachSelf();
		dispose();
		
		//가비지 컬렉션 실행
		System.gc();
	}

	public int getRating(){
		return mRating;
	}

}
