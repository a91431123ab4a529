// Stand-in for AndEngine (GLES2): a blank image of a given size.
package org.andengine.opengl.texture.atlas.bitmap.source;

public class EmptyBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final int mWidth, mHeight;

	public EmptyBitmapTextureAtlasSource(final int pWidth, final int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public int getTextureWidth() { return mWidth; }
	@Override
	public int getTextureHeight() { return mHeight; }

	@Override
	public EmptyBitmapTextureAtlasSource deepCopy() {
		return new EmptyBitmapTextureAtlasSource(mWidth, mHeight);
	}
}
