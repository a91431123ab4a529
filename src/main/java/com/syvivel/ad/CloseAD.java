/*
 * Runs a close-time ad popup: the constructor starts a background thread that posts JSON to an ad
 * server, picks an offer the user has not installed, downloads its icon and fills the shared
 * dialog view. The static Show then displays either that ad dialog or a plain exit confirmation,
 * depending on whether loading finished. Click and show events are reported in separate threads to
 * the same URL. A CloseAD must be constructed before IsReady or Show, because both read the static
 * self.
 */
package com.syvivel.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvivel.bounceball.BounceBallActivity;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.util.URLProperty;

import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloseAD {
	
	/**
	 * The server URL can be overridden by the bounceball.adServer system property; otherwise the
	 * default is used.
	 */
	final String Url = System.getProperty("bounceball.adServer", "http://ads.example/apps/ads/ad.php");
	final String Company = "com.syvivel";
	
	/**
	 * Holds the most recently constructed instance; the static methods read only this one.
	 */
	static CloseAD self;
	
	Activity activity;
	AlertDialog dialog;
	
	View view;	
	ImageView bmImage;
	TextView content;
	TextView title;
	
	/**
	 * Set only after the ad text, link and icon have all been loaded, so Show never uses partial
	 * ad data.
	 */
	boolean mIsLoaded;
	/**
	 * Keeps the show event to one report per instance, however many times the dialog opens.
	 */
	boolean mIsShowed;
	
	String packageName;
	String countryCode;
	
	/**
	 * Compared against installed package names, so the server id is treated as a package name.
	 */
	String mADID;
	String mIconUrl;
	String mTitle;
	String mText;
	String mURI;
	
	/**
	 * Filled once from the package manager on first use, then reused by every later lookup.
	 */
	List<String> appList;	
	List<String> syvivelAppList;
	
	Thread mLoadADThread;
	
	public CloseAD(Activity activity) {
		self = this;
		this.activity = activity;
		view = activity.getLayoutInflater().inflate(R.layout.ad_dialog_view, null);
		bmImage = (ImageView)view.findViewById(R.id.adIv);
		title = (TextView)view.findViewById(R.id.adTitle);
		content = (TextView)view.findViewById(R.id.adContent);
		
		mIsLoaded = false;
		mIsShowed = false;
		
		packageName = activity.getPackageName();
		countryCode = getCountryCode();
		
		// Any failure in the request, the JSON parsing or the icon download leaves mIsLoaded
		// false, so Show falls back to the plain exit dialog.
		mLoadADThread =  new Thread(new Runnable() {							
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				
				try {
					obj.put("package", packageName);
					obj.put("country", countryCode);
					obj.put("event", "load");
					obj.put("installed", getInstallAppList());
					
					String result = getAD(obj.toString());					
					
					JSONObject json = new JSONObject(result);
					boolean showAD = false;
									
					if(json.getInt("result") == 0) {
						mADID = json.getString("id");
						
						// If the offered id is already installed, the server is asked a second
						// time with eventArg 1 and that id added to the installed list, and the
						// second answer is accepted without checking it again.
						if(isInstalledApp(mADID) != true) {
							showAD = true;
						}							
						else {
							// The offered app is already installed: ask again, listing it as installed
							obj.remove("event");
							obj.put("event", "load");
							obj.put("eventArg", "1");
							obj.remove("installed");
							obj.put("installed", getInstallAppList(new String[] { mADID }));
							
							result = getAD(obj.toString());
							json = new JSONObject(result);
							if(json.getInt("result") == 0) {
								mADID = json.getString("id");
								showAD = true;
							}
						}
					}
					
					if(showAD == true) {
						mIconUrl = json.getString("icon");
						mTitle = json.getString("title");
						mText = json.getString("text");
						mURI = json.getString("url");
						
						// The icon must decode before mIsLoaded is set, and the stream is closed
						// even if decoding throws.
						InputStream is = new URL(mIconUrl).openStream();
						Bitmap bm;
						try {
							bm = BitmapFactory.decodeStream(is);
						}
						finally {
							is.close();
						}
						
						bmImage.setImageBitmap(bm);
						
						// A title or text of two characters or fewer is ignored, and the layout's
						// own text stays in place.
						if(2 < mTitle.length())
							title.setText(mTitle);
						
						if(2 < mText.length())
							if(content != null)
								content.setText(mText); 						
						
						mIsLoaded = true;
					}
				}
				catch(Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();					
				}
			}
		});
		
		mLoadADThread.start();
	}
	
	public static boolean IsReady() {
		return self.mIsLoaded;
	}
	
	/**
	 * ICloseADListener.onClickExit() : 종료/취소 버튼, 백버튼(Cancel)
	 * ICloseADListener.onClickDownload() : 다운로드 버튼 
	 * @param callback
	 */
	public static void Show(final ICloseADListener callback) {
		// With no loaded ad, the else branch shows a yes/no exit dialog, and every path through it
		// reports onClickExit.
		if(self.mIsLoaded == true) {

			AlertDialog dialog = new AlertDialog.Builder(GameData.getInstance().getActivity())
			.setView(self.view)
			.setTitle(GameData.getInstance().getContext().getString(R.string.popup_main_Exit))
			.setPositiveButton(GameData.getInstance().getContext().getString(R.string.popup_main_Exit_YES), 
					new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onClickExit();
					
					// Exit asks the activity to end the game through its message handler.
					BounceBallActivity.sendMessage(BounceBallConstants.GAME_DESTROY, 0, 0);
				}
			})
			.setNegativeButton(GameData.getInstance().getContext().getString(R.string.popup_main_AD_Download), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The click is reported before the browser opens; the report runs on its own
					// thread, so it never delays the intent.
					self.onClickAD();
					callback.onClickDownload();
					Uri uri = Uri.parse(self.mURI);
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri); 
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					// Afterwards the shared view is removed from its parent so that a later Show
					// can attach it to a new dialog.
					GameData.getInstance().getActivity().startActivity(intent);      
					((ViewGroup)self.view.getParent()).removeView(self.view);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling, for example with the back button, also detaches the shared view
					// for reuse.
					callback.onClickExit();
					((ViewGroup)self.view.getParent()).removeView(self.view);
				}
			})
			.create();
			
			if(self.content != null) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)self.content.getLayoutParams();							
				DisplayMetrics dspMatri = new DisplayMetrics();							
				GameData.getInstance().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dspMatri);
				// Sets the text column to 60% of the screen width, for example 648 px on a 1080 px
				// wide display.
				lp.width = (int) (dspMatri.widthPixels * 0.6f);
				self.content.setLayoutParams(lp);
			}
			
			dialog.show();
						
			if(self.mIsShowed == false) {
				self.onShowAD();
				
				self.mIsShowed = true;
			}
		} 
		else {
			UIUtil.AlertShow(null, GameData.getInstance().getContext().getString(R.string.popup_main_Exit)
				, GameData.getInstance().getContext().getString(R.string.popup_main_yes)
				, GameData.getInstance().getContext().getString(R.string.popup_main_no)
				, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onClickExit();

					BounceBallActivity.sendMessage(BounceBallConstants.GAME_DESTROY, 0, 0);					
				}
			}
			,new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onClickExit();

					dialog.dismiss();
				}
			}
			,new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.onClickExit();
				}
			});
		}		
	}
	
	/**
	 * 디바이스에서의 국가 정보를 가져온다.
	 * @return 국가 코드 ex KR, US
	 */
	private String getCountryCode() {
		// Uses the SIM country first and falls back to the locale's country when there is no
		// telephony service or the SIM reports none.
		String countryCode = "";
		
		TelephonyManager tm = (TelephonyManager)GameData.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		if(tm != null)
			countryCode = tm.getSimCountryIso();
		
		if(countryCode.equals("") == true) {
			countryCode = activity.getResources().getConfiguration().locale.getCountry();
		}
		
		return countryCode;
	}
	
	private JSONArray getInstallAppList() {
		return getInstallAppList(null);
	}
	
	/**
	 * Returns the installed packages whose names contain the Company string, with exceptPackage
	 * appended as extra entries even if they are not installed.
	 */
	private JSONArray getInstallAppList(String[] exceptPackage) {
		JSONArray jarray = new JSONArray();
		
		if(syvivelAppList == null) {
			syvivelAppList = new LinkedList<String>();
			appList = new LinkedList<String>();
			
			List<PackageInfo> list = activity.getPackageManager().getInstalledPackages(0);
			
			for(PackageInfo tmp : list) {
				appList.add(tmp.packageName);
			}
		}
		
		// This scan runs on every call; only the raw package list is cached.
		for(String pkgName : appList) {			
			if(pkgName.contains(Company) == true) {
				syvivelAppList.add(pkgName);
				
				jarray.put(pkgName);
			}
		}
		
		if(exceptPackage != null) {
			for(String pkgName : exceptPackage) {
				jarray.put(pkgName);
			}
		}
		
		return jarray;
		
	}
	
	/**
	 * Builds the cached package list on first use, so this works even before getInstallAppList has
	 * been called.
	 */
	private boolean isInstalledApp(String packageName) {
		
		if(appList == null)
			getInstallAppList();
		
		return appList.contains(packageName);
				
	}

	/**
	 * The request body is the JSON string built by the caller, and the server's reply is returned
	 * as it is for JSON parsing.
	 */
	public String getAD(String sendData) {	
		return URLProperty.post(Url, sendData);
	}
	
	/**
	 * Sends a fire-and-forget click event with the current ad id; any failure is ignored.
	 */
	public void onClickAD() {
		new Thread(new Runnable() {							
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				
				try {
					obj.put("package", packageName);
					obj.put("country", countryCode);
					obj.put("id", mADID);
					obj.put("event", "click");
					
					URLProperty.post(Url, obj.toString());
				} catch (Exception e) { }
			}
		}).start();
	}
	
	/**
	 * Same as onClickAD but with event show; Show calls it at most once per instance.
	 */
	public void onShowAD() {
		new Thread(new Runnable() {							
			@Override
			public void run() {
				JSONObject obj = new JSONObject();
				
				try {
					obj.put("package", packageName);
					obj.put("country", countryCode);
					obj.put("id", mADID);
					obj.put("event", "show");
					
					URLProperty.post(Url, obj.toString());
				} catch (Exception e) { }
			}
		}).start();
	}
}
