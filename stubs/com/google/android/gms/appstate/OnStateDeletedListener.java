// Stand-in for the AppState callback (com.google.android.gms.appstate.OnStateDeletedListener).
package com.google.android.gms.appstate;

public interface OnStateDeletedListener {
	void onStateDeleted(int statusCode, int stateKey);
}
