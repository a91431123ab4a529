/*
 * A results overlay shown over a scene when a level is cleared. It dims the screen, slides in an
 * ad board, then pops in the "level" and "complete" texts, three star frames, up to three filled
 * stars and a next-level button, each on its own delay. show() resets every element and registers
 * the whole timeline. The number of filled stars comes from the stored clear type of GameMap's
 * current episode and level. The next-level button becomes touchable only after its own pop-in has
 * started, and tapping it runs the callback passed to show(). hide() detaches the overlay and
 * hides the rectangle ad, and hideSafe() posts that work to the engine's update thread.
 */
package com.syvivel.bounceball.ui;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdSize;
import com.syvivel.ad.Admob;
import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;
import org.andengine.util.modifier.ease.EaseCircularOut;

public class LevelComplete extends Entity{

	public Rectangle background;
	public Sprite adBoard;	
	public Sprite completeTextSprite;
	public Sprite levelTextSprite;
	public Sprite nextLevelButton;
	public Sprite[] starBackgrounds = new Sprite[3];
	public Sprite[] starFills = new Sprite[3];
	
	/**
	 * Set on each show(); the next-level button invokes it.
	 */
	ICallBack onClickNextLevel;	
	/**
	 * The scene this overlay attaches itself to and registers the button's touch area with.
	 */
	Scene parentScene; 

	public LevelComplete(Scene pScene)
	{
		parentScene = pScene;
		// A full 800x480 black layer at 0.6 alpha that dims the game behind the overlay.
		background = new Rectangle(0, 0, 800, 480, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		background.setColor(Color.BLACK);
		background.setAlpha(0.6f);
		this.attachChild(background);
		ITextureRegion adBoardTexutre = GameData.getInstance().getTexturePack(TexturePacker.UIADBOARD_ID);
		ITextureRegion levelTexutre = GameData.getInstance().getTexturePack(TexturePacker.UILEVEL_ID);
		ITextureRegion completeTexutre = GameData.getInstance().getTexturePack(TexturePacker.UICOMPLETE_ID);
		ITextureRegion nextLevelTexutre = GameData.getInstance().getTexturePack(TexturePacker.UINEXTLEVELBUTTON_ID);
		ITextureRegion starBackgroundTexutre = GameData.getInstance().getTexturePack(TexturePacker.UISTARTBACKGROUND_ID);
		ITextureRegion starFillTexutre = GameData.getInstance().getTexturePack(TexturePacker.UISTARFILL_ID);
		
		// The medium-rectangle ad size in pixels is divided per axis by ScreenPerCamera to express
		// it in scene coordinates. The board is then made 26 units larger in each direction so it
		// frames the ad.
		Vector2 adSizeInGame = new Vector2((AdSize.MEDIUM_RECTANGLE.getWidthInPixels(GameData.getInstance().getContext())/BounceBallActivity.ScreenPerCamera.x),
				(AdSize.MEDIUM_RECTANGLE.getHeightInPixels(GameData.getInstance().getContext())/BounceBallActivity.ScreenPerCamera.y));
		
		float adX = 2;
		float adY = 60;		
		adBoard = new Sprite(adX, adY,  adBoardTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
		adBoard.setSize(adSizeInGame.x+26, adSizeInGame.y+26);
		this.attachChild(adBoard);
		
		float levelX = 540;
		float levelY = adBoard.getY();	
		levelTextSprite = new Sprite(levelX, levelY,  levelTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
		this.attachChild(levelTextSprite);
		
		float completeX = 460;
		float completeY = levelY+57;	
		completeTextSprite = new Sprite(completeX, completeY,  completeTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
		this.attachChild(completeTextSprite);
		
		// The middle star sits higher and at full size; the outer two are scaled to 0.85.
		float starBackgroundX[] = {460,551,645};
		float starBackgroundY[] = {220,183,220};
		
		for(int i=0;i<3;i++)
		{
			starBackgrounds[i] = new Sprite(starBackgroundX[i], starBackgroundY[i],  starBackgroundTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
			this.attachChild(starBackgrounds[i]);
			
			// Each fill is a child of its frame at (0, 0), so it moves and scales with the frame.
			starFills[i] = new Sprite(0, 0,  starFillTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
			starBackgrounds[i].attachChild(starFills[i]);
			if(i==0 ||i==2)
			{
				starBackgrounds[i].setScale(0.85f);
			}
		}
		
		
		float nextLevelX = 444;
		float nextLevelY = 337;
		nextLevelButton = new Sprite(nextLevelX, nextLevelY,  nextLevelTexutre, GameData.getInstance().getEngine().getVertexBufferObjectManager())
		{
			@Override
			public boolean onAreaTouched(
					TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX,
					float pTouchAreaLocalY) {
				// Fires on every down press, but only while the overlay is attached to a scene.
				if(onClickNextLevel!=null && pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN && LevelComplete.this.isShow())
				{
					onClickNextLevel.callback(0, null);
				}
				return super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
						pTouchAreaLocalY);
			}
		};	
		this.attachChild(nextLevelButton);	
		
		
	}
	
	public void show(ICallBack onClickNextLevel)
	{
		// Sends AD_OFF for both AD_ADAM and AD_ADMOB before the overlay's own rectangle ad is
		// shown.
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADAM,BounceBallConstants.AD_OFF);
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB,BounceBallConstants.AD_OFF);
		// Clearing old modifiers lets a repeated show() restart the animation from the beginning
		// instead of stacking a second timeline on the first.
		adBoard.clearEntityModifiers();
		levelTextSprite.clearEntityModifiers();
		completeTextSprite.clearEntityModifiers();
		nextLevelButton.clearEntityModifiers();
		// The button stays untouchable until the end of the timeline, where it is registered
		// again; this prevents a tap on a button that is still invisible.
		if(parentScene!=null)
		{
			parentScene.unregisterTouchArea(nextLevelButton);
		}
		if(parentScene!=null && !this.hasParent())
		{			
			parentScene.attachChild(this);
		}
		this.onClickNextLevel = onClickNextLevel;
		
		// Everything except the ad board starts hidden, and each delay listener makes its element
		// visible at the right moment.
		levelTextSprite.setVisible(false);
		completeTextSprite.setVisible(false);
		for(int i=0;i<3;i++)
		{
			starBackgrounds[i].setVisible(false);
			starBackgrounds[i].clearEntityModifiers();
			starFills[i].setVisible(false);
			starFills[i].clearEntityModifiers();
		}
		nextLevelButton.setVisible(false);	
		
		// The board slides from fully off-screen left (x = -width) to x = 0 in 0.25 s. When the
		// slide starts, a sound plays and the rectangle ad is shown at (14, 73).
		adBoard.registerEntityModifier(new MoveXModifier(0.25f, -adBoard.getWidth(), 0,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getSound().showUp();
				BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB,BounceBallConstants.ADMOBRECT_SHOW);
				Admob.SetRectADPosition(14f, 73f);
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				adBoard.clearUpdateHandlers();
			}
		}, EaseCircularOut.getInstance()));			
		
		
		levelTextSprite.registerEntityModifier(new DelayModifier(0.45f,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getSound().showUp();
				pItem.setVisible(true);
				pItem.setScale(0f);
				pItem.registerEntityModifier(new ScaleModifier(0.65f, 0f, 1f, EaseBackOut.getInstance()));				
				levelTextSprite.clearUpdateHandlers();
			}
		}));			
		
		
		completeTextSprite.registerEntityModifier(new DelayModifier(0.85f,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getSound().showUp();
				pItem.setVisible(true);
				pItem.setScale(0f);
				pItem.registerEntityModifier(new ScaleModifier(0.65f, 0f, 1f, EaseBackOut.getInstance()));				
			}
		}));		
		
		// The clear type is the number of filled stars, except that 4 (the value LevelButton shows
		// as Skip) becomes 0, so a skipped level shows three empty frames.
		int score = GameData.getInstance().getSQL().getCLearType(GameMap.CurrentEpisode, GameMap.CurrentLevel);		
		if(score == 4)
		{
			score = 0;
		}
		
		// Timeline in seconds from show(): frames pop in at 1.15, 1.40 and 1.65. The final scale
		// of each frame matches the 0.85 or 1 set in the constructor.
		for(int i=0;i<3;i++)
		{
			final float scale = (i==1)?1:0.85f;
			starBackgrounds[i].registerEntityModifier(new DelayModifier(1.15f+i*0.25f,new IEntityModifier.IEntityModifierListener() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					
				}			
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					GameData.getInstance().getSound().pang();
					pItem.setVisible(true);
					pItem.setScale(0f);
					pItem.registerEntityModifier(new ScaleModifier(0.65f, 0f, scale, EaseBackOut.getInstance()));				
				}
			}));	
			// Only the first score stars are filled, at 2.00, 2.25 and 2.50 s. For example, a
			// score of 2 fills the left and middle stars.
			if(i<score)
			{
				starFills[i].registerEntityModifier(new DelayModifier(2+i*0.25f,new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}			
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						GameData.getInstance().getSound().star();
						pItem.setVisible(true);
						pItem.setScale(0f);
						pItem.registerEntityModifier(new ScaleModifier(0.65f, 0f, 1f, EaseBackOut.getInstance()));				
					}
				}));		
			}
		}
		
		// The button pops in at 2.80 s and becomes touchable 0.35 s later, at 3.15 s, while its
		// 0.65 s scale animation is still running.
		nextLevelButton.registerEntityModifier(new DelayModifier(2.80f,new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				GameData.getInstance().getSound().showUp();
				pItem.setVisible(true);
				pItem.setScale(0f);
				pItem.registerEntityModifier(new ScaleModifier(0.65f, 0f, 1f, EaseBackOut.getInstance()));				
				nextLevelButton.registerEntityModifier(new DelayModifier(0.35f,new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}			
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						parentScene.registerTouchArea(nextLevelButton);							
					}
				}));
			}
		}));			
		
	}
	
	public boolean isShow()
	{
		// Being shown is defined as being attached to a parent, which show() and hide() switch.
		return this.hasParent();	
	}
	
	public void hide()
	{
		// Unregistering the touch area and clearing modifiers stops a pending delay from
		// registering the button again after the overlay is gone.
		if(parentScene!=null && this.hasParent())	{
			adBoard.clearUpdateHandlers();			
			parentScene.unregisterTouchArea(nextLevelButton);		
			nextLevelButton.clearUpdateHandlers();
			nextLevelButton.clearEntityModifiers();
			this.detachSelf();
		}
		// The rectangle ad is hidden even when the overlay was not attached.
		BounceBallActivity.sendMessage(BounceBallConstants.AD, BounceBallConstants.AD_ADMOB,BounceBallConstants.ADMOBRECT_HIDE);
	}
	public void hideSafe()
	{
		if(isShow())
		{
			// Detaching is deferred to the engine's update thread, so callers on other threads do
			// not change the scene graph directly.
			GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					hide();					
				}
			});
		}
	}
}
