// Stand-in for Google Play services' client connection (com.google.android.gms.common.GooglePlayServicesClient):
// a client that connects locally, with no service behind it. Results reach listeners on the main thread.
package com.google.android.gms.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	private final ConnectionCallbacks mCallbacks;
	private boolean mConnected;
	private boolean mConnecting;

	protected GooglePlayServicesClient(ConnectionCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public void connect() {
		if (mConnected || mConnecting) return;
		mConnecting = true;
		post(new Runnable() {
			@Override
			public void run() {
				mConnecting = false;
				mConnected = true;
				if (mCallbacks != null) mCallbacks.onConnected(null);
			}
		});
	}

	public void reconnect() {
		if (mConnecting) return;
		mConnected = false;
		connect();
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	protected static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
