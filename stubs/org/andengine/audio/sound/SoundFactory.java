// Stand-in for AndEngine (GLES2): sounds from the APK's assets. The asset path (from the assets
// root) is handed to SoundPool.load(String, int); a missing asset throws IOException.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;

public class SoundFactory {
	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext, final String pAssetPath) throws IOException {
		pContext.getAssets().open(pAssetPath).close();
		return new Sound(pSoundManager, pSoundManager.getSoundPool().load(pAssetPath, 1));
	}
}
