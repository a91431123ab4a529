// Stand-in for AndEngine (GLES2): many quads of one texture drawn as one entity. Nothing draws
// here, so draw() and submit(), which fill and upload its vertex buffer, have nothing to do.
package org.andengine.entity.sprite.batch;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.DrawType;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class SpriteBatch extends Entity {
	protected final ITexture mTexture;
	protected final int mCapacity;

	public SpriteBatch(final ITexture pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager, final DrawType pDrawType) {
		mTexture = pTexture;
		mCapacity = pCapacity;
	}

	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pRotation,
			final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
	}

	public void submit() {
	}
}
