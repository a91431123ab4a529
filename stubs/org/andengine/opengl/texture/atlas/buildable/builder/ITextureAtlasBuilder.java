// Stand-in for AndEngine (GLES2): places the images of a buildable atlas.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, T> {
	class TextureAtlasBuilderException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
