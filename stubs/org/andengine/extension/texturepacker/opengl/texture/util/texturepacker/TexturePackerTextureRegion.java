// Stand-in for AndEngine's GLES2 TexturePacker extension: a region of a texture pack, with the id it
// has in the pack file.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.region.TextureRegion;

public class TexturePackerTextureRegion extends TextureRegion {
	private final int mID;

	public TexturePackerTextureRegion(final ITexture pTexture, final int pX, final int pY, final int pWidth, final int pHeight, final int pID,
			final boolean pRotated) {
		super(pTexture, pX, pY, pWidth, pHeight, pRotated);
		mID = pID;
	}

	public int getID() {
		return mID;
	}
}
