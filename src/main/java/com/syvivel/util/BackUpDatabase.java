/*
 * Backs up and restores stage progress through an HTTP backup server. saveFileBackup writes every
 * stage record to a local text file, uploads it as a multipart POST and then deletes it.
 * saveFileRestore downloads the same file name, parses it, and rewrites the clear flags inside one
 * database transaction. Both run only with Wi-Fi or mobile connected, hold a one-permit semaphore,
 * and report failures through the shared mLastErrorMsg and an alert dialog.
 */
package com.syvivel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.data.GameData;
import com.syvivel.sql.SQLStage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

import org.andengine.util.StreamUtils;
import org.json.JSONObject;

public class BackUpDatabase {
	
	/**
	 * Last failure text, set by the upload, download, backup and restore paths and shown in their
	 * alert dialogs. It is shared static state, so a later failure overwrites an earlier one.
	 */
	static String mLastErrorMsg;
	/**
	 * One permit lets only one backup or restore run at a time, because both use the same
	 * dbBackup.dat path.
	 */
	static final Semaphore m_Semaphore = new Semaphore(1);
	
	/**
	 * Sends a multipart POST with a JSON "data" part that carries the action, id, size, version
	 * and language, followed by an "uploadfile" part with the file bytes. It returns true only
	 * when the server's JSON reply has result 0.
	 */
	public static boolean fileUpload(String userName, String mFile) {
		boolean result = false;

		FileInputStream mFileInputStream = null;
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			// The boundary must match the Content-Type header. Every part opens with "--" plus the
			// boundary, and the body ends with "--" plus the boundary plus "--".
			String boundary = "*****";
			
			File file = new File(mFile);
			
		    mFileInputStream = new FileInputStream(file);
		    // The server URL comes from the bounceball.backupServer system property, with the
		    // built-in address as a fallback.
		    URL connectUrl = new URL(System.getProperty("bounceball.backupServer", "https://cloud-save.example/backup"));
		    
		    conn = (HttpURLConnection) connectUrl.openConnection();
		    
		    conn.setConnectTimeout(10000);
		    conn.setReadTimeout(20000);
		    
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    
		    conn.setRequestMethod("POST");
		    conn.setRequestProperty("Connection", "Keep-Alive");		    
		    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		    dos = new DataOutputStream(conn.getOutputStream());

		    JSONObject json = new JSONObject();
		    json.put("action", "CloudSaveWrite");
		    json.put("id", userName);
		    json.put("fileSize", file.length());
		    
		    json.put("version", GameData.Version );
		    json.put("language", GameData.Language );
		    
		    dos.writeBytes(twoHyphens + boundary + lineEnd); 
		    dos.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
		    dos.writeBytes(lineEnd);
		    dos.writeBytes(json.toString());
		    dos.writeBytes(lineEnd);
		    dos.writeBytes(twoHyphens + boundary + lineEnd);
		    dos.writeBytes("Content-Disposition: form-data; name=\"uploadfile\";filename=\"" + mFile.toString() +"\"" + lineEnd);
		    dos.writeBytes(lineEnd);
		    
		    // available() is taken as the bytes still unread, and chunks are capped at 1024. For
		    // example, a 2500-byte file goes out as 1024, 1024 and 452 bytes; then available() is
		    // 0, a zero-length read returns 0, and the loop stops.
		    int bytesAvailable = mFileInputStream.available();    // create a buffer of maximum size
		    	
		    int maxBufferSize = 1024;
		    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
		    
		    byte[] buffer = new byte[bufferSize];

		    // read file and write it into form...
		    int bytesRead = mFileInputStream.read(buffer, 0, bufferSize);
		    
		    while (bytesRead > 0) {
		    	dos.write(buffer, 0, bufferSize);
		    	bytesAvailable = mFileInputStream.available();
		    	bufferSize = Math.min(bytesAvailable, maxBufferSize);
		    	bytesRead = mFileInputStream.read(buffer, 0, bufferSize);    
		    }
		    dos.writeBytes(lineEnd);
		    // The closing delimiter ends the multipart body.
		    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		    
		    // close streams
		    mFileInputStream.close();
		    dos.flush();
		    
		    // Reading the response sends the request. An HTTP error status makes getInputStream
		    // throw, which lands in the catch below. Each byte becomes one char.
		    InputStream is = conn.getInputStream();
		    
		    StringBuffer serverMsg = new StringBuffer();
		    
		    int ch;
			while ((ch = is.read()) != -1) {
				serverMsg.append((char) ch);
			}
			
			JSONObject serverJson = new JSONObject(serverMsg.toString());
			
			// Result 0 means success; any other value has its message kept. A missing key throws
			// JSONException, which is caught and recorded as the error text.
			if( serverJson.getInt("result") == 0 ) {
				result = true;			
			}
			else {
				mLastErrorMsg = serverJson.getString("message");
			}

			is.close();
		    dos.close();
		    conn.disconnect();
			
		} catch (Exception e) {
			result = false;
			mLastErrorMsg = e + "";
		} finally {
			StreamUtils.close(mFileInputStream);
			StreamUtils.close(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Posts only the JSON part with the CloudSaveOpen action. On result 0 it writes the reply's
	 * "data" string as UTF-8 to filename in the app databases folder, and returns true only then.
	 */
	public static boolean fileDownload(String userName, String filename) {
		boolean result = false;

		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";
			
			URL connectUrl = new URL(System.getProperty("bounceball.backupServer", "https://cloud-save.example/backup"));
		    conn = (HttpURLConnection) connectUrl.openConnection();
		    conn.setConnectTimeout(10000);
		    conn.setReadTimeout(20000);
		    
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);
		    
		    conn.setRequestMethod("POST");
		    conn.setRequestProperty("Connection", "Keep-Alive");		    
		    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

		    dos = new DataOutputStream(conn.getOutputStream());

		    JSONObject json = new JSONObject();
		    json.put("action", "CloudSaveOpen");
		    json.put("id", userName);
		    json.put("fileName", filename);
		    json.put("version", GameData.Version );	    
		    json.put("language", GameData.Language );
		    
		    dos.writeBytes(twoHyphens + boundary + lineEnd); 
		    dos.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
		    dos.writeBytes(lineEnd);
		    dos.writeBytes(json.toString());
		    dos.writeBytes(lineEnd);
		    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
		    
		    dos.flush();
		    
		    InputStream is = conn.getInputStream();
		    
		    StringBuffer serverMsg = new StringBuffer();
		    
		    int ch;
		    
			while ((ch = is.read()) != -1) {
				serverMsg.append((char) ch);
			}
			
			JSONObject serverJson = new JSONObject(serverMsg.toString());
			
			if( serverJson.getInt("result") == 0 ) {
				File baseDir = new File(Environment.getDataDirectory() + "/data/com.syvivel.bouneball/databases");
				File downfile = new File(baseDir, filename);
				// Rejects names that resolve outside the folder. For example,
				// "../shared_prefs/a.xml" resolves to a sibling folder, fails the prefix check and
				// throws. The caught exception makes the method return false. An empty name
				// resolves to the folder itself and also fails.
				if( !downfile.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator) ) {
					throw new IOException("Invalid file name: " + filename);
				}
				
				// Mode 0666 is octal read and write for owner, group and others. Any reflection
				// failure throws here and is caught below as a download failure.
				changePermissons(downfile, 0666);			

				FileOutputStream out = new FileOutputStream(downfile);
				
				// Only the "data" field is written, not the whole reply.
				out.write(serverJson.getString("data").getBytes(Charset.forName("UTF-8")));
				out.close();
				
				result = true;			
			}
			else {
				mLastErrorMsg = serverJson.getString("message");
			}

			is.close();
		    dos.close();
		    conn.disconnect();
			
		} catch (Exception e) {
			result = false;
			mLastErrorMsg= "" + e;
		} finally {
			StreamUtils.close(dos);
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Returns true when either the Wi-Fi or the mobile NetworkInfo reports connected. A null
	 * NetworkInfo, such as on a device without that network type, counts as not connected.
	 */
	public static boolean isConnectedNetwork(){
		boolean selectedFlag = false;

		ConnectivityManager cm = (ConnectivityManager) GameData.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		boolean isWifiConn = false;
		boolean isMobileConn = false;

		if (ni != null) {
			ni.isAvailable();
			isWifiConn = ni.isConnected();
		}

		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (ni != null) {
			ni.isAvailable();
			isMobileConn = ni.isConnected();
		}
		
		if( isWifiConn == true || isMobileConn == true ) {
			selectedFlag = true;
		}

		return selectedFlag;
	}
	  
	  // Sets Unix permission bits (e.g. 0666) on the file through the hidden android.os.FileUtils API
	  private static int changePermissons(File path, int mode) throws Exception {
		  // Looks up setPermissions by reflection with a path and three ints. Every lookup or
		  // invoke failure is passed on to the caller.
		  Class<?> fileUtils = Class.forName("android.os.FileUtils");
		  Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
		  return (Integer) setPermissions.invoke(null, path.getAbsolutePath(), mode, -1, -1);
	  }

	/**
	 * Checks the network, takes the semaphore, and fills a worlds×21 table from the SQL helper. It
	 * then writes that table as text to dbBackup.dat, uploads the file, and deletes the local
	 * copy. It returns the upload's result and shows an alert on failure.
	 */
	public static boolean saveFileBackup(String backupID) {
		boolean result = false;
		
		if( isConnectedNetwork() == false ) {
	        mLastErrorMsg = "Not connected to a network.";
			UIUtil.AlertShow("Network Error", mLastErrorMsg, true);
			result = false;
		}
		else {
			try {
				m_Semaphore.acquire();
				
				// Null cells, meaning levels with no record from getBackupInfo, are skipped when
				// the file is written.
				BackupInfo[][] mBackupInfo = new BackupInfo[BounceBallConstants.WORLD_NAME.length][21];
				
				GameData.getInstance().getSQL().getBackupInfo(mBackupInfo);
				
				// This is the same folder that fileDownload writes to and saveFileRestore reads
				// from.
				String filepath = Environment.getDataDirectory() + "/data/com.syvivel.bouneball/databases";
				
				File file = new File(filepath);
				
				if (!file.exists()) {             
					file.mkdirs(); 
				}
				
				File backupfile = new File(filepath + "/dbBackup.dat");
				FileOutputStream fos = null;
				BufferedWriter bufferWriter = null;
				
				try {
					fos = new FileOutputStream(backupfile);
					bufferWriter = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
					
		        	// Stays 0 when the package lookup fails. The restore side reads the header but
		        	// ignores the number.
		        	int versionCode = 0;
		        	
		            try {
		                PackageInfo packageInfo = GameData.getInstance().getContext().getPackageManager().getPackageInfo(GameData.getInstance().getContext().getPackageName(), 0);
		                if (packageInfo != null) {
		                	versionCode = packageInfo.versionCode;
		                }
		            } catch (PackageManager.NameNotFoundException e) {
		            }  
					
		            // The first line must carry the "<vision>" tag with its closing tag, or
		            // restore rejects the whole file.
		            bufferWriter.write("<vision>" + versionCode + "</vision>\n");
		            
					for (int world = 0; world < BounceBallConstants.WORLD_NAME.length; world++) {
						// World numbers are written 1-based, so restore can treat 0 as "no world
						// seen yet".
						bufferWriter.write("<world>" + (world + 1) + "</world>\n");

						for (int level = 0; level < 21; level++) {
							if (mBackupInfo[world][level] != null) {
								// Each line is a tab, the 1-based level padded to two digits, a
								// colon, and then mNone0, easy, hard, cash as 0 or 1, clear count
								// and death count. For example, index 4 cleared on easy with 3
								// clears and 1 death gives "\t05:0,1,0,0,3,1". Index 9 gives "10".
								bufferWriter.write("\t" + ((level < 9 ? "0" + (level + 1) : level + 1) + ":" + mBackupInfo[world][level].mNone0 + "," + (mBackupInfo[world][level].mEasy ? 1 : 0) + "," + (mBackupInfo[world][level].mHard ? 1 : 0) + "," + (mBackupInfo[world][level].mCash ? 1 : 0) + "," + mBackupInfo[world][level].mClearCount + "," + mBackupInfo[world][level].mDeathCount + "\n"));
							}
						}
					}
					
					// Closing first flushes all buffered text to disk before fileUpload reads the
					// file and its length.
					bufferWriter.close();
					fos.close();
					
					result = fileUpload(backupID, filepath + "/dbBackup.dat");
					
			        if( result == false ) {
			        	UIUtil.AlertShow("Backup Failed", mLastErrorMsg, true);
			        }
					
				} catch (IOException e) {
					result = false;
					mLastErrorMsg = e + "";
					UIUtil.AlertShow("Backup Failed", mLastErrorMsg, true);
				} finally {
					StreamUtils.close(bufferWriter);
					StreamUtils.close(fos);
				}

				// Deletes the local copy after a successful upload or after an IOException.
				backupfile.delete();
			}
			catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			finally {
				m_Semaphore.release();
			}
		}
		
		return result;
	}
	
	/**
	 * Checks the network, takes the semaphore, and downloads dbBackup.dat. It then clears all
	 * clear info and reapplies each level's flags from the file in one transaction. It returns
	 * true only when the header is found and every line parses.
	 */
	public static boolean saveFileRestore(String backupID) {
		
		boolean result = false;
		
		if( isConnectedNetwork() == false ) {		
	        mLastErrorMsg = "Not connected to a network.";
			UIUtil.AlertShow("Network Error", mLastErrorMsg, true);
			result = false;
		}
		else {
			
			try {	
				
				result = false;
				
				m_Semaphore.acquire();
				
				if( fileDownload( backupID, "dbBackup.dat" ) == true ) {
				
					File downfile = new File(Environment.getDataDirectory() + "/data/com.syvivel.bouneball/databases/dbBackup.dat");
					FileInputStream fis = null;
					BufferedReader bufferReader = null;
					try {
						String str = null;
						
						SQLStage sqlStage = new SQLStage();
						fis = new FileInputStream(downfile);
						bufferReader = new BufferedReader(new InputStreamReader(fis));
						
						// The transaction starts before the reset so the reset and all updates
						// commit or roll back together. endTransaction in the finally block rolls
						// back unless setTransactionSuccessful was reached.
						GameData.getInstance().getSQL().getWritableDatabase().beginTransaction();
						GameData.getInstance().getSQL().resetClearInfo();
						
						boolean findHeader = false;
						
						// the first line must be the version header
						if( (str = bufferReader.readLine()) != null ) {
							int nFnd = str.indexOf("<vision>");
							if( nFnd != -1 ) {
								nFnd += "<vision>".length();
								// the version is not used, but a header without a closing tag fails here
								str.substring(nFnd, str.indexOf("</vision>"));
								findHeader = true;
							}
						}
						
						if( findHeader == true ) {						
							int curWorld = 0;						
							// Blank lines are skipped. A world line sets curWorld, and level lines
							// before any world line are ignored because curWorld is still 0.
							while(true) {
								if( (str = bufferReader.readLine()) != null ) {
									
									if( str.length() != 0 ) {
										int nFnd = 0;
										
										// Clears the flags so one line's values never carry over
										// to the next.
										sqlStage.reset();
										
										nFnd = str.indexOf("<world>");
										if( nFnd != -1 ) {
											nFnd+="<world>".length();
											// ATOI stops at the first non-digit, so "1</world>"
											// gives 1.
											curWorld = ATOI(str.substring(nFnd));
											continue;
										}

										if( curWorld != 0 ) {
											// Splitting on ':' and ',' turns "\t05:0,1,0,0,3,1"
											// into "\t05", "0", "1", "0", "0", "3", "1". ATOI
											// trims the tab to get level 5, the second token is
											// skipped, and the next three set the flags. The
											// counts are not read. A line with fewer than five
											// tokens throws and rolls back everything.
											StringTokenizer strTok = new StringTokenizer(str, ":,");
											String value;
											
											value = strTok.nextToken();
											sqlStage.setWorld( curWorld );
											
											sqlStage.setLevel( ATOI(value) );
											value = strTok.nextToken(); // none
											
											value = strTok.nextToken();
											if( value != null ) {
												sqlStage.setClearEasy( ATOI(value) != 0 );
											}
											value = strTok.nextToken();
											if( value != null ) {
												sqlStage.setClearHard( ATOI(value) != 0 );
											}
											value = strTok.nextToken();
											if( value != null ) {
												sqlStage.setCash( ATOI(value) != 0 );
											}
											
											// A level of "00", or a world that parses as 0, is not
											// written.
											if( sqlStage.getWorld() > 0 && sqlStage.getLevel() > 0 ) {
												GameData.getInstance().getSQL().updateLevel( sqlStage );
											}
										}
									}
								}
								else {
									break;
								}
							}
		
							bufferReader.close();
							fis.close();
							downfile.delete();
							
							// Runs only after the whole file has been read, so the commit happens
							// only when no line threw.
							GameData.getInstance().getSQL().getWritableDatabase().setTransactionSuccessful();
							result = true;
						}
						else {	
							// A missing header skips the commit, so the endTransaction below rolls
							// back the reset too.
							mLastErrorMsg = "Invalid header\n" + 
											"If you need support, please send mail.\n" + 
											"android.support@studio.example";
							
							result = false;
							
						} 
					} catch( Exception e ) {
						e.printStackTrace();
						result = false;
						mLastErrorMsg = "Invalid or corrupt file\n" + 
								"If you need support, please send mail.\n" + 
								"android.support@studio.example";
					}
					finally {
						StreamUtils.close(bufferReader);
						StreamUtils.close(fis);
						downfile.delete();
						GameData.getInstance().getSQL().getWritableDatabase().endTransaction();
					}
					// Runs after endTransaction, so the helper is closed with no transaction open.
					GameData.getInstance().getSQL().close();
					
					if( result == false ) {
						UIUtil.AlertShow("Restore Failed", mLastErrorMsg, true);
					}
				}
				else {
					// mLastErrorMsg here holds the reason fileDownload recorded.
					UIUtil.AlertShow("Restore Failed", mLastErrorMsg, true);
					result = false;
				}
			}
			catch( Exception e ) {
				e.printStackTrace();
			}
			finally {
				m_Semaphore.release();
			}	
		}
		
		return result;
	}
	
	/**
	 * Parses leading digits after trimming, with an optional '-' in the first position, and stops
	 * at the first other character. "12" becomes "012", which is 12. "-12ab" gives -12. "abc"
	 * gives 0. A lone "-" or digits beyond int range make parseInt throw NumberFormatException.
	 */
	public static int ATOI( String sTmp ) {
		String tTmp = "0";
		String cTmp;
		
		String s = sTmp.trim();
		for( int i=0; i < s.length(); i++ ) {
			cTmp = s.substring( i, i+1 );
			if( cTmp.equals("0") || cTmp.equals("1") || cTmp.equals("2") || cTmp.equals("3") || cTmp.equals("4") ||
				cTmp.equals("5") || cTmp.equals("6") || cTmp.equals("7") || cTmp.equals("8") || cTmp.equals("9") ) {
				tTmp += cTmp;
			}
			else if( cTmp.equals("-") && i == 0 ) {
				tTmp = "-";
			}
			else {
				break;
			}
		}
		
		return Integer.parseInt(tTmp);
	}
	
    /**
     * Reads the whole stream as UTF-8 into a string, or returns "" for null. An IOException is
     * ignored, so the text read before it is returned. The stream is not closed.
     */
    static String isToString( InputStream is ) {
    	String str = "";
    	
		if ( is != null) {
	        Writer writer = new StringWriter();
	
	        char[] buffer = new char[1024];
	        
	        try {
	            Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	            int n;
	            
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } catch (IOException e) {
	           
	        }
	        
	        str = writer.toString();
		}
		
		return str;    	
    }
	
}
