/*
 * Shows a scrollable leaderboard panel with two views, a public top list and a list around the
 * current player, each held in its own ClipEntity. After a switch, only one of the two clips is
 * attached to mClipLayer. Two buttons switch the view on the update thread, point the shared
 * Dragger at the shown clip and reload it; a third button opens the games client's leaderboard
 * screen. loadPublicScore and loadPlayerCenterScore fetch scores, turn each entry into a Rank row
 * through updatePublic or updatePlayerCenter, and then request avatars through ImageManager,
 * converting them into AndEngine textures. A repeating timer, started and stopped by the caller,
 * detaches public rows far outside the visible area.
 */
package com.syvivel.bounceball.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.util.adt.io.in.IInputStreamOpener;

public class RankBoard extends Entity{
	private Sprite mBoard;
	private Scene mScene;
	/**
	 * Rows are only ever appended, never removed, so list index i holds the row at y = i * 60 and
	 * the 1-based slot i + 1.
	 */
	private LinkedList<Rank> mPublicRankList;
	private LinkedList<Rank> mPlayerCenterRankList;
	/**
	 * Parent of whichever clip is shown; the constructor attaches only the public clip, which
	 * matches mCurrentView starting at PUBLIC_VIEW (0).
	 */
	private Entity mClipLayer;
	private ClipEntity mPublicClip;
	private ClipEntity mPlayerCenterRankClip;
	private Sprite mLeaderboardButton;
	private Sprite mMyScoreButton;
	private Sprite mWorldScoreButton;
	private TimerHandler mSpriteListManageTimer;
	private Dragger mDragger;
	private ImageManager mImageManager;
	/**
	 * Set by updatePlayerCenter to the last row flagged as the player; it stays null until a
	 * player-centred load finds the player, and drawMyAvatar dereferences it.
	 */
	private Rank mMe;
	private static final int PUBLIC_VIEW = 0;
	private static final int PLAYER_CENTER_VIEW = 1;
	/**
	 * Public rows whose display rank is above this, e.g. 100, are never created.
	 */
	private static final int MAX_RANK = 99;
	private int mCurrentView;
	
	public RankBoard(Scene pScene){
		mScene = pScene;
		
		mPublicRankList = new LinkedList<Rank>();
		mPlayerCenterRankList = new LinkedList<Rank>();
		
		mBoard = new Sprite(0, 0, GameData.getInstance().getTexturePack(TexturePacker.RANKBOARD_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mBoard.setFlippedHorizontal(true);
		this.attachChild(mBoard);
	
		mClipLayer = new Entity();
		mBoard.attachChild(mClipLayer);
		
		// Both clips cover 265 x 460 starting 10 below the board's top; the player-centred one is
		// attached only when its button is pressed.
		mPublicClip = new ClipEntity(
				0.0f,
				mBoard.getY() + 10.0f,
				265.0f,
				450.0f + 10.0f);
		
		mClipLayer.attachChild(mPublicClip);
		
		mPlayerCenterRankClip = new ClipEntity(
				0.0f,
				mBoard.getY() + 10.0f,
				265.0f,
				450.0f + 10.0f);
		
		
		// Uses the same bounds as the clips and starts out moving the public clip.
		mDragger = new Dragger(
				0.0f,
				mBoard.getY() + 10.0f,
				265.0f,
				450.0f + 10.0f,
				GameData.getInstance().getEngine().getVertexBufferObjectManager());

		mDragger.setMoveEntity(mPublicClip);
		
		mImageManager = ImageManager.create(GameData.getInstance().getActivity());

		mLeaderboardButton = new Sprite(
				0, 0,
				GameData.getInstance().getTexturePack(TexturePacker.GOOGLEGAMELEADERBOARD_ID),
				GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			// Each button acts only on release and returns false, so the touch is not reported as
			// handled.
			@Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                            final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionUp()){
                    GameData.getInstance().getSound().button();
                    
                    // Hands the launch of the leaderboard screen to the Android UI thread; 5000 is
                    // the request code passed back to the activity's result callback.
                    GameData.getInstance().getActivity().runOnUiThread(new Runnable(){
        				@Override
        				public void run() {
        					GameData.getInstance().getActivity().startActivityForResult(
          						GameData.getInstance().getGameHelepr().getGamesClient().getAllLeaderboardsIntent(),
          						5000);
        				}
        			});
                }
                return false;
            }
		};
		mScene.registerTouchArea(mLeaderboardButton);
		mLeaderboardButton.setPosition(mBoard.getWidth() - mLeaderboardButton.getWidth() + 5, mBoard.getHeight() - mLeaderboardButton.getHeight());
		mBoard.attachChild(mLeaderboardButton);
		
		mMyScoreButton = new Sprite(
				0, 0,
				GameData.getInstance().getTexturePack(TexturePacker.GOOGLEGAMEMYSCORE_ID),
				GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			@Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                            final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionUp()){
                    GameData.getInstance().getSound().button();
                    
                    //플레이어 센터뷰로 전환하고 모든 sprite는 clip layer 에 붙이고 컨트롤로라의 위치는 clipLayer로...
                    if(mCurrentView != PLAYER_CENTER_VIEW){
                    	mCurrentView = PLAYER_CENTER_VIEW;
                    	// Detaching and attaching clips is deferred to the update thread so the
                    	// scene graph changes between engine updates.
                    	GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								mPublicClip.detachSelf();
								mClipLayer.attachChild(mPlayerCenterRankClip);
								mDragger.setMoveEntity(mPlayerCenterRankClip);
								// Scroll limit from the last row: with 10 rows the last sits at y
								// = 540, giving 400 - 540 = -140.
								if(!mPlayerCenterRankList.isEmpty())
									mDragger.setMaxY(-mPlayerCenterRankList.getLast().getY() + 400.0f);
							}
						});
                    }
                    
                    // Runs on every release, even when the view is already shown, so pressing
                    // again reloads the data.
                    loadPlayerCenterScore();
                }
                return false;
            }
		};
		mScene.registerTouchArea(mMyScoreButton);
		// The buttons are laid out right to left from the leaderboard button with 25-pixel gaps.
		mMyScoreButton.setPosition(mLeaderboardButton.getX() - mMyScoreButton.getWidth() - 25, mLeaderboardButton.getY());
		mBoard.attachChild(mMyScoreButton);
		
		mWorldScoreButton = new Sprite(
				0, 0,
				GameData.getInstance().getTexturePack(TexturePacker.GOOGLEGAMEPUBLICSCORE_ID),
				GameData.getInstance().getEngine().getVertexBufferObjectManager()){
			@Override
            public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
                            final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                if(pSceneTouchEvent.isActionUp()){
                    GameData.getInstance().getSound().button();
                    
                    if(mCurrentView != PUBLIC_VIEW){
                    	mCurrentView = PUBLIC_VIEW;
                    	GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								mPlayerCenterRankClip.detachSelf();
								mClipLayer.attachChild(mPublicClip);
								mDragger.setMoveEntity(mPublicClip);
								if(!mPublicRankList.isEmpty())
									mDragger.setMaxY(-mPublicRankList.getLast().getY() + 400.0f);
							}
						});
                    }
                    
                    loadPublicScore();
                }
                return false;
            }
		};
		mScene.registerTouchArea(mWorldScoreButton);
		mWorldScoreButton.setPosition(mMyScoreButton.getX() - mWorldScoreButton.getWidth() - 25, mMyScoreButton.getY());
		mBoard.attachChild(mWorldScoreButton);
	}
	
	/**
	 * An existing slot is updated in place. A missing one is appended at y = size * 60, which
	 * lands at the right slot only if idx values arrive in order from 1.
	 */
	public void updatePlayerCenter(int idx, int displayRank, String name, Uri profileURI, long score, String userID, boolean isMe){
		Rank rank = getPlayerCenterRank(idx);
		
		if(rank == null){//not yet
			rank = new Rank(displayRank, name, profileURI, score, userID, isMe);
			rank.setX(5);
			rank.setY(mPlayerCenterRankList.size() * 60);
			mPlayerCenterRankList.add(rank);
			mPlayerCenterRankClip.attachChild(rank);
			
			// Extends the scroll limit to the newest row, using the same 400 offset as the view
			// switch.
			mDragger.setMaxY(-mPlayerCenterRankClip.getChildByIndex(mPlayerCenterRankClip.getChildCount() - 1).getY() + 400.0f);
		}
		else{
			rank.updateRank(displayRank, name, profileURI, score, userID, isMe);
		}
		
		if(isMe){
			mMe = rank;
		}
	}
	
	public void updatePublic(int idx, int displayRank, String name, Uri profileURI, long score, String userID){
		// The public list is indexed by idx, so a new row lands at the right slot only when idx
		// values arrive ascending from 1 without gaps.
		Rank rank = getRank(idx);
		
		if(rank == null){//not yet
			// The rank limit applies only when a row is created; an existing row is updated
			// whatever its display rank.
			if(displayRank <= MAX_RANK){
				rank = new Rank(displayRank, name, profileURI, score, userID, false);
				rank.setX(5);
				rank.setY(mPublicRankList.size() * 60);
				mPublicRankList.add(rank);
				mPublicClip.attachChild(rank);
				mDragger.setMaxY(-mPublicClip.getChildByIndex(mPublicClip.getChildCount() - 1).getY() + 400.0f);
			}
		}
		else{
			rank.updateRank(displayRank, name, profileURI, score, userID, false);
		}
	}
	
	public void refresh(){
		if(mCurrentView == PLAYER_CENTER_VIEW)
			loadPlayerCenterScore();
		else
			loadPublicScore();
	}
	/**
	 * Returns the number of public rows, not a rank value.
	 */
	public int getLastRank(){
		return mPublicRankList.size();
	}
	
	/**
	 * Maps a 1-based slot to the list and returns null outside 1..size; with 3 rows, slot 4 gives
	 * null, which makes the caller append a row.
	 */
	private Rank getRank(int rank){
		if(mPublicRankList.size() >= rank && rank >= 1){
			return mPublicRankList.get(rank - 1);
		}
		else{
			return null;
		}
	}

	private Rank getPlayerCenterRank(int rank){
		if(mPlayerCenterRankList.size() >= rank && rank >= 1){
			return mPlayerCenterRankList.get(rank - 1);
		}
		else{
			return null;
		}
	}
	
	public Dragger getDragger(){
		return mDragger;
	}
	
	public void startSpriteListManager(){
		// Every 0.1 s, repeating; only the public list is managed, so player-centred rows always
		// stay attached.
		mSpriteListManageTimer = new TimerHandler(0.1f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				int childCount = mPublicRankList.size();
				Rank rank;
				float spriteY;
				
				// Only keep rows near the visible area attached
				for(int i = 0 ; i < childCount ; i++){
					rank = mPublicRankList.get(i);
					// Row position in board space: with the clip at y = -1000, a row at y = 540
					// sits at -460, below -100, and is detached until scrolling brings it back
					// into -100..600.
					spriteY = mPublicClip.getY() + rank.getY();
					
					if(spriteY < -100.0f || 600.0f < spriteY)
					{
						rank.detachSelf();
					}
					else{
						if(!rank.hasParent())
							mPublicClip.attachChild(rank);
					}
				}
			}
		});
		
		registerUpdateHandler(mSpriteListManageTimer);
	}
	
	public void stopSpriteListManager(){
		unregisterUpdateHandler(mSpriteListManageTimer);
	}
	
	/**
	 * Needs mMe to be set by a player-centred load first; the launcher icon is passed as the
	 * default image for the load.
	 */
	public void drawMyAvatar(){
		mImageManager.loadImage(new ImageManager.OnImageLoadedListener(){
			@Override
			public void onImageLoaded(Uri uri, final Drawable drawable) {
				if(uri != null && drawable != null){
					final BitmapDrawable pDrawable = (BitmapDrawable)drawable;
					
					try{
						// AndEngine opens the image through this opener, so the bitmap is
						// re-encoded to PNG bytes; load() registers the texture before a region is
						// cut from it.
						BitmapTexture profile = new BitmapTexture(GameData.getInstance().getEngine().getTextureManager(), new IInputStreamOpener() {
							@Override
							public InputStream open() throws IOException {
								return bitmapToInputStream(pDrawable.getBitmap());
							}
						});
						
						profile.load();
						mMe.drawAvatar(TextureRegionFactory.extractFromTexture(profile));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
        	
	    }, mMe.getProfileUri(), R.drawable.ic_launcher);
	}
	
	private void drawAvatar(final LinkedList<Rank> pList, final int idx){
		// Only rows waiting for a redraw start a load, and Rank.drawAvatar clears that flag, so
		// refreshes do not reload unchanged avatars. The callback looks the row up again by idx
		// when it runs; because the lists only grow, the index is still valid.
		if(pList.get(idx) != null &&
				pList.get(idx).isRedrawProfile()){
			mImageManager.loadImage(new ImageManager.OnImageLoadedListener(){
				@Override
				public void onImageLoaded(Uri uri, final Drawable drawable) {
					if(uri != null && drawable != null){
						final BitmapDrawable pDrawable = (BitmapDrawable)drawable;
						
						try{
							BitmapTexture profile = new BitmapTexture(GameData.getInstance().getEngine().getTextureManager(), new IInputStreamOpener() {
								@Override
								public InputStream open() throws IOException {
									return bitmapToInputStream(pDrawable.getBitmap());
								}
							});
							
							profile.load();
							pList.get(idx).drawAvatar(TextureRegionFactory.extractFromTexture(profile));
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
				}
	        	
		    }, pList.get(idx).getProfileUri());
		}
	}
	
	public void drawPublicAvatars(){
		for(int i = 0 ; i < mPublicRankList.size() ; i++){
			drawAvatar(mPublicRankList, i);
		}
	}
	
	public void drawPlayerCenterAvatars(){
		for(int i = 0 ; i < mPlayerCenterRankList.size() ; i++){
			drawAvatar(mPlayerCenterRankList, i);
		}
	}
	
	 public static InputStream bitmapToInputStream(Bitmap bitmap) {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        // PNG is lossless, so the quality argument of 0 is ignored; the whole image is held in
	        // memory as a byte array.
	        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
	        byte[] bitmapdata = bos.toByteArray();
	        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
	 
	        return bs;
	 }
	 
	 /**
	  * Opens an HTTP connection and returns its body wrapped in a buffer; the caller owns the
	  * stream and must close it.
	  */
	 public static InputStream urlToInputStream(String imageURL) throws IOException
	 {
		URL url = new URL(imageURL);
	    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    InputStream input = connection.getInputStream();
	    BufferedInputStream in = new BufferedInputStream(input);
	    
	    return in;
	 }
	
	 public void loadPublicScore(){
		 // When disconnected, this only asks the client to reconnect and loads nothing, so a later
		 // refresh must run to fill the list.
		 if(!GameData.getInstance().getGameHelepr().getGamesClient().isConnected()){
		    	GameData.getInstance().getGameHelepr().getGamesClient().reconnect();
		 }
		 else{
			 GameData.getInstance().getSocial().getRankList(new OnLeaderboardScoresLoadedListener(){
				@Override
				public void onLeaderboardScoresLoaded(int statusCode,
						LeaderboardBuffer leaderboard, final LeaderboardScoreBuffer scores) {
					// 0: OK, 3: stale data after a network error
					if(statusCode == 0 || statusCode == 3){
						// Rows are added on the update thread, where the timer walks the list.
						GameData.getInstance().getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								LeaderboardScore score;
								int scoresCount = scores.getCount();
								
								// The loop index gives the slot (i + 1), while getRank supplies
								// the rank that is displayed.
								for(int i = 0 ; i < scoresCount ; i++){
									score = scores.get(i);
									
									updatePublic(
										i + 1,
										(int) score.getRank(),
										score.getScoreHolderDisplayName(),
										score.getScoreHolder().getIconImageUri(),
										score.getRawScore(),
										score.getScoreHolder().getPlayerId());
								}
								
								// Avatars are requested only after all rows exist, from the UI
								// thread.
								GameData.getInstance().getActivity().runOnUiThread(new Runnable(){
									@Override
									public void run() {
										drawPublicAvatars();
									}
								});
							}
						});
					}
				}
			});
		 }
	 }
	 
	 public void loadPlayerCenterScore(){
		 if(!GameData.getInstance().getGameHelepr().getGamesClient().isConnected()){
		    	GameData.getInstance().getGameHelepr().getGamesClient().reconnect();
		 }
		 else{
			 // Rows here are updated directly inside the callback rather than posted to the update
			 // thread.
			 GameData.getInstance().getSocial().getMe(0, new OnLeaderboardScoresLoadedListener(){
				@Override
				public void onLeaderboardScoresLoaded(int statusCode,
						LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores) {
					// Only status 0 is accepted here, unlike the public load, which also takes 3.
					if(statusCode == 0){
						boolean isMe;
						Player player = GameData.getInstance().getGameHelepr().getGamesClient().getCurrentPlayer();
						
						LeaderboardScore score;
						int scoresCount = scores.getCount();
						
						for(int i = 0 ; i < scoresCount ; i++){
							isMe = false;
							score = scores.get(i);
							
							// Rows whose holder id matches the signed-in player are highlighted
							// and become mMe.
							if(score.getScoreHolder().getPlayerId().equals(player.getPlayerId()))
								isMe = true;
							
							
							updatePlayerCenter(
								i + 1,
								(int) score.getRank(),
								score.getScoreHolderDisplayName(),
								score.getScoreHolder().getIconImageUri(),
								score.getRawScore(),
								score.getScoreHolder().getPlayerId(),
								isMe);
						}
						
						// If the player's row sits at y = 400 or lower down, the list is scrolled
						// to show it 100 from the top: for a row at y = 600 the clip moves to
						// -500.
						if(mMe != null && 400.0f <= mMe.getY()){
							mPlayerCenterRankClip.setY(-mMe.getY() + 100.0f);
						}
						
						drawPlayerCenterAvatars();
					}
					// The score buffer is closed whatever the status, once the rows have been read
					// from it.
					if(scores != null)
						scores.close();
				}
			});
		 }
	 }
}
