// Stand-in for AndEngine (GLES2): a short sound loaded into the SoundManager's pool.
package org.andengine.audio.sound;

public class Sound {
	private final SoundManager mSoundManager;
	private final int mSoundID;
	private float mRate = 1;

	Sound(final SoundManager pSoundManager, final int pSoundID) {
		mSoundManager = pSoundManager;
		mSoundID = pSoundID;
	}

	/** 0.5 (half speed) to 2 (double speed), used by the next play(). */
	public void setRate(final float pRate) {
		mRate = pRate;
	}

	public void play() {
		mSoundManager.getSoundPool().play(mSoundID, 1, 1, 1, 0, mRate);
	}
}
