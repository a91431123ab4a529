package com.syvivel.bounceball.leveleditor;

/**
 * Told when a row of the shared map list is tapped, with the row and its map index.
 */
public interface IShareList {
	void select(ShareList pList, int idx);
}
