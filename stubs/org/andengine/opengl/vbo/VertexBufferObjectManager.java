// Stand-in for AndEngine (GLES2): owner of the GL vertex buffers. Nothing draws here, so it holds
// nothing; shapes take it as in GLES2.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
