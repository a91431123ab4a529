// Stand-in for AndEngine (GLES2): a texture of a given pixel size.
package org.andengine.opengl.texture;

public interface ITexture {
	int getWidth();

	int getHeight();

	/** Queues the texture for the GPU; nothing draws here, so there is nothing to upload. */
	void load();
}
