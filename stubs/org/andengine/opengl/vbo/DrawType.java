// Stand-in for AndEngine (GLES2): how often a vertex buffer changes (a GL usage hint).
package org.andengine.opengl.vbo;

public enum DrawType {
	STATIC, DYNAMIC, STREAM
}
