/*
 * Builds a world-selection screen: a dimmed background, a title, two blinking arrow buttons, and
 * an invisible rectangle that carries one button per WORLD_NAME entry plus a trailing "soon"
 * sprite. A horizontal drag on the rectangle calls dragEpisode, which slides it 600 units and
 * attaches onCompleteDrag. That listener shows nearby buttons when the move starts and hides far
 * ones when it ends. The arrows jump to either end and make every button visible. A tap on a world
 * button sends a scene change to the level scene with the 1-based world number, but only if the
 * gesture was not a drag. showScene reloads clear scores from the SQL helper only while the static
 * NeedReloadWorldInfo flag is set.
 */
package com.syvivel.bounceball.scene;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.ui.TextEX;
import com.syvivel.bounceball.ui.WorldButton;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.util.BackupInfo;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseQuartOut;

public class WorldScene extends SceneEX {

	/**
	 * Public and static, so code outside this scene can set it to true to make the next showScene
	 * read scores again.
	 */
	public static boolean NeedReloadWorldInfo = true; // 월드 정보가 변경되어 다시 읽어들여야 하는지 여부
	private WorldButton[] mSpriteWorld; // 월드를 선택하는 버튼들
	private TextEX mAtFirst, mAtLast; // 처음 / 마지막 월드로 이동하는 글자 버튼
	private Rectangle mSlide; // 이벤트를 받는 Rect
	private boolean mDraged; // 드래그중인지 여부
	private float mEpisodeTouchedX, mSlideTouchedX; // 드래그시의 좌표
	/**
	 * Holds 21 records. showScene reuses the array for each world in turn, so after the loop it
	 * keeps only the last world's values.
	 */
	private BackupInfo[] mWorldInfo = new BackupInfo[21]; // 현재 월드의 정보
	
	public WorldScene() {
		// Load world texture
		GameData.getInstance().getTexture().loadWorld(); // 월드에서 사용하는 텍스쳐를 모두 읽어들인다.
		
        // Covers the full 800x480 scene size at half opacity.
        Sprite bg = new Sprite(0, 0, 800, 480, GameData.getInstance().getTexturePack(TexturePacker.BACKGROUND_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
        bg.setAlpha(0.5f);
        attachChild(bg);
        
		// World List Title
		Text selectWorldText = new Text(180, 0, GameData.getInstance().getFont().getGame(), "S e l e c t  W o r l d", GameData.getInstance().getEngine().getVertexBufferObjectManager()); 
		attachChild(selectWorldText);

		// At First and At Last
		mAtFirst = new TextEX(10, 410, GameData.getInstance().getFont().getGame(), "<<<"){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// mSlide is assigned later in this constructor, so it exists by the time a touch
				// arrives. The x < 0 check skips the move when the slide already sits at the first
				// world.
				if(pSceneTouchEvent.isActionDown() && mSlide.getX() < 0) {
					GameData.getInstance().getSound().button();
					
					mSlide.registerEntityModifier(new MoveXModifier(0.5f, mSlide.getX(), 0, EaseQuartOut.getInstance()));
					// This modifier has no onCompleteDrag listener, so all buttons are made
					// visible instead of only the ones near the target.
					setVisibleWorldButtons(true);
				}
				return true;
			}
		};
		mAtLast = new TextEX(715, 410, GameData.getInstance().getFont().getGame(), ">>>"){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// The end position is -(count * 233); with 5 worlds that is -1165.
				if(pSceneTouchEvent.isActionDown() && mSlide.getX() > -(mSpriteWorld.length * 233)) {
					GameData.getInstance().getSound().button();
					mSlide.registerEntityModifier(new MoveXModifier(0.5f, mSlide.getX(), -(mSpriteWorld.length * 233), EaseQuartOut.getInstance()));
					setVisibleWorldButtons(true);
				}
				return true;
			}
		};
		mAtFirst.setBlink(true);
		mAtLast.setBlink(true);
		attachChild(mAtFirst);
		attachChild(mAtLast);
		registerTouchArea(mAtFirst);
		registerTouchArea(mAtLast);
		
		// Slide all world button
		mSlide = new Rectangle(0, 150, BounceBallConstants.WORLD_NAME.length * 300, 300, GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				if(pSceneTouchEvent.isActionDown())
					mSlideTouchedX = pTouchAreaLocalX;
				else if (pSceneTouchEvent.isActionMove()){
					if(mDraged == false)
						mDraged = dragEpisode(pTouchAreaLocalX, pTouchAreaLocalY);
				}
				else if (pSceneTouchEvent.isActionUp())
					dragEpisodeEnd();
				return true;
			}
		};
		// Alpha 0 hides the rectangle but it still receives touches.
		mSlide.setAlpha(0);
		
        // World Button
        mSpriteWorld = new WorldButton[BounceBallConstants.WORLD_NAME.length];
        for(int i = 0; i < mSpriteWorld.length; i++){
        	// The 1-based world number is copied into a final local so the anonymous button can
        	// use it.
        	final int world = i + 1;
        	// Buttons sit 240 apart inside the slide; for example, i = 2 gives x = 680.
        	mSpriteWorld[i] = new WorldButton(200 + i * 240, 0, GameData.getInstance().getTexture().mWorld[i]){
        		@Override
        		public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float x, float y) {
        			// Returning false leaves the down event unconsumed, so the slide can also
        			// record its start point.
        			if(pSceneTouchEvent.isActionDown()) {
        				mEpisodeTouchedX = x;
        				return false;
        			}
        			else {
        				if(pSceneTouchEvent.isActionUp()){
        					// mDraged true means this gesture moved the slide, so releasing it
        					// does not open the level scene.
        					if (mDraged == false) {
        						GameData.getInstance().getSound().button();
								BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_LEVEL, world); // 각 월드 눌렸을 때
							}
        					return false;
        				}
        				// A horizontal move of more than 10 units is left unconsumed for the slide
        				// to drag. Smaller moves fall through and return true.
        				if(pSceneTouchEvent.isActionMove() && 10 < Math.max(mEpisodeTouchedX, x) - Math.min(mEpisodeTouchedX, x))
        					return false;
        			}
        			return true;
        		}
        	};
        	mSlide.attachChild(mSpriteWorld[i]);
        	registerTouchArea(mSpriteWorld[i]);
        }
		/*
		 * World Soon
		 */
		Sprite spriteWorldSoon;
		// The "soon" sprite takes the slot right after the last world button, at 230x230.
		spriteWorldSoon = new Sprite(200 + mSpriteWorld.length * 240, 0, 230, 230, GameData.getInstance().getTexturePack(TexturePacker.WORLDSOON_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mSlide.attachChild(spriteWorldSoon);
		
		registerTouchArea(mSlide);
		attachChild(mSlide);
		
	}
	
	/*
	 * Drag
	 */
	private boolean dragEpisode(float touchedX, float touchedY) {
		// Moves of 10 units or less do not count as a drag.
		if(10 < Math.max(mSlideTouchedX, touchedX) - Math.min(mSlideTouchedX, touchedX)){
			int newX;
			// A positive delta means the finger moved right, so the slide moves right toward
			// earlier worlds. If newX >= 400 (slide at -200 or more), it stays where it is;
			// otherwise newX is clamped to 0. For example, -300 goes to 0 and -1200 goes to -600.
			if((int)(touchedX - mSlideTouchedX) > 0){ // 좌 >> 우
				newX = (int) (mSlide.getX() + 600);
				if(400 <= newX)
					newX = (int) mSlide.getX();
				else if(0 < newX)
					newX = 0;
			} else {
				// Moving left stops once the target reaches -((n+1)*235). With n = 5 the limit is
				// -1410, so from -900 the target -1500 is rejected and the slide stays put.
				newX = (int) (mSlide.getX() - 600);
				if(-((mSpriteWorld.length + 1) * 235) >= newX)
					newX = (int) mSlide.getX();
			}
			// The 0.25 s move uses onCompleteDrag to manage button visibility.
			mSlide.registerEntityModifier(new MoveXModifier(0.25f, mSlide.getX(), newX, onCompleteDrag, EaseQuartOut.getInstance()));
			mDraged = true;
		} else
			mDraged = false;
			
		return mDraged;
	}
	
	/*
	 * Drag To End
	 */
	private void dragEpisodeEnd() {
		mDraged = false;
	}
	
	// 슬라이드 이동 시작 시 주변 버튼을 보이고, 이동이 끝나면 화면 밖 버튼을 숨긴다.
	IEntityModifier.IEntityModifierListener onCompleteDrag = new IEntityModifier.IEntityModifierListener() {
		
		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			// Both limits come from the slide x at the start, which is before the move. For x =
			// -600 the window is -830 to 2700 in slide coordinates, wide enough to cover 600 units
			// in either direction.
			float minX = (Math.abs(mSlide.getX()) - 230 - 600 * 2);
			float maxX = (Math.abs(mSlide.getX()) + 900 + 600 * 2);
			for(int i = 0; i < mSpriteWorld.length; i++){
				if(minX < mSpriteWorld[i].getX() && mSpriteWorld[i].getX() < maxX)
					mSpriteWorld[i].setVisible(true);
			}
		}
		
		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			// A narrower window is used at the end, and this step only hides buttons. For x =
			// -1200, minX = 370 and maxX = 2700, so the button at 200 is hidden and the one at 440
			// keeps its state.
			float minX = (Math.abs(mSlide.getX()) - 230 - 600);
			float maxX = (Math.abs(mSlide.getX()) + 900 + 600);
			for(int i = 0; i < mSpriteWorld.length; i++){
				if(mSpriteWorld[i].getX() < minX)
					mSpriteWorld[i].setVisible(false);
				else if (maxX < mSpriteWorld[i].getX()) {
					mSpriteWorld[i].setVisible(false);
				}
			}
		}
	};
	
	// 모든 버튼의 보이는걸 결정
	void setVisibleWorldButtons(boolean isVisible){
		for (int i = 0; i < mSpriteWorld.length; i++) {
			mSpriteWorld[i].setVisible(isVisible);
		}
	}

	//back 버튼
	@Override
	public boolean cancelKeyDown() {
		// Returning true marks the back key as handled after asking for the main scene.
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_MAIN, 0);
		
		return true;
	}
	@Override
	public void showScene(IDefaultListener pListener) {
		// The listener is told the scene is finished right away, before any reload.
		pListener.finishied();
		if(!NeedReloadWorldInfo)
			return;
		
		for(int i = 0; i < 21; i++)
			mWorldInfo[i] = new BackupInfo();
		
		// 월드 정보를 읽어온다.
		for(int i = 0; i < mSpriteWorld.length; i++){
			
			// 초기화
			for (int j = 0; j < 21; j++)
				mWorldInfo[j].mEasy = mWorldInfo[j].mHard = mWorldInfo[j].mCash = false;				
			
			GameData.getInstance().getSQL().getWorldInfo(i + 1, mWorldInfo);
			
			int myClearScore;
			// The score starts at 3 and each branch needs the current score to be at least its
			// value, so it can only fall. The result is the lowest grade over the 21 entries: easy
			// and hard gives 3, hard only gives 2, easy only gives 1, and anything else gives 0.
			// For example, 20 full entries and one easy-only entry give 1.
			myClearScore = 3;
			for(int j = 0; j < 21; j++){
				if(myClearScore >= 3 && mWorldInfo[j].mEasy && mWorldInfo[j].mHard){
					myClearScore = 3;
				} else if(myClearScore >= 2 && mWorldInfo[j].mHard){
					myClearScore = 2;
				} else if(myClearScore >= 1 && (mWorldInfo[j].mEasy || mWorldInfo[j].mHard)){
					myClearScore = 1;
				} else if(myClearScore >= 0 && mWorldInfo[j].mCash){
					myClearScore = 0;
				} else
					myClearScore = 0;
			}
			mSpriteWorld[i].setClearScore(myClearScore);
		}
		// The helper is closed once, after every world has been read.
		GameData.getInstance().getSQL().close(); // 여기서 닫았음
		// Later showScene calls skip the database until the flag is set again.
		NeedReloadWorldInfo = false;
	}
	@Override
	public void hideScene(final IDefaultListener pListener) {
		// An alpha of 1 to 1 changes nothing visible. It acts as a 0.1 s timer that reports
		// started and then finishied to the listener.
		AlphaModifier alpha = new AlphaModifier(0.1f, 1f, 1f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				pListener.started();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				pListener.finishied();
			}
		});
		
		registerEntityModifier(alpha);
	}
}
