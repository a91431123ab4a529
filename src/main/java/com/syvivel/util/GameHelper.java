package com.syvivel.util;

import android.os.Bundle;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;

/**
 * The game's link to Play Games: the games and cloud-save clients. A sign-in the user begins
 * connects both and, once both are connected, tells the listener.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks {
	public interface GameHelperListener {
		void onSignInSucceeded();
	}

	// CloudSave asks for the cloud-save client with 4.
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;

	private GameHelperListener mListener;
	private GamesClient mGamesClient;
	private AppStateClient mAppStateClient;
	private boolean mSigningIn;

	public GameHelper(GameHelperListener listener){
		mListener = listener;
		mGamesClient = new GamesClient(this);
		mAppStateClient = new AppStateClient(this);
	}

	public GamesClient getGamesClient(){
		return mGamesClient;
	}

	public AppStateClient getAppStateClient(){
		return mAppStateClient;
	}

	public boolean isSignedIn(){
		return mGamesClient.isConnected() && mAppStateClient.isConnected();
	}

	public void beginUserInitiatedSignIn(){
		mSigningIn = true;
		if(isSignedIn()){
			onConnected(null);
			return;
		}
		mGamesClient.connect();
		mAppStateClient.connect();
	}

	/**
	 * whichClients is a mask of CLIENT_GAMES and CLIENT_APPSTATE.
	 */
	public void reconnectClients(int whichClients){
		if((whichClients & CLIENT_GAMES) != 0) mGamesClient.reconnect();
		if((whichClients & CLIENT_APPSTATE) != 0) mAppStateClient.reconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint){
		if(mSigningIn && isSignedIn()){
			mSigningIn = false;
			mListener.onSignInSucceeded();
		}
	}
}
