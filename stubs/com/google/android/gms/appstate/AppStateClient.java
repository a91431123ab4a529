// Stand-in for the AppState cloud-save client (com.google.android.gms.appstate.AppStateClient): keeps the state
// bytes per key in memory (one store per process) and answers from them. There is one device, so no conflicts.
package com.google.android.gms.appstate;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;

public class AppStateClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	/**
	 * Keyed by state key alone, so all clients share it; the real service keeps state per
	 * signed-in player.
	 */
	private static final HashMap<Integer, byte[]> sStates = new HashMap<Integer, byte[]>();

	public AppStateClient(ConnectionCallbacks callbacks) {
		super(callbacks);
	}

	public void loadState(final OnStateLoadedListener listener, final int stateKey) {
		final byte[] data;
		synchronized (sStates) {
			data = sStates.get(stateKey);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data == null ? null : data.clone());
			}
		});
	}

	public void updateStateImmediate(final OnStateLoadedListener listener, final int stateKey, byte[] data) {
		final byte[] copy = data.clone();
		synchronized (sStates) {
			sStates.put(stateKey, copy);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStateLoaded(STATUS_OK, stateKey, copy.clone());
			}
		});
	}

	public void deleteState(final OnStateDeletedListener listener, final int stateKey) {
		synchronized (sStates) {
			sStates.remove(stateKey);
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStateDeleted(STATUS_OK, stateKey);
			}
		});
	}
}
