/*
 * Stores and loads one byte array in slot TIME_DATA_KEY of the Google Play Games AppStateClient
 * obtained through GameData. load and save both need a connected client. Otherwise they ask for a
 * reconnect when the device has a network and is not already connecting, then report code 3 to the
 * matching callback at once. When connected, the result arrives later in the listener, which
 * passes the status code to the callback.
 */
package com.syvivel.util;

import com.google.android.gms.appstate.OnStateDeletedListener;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.data.GameData;

public class CloudSave {
	/**
	 * Delete, load and save all use this one slot, so saving replaces whatever was there.
	 */
	static final int TIME_DATA_KEY = 0;

	/**
	 * Both callbacks are optional. A null callback means that result is simply not reported.
	 */
	ICallBack mLoadCompleteCallBack;
	ICallBack mSaveCompleteCallBack;
	
	boolean mAlreadyLoadedState = false;

	public void setLoadCallBack( ICallBack callBack ) {
		mLoadCompleteCallBack = callBack;
	}
	
	public void setSaveCallBack( ICallBack callBack ) {
		mSaveCompleteCallBack = callBack;
	}

	public void deleteData()
	{
		// Runs without a connection check, and its result is ignored.
		GameData.getInstance().getGameHelepr().getAppStateClient().deleteState(new OnStateDeletedListener() {

			@Override
			public void onStateDeleted(int statusCode, int stateKey) {
			}
                
		}, TIME_DATA_KEY);
	}
	
	public void load() {
		
		if( GameData.getInstance().getGameHelepr().getAppStateClient().isConnected() ) {
			GameData.getInstance().getGameHelepr().getAppStateClient().loadState(new OnStateLoadedListener() {
			
				@Override
				public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
	
					switch (statusCode) {
					case 0:
						// Successfully loaded data from App State.
						mAlreadyLoadedState = true;
						break;
					case 2:
						// Need to reconnect with App State.
						GameData.getInstance().getGameHelepr().reconnectClients(4);
						break;
					default:
						break;
					}
	
					// Only status 0 passes data, turned into a String with the platform default
					// charset. Every other status passes null.
					if( mLoadCompleteCallBack != null ) {
						if (statusCode == 0) {
							// Throws NullPointerException if status 0 arrives with null localData.
							mLoadCompleteCallBack.callback(statusCode, new String(localData));
						}
						else {
							mLoadCompleteCallBack.callback(statusCode, null);
						}
					}
				
				}
			
				@Override
				public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
				}
	
			}, TIME_DATA_KEY);
		}
		else {
	        // Skips the reconnect while one is already in progress or when Wi-Fi and mobile are
	        // both down, to avoid repeated reconnect requests.
	        if( GameData.getInstance().getGameHelepr().getAppStateClient().isConnecting() == false ) {
        		if(  BackUpDatabase.isConnectedNetwork() == true ) {
        			GameData.getInstance().getGameHelepr().getAppStateClient().reconnect();
        		}
	        }
			
			if( mLoadCompleteCallBack != null ) {
				// Reported at once, before any reconnect finishes, so the caller must call load
				// again later.
				mLoadCompleteCallBack.callback(3, null);
			}
		}
	}

	public void save( final byte[] data ) {
		if( GameData.getInstance().getGameHelepr().getAppStateClient().isConnected() ) {
			GameData.getInstance().getGameHelepr().getAppStateClient().updateStateImmediate(new OnStateLoadedListener() {

				@Override
				public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
				}

				@Override
				public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
					
					switch (statusCode) {
					case 0:
						// Successfully saved data to App State.
						mAlreadyLoadedState = true;
						break;
					case 2:
						// Need to reconnect with App State.
						GameData.getInstance().getGameHelepr().reconnectClients(4);
						break;
					default:
						break;
					}		
					
					if( mSaveCompleteCallBack != null ) {
						// Only the status is passed on. The data sent is not echoed back.
						mSaveCompleteCallBack.callback(statusCode, null);
					}
				}

			}, TIME_DATA_KEY, data);
		}
		else {
	        if( GameData.getInstance().getGameHelepr().getAppStateClient().isConnecting() == false ) {
        		if(  BackUpDatabase.isConnectedNetwork() == true ) {
        			GameData.getInstance().getGameHelepr().getAppStateClient().reconnect();
        		}
	        }
			
			if( mSaveCompleteCallBack != null ) {
				mSaveCompleteCallBack.callback(3, null);
			}
		}
	}


}
