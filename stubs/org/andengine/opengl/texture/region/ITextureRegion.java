// Stand-in for AndEngine (GLES2): a rectangle of a texture; its size is what sprites take.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public interface ITextureRegion {
	float getWidth();

	float getHeight();

	ITexture getTexture();
}
