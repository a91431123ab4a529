// Stand-in for AndEngine (GLES2): owns the SoundPool the game's sounds play through.
package org.andengine.audio.sound;

import android.media.AudioAttributes;
import android.media.SoundPool;

public class SoundManager {
	private final SoundPool mSoundPool;

	public SoundManager(final int pMaxSimultaneousStreams) {
		mSoundPool = new SoundPool.Builder().setMaxStreams(pMaxSimultaneousStreams)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
	}

	public SoundPool getSoundPool() {
		return mSoundPool;
	}
}
