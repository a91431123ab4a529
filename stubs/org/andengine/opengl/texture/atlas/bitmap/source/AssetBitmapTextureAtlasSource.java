// Stand-in for AndEngine (GLES2): an image from the APK's assets; its size is read from the file.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;

import java.io.IOException;

import org.andengine.opengl.texture.bitmap.BitmapTexture;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final AssetManager mAssetManager;
	private final String mAssetPath;
	private final int mWidth, mHeight;

	private AssetBitmapTextureAtlasSource(final AssetManager pAssetManager, final String pAssetPath, final int pWidth, final int pHeight) {
		mAssetManager = pAssetManager;
		mAssetPath = pAssetPath;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	/** Throws IllegalArgumentException when the asset is missing or not an image. */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		try {
			final int[] size = BitmapTexture.imageSize(pAssetManager.open(pAssetPath));
			return new AssetBitmapTextureAtlasSource(pAssetManager, pAssetPath, size[0], size[1]);
		} catch (final IOException e) {
			throw new IllegalArgumentException("Failed loading asset: " + pAssetPath, e);
		}
	}

	@Override
	public int getTextureWidth() { return mWidth; }
	@Override
	public int getTextureHeight() { return mHeight; }

	@Override
	public AssetBitmapTextureAtlasSource deepCopy() {
		return new AssetBitmapTextureAtlasSource(mAssetManager, mAssetPath, mWidth, mHeight);
	}
}
