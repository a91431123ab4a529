// Stand-in for AndEngine (GLES2): a source of input streams (used to build textures).
package org.andengine.util.adt.io.in;

import java.io.IOException;
import java.io.InputStream;

public interface IInputStreamOpener {
	InputStream open() throws IOException;
}
