/*
 * Shows a full-screen overlay on a given scene: a 60% black rectangle that swallows touches, a
 * board sized to the medium-rectangle ad in scene units, and two invisible hot zones near the
 * bottom. show() sets front-to-back touch traversal, sends AD_OFF for both ad kinds plus
 * ADMOBRECT_SHOW, attaches itself, places the ad and registers its three touch areas. hide()
 * undoes this. The right zone sends GAME_DESTROY and the left one calls hideSafe, each only on
 * ACTION_DOWN while shown.
 */
package com.syvivel.bounceball.ui;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdSize;
import com.syvivel.ad.Admob;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;

public class CloseAdmob extends Entity {

	ICallBack onClickNo;
	ICallBack onClickYes;
	Scene parentScene;
	public Rectangle background;
	/**
	 * Scene units come from dividing pixels by ScreenPerCamera on each axis.
	 */
	Vector2 adSizeInGame;		// 광고의 픽셀값을 현재 씬의 비율로 바꾼다.

	// 광고를 보여주는 게시판 객체
	public Sprite adBoard;

	Rectangle yesRect, noRect;
	
	public CloseAdmob(Scene pScene) {
		parentScene = pScene;
		
		// 배경
		background = new Rectangle(0, 0, 800, 480, GameData.getInstance().getEngine().getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
			  // Consuming every touch keeps taps from reaching the scene under the overlay.
			  return true;
			}
		};
		background.setColor(Color.BLACK);
		background.setAlpha(0.6f);
		attachChild(background);
			
		
		// 광고를 보여줄 보드
		ITextureRegion adBoardTexutre = GameData.getInstance().getTexturePack(TexturePacker.UICLOSEAD_ID);
		
		adSizeInGame = new Vector2(AdSize.MEDIUM_RECTANGLE.getWidthInPixels(GameData.getInstance().getContext())/BounceBallActivity.ScreenPerCamera.x,
				AdSize.MEDIUM_RECTANGLE.getHeightInPixels(GameData.getInstance().getContext())/BounceBallActivity.ScreenPerCamera.y);
		float y = 3;
		// The board is 25 units wider than the ad and centred on x = 400. For a 300-unit ad, width
		// = 325 and x = 237.5.
		float width = adSizeInGame.x + 25;
		adBoard = new Sprite(400 - width/2f, y, adBoardTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		
		// Only the width changes; the height stays the texture's.
		adBoard.setSize(width, adBoardTexutre.getHeight());
		attachChild(adBoard);
		
		// 종료 버튼 영역
		yesRect = new Rectangle(407,404,213,70,GameData.getInstance().getEngine().getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// This right-hand zone spans x 407 to 620 and y 404 to 474. It acts only while the
				// overlay is attached.
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isShow())
				{
            		BounceBallActivity.sendMessage(BounceBallConstants.GAME_DESTROY, 0, 0);
				}
				return true;
			}
		};
		
		attachChild(yesRect);
		yesRect.setAlpha(0);
		
		// The left-hand zone spans x 194 to 407 and sits just beside the right-hand zone.
		noRect = new Rectangle(194,404,213,70,GameData.getInstance().getEngine().getVertexBufferObjectManager()){

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN && isShow())
				{
					hideSafe();
				}
				
				// It returns the base class result, unlike the other two areas, which return true.
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
			
		};
		
		attachChild(noRect);
		noRect.setAlpha(0);

		
	}
	
	
	// 광고 이미지가 보이는 창을 출력한다.
	public void show()
	{

		// Front-to-back traversal checks the areas registered last first, so the overlay's areas
		// win over the scene's.
		parentScene.setOnAreaTouchTraversalFrontToBack();
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM, BounceBallConstants.AD_OFF);
		
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB, BounceBallConstants.AD_OFF);
		
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB, BounceBallConstants.ADMOBRECT_SHOW);
		adBoard.clearEntityModifiers();

		// Attaching only when there is no parent keeps repeated show() calls from attaching twice.
		if(parentScene != null && !hasParent())
			parentScene.attachChild(this);

		adBoard.setVisible(true);
		adBoard.setScale(1);
		// The ad is centred horizontally and placed 17 units from the top.
		Admob.SetRectADPosition(400 - adSizeInGame.x/2f, 17);
		
		
		// 터치 요소
		parentScene.unregisterTouchArea(background);
		parentScene.unregisterTouchArea(yesRect);
		parentScene.unregisterTouchArea(noRect);
		// Each area is first removed and then added again, so it is registered exactly once and
		// sits at the end of the list.
		parentScene.registerTouchArea(background);
		parentScene.registerTouchArea(yesRect);
		parentScene.registerTouchArea(noRect);
	}
	
	public void hide()
	{
		// Detaching and unregistering happen only while the overlay is attached.
		if(parentScene != null && hasParent())
		{
			adBoard.clearUpdateHandlers();


			parentScene.unregisterTouchArea(background);
			parentScene.unregisterTouchArea(yesRect);
			parentScene.unregisterTouchArea(noRect);
			detachSelf();
			
		}
		
		// The hide message and the traversal reset below run even if the overlay was not shown.
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB, BounceBallConstants.ADMOBRECT_HIDE);
		
		parentScene.setOnAreaTouchTraversalBackToFront();
	}
	
	// 업데이트 스레드에서 창을 숨긴다.
	public void hideSafe(){
		if(isShow())
		{	
	    	// The actual hide is deferred to the engine's update thread through runOnUpdateThread.
	    	GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
	    		
				@Override
				public void run() {
					hide();
				
				}

			});
		}
	}
	
	public boolean isShow()
	{
		// "Shown" means the entity is currently attached to a parent.
		return hasParent();
	}
}
