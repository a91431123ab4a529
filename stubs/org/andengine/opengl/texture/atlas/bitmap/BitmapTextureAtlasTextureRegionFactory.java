// Stand-in for AndEngine (GLES2): regions for images put into atlases. Asset paths are full
// paths from the assets root (the game sets no base path); sizes come from the images.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath,
			final int pTextureX, final int pTextureY) {
		return createFromSource(pBitmapTextureAtlas, AssetBitmapTextureAtlasSource.create(pContext.getAssets(), pAssetPath), pTextureX, pTextureY);
	}

	/**
	 * The source is not added to the atlas here, so nothing checks that it fits; AndEngine adds it
	 * at that position and rejects one that does not fit.
	 */
	public static TextureRegion createFromSource(final BitmapTextureAtlas pBitmapTextureAtlas, final IBitmapTextureAtlasSource pSource,
			final int pTextureX, final int pTextureY) {
		return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, pSource.getTextureWidth(), pSource.getTextureHeight());
	}

	public static TiledTextureRegion createTiledFromAsset(final BuildableBitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath,
			final int pTileColumns, final int pTileRows) {
		final AssetBitmapTextureAtlasSource source = AssetBitmapTextureAtlasSource.create(pContext.getAssets(), pAssetPath);
		// The tiled region always starts at 0,0 here; AndEngine's atlas builder places it in
		// build().
		return new TiledTextureRegion(pBitmapTextureAtlas, 0, 0, source.getTextureWidth(), source.getTextureHeight(), pTileColumns, pTileRows);
	}
}
