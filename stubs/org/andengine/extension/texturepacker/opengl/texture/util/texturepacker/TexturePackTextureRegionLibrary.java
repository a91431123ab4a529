// Stand-in for AndEngine's GLES2 TexturePacker extension: a pack's regions by id.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;

public class TexturePackTextureRegionLibrary {
	private final HashMap<Integer, TexturePackerTextureRegion> mRegions = new HashMap<Integer, TexturePackerTextureRegion>();

	void put(final TexturePackerTextureRegion pRegion) {
		mRegions.put(pRegion.getID(), pRegion);
	}

	boolean contains(final int pID) {
		return mRegions.containsKey(pID);
	}

	/** The region with that id, or null. */
	public TexturePackerTextureRegion get(final int pID) {
		return mRegions.get(pID);
	}
}
