// Stand-in for AndEngine (GLES2): loads textures to the GPU. Nothing draws here, so it holds
// nothing; textures take it as in GLES2.
package org.andengine.opengl.texture;

public class TextureManager {
}
