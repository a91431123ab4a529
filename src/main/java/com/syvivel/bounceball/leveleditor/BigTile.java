package com.syvivel.bounceball.leveleditor;

import com.syvivel.bounceball.object.GameObjectEnum;
import com.syvivel.data.GameData;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

/**
 * A tile of the editor's palette strip, drawn with its tile. A tap selects it, or, when it has
 * children, opens them in rows under the strip, where a tap selects one. It acts on the touch
 * going up, since the strip takes the down to tell a tap from a drag.
 */
public class BigTile extends Sprite {

	private static final int CHILD_SIZE = 64;
	private static final int CHILDREN_PER_ROW = 12;

	private final GameObjectEnum mType;
	private final int mTileID;
	private final ILevelEditorBigTile mListener;
	private Sprite[] mChildren;

	public BigTile(float pX, float pY, float pWidth, float pHeight, GameObjectEnum pType, int pTileID, ILevelEditorBigTile pListener) {
		super(pX, pY, pWidth, pHeight, GameData.getInstance().getTexture().mTileset.getTextureRegion(pTileID - 1), GameData.getInstance().getEngine().getVertexBufferObjectManager());
		mType = pType;
		mTileID = pTileID;
		mListener = pListener;
		mListener.getScene().registerTouchArea(this);
	}

	public void setChildren(final GameObjectEnum[] pTypes, final int[] pTileIDs) {
		mChildren = new Sprite[pTypes.length];
		for (int i = 0; i < pTypes.length; i++) {
			final int index = i;
			mChildren[i] = new Sprite(0, 0, CHILD_SIZE, CHILD_SIZE, GameData.getInstance().getTexture().mTileset.getTextureRegion(pTileIDs[i] - 1), GameData.getInstance().getEngine().getVertexBufferObjectManager()) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					if (pSceneTouchEvent.isActionUp())
						mListener.selected(pTypes[index], pTileIDs[index]);
					return true;
				}
			};
		}
	}

	/** Opens the list under the strip, from the screen's left edge. */
	private void showChildren() {
		float left = convertLocalToSceneCoordinates(0, 0)[0];
		for (int i = 0; i < mChildren.length; i++) {
			mChildren[i].setPosition(-left + (i % CHILDREN_PER_ROW) * CHILD_SIZE, getHeight() + (i / CHILDREN_PER_ROW) * CHILD_SIZE);
			attachChild(mChildren[i]);
			mListener.getScene().registerTouchArea(mChildren[i]);
		}
	}

	public void hideChildren() {
		if (mChildren == null)
			return;
		for (Sprite child : mChildren) {
			child.detachSelf();
			mListener.getScene().unregisterTouchArea(child);
		}
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionUp()) {
			if (mChildren != null) {
				mListener.showChildren();
				showChildren();
			} else {
				mListener.selected(mType, mTileID);
				setAlpha(0.5f);
			}
		}
		return true;
	}
}
