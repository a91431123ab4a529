/*
 * Two no-argument callbacks, one for each answer of a yes/no prompt.
 */
package com.syvivel.bounceball.ui;

public interface IPauseDialog {

	public void onClickYes();
	public void onClickNo();
}
