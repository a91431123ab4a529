/*
 * Builds one leaderboard row as an AndEngine entity: a background sprite with rank, nickname,
 * level and time texts, plus a profile sprite added later. The constructor creates the texts once
 * and then calls updateRank, which later refreshes also use to rewrite the same texts in place.
 * updateRank raises a redraw flag when the profile URI is missing or has changed. drawAvatar
 * consumes that flag by swapping in a new 50x50 sprite and clearing it, so an avatar is rebuilt
 * only after such a change. Level and time are both decoded from one packed score.
 */
package com.syvivel.bounceball.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syvivel.data.GameData;
import com.syvivel.data.TexturePacker;

import java.io.BufferedOutputStream;
import java.io.IOException;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;

public class Rank extends Entity{
	int mRank;
	Sprite mBackground;
	Text mRankText;
	Sprite mProfileImage;
	Text mNickname;
	Text mScoreText;
	Text mLevelText;
	Text mTimeText;
	private Uri mProfileURI;
	String mPlayerID;
	/**
	 * Set by the constructor and by updateRank on a null or changed URI; only drawAvatar clears
	 * it.
	 */
	private boolean mRedrawProfileFlag;
	
	final static int TIME_TEXT_X = 240;
	
	public Rank(int rank, String name, Uri profileURI, long score, String playerID, boolean highLight){
		mProfileURI = profileURI;
		mPlayerID = playerID;
		mRank = rank;
		
		mBackground = new Sprite(0.0f, 0.0f, GameData.getInstance().getTexturePack(TexturePacker.RANKBACKGROUND_ID), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		this.attachChild(mBackground);
		
		// The Text constructor's character-count argument fixes each text's capacity, so later
		// setText calls must stay within 8 characters for the rank and 50 or 20 for the others.
		mRankText = new Text(243.0f, -2.0f, GameData.getInstance().getFont().getDefault(), rank < 10 ? " " + rank : "" + rank, 8, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mRankText.setColor(1.0f, 1.0f, 1.0f);
		this.attachChild(mRankText);
		
		mNickname = new Text(65.0f, 2.5f, GameData.getInstance().getFont().getSystem(), name, 50, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mNickname.setColor(0, 0, 0);
		this.attachChild(mNickname);
		
		mLevelText = new Text(65.0f, 32.0f, GameData.getInstance().getFont().getSystem(), "LV:" + getClearLevelFromScore(score), 20, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mLevelText.setColor(0, 0, 0);
		this.attachChild(mLevelText);
		
		mTimeText = new Text(TIME_TEXT_X, 32.0f, GameData.getInstance().getFont().getSystem(), getClearTimeFromScore(score) / 100.0f + " sec", 20, GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mTimeText.setColor(0, 0, 0);
		// Right-aligns the time so its right edge sits at x = 240 whatever its width; updateRank
		// repeats this after each new value.
		mTimeText.setX(TIME_TEXT_X - mTimeText.getWidth());
		this.attachChild(mTimeText);
		
		mRedrawProfileFlag = true;

		updateRank(rank, name, profileURI, score, playerID, highLight);
	}
	
	/**
	 * Writes the bitmap as PNG into a private file in the app's internal storage. The stream is
	 * closed in finally even if compress or flush throws, and the method either returns true or
	 * throws.
	 */
	public static boolean saveImageInternalStorage(Context mContext,Bitmap image, String name) throws IOException
    {
        BufferedOutputStream bos = new BufferedOutputStream(mContext.openFileOutput(name, Context.MODE_PRIVATE));
        
        try {
        	image.compress(Bitmap.CompressFormat.PNG, 100, bos);
        
        	bos.flush();
        } finally {
        	bos.close();
        }
        
        return true;
    }
	
	public void updateRank(int rank, String name, Uri profileURI, long score, String playerID, boolean highLight){
		// The flag is raised if either URI is null, or if both exist and their strings differ; an
		// unchanged URI leaves an earlier pending flag as it was.
		if(profileURI == null || mProfileURI == null){
			mRedrawProfileFlag = true;
		}
		else{
			if(profileURI != null && mProfileURI != null)
				if(!profileURI.toString().equals(mProfileURI.toString())){
					mRedrawProfileFlag = true;
				}
		}
		
		mProfileURI = profileURI;
		mPlayerID = playerID;
		mRank = rank;
		mRankText.setText(rank < 10 ? " " + rank : "" + rank);
		// Right-aligns the rank at x = 243, with single digits padded by a space, e.g. 7 becomes "
		// 7".
		mRankText.setX(243.0f - mRankText.getWidth());
		
		// Names longer than 13 characters are cut to 12 plus "..", so a 20-character name shows as
		// 14 characters, while a 13-character name is kept whole.
		if(13 < name.length()){
			name = name.substring(0, 12) + "..";
		}
		
		mNickname.setText(name);
		
		// Rank 0 blanks the rank text and leaves the previous level and time in place.
		if(rank == 0){
			mRankText.setText("");
		}
		else{
			mLevelText.setText("LV:" + getClearLevelFromScore(score));
			mTimeText.setText(getClearTimeFromScore(score) / 100.0f + " sec");
			mTimeText.setX(TIME_TEXT_X - mTimeText.getWidth());
		}
	
		if(highLight){
			mNickname.setColor(0.0f, 0.0f, 1.0f);
			mRankText.setColor(0.0f, 0.0f, 1.0f);
			mLevelText.setColor(0.0f, 0.0f, 1.0f);
			mTimeText.setColor(0.0f, 0.0f, 1.0f);
		}
		else{
			mNickname.setColor(0.0f, 0.0f, 0.0f);
			mRankText.setColor(1.0f, 1.0f, 1.0f);
			mLevelText.setColor(0, 0, 0);
			mTimeText.setColor(0, 0, 0);
		}
	}
	
	/**
	 * Does nothing unless flagged; otherwise detaches any attached previous avatar, adds a 50x50
	 * sprite at (5, 3) and clears the flag.
	 */
	public void drawAvatar(ITextureRegion pProfileTexture){
		if(mRedrawProfileFlag){
			if(mProfileImage != null && mProfileImage.hasParent())
				mProfileImage.detachSelf();			
			
			mProfileImage = new Sprite(5, 3, 50, 50, pProfileTexture, GameData.getInstance().getEngine().getVertexBufferObjectManager());
			this.attachChild(mProfileImage);
			
			mRedrawProfileFlag = false;
		}
	}
	
	/**
	 * The score packs the level above 100000000 and the time below it. For 399995000 the level is
	 * 3 and the time is 100000000 - 99995000 = 5000, shown as 50.0 sec, so within one level a
	 * larger remainder means a shorter time.
	 */
	public static int getClearLevelFromScore(long score){
		return (int)(score / 100000000);
	}
	
	public static int getClearTimeFromScore(long score){
		return  100000000 - (int)(score % 100000000);
	}

	public Uri getProfileUri() {
		return mProfileURI;
	}

	public boolean isRedrawProfile(){
		return mRedrawProfileFlag;
	}
	
	public String getID() {
		return mPlayerID;
	}
}
