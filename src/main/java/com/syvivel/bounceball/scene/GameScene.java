/*
 * Runs the play screen for classic, shared and social maps. start loads a map into the GameMap on
 * the update thread and sets up the camera and tutorial arrows, and the player reports back
 * through the IPlayerStatusListener callbacks. Touches are split at x 400, the middle of the
 * 800-wide view, into left and right movement. When all stars are eaten, the current mode picks a
 * clear path: it saves progress, counts clears toward interstitial ad messages, and asks the
 * activity for the next scene behind a fade. A small video-ad skip count, recharged over time,
 * lets a stuck player skip a classic stage from the back key.
 */
package com.syvivel.bounceball.scene;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Rect;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.IDefaultListener;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.define.MAPMODE;
import com.syvivel.bounceball.gamemanager.GameMap;
import com.syvivel.bounceball.gamemanager.SceneManager;
import com.syvivel.bounceball.leveleditor.IRatingLitener;
import com.syvivel.bounceball.leveleditor.RatingDialog;
import com.syvivel.bounceball.object.Player;
import com.syvivel.bounceball.ui.Fader;
import com.syvivel.bounceball.ui.LevelComplete;
import com.syvivel.bounceball.ui.LevelSkip;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouncyball.listener.IPlayerStatusListener;
import com.syvivel.bouncyball.listener.ISendClearTimeListener;
import com.syvivel.bouncyball.social.Achievement;
import com.syvivel.bouncyball.social.Social;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.enc.t_protect;
import com.syvivel.sql.SQLStage;
import com.syvivel.util.RaonServer;
import com.syvivel.util.SaveDataEnc;
import com.syvivel.util.StopWatch;
import com.unity3d.ads.android.UnityAds;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;

/**
 * 
 * @class	GameScene.java
 * @brief	게임화면클랙스
 */

public class GameScene extends SceneEX implements IOnSceneTouchListener, IPlayerStatusListener{	
	/**
	 * Indices of the two child entities the constructor attaches first.
	 * getChildByIndex(GAME_LAYER_MAP) depends on them being the scene's first children, so nothing
	 * may be attached before them.
	 */
	final static int GAME_LAYER_BACKGROUND = 0;
	final static int GAME_LAYER_MAP = 1;
	final static int GAME_LAYER_COUNT = 2;
	
	/**
	 * The upper limit for the stored skip count, and the starting value when nothing is saved yet.
	 * loadLeftSkipCount clamps to it.
	 */
	final static int DEFAULT_AD_COUNT = 3;
	private GameMap mGameMap = null;
	/**
	 * Set true by exit(int, int) and false by start. The fader callbacks in the clear paths check
	 * it, so after the player has left they only dispose the fader and request no scene change.
	 */
	private boolean mEscapedScene;
	/**
	 * True only while the update-thread task in start is loading a map. Read through isLoading.
	 */
	private boolean mLoading;
	/**
	 * While false, onSceneTouchEvent forwards touches to the player.
	 */
	private boolean mMenuMode;
	private Rectangle mTutorialRect;
	private TimerHandler mTutorialTimer;
	private RepeatingSpriteBackground mBackground;
	private Sprite mLeftButton;
	private Sprite mRightButton;
	
	private ProgressDialog mProgress;
	/**
	 * Clear counters, one per mode. Each counts up to 10 to drive the interstitial ad messages and
	 * then restarts at 0.
	 */
	private int mClassicClearCount = 0;
	private int mShareClearCount = 0;
	private int mSocialClearCount = 0;
	
	// 맵 기본모드
	private MAPMODE mMapMode = MAPMODE.CLASSIC;	// 게임 모드
	/**
	 * Remaining video-ad skips, read and written through GetValue and SetValue. It is restored
	 * from shared preferences at construction and lowered by one after each fully watched ad.
	 */
	private t_protect leftSkipCount = new t_protect(DEFAULT_AD_COUNT);
	
	// 클레식
	private t_protect mCurrentWorld = new t_protect(0);
	/**
	 * Level of the current classic or social stage. The classic clear paths raise it by one only
	 * after the map has been removed.
	 */
	private t_protect mCurrntLevel = new t_protect(0);	 // 현재 레벨
	
	// 에디터
	private RatingDialog mRatingDialog;
	/**
	 * Server index and map data of the shared map. Both are set by setShareMapTMX before start,
	 * then used for loading and for rating.
	 */
	private int mShareMapIndex;
	private String mShareMapTMX;
	
	// 내부 엔터티
	private Fader mFader;       	// 화면 전환 페이더
	/**
	 * Stopwatch, repeating timer and text for the social-mode clear time. startTimer creates them
	 * lazily and later calls reuse them.
	 */
	private StopWatch mStopWatch;
	private TimerHandler mTimerHandler;
	private Text mTimerText;
	
	/**
	 * 1 for easy, 2 for hard, set in startClassic. It is also passed to clearClassic as the clear
	 * type, and when it is 1 it adds 10000 to the next-stage message.
	 */
	private int mDefficult;
	
	/**
	 * Both panels are created once in the constructor. Touch input to the player is ignored while
	 * the skip panel is showing.
	 */
	private LevelSkip levelSkip;
	private LevelComplete levelComplte;

	// @ Constructor
	//-------------------------------------------------------------------		
	public GameScene(){
		// 레이어 추가
		for(int i = 0; i < GAME_LAYER_COUNT; ++i)
			this.attachChild(new Entity());		
		
		// 텍스쳐 로드
		GameData.getInstance().getTexture().loadGame();
		
		// 백그라운드 생성
		mBackground = new RepeatingSpriteBackground(
				800, 480,
				GameData.getInstance().getEngine().getTextureManager(),
				AssetBitmapTextureAtlasSource.create(GameData.getInstance().getContext().getAssets(), "img/game/background_tile.png"),
				2, GameData.getInstance().getEngine().getVertexBufferObjectManager());		
		// The repeating background tiles an 800 by 480 area. The rest of the class assumes the
		// same view size: the camera is centered at 400, 240 and touches split at x 400.
		this.setBackground(mBackground);
		
		// 버튼
		mLeftButton = new Sprite(32, 384, GameData.getInstance().getTexturePack(1), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		// Both arrows share one texture, and the left one is the mirrored copy. They appear on
		// screen only when tutorial attaches them.
		mRightButton = new Sprite(704, 384, GameData.getInstance().getTexturePack(1), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		
		mLeftButton.setFlippedHorizontal(true);		
		mLeftButton.setScale(1.3f);
		mRightButton.setScale(1.3f);
		
		// GameMap 생성
		mGameMap = new GameMap();
		// The map sits under the map layer, so it draws beneath anything attached to the scene
		// itself later, such as the timer text, faders and dialogs.
		this.getChildByIndex( GAME_LAYER_MAP ).attachChild( mGameMap);
		
		// 터치 핸들러를 설정설정.
		this.setOnSceneTouchListener(this);		
		
		// 물리 월드 UpdateHandler 등록
		this.registerUpdateHandler(GameData.getInstance().getPhysicsWorld());
		
		levelSkip = new LevelSkip(this);
		levelComplte = new LevelComplete( this );
		
		// Restores the skip count, adding any recharge earned since the last saved time.
		loadLeftSkipCount();
	}	
	
	public void remove(){
		
		// Tears down the map, any rating dialog and the tutorial overlay. The work is queued so
		// that detaching and disposing happen on the same thread that updates the scene.
		GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
			@Override
			public void run() {
		
				// The listener is empty, so nothing waits for the map removal to finish here,
				// unlike the stageClear callers.
				mGameMap.remove(new IDefaultListener() {						
					@Override
					public void started() {}
					@Override
					public void finishied() {}
				});
				
				if( mRatingDialog != null ){
					mRatingDialog.remove();
					mRatingDialog.detachSelf();
					
					if(!mRatingDialog.isDisposed( ))
						mRatingDialog.dispose( );
						
					mRatingDialog = null;
				}
		
				if( mTutorialTimer != null ){
					GameScene.this.unregisterUpdateHandler( mTutorialTimer );
					mTutorialTimer = null;
				}
					
				if( mTutorialRect != null ){
					mTutorialRect.detachChildren();
					mTutorialRect.detachSelf();
					mTutorialRect.dispose( );
					mTutorialRect = null;
				}
			}
		});			
	}
	
	/**
	 * Compares the map's total star count with the static eaten-star count. The result is true
	 * once every star is eaten, and also for a map with zero stars.
	 */
	public boolean isStageClear(){
		// 스테이지 클리어 정보가 플레이어가 클리어한 별과 같은가 확인
		return mGameMap.getTotalStar() <= GameMap.GetAteStarCount();
	}

	/**
	 * Call setMapMode first, and setShareMapTMX for shared maps. WorldIndex and bEasy are used
	 * only in classic mode, and LevelIndex in classic and social mode. EDITOR mode loads nothing
	 * here.
	 */
	public void start(final int WorldIndex, final int LevelIndex, final boolean bEasy){
		mEscapedScene = false;
		
		GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
			@Override
			public void run() {
				mLoading = true;
				// Clears any chase target and bounds left by the previous map before the new one
				// loads.
				resetCamera();
				
				if( mMapMode == MAPMODE.CLASSIC ){
					startClassic( WorldIndex, LevelIndex, bEasy );
					
					// Only social mode shows the running time. The other modes pause the stopwatch
					// and hide the text in case an earlier social stage left it visible.
					stopTimer();
				}
				else if( mMapMode == MAPMODE.SHARE ){
					startShareMap();
					
					stopTimer();
				}
				else if( mMapMode == MAPMODE.SOCIAL ){
					startSocial( LevelIndex );
					startTimer();
				}
				
				mLoading = false;
				// Touch input to the player resumes once the map is ready.
				mMenuMode = false;
			}
		});
	}	
	
	private void startClassic( final int WorldIndex, final int LevelIndex, final boolean bEasy ){		
		mDefficult = bEasy? 1 : 2;
		mCurrentWorld.SetValue( WorldIndex );
		mCurrntLevel.SetValue( LevelIndex );
		
		
		mGameMap.loadLevel( mCurrentWorld.GetValue(), mCurrntLevel.GetValue(), bEasy ); 							
		
		// Camera bounds are the map size in pixels, tile count times tile size. For example, 50
		// tiles of 32 pixels give 1600, which is wider than 800, so the camera follows the player.
		GameData.getInstance().getCamera().setBounds( 0, 0, 
				mGameMap.getWidth()*mGameMap.getTileWidth(),
				mGameMap.getHeight()*mGameMap.getTileHeight());
		
		// 맵이 화면보다 넓으면 카메라가 플레이어를 따라간다
		if( 800 < mGameMap.getWidth()*mGameMap.getTileWidth() )
		{
			chaseCamera();
		}
		
		if( mGameMap.getPlayer() != null ){
			// Registers this scene to receive the player's onDie and star callbacks.
			mGameMap.getPlayer().setPlayerStatusListener( this );
		}
		
		// Shows or hides the arrow buttons for this stage.
		tutorial( WorldIndex, LevelIndex );
	}
	
	private void startShareMap() {
		// Shared maps load from the stored map data. They keep the camera state left by
		// resetCamera: no bounds and no chase.
		mGameMap.loadLevel( mShareMapTMX );
		
		if( mGameMap.getPlayer() != null ){
			mGameMap.getPlayer().setPlayerStatusListener( this );
		}
		
		// World 0 and level 0 are passed, but tutorial shows the arrows only in classic mode, so
		// here it detaches them.
		tutorial(0, 0);
	}
	
	private void startSocial( final int LevelIndex ){
		// Stores the level so onAllEatStarStart and clearSocial know which social level was
		// played.
		mCurrntLevel.SetValue( LevelIndex );
		
		mGameMap.loadLevel( LevelIndex ); 							
		
		if( mGameMap.getPlayer() != null ){
			mGameMap.getPlayer().setPlayerStatusListener( this );
		}
		
		tutorial(0 , LevelIndex );
	}

	/**
	 * Removes the tutorial overlay, then removes the map. pListner runs when the map removal
	 * finishes, and that is where each clear path continues.
	 */
	public void stageClear( final IDefaultListener pListner ){
	
		if( mTutorialTimer != null ){
			GameScene.this.unregisterUpdateHandler( mTutorialTimer );
			mTutorialTimer = null;
		}
		
		if( mTutorialRect != null ){
			mTutorialRect.detachChildren();
			mTutorialRect.detachSelf();
			mTutorialRect.dispose( );
			mTutorialRect = null;
		}
		
		mGameMap.remove( pListner );
	}

	public boolean isLoading(){ return mLoading; };

	// @ Method
	//-------------------------------------------------------------------
	public void setMapMode( MAPMODE mode ){
		// The scene and the map each keep their own copy of the mode. Set it before start so the
		// matching loader runs.
		mMapMode = mode;
		mGameMap.setMapMode( mode );
	}
	
	public MAPMODE getMapMode(){ 
		return mMapMode;
	}
	
	public void setShareMapTMX( int index, String TMX ){
		mShareMapIndex = index;
		mShareMapTMX = TMX;
	}
	
	/**
	 * Ignored when no player exists or while the skip panel is up. A press starts left movement
	 * and a release ends it.
	 */
	public void OnTouchLeft( final int action, float pTouchAreaLocalX, float pTouchAreaLocalY ){
		if( mGameMap.getPlayer() == null )
			return;
		if( levelSkip != null && levelSkip.isShow() )
			return;
		
		if( action == TouchEvent.ACTION_DOWN )
		{			
			mGameMap.getPlayer().leftDown( true, false );		
		}
		else if(action == TouchEvent.ACTION_UP){
			mGameMap.getPlayer().leftUp( true );
		}
		
		else if( action == TouchEvent.ACTION_MOVE){	
			// When called from onSceneTouchEvent, x is always below 400 here. A move therefore
			// keeps left pressed and releases right, so a finger dragged from the right half into
			// the left half turns the ball left.
			if( pTouchAreaLocalX < 400f )
			{					
				mGameMap.getPlayer().leftDown( false, true );
				mGameMap.getPlayer().RightUp( false );
			}
			else{
				mGameMap.getPlayer().leftUp( false );
			}
		}
	}
	
	/**
	 * Mirror of OnTouchLeft for the right half of the screen.
	 */
	public void OnTouchRight( final int action, float pTouchAreaLocalX, float pTouchAreaLocalY ){
		if( mGameMap.getPlayer() == null )
			return;
		
		if( levelSkip != null && levelSkip.isShow() )
			return;
		
		if( action == TouchEvent.ACTION_DOWN ){
			mGameMap.getPlayer().RightDown( true, false);
		}
		else if(action == TouchEvent.ACTION_UP){
			mGameMap.getPlayer().RightUp( true );
		}
		
		else if( action == TouchEvent.ACTION_MOVE ){			
			// A move on the right half presses right and releases left, so sliding across the
			// middle switches direction.
			if( 400f < pTouchAreaLocalX )
			{						
				mGameMap.getPlayer().RightDown( false, true );
				mGameMap.getPlayer().leftUp( false );
			}
			else
				mGameMap.getPlayer().RightUp( false );	
		}
	}
	
	//캐릭터 누적 시간 표시기
	private void startTimer(){
		// Each object is created once and reused. Later calls only make the text visible again and
		// restart the stopwatch.
		if( mStopWatch == null )
			mStopWatch = new StopWatch();
		
		if( mTimerText == null ){
		// The text can hold seven characters, the length of the placeholder string.
		mTimerText = new Text(10, 0, GameData.getInstance().getFont().getDefault(), "",
						"XXXXXXX".length( ),
						GameData.getInstance().getEngine().getVertexBufferObjectManager()
						);
		mTimerText.setColor( 0, 0, 0 );
		attachChild( mTimerText );
		}
		
		mTimerText.setAlpha(1);
		
		if( mTimerHandler == null ){
			// Every 0.1 s the handler adds the elapsed timer seconds as milliseconds, so a 0.1 s
			// tick adds 100. The text then shows getTimePerMS() divided by 100.
			mTimerHandler = new TimerHandler(0.1f, true, new ITimerCallback() {					
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					//ms 추가
					mStopWatch.add( (int) ( pTimerHandler.getTimerSeconds() * 1000 ) );
					
					//Text 반영
					mTimerText.setText(""+ mStopWatch.getTimePerMS() / 100f);
				}
			});
			
			// Registered only once. stopTimer does not unregister it.
			registerUpdateHandler( mTimerHandler );
		
		}
		
		mStopWatch.start();
	}
	
	/**
	 * Pauses the stopwatch and hides the text by setting its alpha to 0. The timer handler stays
	 * registered.
	 */
	private void stopTimer(){
		if( mStopWatch != null )
			mStopWatch.pause();
		
		if( mTimerText != null )
			mTimerText.setAlpha(0);
	}
	
	// 남은 스킵 횟수가 있고 월드별 무작위 기준 이상 죽었으면 스킵 가능
	private boolean hasSkipItem(){
		
		// With no skips left there is no offer, whatever the death count.
		if( leftSkipCount.GetValue() <= 0 )
			return false;

		// A new random threshold is drawn on every call, so the same death count can pass once and
		// fail the next time. AndEngine's random(int, int) includes both ends. For StuckWorld 3 or
		// below, 4 deaths pass only when 4 is drawn, and 5 deaths always pass. Up to 37 the range
		// is 7 to 15, and above that it is 15 to 25.
		return ( GameMap.StuckWorld <= 3 ? 
				 GameMap.StuckDeadCountTotal >= MathUtils.random( 4, 5)
				 : 
				 ( GameMap.StuckWorld <= 37 ?
				   GameMap.StuckDeadCountTotal >= MathUtils.random( 7, 15)
				   :
						 GameMap.StuckDeadCountTotal >= MathUtils.random( 15, 25)
						 )
				 );
	}
	
	// @ Listener
	//-------------------------------------------------------------------	
	@Override
	public boolean cancelKeyDown() {
		// Back key. If the skip panel is hidden, this either offers a skip or leaves the stage; if
		// it is showing, this only hides it. An attached level-complete panel is hidden in every
		// case.
		if( !levelSkip.hasParent() ){
			// A skip is offered only on the last unlocked stage, and only when hasSkipItem allows
			// it and Unity Ads reports that it can show a video.
			if( GameData.getInstance().getSQL().getLastUnlockWorld( ) == mCurrentWorld.GetValue() && 
					GameData.getInstance().getSQL().getLastUnlockLevel() == mCurrntLevel.GetValue() &&
						hasSkipItem() 
						&& UnityAds.canShow()
						&& UnityAds.canShowAds()
						&& UnityAds.isSupported()
						){
				// x is the camera center minus 400, the left edge of the 800-wide view, so the
				// panel lines up with the screen even while the camera scrolls.
				levelSkip.setPosition ( GameData.getInstance().getCamera().getCenterX() - 400f, 
						0);
				
				// The first callback plays the video ad. The second closes the panel and leaves
				// the stage.
				levelSkip.show(new ICallBack() {					
					@Override
					public void callback(int resultCode, String resultMessage) {
						UnityAds.show();
					}
				}, new ICallBack() {					
					@Override
					public void callback(int resultCode, String resultMessage) {
						levelSkip.hideSafe();
						exit();
					}
				});
				
				GameData.getInstance().getSound().fanfare( );
			}
			else {
				exit();
			}
		}
		else{
			levelSkip.hideSafe();
		}
		
		if( levelComplte.hasParent() ){
			levelComplte.hideSafe();
		}
		
		return true;
	}

	// 터치 핸들러
	//-------------------------------------------------------------------
	@Override
	public boolean onSceneTouchEvent(Scene arg0, TouchEvent touchEvent) {
			// Subtracting the camera's left edge turns the scene x into a screen x, so the split
			// at 400 stays in the middle while the camera scrolls. For example, a touch at scene x
			// 1000 with the camera edge at 700 gives 300, which is the left half.
			if( mMenuMode == false ){
				float touchLocalX = touchEvent.getX() - GameData.getInstance().getCamera().getXMin();
				boolean left = touchLocalX < 400f;			
				
				if ( left ){
					OnTouchLeft(
							touchEvent.getAction(),
							touchLocalX, touchEvent.getY() );
						}
				else{
					OnTouchRight( 
							touchEvent.getAction(),
							touchLocalX, touchEvent.getY() );
						}		
			}

		// Returning false leaves the touch unconsumed.
		return false;
	}
	
	// @Method
	//-------------------------------------------------------------------	
	
	// 카메라 리셋
	public void resetCamera(){
		
		// Bounds are switched off first so the camera can be centered at 400, 240 without being
		// clamped to the old map's bounds.
		GameData.getInstance().getCamera().setBoundsEnabled( false );
		GameData.getInstance().getCamera().setChaseEntity(null);
		GameData.getInstance().getCamera().setCenter(400f, 240f);
	}
	
	public void chaseCamera(){
		GameData.getInstance().getCamera().setBoundsEnabled(true);
		// Needs a loaded player. The bounds set in startClassic keep the following view inside the
		// map.
		GameData.getInstance().getCamera().setChaseEntity(mGameMap.getPlayer().getSprite());
	}
	
	// 게임 레벨 선택 화면 으로
	public void exit(){
		// Unknown modes go to SCENE_MAIN. Only classic mode passes the world as its argument.
		int to = SceneManager.SCENE_MAIN;
		int arg = 0;
		
		if( mMapMode == MAPMODE.CLASSIC ){
			to = SceneManager.SCENE_LEVEL;
			arg = mCurrentWorld.GetValue();
		}
		else if( mMapMode == MAPMODE.SHARE ){
			to = SceneManager.SCENE_SHARE;
		}
		else if( mMapMode == MAPMODE.EDITOR ){
			to = SceneManager.SCENE_LEVEL_EDITOR;
		}
		else if( mMapMode == MAPMODE.SOCIAL ){
			to = SceneManager.SCENE_SOCIAL_LEVEL;
		}
		
		exit(to, arg);
	}
	
	// 게임 레벨 선택 화면 으로
	public void exit( int to, int arg ){
		// Marks the scene as left, so pending fader callbacks only clean up and do not request
		// another scene.
		mEscapedScene = true;
		
		// The camera is reset and the scene torn down before the scene change is requested, and
		// the banner ad is switched off at the same time.
		resetCamera();
		
		remove();
		
		BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, to, arg);
		BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
	}
	
	
	public void onCompleteVideoAD( boolean isSkipped ){		
		// Only a fully watched video (isSkipped false) skips the stage. The skip runs on the
		// update thread, while the count update and its save to shared preferences run on a
		// separate worker thread.
		if( !isSkipped ){
			GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {				
				@Override
				public void run() {
					if( levelSkip != null )
						levelSkip.hide();
					
					skipClassic( );
				}
			});		
			
			Thread leftSkipCountThread = new Thread( new Runnable() {	
				@Override
				public void run() {
					leftSkipCount.SetValue( leftSkipCount.GetValue() - 1 );
					
					SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("temp", 0);
					// Saving the current time as LastVideoADTime restarts the three-hour recharge
					// window that loadLeftSkipCount reads.
					int time = (int) ( System.currentTimeMillis( ) / 1000 ); //sec
					SharedPreferences.Editor editor = psp.edit();
					
					editor.putInt("LeftVideoAD", leftSkipCount.GetValue() );
					editor.putInt("LastVideoADTime", time);
					
					editor.commit( );
				}
			});
			
			leftSkipCountThread.start();
		}
		
	}
	
	public void skipClassic( ){
		// Marks the current classic stage as skipped in the stage table, creating the row if none
		// exists. It then removes the map and requests the next stage.
		int skipLevel = 0;
		int Difficult = 0;
		
		final int world = mCurrentWorld.GetValue( );
		final int level = mCurrntLevel.GetValue();;
		
		// Clears the static death counter so hasSkipItem starts from zero on the next stage.
		GameMap.StuckDeadCountTotal = 0;
		
		SQLStage mSQL = GameData.getInstance().getSQL().getLevel( world, level);
		
		if( mSQL ==  null ){
			mSQL = new SQLStage( );
			mSQL.setWorld( world );
			mSQL.setLevel( level );
		}
		
		mSQL.setClearSkip(true);
		GameData.getInstance().getSQL().updateLevel( mSQL );
		
		skipLevel = level;
		int skipWorld = world;
		
		// Level 21 or above wraps to the next world at level 0. The message is world times 100,
		// plus level, plus 1, plus 10000 on easy. World 2, level 5 on easy gives 200 + 5 + 1 +
		// 10000 = 10206; world 2, level 21 on hard gives 300 + 0 + 1 = 301.
		if( 21 < skipLevel +1 ){
			skipWorld = world + 1;
			skipLevel = 0;
		}
		
		if( mDefficult == 1 )
			Difficult = 10000;
		
		final int sendMSG = skipWorld * 100 + skipLevel + 1 + Difficult;
		
		stageClear( new IDefaultListener() {			
			@Override
			public void started() {
			}
			
			@Override
			public void finishied() {
				// Runs once the map is removed. The database is closed before the scene change is
				// requested.
				GameData.getInstance().getSQL().close();
				mCurrntLevel.SetValue( mCurrntLevel.GetValue() +1 );
				
				// This check runs after the increment, so only the last world past level 21
				// returns to SCENE_MAIN instead of loading the next stage.
				if( mCurrentWorld.GetValue() == BounceBallConstants.WORLD_NAME.length && 21 < mCurrntLevel.GetValue() ){	
					BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_MAIN, 0);
				}
				else {		        		
					BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, sendMSG);
				}				
			}
		});
		
		// Set right away, before the map removal finishes, to flag WorldScene to reload its world
		// info.
		WorldScene.NeedReloadWorldInfo = true;
	}
	
	// @ func
	//-------------------------------------------------------------------
	public void clearClassic( final int clearType ){
		// clearType selects the flag to record: 1 for easy, 2 for hard, 4 for skipped. Any other
		// value saves the row unchanged. The next-stage message is built as in skipClassic, but
		// the scene change waits for the level-complete panel's callback and a 0.3 s fade-in.
		int skipLevel = 0;
		int Difficult = 0;

		final int world = mCurrentWorld.GetValue( );
		final int level = mCurrntLevel.GetValue();

		GameMap.StuckDeadCountTotal = 0;
		
		SQLStage mSQL = GameData.getInstance().getSQL().getLevel( world, level);
		
		if( mSQL ==  null ){
			mSQL = new SQLStage( );
			mSQL.setWorld( world );
			mSQL.setLevel( level );
		}
		
		if( clearType == 1 )
			mSQL.setClearEasy(true);
		else if( clearType == 2 ) 
			mSQL.setClearHard(true);
		else if( clearType == 4 ) 
			mSQL.setClearSkip(true);

		GameData.getInstance().getSQL().updateLevel( mSQL );
		
		skipLevel = level;
		int skipWorld = world;
		
		if( 21 < skipLevel +1 ){
			skipWorld = world + 1;
			skipLevel = 0;
		}
		
		if( mDefficult == 1 )
			Difficult = 10000;
		
		final int sendMSG = skipWorld * 100 + skipLevel + 1 + Difficult;
		
		stageClear( new IDefaultListener() {			
			@Override
			public void started() {
			}
			
			@Override
			public void finishied() {
				// Steps in order: the map is removed, the level-complete panel shows, and its
				// callback hides the panel and fades in a cover as wide as the camera bounds. Only
				// when that fade-in ends is the next scene requested.
				levelComplte.show(new ICallBack() {				
					@Override
					public void callback(int resultCode, String resultMessage) {
						levelComplte.hide();
						
						GameData.getInstance().getSQL().close();
						
						final Fader fader = new Fader( (int)GameData.getInstance().getCamera().getBoundsWidth(), 480,
								GameData.getInstance().getEngine().getVertexBufferObjectManager());
				        attachChild( fader );
						
						fader.fadeIn( 0.3f , new IEntityModifier.IEntityModifierListener() {					
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								
								// If the player left during the fade, the fader is only detached
								// and disposed, on the update thread.
								if( mEscapedScene ){
									GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
										@Override
										public void run() {				
											fader.detachSelf();
											fader.dispose();
										}
									});
								}
								else{
								
									// The level is raised only here, after the fade, so it still
									// refers to the cleared stage while the panel is shown.
									mCurrntLevel.SetValue( mCurrntLevel.GetValue() +1 );
									
									if( mCurrentWorld.GetValue() == BounceBallConstants.WORLD_NAME.length && 21 < mCurrntLevel.GetValue() ){	
										BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_MAIN, 0);
									}
									else {
										// Skipped clears (type 4) don't advance the counter. The
										// 9th counted clear sends ADMOBINTER_LOAD, and the 10th sends
										// ADMOBINTER_SHOW and resets the count to 0.
										if( clearType != 4 ){
											++mClassicClearCount;
											
											if( 10 <= mClassicClearCount ){
												mClassicClearCount = 0;
												BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_SHOW);
											}
											else if( 9 <= mClassicClearCount ){
												BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_LOAD);
											}
										}
										
										BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, sendMSG);
									}
									
									// The fade-out starts after the scene-change message is sent.
									// When it ends, the fader is detached and disposed on the
									// update thread.
									fader.fadeOut( 0.3f , new IEntityModifier.IEntityModifierListener() {					
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
										
										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {	
											GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
												@Override
												public void run() {				
													fader.detachSelf();
													fader.dispose();
												}
											});										
										}
									});	
								}
							}
						});
					}
				});
						
			}
		});
		
		WorldScene.NeedReloadWorldInfo = true;
	}

	public void createAdCloseButton( Rect rect ){
	}
	
	public void removeAdCloseButton(){
	}
	
	@Override
	public void onDie(){	
		// Resets the map after a death. Once the reset finishes, the stopwatch restarts from zero
		// and any open skip panel closes.
		mGameMap.reset( new IDefaultListener() {			
			@Override
			public void started() {
			}
			
			@Override
			public void finishied() {
				// After a reset the chase target is set again. Share and social modes are excluded
				// because startShareMap and startSocial never enable chasing.
				if( 800f < GameData.getInstance().getCamera().getBoundsWidth()
						&& mMapMode != MAPMODE.SHARE && mMapMode != MAPMODE.SOCIAL){
					final Player player = mGameMap.getPlayer();
					
					final Sprite sprite = player.getSprite();
					
					GameData.getInstance().getCamera().setChaseEntity( sprite );
				}

				if( mStopWatch != null )
					mStopWatch.reset();

				if( levelSkip != null && levelSkip.isShow() )
					levelSkip.hideSafe();
			}
		});		
	}
	
	@Override
	public void onEatStar(){
		
	}
	
	@Override
	public void onAllEatStarStart(){
		// Only social mode does anything here; the other branches are empty.
		if( mMapMode == MAPMODE.CLASSIC || mMapMode == MAPMODE.SHARE ){
		
		}
		else if( mMapMode == MAPMODE.EDITOR ){
		
		}
		else if( mMapMode == MAPMODE.SOCIAL ){
			// The stopwatch is paused before it is read, so the reported, saved and shown times
			// are all the same.
			mStopWatch.pause();
			final int time = mStopWatch.getTimePerMS();
			final int level = mCurrntLevel.GetValue();
			
			GameData.getInstance().getSocial().achievement( Achievement.CLEAR, level, time);
			
			// A stored time of 0 means there is no earlier clear. Otherwise only a strictly lower
			// time replaces the record: 1520 beats 1600, but a second 1600 does not.
			int clearTimePrev = GameData.getInstance().getSocial().getTime(level);
			
			// 첫 클리어이거나 기존 기록보다 빠를 때
			if( clearTimePrev == 0 || time < clearTimePrev ){
				SocialLevelScene scene = (SocialLevelScene) GameData.getInstance().getSceneManager().getSocialLevel();
				scene.setLevelButtonTime(level, time);
				
				// The new best is saved locally before the upload starts, so it is kept even if
				// the upload fails.
				SaveDataEnc.setClearTime( level, time );
				
				// Uploading runs on a worker thread. KEEP_SEND results make the player leave to
				// SCENE_MAIN.
				Thread t = new Thread( new Runnable() {
					
					@Override
					public void run() {
						
						GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {
							@Override
							public void run() {
								// This runs on a worker thread, so the text update is posted to
								// the update thread. It shows the final time on the same
								// divide-by-100 scale as the running timer.
								mTimerText.setText("" + time / 100f );
							}
						});
						GameData.getInstance().getSocial().sendClearData( level, time,
								new ISendClearTimeListener() {
									
									@Override
									public void onSuccess( int level, long score ) {
										// A successful upload removes the pending local entry for
										// that level.
										SaveDataEnc.removeTempClearLevel( level );
									}
									
									@Override
									public void onError( int result, long value1, long value2 ) {
										// A failed send or no connection changes nothing, so the
										// pending entry stays. TEMP_LOWER_TIME removes it, the
										// same as a success.
										if( result == Social.FAIL_SEND_TIME || result == Social.FAIL_SEND_SCORE ){
										}
										else if( result == Social.KEEP_SEND_TIME ){
											exit( SceneManager.SCENE_MAIN, 0 );
											BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.AD_OFF);
											
										}
										else if ( result == Social.KEEP_SEND_SCORE ){
											exit( SceneManager.SCENE_MAIN, 0 );
											BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.AD_OFF);
										}
										else if ( result == Social.TEMP_LOWER_TIME ){
											SaveDataEnc.removeTempClearLevel( level );
										}
										else if( result == Social.NOT_CONNECTED ){
										}
									}
								});
					}});
				t.start();
			}

		}
	}
	
	
	@Override
	public void onAllEatStarFinish(){			
		
		// Classic clears pass the difficulty (1 or 2) as the clear type, so this path records easy
		// or hard and never records type 4.
		if( mMapMode == MAPMODE.CLASSIC ){			
			if( levelSkip != null )
				levelSkip.hide();
			
			clearClassic( mDefficult );
		}
		else if( mMapMode == MAPMODE.SHARE ){
			// A shared map not yet rated goes through the rating dialog first, and the dialog
			// calls clearShare afterwards. A rated map clears directly.
			if( RaonServer.isRating( mShareMapIndex ) == false ){
				clearShareRating();
			}
			else{
				clearShare();
			}
		}
		else if( mMapMode == MAPMODE.EDITOR ){			
		}
		else if ( mMapMode == MAPMODE.SOCIAL ){
			
			clearSocial();
		}
	}	
	
	
	private void clearSocial(){
		// The next level number is level, which is sent negated with SCENE_GAME. Social levels at 131
		// or above go back to SCENE_SOCIAL_LEVEL instead.
		final int level = mCurrntLevel.GetValue() + 1;
		
		stageClear( new IDefaultListener() {			
			@Override
			public void started() {}
			
			@Override
			public void finishied() {
				
				final Fader fader = new Fader( (int)GameData.getInstance().getCamera().getBoundsWidth(), 480,
						GameData.getInstance().getEngine().getVertexBufferObjectManager());
				attachChild( fader );
				
				 fader.fadeIn( 0.3f , new IEntityModifier.IEntityModifierListener() {					
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
						
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {	
							
							if( mEscapedScene ){
								GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
									@Override
									public void run() {				
										fader.detachSelf();
										fader.dispose();
									}
								});
							}
							else{
								
								// The social counter rises on each clear that continues. The 9th
								// sends ADMOBINTER_LOAD, and the 10th sends ADMOBINTER_SHOW and
								// resets the counter to 0.
								++mSocialClearCount;
								
								if( 10 <= mSocialClearCount ){
									mSocialClearCount = 0;
									BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_SHOW);
								}
								else if( 9 <= mSocialClearCount ){
									BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_LOAD);
								}													    	
								
								// The check uses the level just cleared, not level, because this
								// path never raises mCurrntLevel.
								if(BounceBallConstants.SOCIAL_MAX_LEVEL <= mCurrntLevel.GetValue()){
									BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SOCIAL_LEVEL, 0);
									BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.AD_OFF);
								}
								else{
									// The level number is sent negated, unlike the positive packed
									// message of the classic path.
									BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_GAME, -level);
								}								
						
								fader.fadeOut( 0.3f , new IEntityModifier.IEntityModifierListener() {								
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
									
									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
										GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
											@Override
											public void run() {				
												fader.detachSelf();
												fader.dispose();
											}
										});										
									}								
								});
							}
						}
					});						
			}
		});	
	}
	
	
	private void clearShareRating(){

		// Creates the rating dialog only once. A repeat call while it exists does nothing.
		if( mRatingDialog == null ){
			mRatingDialog = new RatingDialog( this, new IRatingLitener( ) {			
				@Override
				public void rating(boolean btn, final int rating) {
					if( btn ){					
				    	// A confirmed rating shows an Android progress dialog, which has to be
				    	// created on the UI thread. The rating is then sent from a worker thread.
				    	GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
						    public void run() {
								mProgress = ProgressDialog.show(GameData.getInstance().getContext(), null, GameData.getInstance().getContext().getResources().getString(R.string.save_progress));     	
									
								Thread t = new Thread(new Runnable() {									
									@Override
									public void run() {										
										// Submits the rating, marks the map as rated and dismisses
										// the progress dialog. The rating dialog is then torn down
										// on the update thread, and clearShare runs only if the
										// dialog still existed.
										RaonServer.RatingMap( mShareMapIndex, rating );
										RaonServer.rating( mShareMapIndex );
										
										if(mProgress != null && mProgress.isShowing())
											mProgress.dismiss();
										
										GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
											
											@Override
											public void run() {
												if( mRatingDialog != null ){
													mRatingDialog.remove();
													mRatingDialog.detachSelf();
													
													if(!mRatingDialog.isDisposed( ))
														mRatingDialog.dispose( );
														
													mRatingDialog = null;
													clearShare();
												}
											}
										});				
									}
								});
								
								t.start();
						    }
				    	});
					}
					else{
						// Declining to rate leaves the stage without clearing it.
						exit();
					}
				}
			});
			
			this.attachChild( mRatingDialog );
		}
	}
	
	public void clearShare( ){
		// Uses the same fade-and-change sequence as the other clears, but always returns to the
		// shared-map list and dismisses any progress dialog left from rating.
		stageClear( new IDefaultListener() {			
			@Override
			public void started() {}
			
			@Override
			public void finishied() {
				GameData.getInstance().getSQL().close();

				final Fader fader = new Fader( (int)GameData.getInstance().getCamera().getBoundsWidth(), 480,
						GameData.getInstance().getEngine().getVertexBufferObjectManager());
				attachChild( fader );
				
				 fader.fadeIn( 0.3f , new IEntityModifier.IEntityModifierListener() {					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {	
						if( mEscapedScene ){
							GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
								@Override
								public void run() {				
									fader.detachSelf();
									fader.dispose();
								}
							});
						}
						else{
						
							// The banner ad is switched off, and the share counter advances with
							// the same 9 and 10 thresholds before the scene change.
							BounceBallActivity.sendMessage(BounceBallConstants.AD, 0, BounceBallConstants.AD_OFF);
							
							++mShareClearCount;
							
							if( 10 <= mShareClearCount ){
								mShareClearCount = 0;
								BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_SHOW);
							}
							else if( 9 <= mShareClearCount ){
								BounceBallActivity.sendMessage(BounceBallConstants.AD, 0 , BounceBallConstants.ADMOBINTER_LOAD);
							}
							
							BounceBallActivity.sendMessage(BounceBallConstants.SCENE_CHANGE, SceneManager.SCENE_SHARE, 0);		
										
							if(mProgress != null && mProgress.isShowing())
								mProgress.dismiss();
							
							fader.fadeOut( 0.3f , new IEntityModifier.IEntityModifierListener() {								
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									GameData.getInstance().getEngine().runOnUpdateThread( new Runnable() {			
										@Override
										public void run() {				
											fader.detachSelf();
											fader.dispose();
										}
									});										
								}
							});	
						}
					}
				});		
			}
		});	
	}
	
	// 가이드, 튜토리얼
	void tutorial( final int world, final int level ){		
		// Arrows show only in classic mode for world 1 or below and level 10 or below, and fade as
		// the level rises: alpha = 1 - level/10 + 0.1, capped at 1. Level 0 gives 1, level 5 gives
		// 0.6, and level 10 gives 0.1.
		if( mMapMode == MAPMODE.CLASSIC && world <= 1 && level <= 10 ){			
			// Both buttons are attached together and detached together, so checking the right
			// button covers both.
			if( !mRightButton.hasParent() ){				
				attachChild( mRightButton);
				attachChild( mLeftButton);
			}
			
			if( mRightButton.hasParent() ){
				float alpha = 1 - (level / 10f) + 0.1f;
				
				if( 1 < alpha )
					alpha = 1;
				
				mLeftButton.setColor( 0.2f, 0.2f, 0.2f, alpha );
				mRightButton.setColor( 0.2f, 0.2f, 0.2f, alpha );
			}
		}
		else{
			if( mRightButton.hasParent() ){
				mRightButton.detachSelf();
				mLeftButton.detachSelf();
			}
		}
	}

	// 3시간마다 스킵 횟수 1회 충전, 최대 DEFAULT_AD_COUNT
	void loadLeftSkipCount(  ){
		// Recharge uses two keys in the "temp" preferences, with times stored as int seconds.
		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("temp", 0);
		int curTime = (int) ( System.currentTimeMillis( ) / 1000 ); //sec
		int lastTime = psp.getInt("LastVideoADTime", 0);
		int gepTime = curTime - lastTime;
		
		// Counts whole three-hour periods only. For example, a gap of 25000 s gives 2.
		int res = gepTime / (3600 * 3);
		
		if( res < 0 )
			res = 0;
		
		// With nothing saved, the count starts at DEFAULT_AD_COUNT. On a first run LastVideoADTime
		// also reads as 0, so the gap is huge and the cap below applies.
		int left = psp.getInt("LeftVideoAD", DEFAULT_AD_COUNT);

		if( left < 0 )
			left = 0;
		
		leftSkipCount.SetValue( left + res );
		
		if( leftSkipCount.GetValue() > DEFAULT_AD_COUNT )
			leftSkipCount.SetValue( DEFAULT_AD_COUNT );
		
		if( res > 0 ){
			// The stored time moves forward by whole periods only, keeping the leftover part. For
			// a 25000 s gap, lastTime becomes curTime - 3400, so those 3400 s already count toward
			// the next skip.
			lastTime = curTime - (gepTime -(res *3600*3));
			
			SharedPreferences.Editor editor = psp.edit();
			editor.putInt("LastVideoADTime", lastTime);
			editor.putInt("LeftVideoAD", leftSkipCount.GetValue() );
			editor.commit( );
		}
		
		// A negative gap, meaning the clock now reads earlier than the stored time, restarts the
		// recharge window from the current time.
		if( gepTime < 0 ){
			SharedPreferences.Editor editor = psp.edit();
			
			lastTime = curTime;
			
			editor.putInt("LastVideoADTime", lastTime );
			editor.commit( );
		}
	}
}
