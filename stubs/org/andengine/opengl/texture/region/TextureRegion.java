// Stand-in for AndEngine (GLES2): a rectangle of a texture, at (x, y) in it. A rotated region
// (stored turned by 90 degrees in the texture) reports its unrotated size.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion implements ITextureRegion {
	protected final ITexture mTexture;
	protected final float mTextureX, mTextureY, mTextureWidth, mTextureHeight;
	protected final boolean mRotated;

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight) {
		this(pTexture, pTextureX, pTextureY, pTextureWidth, pTextureHeight, false);
	}

	public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY, final float pTextureWidth, final float pTextureHeight, final boolean pRotated) {
		mTexture = pTexture;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
		mRotated = pRotated;
	}

	@Override
	public float getWidth() {
		return mRotated ? mTextureHeight : mTextureWidth;
	}

	@Override
	public float getHeight() {
		return mRotated ? mTextureWidth : mTextureHeight;
	}

	@Override
	public ITexture getTexture() {
		return mTexture;
	}
}
