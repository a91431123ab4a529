package com.syvivel.bounceball.leveleditor;

import com.syvivel.bounceball.object.GameObjectEnum;

import org.andengine.entity.scene.Scene;

/**
 * The editor a palette tile reports to.
 */
public interface ILevelEditorBigTile {
	/** A tile is about to open its list: the editor closes every list first. */
	public void showChildren();
	/** The brush chosen: an object type (null erases) and its tile id. */
	public void selected(GameObjectEnum type, int tileID);
	/** The scene the palette's touch areas are registered on. */
	public Scene getScene();
}
