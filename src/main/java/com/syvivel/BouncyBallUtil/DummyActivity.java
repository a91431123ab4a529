/*
 * Hosts the account chooser: on creation it starts the picker for accounts of type "com.google".
 * When the picker returns, it forwards the chosen name, or "" on cancel, to
 * BouncyBallUtil.OnActivityResult and finishes itself.
 */
package com.syvivel.BouncyBallUtil;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.AccountPicker;

public class DummyActivity extends Activity {
	
	final int AccountResultCode = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(
				AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		String account = "";
		if(resultCode == RESULT_OK)
			account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		BouncyBallUtil.OnActivityResult(account);
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
	
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// On API level 26 orientation requests are ignored entirely; on other levels any exception
		// from the framework is discarded.
		if (Build.VERSION.SDK_INT != 26) {
			try{
				super.setRequestedOrientation(requestedOrientation);
			}catch(Exception e){
			}
		}
	}

}
