// Stand-in for AndEngine's GLES2 TexturePacker extension: a texture pack file that cannot be read.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

import org.xml.sax.SAXException;

public class TexturePackParseException extends SAXException {
	private static final long serialVersionUID = 1L;

	public TexturePackParseException(final String pMessage) {
		super(pMessage);
	}

	public TexturePackParseException(final Exception pCause) {
		super(pCause);
	}
}
