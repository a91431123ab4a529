// Stand-in for AndEngine's GLES2 TexturePacker extension: reads a pack file as TexturePacker's
// AndEngine exporter writes it, from the assets under the base path:
//   <texture version file type pixelformat minfilter magfilter wrapt wraps premultiplyalpha>
//     <textureregion id src x y width height rotated trimmed srcx srcy srcwidth srcheight/> ...
//   </texture>
// Every attribute is required, ids and srcs are unique, any other element is an error. The
// texture image is the asset base path + file; only type="bitmap" is read (its size, from the
// image).
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.bitmap.BitmapTexture;
import org.andengine.util.StreamUtils;
import org.andengine.util.adt.io.in.IInputStreamOpener;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TexturePackLoader {
	private final TextureManager mTextureManager;
	private final String mAssetBasePath;

	public TexturePackLoader(final TextureManager pTextureManager, final String pAssetBasePath) {
		mTextureManager = pTextureManager;
		mAssetBasePath = pAssetBasePath;
	}

	public TexturePack loadFromAsset(final AssetManager pAssetManager, final String pAssetPath) throws TexturePackParseException {
		InputStream in = null;
		try {
			in = pAssetManager.open(mAssetBasePath + pAssetPath);
			final Parser parser = new Parser(pAssetManager);
			SAXParserFactory.newInstance().newSAXParser().parse(in, parser);
			if (parser.mTexture == null) {
				throw new TexturePackParseException("No texture element.");
			}
			return new TexturePack(parser.mTexture, parser.mLibrary);
		} catch (final TexturePackParseException e) {
			throw e;
		} catch (final Exception e) {
			throw new TexturePackParseException(e);
		} finally {
			StreamUtils.close(in);
		}
	}

	private class Parser extends DefaultHandler {
		private final AssetManager mAssetManager;
		private final TexturePackTextureRegionLibrary mLibrary = new TexturePackTextureRegionLibrary();
		private final HashSet<String> mSources = new HashSet<String>();
		private ITexture mTexture;

		Parser(final AssetManager pAssetManager) {
			mAssetManager = pAssetManager;
		}

		@Override
		public void startElement(final String pUri, final String pLocalName, final String pQualifiedName, final Attributes pAttributes) throws SAXException {
			final String name = pLocalName.length() > 0 ? pLocalName : pQualifiedName;
			if (name.equals("texture")) {
				// These attributes are only checked for presence here; AndEngine turns them into
				// the texture's pixel format and TextureOptions.
				for (final String required : new String[] { "version", "pixelformat", "minfilter", "magfilter", "wrapt", "wraps", "premultiplyalpha" }) {
					get(pAttributes, required);
				}
				// Only bitmap textures are read here; AndEngine's parser also takes the PVR
				// texture types.
				if (!get(pAttributes, "type").equals("bitmap")) {
					throw new TexturePackParseException("Unsupported texture type: " + get(pAttributes, "type"));
				}
				final String file = mAssetBasePath + get(pAttributes, "file");
				try {
					mTexture = new BitmapTexture(mTextureManager, new IInputStreamOpener() {
						@Override
						public InputStream open() throws IOException {
							return mAssetManager.open(file);
						}
					});
				} catch (final IOException e) {
					throw new TexturePackParseException(e);
				}
			} else if (name.equals("textureregion") && mTexture != null) {
				// These are only checked for presence here, and src is only checked for
				// duplicates; AndEngine's region keeps the source name and the trim values.
				for (final String required : new String[] { "trimmed", "srcx", "srcy", "srcwidth", "srcheight" }) {
					get(pAttributes, required);
				}
				final int id = Integer.parseInt(get(pAttributes, "id"));
				final String source = get(pAttributes, "src");
				if (mLibrary.contains(id) || !mSources.add(source)) {
					throw new TexturePackParseException("Collision with id '" + id + "' or src '" + source + "'.");
				}
				mLibrary.put(new TexturePackerTextureRegion(mTexture, integer(pAttributes, "x"), integer(pAttributes, "y"), integer(pAttributes, "width"),
						integer(pAttributes, "height"), id, Boolean.parseBoolean(get(pAttributes, "rotated"))));
			} else {
				throw new TexturePackParseException("Unexpected element: '" + name + "'.");
			}
		}

		private String get(final Attributes pAttributes, final String pName) throws TexturePackParseException {
			final String value = pAttributes.getValue(pName);
			if (value == null) {
				throw new TexturePackParseException("Missing attribute: '" + pName + "'.");
			}
			return value;
		}

		private int integer(final Attributes pAttributes, final String pName) throws TexturePackParseException {
			return Integer.parseInt(get(pAttributes, pName));
		}
	}
}
