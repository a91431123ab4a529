package org.extension.physics.box2d.util;

/**
 * A pair of whole numbers, such as a tile's column and row.
 */
public class Vector2INT {
	public int x, y;
}
