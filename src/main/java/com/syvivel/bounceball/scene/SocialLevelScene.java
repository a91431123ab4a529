/*
 * Builds the social-mode level select screen: a dimmed background, a rank board, a scrollable grid
 * of level buttons, and EASY and HARD buttons that start a game. loadRoadMap creates the level
 * buttons once. Each showScene then re-locks them and unlocks them from clear times held by the
 * social service, where each cleared level also opens the next one. Picking an unlocked level
 * stores its world and level and sends a scene change carrying the negated level; EASY and HARD
 * later send world*100+level, with EASY adding 10000. While the scene is shown, a 0.1-second timer
 * keeps only buttons near the screen attached, and a background thread submits locally saved clear
 * times.
 */
package com.syvivel.bounceball.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.ui.Button;
import com.syvivel.bounceball.ui.Dragger;
import com.syvivel.bounceball.ui.IButton;
import com.syvivel.bounceball.ui.ILevelButton;
import com.syvivel.bounceball.ui.LevelButton;
import com.syvivel.bounceball.ui.RankBoard;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouncyball.listener.ISendClearTimeListener;
import com.syvivel.bouncyball.social.Social;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;
import com.syvivel.enc.t_protect;
import com.syvivel.util.SaveDataEnc;

import java.util.StringTokenizer;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.scene.background.Background;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.EmptyBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.decorator.BaseBitmapTextureAtlasSourceDecorator;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseExponentialOut;

public class SocialLevelScene extends SceneEX {
	/**
	 * Both start at 0 and are read back through GetValue when a difficulty button builds the game
	 * code.
	 */
	private t_protect mSelectedLevel = new t_protect(0L), mSelectedWorld = new t_protect(0L);
	
	/**
	 * Parent of every level button and the "soon" sprite. The dragger moves it vertically to
	 * scroll, and the visibility timer adds its y to each button's y.
	 */
	private Entity mLevelButtonEntities;

	private RankBoard mRankBoard;
	private Text mSelectLevelText;

	private Button mEasyButton, mHardButton;
	private Dragger mLevelDragger;
	/**
	 * The highlighted button. A difficulty press or the back key clears it.
	 */
	private LevelButton mSelectedLevelButton;
	private TimerHandler mSpriteListManageTimer;
	
	/**
	 * Indexed by level minus one. It stays null until loadRoadMap runs, and mLoadedRoadLevel makes
	 * sure it is built only once.
	 */
	private LevelButton mRoadLevelButtons[];
	private boolean mLoadedRoadLevel;
	
	public SocialLevelScene() {
		setBackground(new Background(0, 0, 0));
		Sprite bgSprite = new Sprite(0,0, 800, 480, GameData.getInstance().getTexturePack(TexturePacker.BACKGROUND_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		bgSprite.setAlpha(0.5f);
		setBackground(new SpriteBackground(bgSprite));

		mLevelButtonEntities = new Entity(260,0);
		attachChild(mLevelButtonEntities);

		mRankBoard = new RankBoard(this);
		attachChild(mRankBoard);

		mSelectLevelText = new Text(180,0, GameData.getInstance().getFont().getGame(), "                        ", GameData.getInstance().getEngine().getVertexBufferObjectManager());
		attachChild(mSelectLevelText);
		
		// Both difficulty buttons start at y 500, below the 480-pixel-high background, and each
		// press slides both back to 500.
		mEasyButton = new Button("EASY", 450, 500, 130, 60);
		mEasyButton.setListener(new IButton() {
			public void onClick(Button pButton) {		
				GameData.getInstance().getSound().button();
				if (mSelectedLevelButton != null) {
					mSelectedLevelButton.setSelected(false);
					mSelectedLevelButton = null;
				}
				mEasyButton.registerEntityModifier(new MoveYModifier(0.5f, mEasyButton.getY(), 500, EaseExponentialOut.getInstance()));
				mHardButton.registerEntityModifier(new MoveYModifier(0.5f, mHardButton.getY(), 500, EaseExponentialOut.getInstance()));
				BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, (mSelectedWorld.GetValue() * 100) + mSelectedLevel.GetValue() + 10000);
			}});
		mHardButton = new Button("HARD", 620, 500, 130, 60);
		mHardButton.setListener(new IButton() {
			public void onClick(Button pButton) {		
				GameData.getInstance().getSound().button();
				if (mSelectedLevelButton != null) {
					mSelectedLevelButton.setSelected(false);
					mSelectedLevelButton = null;
				}
				mEasyButton.registerEntityModifier(new MoveYModifier(0.5f, mEasyButton.getY(), 500, EaseExponentialOut.getInstance()));
				mHardButton.registerEntityModifier(new MoveYModifier(0.5f, mHardButton.getY(), 500, EaseExponentialOut.getInstance()));
				BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, (mSelectedWorld.GetValue() * 100) + mSelectedLevel.GetValue());
			}});
		registerTouchArea(mEasyButton);	
		registerTouchArea(mHardButton);	
		attachChild(mEasyButton);
		attachChild(mHardButton);

		// Covers the area to the right of x 270. Its touch area is registered in loadRoadMap, and
		// its lower scroll limit is set in putLevel.
		mLevelDragger = new Dragger(270,0,530,480, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mLevelDragger.setMoveEntity(mLevelButtonEntities);
		mLevelDragger.setMinY(0);
		registerTouchArea(mRankBoard.getDragger());

		final int ANGLE_REVISION_UNIT = 100;
		for (int i=0; i<ANGLE_REVISION_UNIT; i++) {
		}
		// Keeps a drag bound to the area that received the down event, even when the finger leaves
		// it.
		setTouchAreaBindingOnActionDownEnabled(true);
	}

	/**
	 * Sends the negated level, for example -7, so the receiver can tell a selection apart from the
	 * positive codes that start a game.
	 */
	public void onClickLevel(int world, int level){
		GameData.getInstance().getSound().button();
		mSelectedLevel.SetValue(level);
		mSelectedWorld.SetValue(world);
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, -mSelectedLevel.GetValue());
	}

	private void putLevel(final int level, int x, int y, int width, int height){
		// Binding is turned off while the button handles its own touch and turned back on
		// afterwards, and the event is always consumed.
		mRoadLevelButtons[level-1] = new LevelButton(0, level, x, y,width,height,0, true){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {			
				SocialLevelScene.this.setTouchAreaBindingOnActionDownEnabled(false);
				super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				SocialLevelScene.this.setTouchAreaBindingOnActionDownEnabled(true);
				return true;
			}};			
		// Taps on locked buttons do nothing. On an unlocked button the highlight moves from the
		// previous button to this one.
		mRoadLevelButtons[level-1].setListener(new ILevelButton() {
			public void onClick(int world, int level) {
				if(mRoadLevelButtons[level-1].isUnLock()){
					onClickLevel(world, level);
					if (mSelectedLevelButton != null) {
						mSelectedLevelButton.setSelected(false);
					}
					mSelectedLevelButton = mRoadLevelButtons[level-1];
					mSelectedLevelButton.setSelected(true);
				}
			}});
		// Every button starts locked until refreshLoadLevelButtons or setLevelButtonTime opens it.
		mRoadLevelButtons[level-1].setUnLock(false);
		registerTouchArea(mRoadLevelButtons[level-1]);
		mLevelButtonEntities.attachChild(mRoadLevelButtons[level-1]);

		// The limit comes from the most recently attached child, so each call overrides it and the
		// last button decides it. For example, a last child at y 960 gives -560.
		mLevelDragger.setMaxY(- mLevelButtonEntities.getChildByIndex(mLevelButtonEntities.getChildCount()-1).getY() + 400);
	}

	public void loadRoadMap(){
		// Removing the dragger first means repeated calls leave it registered only once.
		if(mLevelDragger != null){
			unregisterTouchArea(mLevelDragger);
			registerTouchArea(mLevelDragger);
		}
		if(!mLoadedRoadLevel){
			mLoadedRoadLevel = true;
			mRoadLevelButtons = new LevelButton[BounceBallConstants.SOCIAL_MAX_LEVEL];
			try
			{
				int i = 0;
				for (i=0; i<BounceBallConstants.SOCIAL_MAX_LEVEL; i++) {
					// Five buttons per row, 100 pixels apart across and 95 pixels down. Index 7
					// lands in row 1, column 2, at x 240 and y 105.
					int y=(i/5) * 95 + 10;  
					int x= (i%5) * 100 + 40;
					putLevel(i+1, x,y,80,80);
				}				
				// This sprite is placed at a fixed y of 2480, not at a position derived from the
				// level count.
				Sprite soonSprite = new Sprite(140,2480,80,65,GameData.getInstance().getTexturePack(TexturePacker.SOON_ID),GameData.getInstance().getEngine().getVertexBufferObjectManager());
				mLevelButtonEntities.attachChild(soonSprite);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The social load runs on the engine update thread, and the callback is passed through
	 * unchanged.
	 */
	public void loadClearTime(final ICallBack callback){
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
			public void run(){
				GameData.getInstance().getSocial().loadClearData(callback);
			}});
	}

	/**
	 * Everything is reset to locked with a zero time, then levels are walked from 1 and the walk
	 * stops at the first time that is not positive. With times 30, 45, 0, levels 1 to 3 unlock and
	 * levels 1 and 2 show times. Level 1 is always unlocked. This needs loadRoadMap to have run,
	 * because the array is read directly.
	 */
	private void refreshLoadLevelButtons(){
		GameData.getInstance().getEngine().runOnUpdateThread(new Runnable(){
			public void run(){
				int i = 0;
				for (i=0; i<BounceBallConstants.SOCIAL_MAX_LEVEL; i++) {
					if(mRoadLevelButtons[i]!=null){
						mRoadLevelButtons[i].setUnLock(false);
						mRoadLevelButtons[i].setClearTime(0);
					}
				}
				for (i=0; i<BounceBallConstants.SOCIAL_MAX_LEVEL; i++) {
					int time = GameData.getInstance().getSocial().getTime(i+1);
					if(time <= 0){
						break;
					}
					if(mRoadLevelButtons[i]!=null)
						mRoadLevelButtons[i].setClearTime(time);
					
					if(mRoadLevelButtons[i]!=null){
						mRoadLevelButtons[i].setUnLock(true);
						if(i+1<mRoadLevelButtons.length && mRoadLevelButtons[i+1]!=null)
							mRoadLevelButtons[i+1].setUnLock(true);
					}
				}
				if(mRoadLevelButtons[0]!=null)
					mRoadLevelButtons[0].setUnLock(true);
			}});		
	}

	/**
	 * Every 0.1 seconds each array entry is read, so every slot must already hold a button.
	 */
	public void startSpriteListManager(){
		// Keeps only the level buttons near the visible area attached and touchable
		mSpriteListManageTimer = new TimerHandler(0.1f, true, new ITimerCallback() {
			public void onTimePassed(TimerHandler pTimerHandler) {
				final int childCount = mRoadLevelButtons.length;
				for(int i=0; i<childCount; i++){
					final float y = mLevelButtonEntities.getY() + mRoadLevelButtons[i].getY();
					// A button counts as visible when its scene y is between -50 and 500. Outside
					// that range it is detached and stops taking touches. Inside it, it is
					// re-attached only when it has no parent, which avoids attaching it twice. A
					// re-attached button goes to the end of the child list.
					if(y < -50 || 500 < y){
						unregisterTouchArea(mRoadLevelButtons[i]);
						mRoadLevelButtons[i].detachSelf();
					}
					else{
						if(!mRoadLevelButtons[i].hasParent()){
							mLevelButtonEntities.attachChild(mRoadLevelButtons[i]);			
							registerTouchArea(mRoadLevelButtons[i]);
						}
					}
				}			
			}});
		registerUpdateHandler(mSpriteListManageTimer);
		mRankBoard.startSpriteListManager();
	}

	public void stopSpriteListManager(){
		// Stops both this scene's timer and the rank board's.
		unregisterUpdateHandler(mSpriteListManageTimer);	
		mRankBoard.stopSpriteListManager();
	}

	/**
	 * Puts both difficulty buttons back at y 500, clears the highlight, returns to the main scene,
	 * and always reports the key as handled.
	 */
	public boolean cancelKeyDown() {
		mEasyButton.setPosition(mEasyButton.getX(),500);
		mHardButton.setPosition(mHardButton.getX(),500);
		if (mSelectedLevelButton != null) {
			mSelectedLevelButton.setSelected(false);
			mSelectedLevelButton = null;
		}
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_MAIN,0);
		return true;
	}

	public void showScene(final IDefaultListener pListener){
		pListener.started();
		// Submission runs on its own thread at the same time as the refreshes below. finishied is
		// called without waiting for it.
		Thread tempDataSubmitThread = new Thread(new Runnable(){
			public void run(){
				submitTempData();
			}});
		tempDataSubmitThread.start();

		mRankBoard.refresh();
		refreshLoadLevelButtons();
		startSpriteListManager();
		pListener.finishied();
	}
	public void hideScene(final IDefaultListener pListener){
		pListener.started();
		stopSpriteListManager();
		pListener.finishied();
	}

	private Sprite calculateSegment(int x1, int y1, int x2, int y2){
		final int LENGTH = Math.max(Math.abs(x2-x1), Math.abs(y2-y1));
		final int WIDTH = Math.min(Math.abs(x2-x1), Math.abs(y2-y1));
		final int SEGMENT = Math.abs(LENGTH) / 10;

		float lastY = y1;
		final float EPSILON = 16;
		final float HEIGHT = 150;
		float addX = LENGTH/SEGMENT;
		float addR = (float) (Math.PI * 2 / SEGMENT) / 2;

		float curvature = -Math.abs(WIDTH)/2;
		int vcount = 0;
		// Each loop pass writes two vertices, four floats in all, and the closing pair adds four
		// more.
		float[] vertex = new float[(SEGMENT+1)*4];
		float[] texVertex = new float[(SEGMENT+1)*4];
		for(int i=1; i<=SEGMENT; i++){
			// curvature is -WIDTH/2, so yc runs from -WIDTH/2 to WIDTH/2, and subtracting
			// curvature shifts that to the range 0 to WIDTH.
			float yc = (float) (curvature * Math.sin(Math.PI/2 + (i* addR)));
			float y = (int) ((yc-curvature) + y1);

			texVertex[vcount] = (i-1) * addX;
			vertex[vcount++] = (i-1) * addX;
			texVertex[vcount] = 0;
			vertex[vcount++] = lastY;
			texVertex[vcount] = (i-1) * addX;
			vertex[vcount++] = (i-1) * addX;
			texVertex[vcount] = HEIGHT;
			vertex[vcount++] = lastY+EPSILON;
			lastY = y;
		}
		texVertex[vcount] = LENGTH;
		vertex[vcount++] = LENGTH;
		texVertex[vcount] = 0;
		vertex[vcount++] = lastY+EPSILON;
		texVertex[vcount] = LENGTH;
		vertex[vcount++] = LENGTH;
		texVertex[vcount] = HEIGHT;
		vertex[vcount++] = lastY+EPSILON;

		// The texture is LENGTH by 480 pixels, the same size as the sprite built from it.
		BitmapTextureAtlas mBitmapTextureAtlasn = new BitmapTextureAtlas(GameData.getInstance().getEngine().getTextureManager(), LENGTH, 480, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(mBitmapTextureAtlasn, getBitmapSegment(LENGTH, 480, vertex, texVertex), 0, 0);
		mBitmapTextureAtlasn.load();

		Sprite sprite = new Sprite(x1,0,LENGTH, 480, TextureRegionFactory.extractFromTexture(mBitmapTextureAtlasn), GameData.getInstance().getEngine().getVertexBufferObjectManager(), DrawType.DYNAMIC);
		sprite.setCullingEnabled(true);
		sprite.setRotationCenter(-0.5f, sprite.getRotationCenterY());
		sprite.setRotation(getAngle(x1,y1,x2,y2));
		return sprite;
	}

	/**
	 * Paints a pattern bitmap first: a white fill, then five blue diagonal bands, then a
	 * multiplied vertical gradient that darkens the bottom. That bitmap is used as a repeating
	 * shader for the triangle strip drawn on the atlas canvas, with texvert mapping strip points
	 * into the pattern.
	 */
	private IBitmapTextureAtlasSource getBitmapSegment(final int width, final int height, final float[] vert, final float[] texvert){
		final IBitmapTextureAtlasSource texture = new EmptyBitmapTextureAtlasSource(width, height);

		BaseBitmapTextureAtlasSourceDecorator decoratedTexture = new BaseBitmapTextureAtlasSourceDecorator(texture){
			@Override
			protected void onDecorateBitmap(Canvas pCanvas) throws Exception {
				final int WIDTH = width;
				final int HEIGHT = height;
				mPaint.setAntiAlias(true);
				mPaint.setDither(true);
				
				Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
				Canvas bCanvas = new Canvas(bitmap);	
				
				mPaint.setColor(Color.WHITE);
				bCanvas.drawRect(0, 0, WIDTH, HEIGHT, mPaint);
				
				
				final int CNT = 5;
				final float[] verts = new float[CNT*2*6];
				final int[] colors = new int[verts.length];
				for(int i=0; i<colors.length; i++)
					colors[i] = 0xff0000ff;
				
				int t=0;
				float x = -WIDTH, y = HEIGHT, y2=0;
				// The division is integer division done before the doubling. A width of 100 gives
				// an ADD of 40 and a band offset of 20.
				final float ADD = WIDTH / CNT * 2;
				final float ADD2 = ADD/2;
				for (int i=0; i<CNT; i++) {
					float x2 = x + WIDTH;					
					verts[t++]=x; verts[t++]=y;
					verts[t++]=x+ADD2; verts[t++]=y;
					verts[t++]=x2; verts[t++]=y2;					
					verts[t++]=x+ADD2; verts[t++]=y;
					verts[t++]=x2; verts[t++]=y2;
					verts[t++]=x2+ADD2; verts[t++]=y2;					
					x+=ADD;
				}
				mPaint.setColor(0xFFFF00FF);		
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				bCanvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, colors, 0, null, 0, 0, mPaint);
				
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
				// Runs from dark gray at the bottom edge to white at y 100, and CLAMP keeps it
				// white above that line.
				LinearGradient f = new LinearGradient(0, HEIGHT, 0, 100, Color.rgb(70, 70, 70), Color.WHITE, Shader.TileMode.CLAMP);
				mPaint.setShader(f);
				bCanvas.drawRect(0, 0, WIDTH, HEIGHT, mPaint);
				mPaint.setXfermode(null);
								
				
				
				BitmapShader b = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mPaint.setShader(b);
				pCanvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, vert.length, vert, 0, texvert, 0, null, 0, null, 0, 0, mPaint);
				mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			}
			@Override
			public BaseBitmapTextureAtlasSourceDecorator deepCopy() {
				// Copying this source is not supported, so any deepCopy call throws.
				throw new IModifier.DeepCopyNotSupportedException();
			}
		};
		decoratedTexture.setTextureX(4);
		return decoratedTexture;
	}

	/**
	 * Returns the direction from the first point to the second in degrees, from -180 to 180. For
	 * example, (0,0) to (10,10) gives 45.
	 */
	public static float getAngle(int x1, int y1, int x2, int y2){
		double deltaY = y2 - y1 ;
		double deltaX = x2 - x1 ;

		return (float) (Math.toDegrees(Math.atan2(deltaY, deltaX))) ;
	}

	/**
	 * level must be between 1 and the array length. The next level is unlocked only when one
	 * exists.
	 */
	public void setLevelButtonTime(int level,int time){
		mRoadLevelButtons[level-1].setClearTime(time);
		if(level<mRoadLevelButtons.length) mRoadLevelButtons[level].setUnLock(true);
	}
	
	public void submitTempData(){
		SaveDataEnc.getTempScoreList();
		String tempScoreList = SaveDataEnc.getTempClearTimeLevelList();
		// Only the first colon-separated token is read, so each call submits at most one level.
		// Text of one character or less is ignored.
		if(1<tempScoreList.length()){
			StringTokenizer tk = new StringTokenizer(tempScoreList, ":");			
			if(tk.hasMoreTokens()){
				try{
					int level = Integer.parseInt(tk.nextToken());
					if(level > 0){
						final int cl = level;
						final int time = SaveDataEnc.getClearTime(level);
						// A level with no positive saved time is removed from the pending list
						// without being sent.
						if(time>0){
							GameData.getInstance().getSocial().sendClearData(level, time, new ISendClearTimeListener(){
								// These fields copy the level and time, so onSuccess uses the
								// submitted values rather than its own parameters.
								int pLevel = cl,pTime=time;
							
								public void onError(int errorCode, long level, long time) {
									// TEMP_LOWER_TIME drops the entry for this level.
									// NOT_CONNECTED leaves the entry pending, so the next
									// showScene submits it again.
									if(errorCode == Social.TEMP_LOWER_TIME){
										SaveDataEnc.removeTempClearLevel((int) level);
									}
									else if(errorCode == Social.NOT_CONNECTED){
										
									}									
								}

								// Shows the submitted time, removes the pending entry, and reloads
								// the public ranking.
								public void onSuccess(int level, long score) {
									mRoadLevelButtons[pLevel-1].setClearTime(pTime);
									SaveDataEnc.removeTempClearLevel(pLevel);
									mRankBoard.loadPublicScore();
								}});
						}
						else{
							SaveDataEnc.removeTempClearLevel(level);
						}
					}
				}
				catch(Exception e){
				}				
			}
		}
	}
}
