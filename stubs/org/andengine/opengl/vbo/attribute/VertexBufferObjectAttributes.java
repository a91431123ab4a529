// Stand-in for AndEngine (GLES2): the vertex layout of a GL buffer; nothing draws here.
package org.andengine.opengl.vbo.attribute;

public class VertexBufferObjectAttributes {
}
