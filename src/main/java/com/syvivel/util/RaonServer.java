/*
 * Static client for the map server: each request method builds a JSON object naming an "action",
 * passes it to action(), and reads the reply's "result", where most methods take 0 as success.
 * action() adds the game version if missing, encrypts the JSON with the shared AES, posts it as
 * one multipart field, then decrypts and parses the reply. The last server message or exception
 * text is kept in one static field for getLastError. Separate preference files record on the
 * device which maps were rated, played or reported.
 */
package com.syvivel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvivel.data.GameData;
import com.syvivel.enc.AES;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaonServer {
	/**
	 * The bounceball.mapServer system property replaces this address when set; otherwise the
	 * default is used.
	 */
	public final static String url = System.getProperty("bounceball.mapServer", "http://game-server.example/maps/api");
	final static String twoHyphens = "--";
	final static String boundary = "*****";
	final static String lineEnd = "\r\n";
	final static Semaphore m_Semaphore = new Semaphore(1);
	/**
	 * Holds the last server message or the text of the last exception in action(); it is static
	 * and shared, so it reflects only the most recent request.
	 */
	static String mLastErrorMsg;
	/**
	 * action() uses this one instance to encrypt each request and to decrypt each reply.
	 */
	public final static AES aes = new AES("AES_KEY_PLACEHOLDER");
	
	/**
	 * The constant names go as text in GetMapList's "type" field, so renaming one changes what the
	 * server receives.
	 */
	public enum DATE {
		Daily,
		Weekly,
		Monthly,
		Yearly,
		All
	}

	/**
	 * Sent by name in GetMapList's "sort" field.
	 */
	public enum SORT {
		Newest,
		Rating,
		Plays,
		Search,
		Random,
		Mine
	}

	public enum DOWNTYPE {
		Download,
		Echo
    }

	public static boolean IsAlive(String name, int idx, int cash) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "IsAlive")
			);
			if (o == null)
				return false;
			// Any message is kept for getLastError even when the check succeeds.
			if (o.has("message"))
				mLastErrorMsg = o.getString("message");
			if (o.getInt("result") == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
    }

	/**
	 * Returns the server's result code as it is, or -1 when the request failed or the reply has no
	 * integer result.
	 */
	public static int UploadMap(String name, String data, String mapName) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("id", name)
				.put("mapData",data)
				.put("mapName", mapName)
				.put("action", "UploadMap")
			);
			if (o == null)
				return -1;
			return o.getInt("result");
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean DownloadMap(StringBuilder data, int MapIndex, String id, String title, DOWNTYPE state) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("idx", MapIndex)
				.put("version", GameData.Version)
				.put("action", "DownloadMap")
			);
			if (o == null)
				return false;
			// On result 0 the map text is appended to the caller's builder, which may already hold
			// text; nothing is appended otherwise.
			if (o.getInt("result") == 0) {
				data.append(o.getString("map"));
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	public static JSONArray GetMapList(DATE date, SORT sort, String text, int from) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "GetMapList")
				.put("version", GameData.Version)
				.put("from", from)
				.put("type", date.toString())
				.put("sort", sort.toString())
				.put("search", text)
			);
			if (o == null)
				return null;
			// Result 2 records the server's message and falls through to null; any other result
			// gives the maps array, or null when the reply has none.
			if (o.getInt("result") == 2)
				mLastErrorMsg = o.getString("message");
			else if (o.has("maps"))
				return o.getJSONArray("maps");
		} catch (Exception e) {}
		return null;
	}
	public static boolean RatingMap(int MapIndex, int Rating) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "RatingMap")
				.put("idx", MapIndex)
				.put("rating", Rating)
			);
			if (o == null)
				return false;
			if (o.getInt("result") == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean PlayMap(int MapIndex) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "PlayMap")
				.put("idx", MapIndex)
			);
			if (o == null)
				return false;
			if (o.getInt("result") == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean BadMap(int MapIndex) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "BadMap")
				.put("idx", MapIndex)
			);
			if (o == null)
				return false;
			if (o.getInt("result") == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	public static boolean RemoveMyMap(String id, int MapIndex) {
		JSONObject o = null;
		try {
			o = action(new JSONObject()
				.put("action", "RemoveMap")
				.put("id", id)
				.put("idx", MapIndex)
			);
			if (o == null)
				return false;
			if (o.getInt("result") == 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
    }
	/**
	 * Sends one request and returns the parsed reply; null means the connection, timeout or parse
	 * failed, with the exception text left in mLastErrorMsg.
	 */
	public static JSONObject action(JSONObject arg) {
		// 소켓 연결
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(RaonServer.url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());
			// Only added when the caller has not set it; GetMapList and DownloadMap set it
			// themselves.
			if (!arg.has("version"))
				arg.put("version", GameData.Version);
			// The body is one multipart part named data holding the Base64 cipher text; Base64 is
			// ASCII, so writeBytes, which keeps one byte per char, loses nothing.
			outputStream.writeBytes(twoHyphens + boundary + lineEnd);
			outputStream.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(aes.encrypt(arg.toString()));
			outputStream.writeBytes(lineEnd);
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			outputStream.flush();

			InputStream is = conn.getInputStream();
			int c;
			StringBuffer sb = new StringBuffer();
			// Each byte becomes one char, which keeps an ASCII Base64 reply intact.
			while ((c = is.read()) != -1) {
				sb.append((char)c);
			}

			String b = aes.decrypt(sb.toString());
			// decrypt also gives "" for text that is not Base64 or does not decrypt; callers then
			// read "result" from their own request object, and getInt throws into their catch
			// unless they put one there.
			if ("".equals(b)) {
				// empty reply: the request object itself is returned
				mLastErrorMsg = "MESSAGE ERROR";
			} else {
				arg = new JSONObject(b);
				if (arg.has("message"))
					mLastErrorMsg = arg.getString("message");
			}
			is.close();
			outputStream.close();
			conn.disconnect();
		} catch (Exception e) {
			mLastErrorMsg = "" + e;
			arg = null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return arg;
	}
	/**
	 * True when either the mobile or the Wi-Fi network reports connected; a network type the
	 * manager does not return counts as not connected.
	 */
	public static boolean isConnectedNetwork() {
		GameData gameData = GameData.getInstance();
		ConnectivityManager manager = (ConnectivityManager) gameData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isMobileConnect = false;
		boolean isWifiConnect = false;

		// check mobile network
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			isMobileConnect = mobile.isConnected();
		}
		// check wifi network
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null) {		
			isWifiConnect = wifi.isConnected();
		}
		if (isWifiConnect || isMobileConnect)
			return true;
		return false;
	}
	public static String getLastError() {
		return mLastErrorMsg;
	}

	// Local flags for maps already rated, played or reported
	public static void rating(int idx) {
		GameData gameData = GameData.getInstance();
		// Each flag is a boolean in its own preference file, keyed by the map index as decimal
		// text; commit writes it before returning.
		SharedPreferences.Editor seditor = (gameData.getContext()).getSharedPreferences("smr", 0).edit();
		seditor.putBoolean("" + idx, true);
		seditor.commit();
	}
	public static boolean isRating(int idx) {
		GameData gameData = GameData.getInstance();
		SharedPreferences setting = gameData.getContext().getSharedPreferences("smr", 0);
		return setting.getBoolean("" + idx, false);
	}

	public static void playCount(int idx) {
		GameData gameData = GameData.getInstance();
		SharedPreferences.Editor seditor = (gameData.getContext()).getSharedPreferences("smp", 0).edit();
		seditor.putBoolean("" + idx, true);
		seditor.commit();
	}
	public static boolean isPlayCount(int idx) {
		GameData gameData = GameData.getInstance();
		SharedPreferences setting = gameData.getContext().getSharedPreferences("smp", 0);
		return setting.getBoolean("" + idx, false);
	}

	public static void badMap(int idx) {
		GameData gameData = GameData.getInstance();
		SharedPreferences.Editor seditor = (gameData.getContext()).getSharedPreferences("smb", 0).edit();
		seditor.putBoolean("" + idx, true);
		seditor.commit();
	}
	public static boolean isBadMap(int idx) {
		GameData gameData = GameData.getInstance();
		SharedPreferences setting = gameData.getContext().getSharedPreferences("smb", 0);
		return setting.getBoolean("" + idx, false);
	}
}
