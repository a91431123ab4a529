package com.syvivel.bounceball.leveleditor;

/**
 * Answer of the rating dialog: btn is true for Yes, false for No, with the stars chosen.
 */
public interface IRatingLitener {
	void rating(boolean btn, int rating);
}
