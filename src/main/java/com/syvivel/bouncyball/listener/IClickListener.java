/*
 * Receives a click on a RaonDialog, which is passed to the handler.
 */
package com.syvivel.bouncyball.listener;

import com.syvivel.bounceball.ui.RaonDialog;

public interface IClickListener {
	void onClick(RaonDialog dialog);
}
