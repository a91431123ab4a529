// Stand-in for AndEngine (GLES2): an image source whose bitmap a subclass paints on with mPaint
// (onDecorateBitmap). Bitmaps are only made when a texture goes to the GPU, which does not happen
// here; the size is the wrapped source's.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public abstract class BaseBitmapTextureAtlasSourceDecorator implements IBitmapTextureAtlasSource {
	protected final IBitmapTextureAtlasSource mBitmapTextureAtlasSource;
	protected Paint mPaint = new Paint();
	protected int mTextureX;

	public BaseBitmapTextureAtlasSourceDecorator(final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
		mBitmapTextureAtlasSource = pBitmapTextureAtlasSource;
	}

	protected abstract void onDecorateBitmap(Canvas pCanvas) throws Exception;

	@Override
	public abstract BaseBitmapTextureAtlasSourceDecorator deepCopy();

	/** Where the image goes in its atlas. */
	public void setTextureX(final int pTextureX) {
		mTextureX = pTextureX;
	}

	@Override
	public int getTextureWidth() { return mBitmapTextureAtlasSource.getTextureWidth(); }
	@Override
	public int getTextureHeight() { return mBitmapTextureAtlasSource.getTextureHeight(); }
}
