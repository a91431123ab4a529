// Stand-in for AndEngine (GLES2): base of the bitmap textures.
package org.andengine.opengl.texture;

public abstract class Texture implements ITexture {
	protected int mWidth, mHeight;

	protected Texture(final int pWidth, final int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public void load() {
	}
}
