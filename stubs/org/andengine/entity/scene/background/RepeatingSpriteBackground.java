// Stand-in for AndEngine (GLES2): a background that tiles an image over the given area; the
// image is shown pScale times its size.
package org.andengine.entity.scene.background;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RepeatingSpriteBackground extends SpriteBackground {
	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager,
			final IBitmapTextureAtlasSource pBitmapTextureAtlasSource, final float pScale, final VertexBufferObjectManager pVertexBufferObjectManager)
			throws IllegalArgumentException {
		// The bitmap source is only asked for its width and height: nothing is copied from it into
		// the atlas and the atlas is never loaded, whereas AndEngine's class fills its region from
		// the source and loads the texture.
		super(new Sprite(0, 0, pCameraWidth, pCameraHeight, new TextureRegion(new BitmapTextureAtlas(pTextureManager, pBitmapTextureAtlasSource.getTextureWidth(),
				pBitmapTextureAtlasSource.getTextureHeight(), TextureOptions.NEAREST), 0, 0, pCameraWidth / pScale, pCameraHeight / pScale),
				pVertexBufferObjectManager));
	}
}
