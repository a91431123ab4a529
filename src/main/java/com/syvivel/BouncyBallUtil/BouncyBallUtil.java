/*
 * Exposes device and app queries to a caller through an IListener: the query methods report
 * through the listener's onResult instead of returning a value. The constructor stores the
 * Activity and listener in static fields, so the most recently constructed instance supplies both
 * for every call. That includes the static OnActivityResult, which DummyActivity calls after its
 * account picker closes. The migration methods read per-stage clear types from the SQL helper's
 * stage table and a user token from the "MapStore" preferences, and deleteMigrationData removes
 * both sources.
 */
package com.syvivel.BouncyBallUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;
import android.view.WindowManager;

import com.syvivel.sql.SQL;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import org.json.JSONObject;

public class BouncyBallUtil {

	private static Activity activity;
	/**
	 * Static so the static OnActivityResult can reach it; each constructor call replaces it, and
	 * it is null until the first instance is built.
	 */
	private static IListener listener;
	SQL sql;
	
	public BouncyBallUtil(Activity activity, IListener listener){
		this.activity = activity;
		this.listener = listener;
		// Constructing SQL creates the stage table on first run, as SQL's constructor does the
		// creation itself.
		sql = new SQL(activity.getApplicationContext());
	}
	
	void getPackageName(String packageName){
		String name = activity.getPackageManager().getInstallerPackageName(packageName);
		// getInstallerPackageName gives null when no installer is recorded; mapping it to "" means
		// the listener always receives a string.
		if(name == null)
			name = "";
		listener.onResult(name);
	}
	
	void getInternalPath(){
		listener.onResult(activity.getFilesDir().getAbsolutePath());
	}
	
	void keepScreenOn(){
		// Window flags must be changed on the UI thread, so the change is posted there and this
		// method returns before the flag is set.
		activity.runOnUiThread(new Runnable() { 
		     @Override 
		     public void run() { 
		         activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		     } 
		 });

	}
	
	public void isRooting(){
		String result = "false";
		if(RootTools.isRootAvailable())
			result = "true";
		listener.onResult(result);
	}
	
	public void getSign(){
		String signN ="";
		
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
		
		    Signature[] signs = pInfo.signatures;
		    // Only the first signature is hashed; with none, the result stays "".
		    if(signs.length>0){
		        MessageDigest md = MessageDigest.getInstance("SHA1");
		        md.update(signs[0].toByteArray());
		        byte[] sign = md.digest();
		        // Base64.DEFAULT ends the encoded text with a newline, so the 20-byte SHA-1 digest
		        // becomes 28 characters plus a line break.
		        signN = Base64.encodeToString(sign, Base64.DEFAULT);
		    }
			 
		}catch (Exception e){
			// On failure the listener still receives "".
			e.printStackTrace();
		}
		
		listener.onResult(signN);
	}
	
	public void showAccountPicker(){
		// DummyActivity shows the picker and answers through OnActivityResult, not through
		// onResult.
		Intent dummyActivity = new Intent(activity, DummyActivity.class);
		activity.startActivity(dummyActivity);
	}
	
	public static void OnActivityResult(String account){
		listener.onActivityResult(account);
	}
	
	public void getCPU(){
		// The ELF header of the system's cat binary is read to learn which machine it was built
		// for.
		File catFile = new File("/system/bin", "cat");
		 RandomAccessFile raf;
		 int ReadWord = 0;
		try {
			JSONObject jsonObject = new JSONObject();
			raf = new RandomAccessFile( catFile, "r" );
			// e_machine field of the ELF header
			raf.seek( 18 );
			byte[] bytes = new byte[ 2 ];
			raf.readFully( bytes );
			
			// The two bytes are combined low byte first: bytes {0x3e, 0x00} give 0x3e (62), which
			// is reported as x86-64.
			ReadWord = (bytes[ 0 ] & 0xff) | ((bytes[ 1 ] & 0xff) << 8);
			
			raf.close();
			jsonObject.put("EM", ReadWord);
			
			// Any other machine value is reported only as its number under "EM", with no
			// "Architecture" key.
			if(ReadWord == 0x03 || ReadWord == 0x3e)
				jsonObject.put("Architecture", (ReadWord == 0x03) ? "x86" : "x86-64");
			listener.onResult(jsonObject.toString());
		} catch (Exception e) {
			// On any read error the listener is not called at all.
			e.printStackTrace();
		}
	}
	
	public void getCertification(){
		String signN ="";
		PackageManager pm = activity.getApplicationContext().getPackageManager(); 
		String packageName = activity.getApplicationContext().getPackageName();
		try {
			 
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// Unlike getSign, there is no length check; an empty signature array throws into the
			// catch, leaving "".
			md.update(packageInfo.signatures[0].toByteArray());
			byte[] sign = md.digest();
			signN = Base64.encodeToString(sign, Base64.DEFAULT);
			 
		}catch (Exception e){
		
		}
		listener.onResult(signN);
	}
	
	public void getAndroidID(){
		String android_id = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		listener.onResult(android_id);
	}
	
	public void getMigrationData(){
		String res = "";
		String table = "#world\n";

		int completecount = 0;
		// The table has 39 worlds by 21 levels. Each row is the world number followed by 21 clear
		// types, each with a trailing comma, e.g. "1,3,0,4,...,". A stage whose lookup throws is
		// written as 0.
		for(int w = 1; w <= 39; w++){
			table += w + ",";
			for(int l = 1; l <= 21; l++){
				try{
					int type = sql.getCLearType(w, l);
					// Any nonzero type counts as complete, including the cash-only type 4.
					if(type > 0)
						completecount++;
					table += type + ",";
				}catch(Exception e){
					table += "0,";
				}
			}
			table += "\n";
		}
		// Final layout: "#completeCount", the count, the "#world" table, then "#userToken" and the
		// token, with no newline after the token.
		res = "#completeCount\n";
		res += completecount + "\n";
		res += table;
		
		res += "#userToken\n";
		res += activity.getSharedPreferences("MapStore", 0).getString("UserToken", "");
		listener.onResult(res);
	}
	
	public void hasMigrationData(){
		// Only stage 1-1 is checked: the result is "true" when it has any easy, hard or cash flag.
		int type = sql.getCLearType(1, 1);
		String s;
		if(type == 0)
			s = "false";
		else
			s = "true";
		listener.onResult(s);
	}
	
	public void deleteMigrationData(){
		// Drops the stage table itself rather than its rows; queries on it throw until a new SQL
		// instance recreates it.
		sql.getWritableDatabase().execSQL("drop table stage");
		// Removes the preferences file from which getMigrationData reads the user token.
		activity.deleteSharedPreferences("MapStore");
	}
}
