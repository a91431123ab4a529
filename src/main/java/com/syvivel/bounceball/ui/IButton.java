/*
 * Callback type with one method that receives a Button when invoked.
 */
package com.syvivel.bounceball.ui;

public interface IButton {
	public void onClick(Button pButton);
}
