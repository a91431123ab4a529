// Stand-in for AndEngine (GLES2): a texture rectangle cut into columns x rows equal tiles,
// numbered row by row; as a region it has the size of one tile.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TiledTextureRegion implements ITextureRegion {
	private final ITextureRegion[] mTextureRegions;

	public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight,
			final int pTileColumns, final int pTileRows) {
		final float tileWidth = pTextureWidth / pTileColumns, tileHeight = pTextureHeight / pTileRows;
		mTextureRegions = new ITextureRegion[pTileColumns * pTileRows];
		for (int row = 0; row < pTileRows; row++) {
			for (int column = 0; column < pTileColumns; column++) {
				mTextureRegions[row * pTileColumns + column] = new TextureRegion(pTexture, pTextureX + column * tileWidth, pTextureY + row * tileHeight, tileWidth, tileHeight);
			}
		}
	}

	public ITextureRegion getTextureRegion(final int pTileIndex) {
		return mTextureRegions[pTileIndex];
	}

	public int getTileCount() {
		return mTextureRegions.length;
	}

	@Override
	public float getWidth() {
		return mTextureRegions[0].getWidth();
	}

	@Override
	public float getHeight() {
		return mTextureRegions[0].getHeight();
	}

	@Override
	public ITexture getTexture() {
		return mTextureRegions[0].getTexture();
	}
}
