/*
 * A pause-style overlay that offers a skip button and a home button over a dimmed scene. show()
 * attaches the overlay and registers both touch areas once, and stores the two callbacks; hide()
 * reverses this. The skip callback runs on every down press while the overlay is shown. The home
 * callback runs at most once per show() because it clears itself after firing.
 */
package com.syvivel.bounceball.ui;

import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.ease.EaseSineOut;

public class LevelSkip extends Entity{

	public Rectangle background;
	public Sprite skipButton;
	public Sprite homeButton;
	
	ICallBack onClickSkip;
	ICallBack onClickHome;
	Scene parentScene; 

	public LevelSkip(Scene pScene)
	{
		parentScene = pScene;
		background = new Rectangle(0, 0, 800, 480, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		background.setColor(Color.BLACK);
		background.setAlpha(0.4f);
		this.attachChild(background);
		// The centre of the 800x480 scene. The skip button is centred 50 above it and the home
		// button 50 below it.
		float centerX = 800/2; 
		float centerY = 480/2;
		ITextureRegion skipTexutre = GameData.getInstance().getTexturePack(TexturePacker.VIDEO_AD_SKIP_ID);		
		skipButton = new Sprite(centerX-skipTexutre.getWidth()/2, centerY-skipTexutre.getHeight()/2-50, skipTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Fires only on a down action and only while the overlay is attached, so stray
				// touches after hide() do nothing.
				if(onClickSkip!=null && pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN && LevelSkip.this.isShow())
				{
					onClickSkip.callback(0, null);
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		LevelSkip.this.attachChild(skipButton);
		
		ITextureRegion homeTexutre = GameData.getInstance().getTexturePack(TexturePacker.VIDEO_AD_HOME_ID);		
		homeButton = new Sprite(centerX-skipTexutre.getWidth()/2, centerY-skipTexutre.getHeight()/2+50, homeTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				if(onClickHome!=null && pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN && LevelSkip.this.isShow())
				{
					onClickHome.callback(0, null);
					// Clearing the callback makes a second home tap do nothing until show()
					// supplies a new one.
					onClickHome = null;
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};
		this.attachChild(homeButton);
		// Registered once and never cleared here: the skip button pulses 1 to 1.15 and back, 0.75
		// s each way, in an endless loop.
		skipButton.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
				new ScaleModifier(0.75f, 1f, 1.15f, EaseSineOut.getInstance()),
				new ScaleModifier(0.75f, 1.15f, 1f, EaseSineOut.getInstance())
				)));
	}
	
	public void show(ICallBack onClickSkip,ICallBack onClickHome)
	{
		// The !hasParent check prevents registering the touch areas twice when show() is called
		// while the overlay is already visible.
		if(parentScene!=null && !this.hasParent())
		{			
			parentScene.registerTouchArea(skipButton);
			parentScene.registerTouchArea(homeButton);
			parentScene.attachChild(this);
		}
		// The callbacks are replaced on every call, even when the overlay was already shown.
		this.onClickSkip = onClickSkip;
		this.onClickHome = onClickHome;
	}
	
	public boolean isShow()
	{
		return this.hasParent();	
	}
	
	public void hide()
	{
		// Touch areas are unregistered together with the detach so the buttons stop receiving
		// scene touches.
		if(parentScene!=null && this.hasParent())
		{
			parentScene.unregisterTouchArea(skipButton);
			parentScene.unregisterTouchArea(homeButton);
			
			this.detachSelf();
		}
	}
	public void hideSafe()
	{
		if(isShow())
		{
			// As in LevelComplete, the hide is posted to the update thread and only when the
			// overlay is currently attached.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					hide();					
				}
			});
		}
	}
}
