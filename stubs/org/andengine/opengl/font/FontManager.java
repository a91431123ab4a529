// Stand-in for AndEngine (GLES2): keeps fonts' glyph textures up to date. Nothing draws here, so
// it holds nothing; fonts take it as in GLES2.
package org.andengine.opengl.font;

public class FontManager {
}
