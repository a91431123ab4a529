/*
 * Loads the game's sound effects from assets once and plays them on request, each only while the
 * "sound" setting is on. That setting is read from the "config" preferences in the constructor and
 * again in reload, and it defaults to true. Several effects reuse one sound file or forward to
 * another method.
 */
package com.syvivel.data;

import android.content.Context;

import java.io.IOException;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;
import org.andengine.util.debug.Debug;

public class SoundData {
	//variable
	private Engine mEngine;
	private Context mContext;
	
	private Sound mCollisionSound;
	private Sound mJumpSound;
	private Sound mStarSound;
	private Sound mDieSound;
	private Sound mButtonSound;
	private Sound mTickSound;
	private Sound mFanfareSound;
	private Sound mShowUp;
	private Sound mPang;
	
	private boolean soundMode;
	//end
	
	public SoundData(Engine pEngine, Context pContext)
	{
		mEngine = pEngine;
		mContext = pContext;
		
		// All loads share one try, so an IOException on one file leaves that sound and all later
		// ones null, and playing them would throw.
		try {
			this.mCollisionSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/normalCollision.ogg");
			this.mJumpSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/jump.ogg");
			this.mStarSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/star.ogg");
			this.mDieSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/die.ogg");
			this.mButtonSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/button.ogg");
			// The tick reuses the button sound file but as its own Sound, so its 1.5 rate does not
			// change the button sound.
			this.mTickSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/button.ogg");
			this.mFanfareSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/fanfare.ogg");
			
			// Also uses jump.ogg, but as a separate Sound object, so jump's 0.5 rate does not
			// carry over and it plays at normal speed.
			this.mShowUp = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/jump.ogg");
			this.mPang = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, "sound/pang.wav");
			
		} catch (final IOException e) {
			Debug.e(e);
		}
		
		this.soundMode = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("sound", true);
	}
	
	/**
	 * Call after the "sound" preference changes; otherwise soundMode keeps the value read at
	 * construction.
	 */
	public void reload(){
		this.soundMode = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("sound", true);
		
	}
	
	//play sound
	public void collision()
	{
		if(soundMode)
		{
			// The rate is set before every play, so the sound always plays at 1.5x even if the
			// rate was changed elsewhere.
			mCollisionSound.setRate(1.5f);
			mCollisionSound.play();
		}
	}
	public void jump()
	{
		if(soundMode)
		{
			mJumpSound.setRate(0.5f);
			mJumpSound.play();
		}
	}
	/**
	 * Right, left and dash all play the jump sound at the same 0.5 rate.
	 */
	public void right()
	{
		jump();
	}
	public void left()
	{
		jump();
	}
	public void dash()
	{
		jump();
	}
	/**
	 * Plays the collision sound at its 1.5 rate.
	 */
	public void weak()
	{
		collision();
	}
	
	public void star()
	{
		if(soundMode)
		{
			mStarSound.setRate(1.5f);
			mStarSound.play();
		}
	}
	
	public void tick()
	{
		if(soundMode)
		{
			mTickSound.setRate(1.5f);
			mTickSound.play();
		}
	}
	
	public void die()
	{
		if(soundMode) mDieSound.play();
	}
	
	public void button()
	{
		if(soundMode) mButtonSound.play();
	}
	
	public void fanfare()
	{
		if(soundMode)
		{
			this.mFanfareSound.setRate(1.5f);
			this.mFanfareSound.play();
		}
	}
	
	public void pang()
	{
		if(soundMode)
			mPang.play();
	}
	
	public void showUp()
	{
		if(soundMode)
			mShowUp.play();
	}
}
