/*
 * Keeps the player's best clear time for each level and publishes progress as a single leaderboard
 * score, with the option of a cloud-save copy. insertClearTime updates the per-level times and the
 * cached totals, and sendClearData then sends them on the paths chosen by the mDBMode bit flags.
 * Score submission uses the formula lastLevel*100000000 + (100000000 - totalTime), so reaching a
 * higher level outranks any time and a lower total time breaks ties. toString/toBytes and
 * loadFromJson convert the state to and from JSON for the cloud save. Leaderboard paging goes
 * through mScores, so getRankList must run before getRankListNext.
 */
package com.syvivel.bouncyball.social;

import android.content.DialogInterface;

import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.android.gms.games.leaderboard.OnScoreSubmittedListener;
import com.google.android.gms.games.leaderboard.SubmitScoreResult;
import com.syvivel.bounceball.define.BounceBallConstants;
import com.syvivel.bounceball.ui.Rank;
import com.syvivel.bounceball.ui.UIUtil;
import com.syvivel.bouncyball.listener.ICallBack;
import com.syvivel.bouncyball.listener.ISendClearTimeListener;
import com.syvivel.bouneball.R;
import com.syvivel.data.GameData;
import com.syvivel.enc.t_protect;
import com.syvivel.util.BackUpDatabase;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Social {

	/**
	 * Once this many score submissions in a row have failed, sendScore stops retrying on its own
	 * and shows a retry/cancel dialog.
	 */
	public static int MAX_SEND_FAIL_COUNT = 3;
	public static int FAIL_SEND_TIME = 1;
	public static int FAIL_SEND_SCORE = 2;
	/**
	 * Error statuses passed first to ISendClearTimeListener.onError, for example TEMP_LOWER_TIME
	 * when the time is not a new best.
	 */
	public static int KEEP_SEND_SCORE = 3;
	public static int KEEP_SEND_TIME = 4;
	public static int TEMP_LOWER_TIME = 5;
	public static int NOT_CONNECTED = 6;


	public int CLEAR_DATA = 0;
	public int FAILED_CLEAR_DATA = 1;

	/**
	 * Bit flags held in mDBMode, which may contain either flag or both (value 3).
	 */
	private final int DB_MODE_CLOUD_SAVE =1;
	private final int DB_MODE_RAON_SERVER = 1<<1;

	public Achievement mAchievement = new Achievement();
	public SocialJson mSaveData = new SocialJson();
	private int mDBMode = DB_MODE_RAON_SERVER;

	/**
	 * Counts cloud-save failures in a row and is reset on success or when the user picks retry in
	 * the dialog.
	 */
	private int mSendCloudSaveFailCount =0;
	/**
	 * Counts failed score submissions in a row and is reset on success.
	 */
	public int mSendClearDataFailCount;
	/**
	 * The most recent page buffer from getRankList or getRankListNext, used as the paging anchor
	 * by getRankListNext.
	 */
	public LeaderboardScoreBuffer mScores;

	public Social(){

	}


	/**
	 * Stores the time first, then reads back the stored best, so the time is sent only if it set a
	 * new best or matched the old one. Example: stored 50 and time 60 gives
	 * onError(TEMP_LOWER_TIME); time 40 stores 40, and since 40<=40 it is sent. level must be
	 * 1..SOCIAL_MAX_LEVEL because getTime reads mTimeArr[level-1].
	 */
	public void sendClearData(final int level, final int time, final ISendClearTimeListener listener){
		insertClearTime(level, time);

		final int clearTime = getTime(level);
		if(time<=clearTime) {
			if ((mDBMode & DB_MODE_RAON_SERVER) == DB_MODE_RAON_SERVER) {
				sendClearDataToDB(level, time, listener);
			}
			if ((mDBMode & DB_MODE_CLOUD_SAVE) == DB_MODE_CLOUD_SAVE) {

				// With both flags set, the cloud save gets a null listener so the caller only
				// hears back from the score path.
				final ISendClearTimeListener cloudSaveListener = mDBMode == DB_MODE_CLOUD_SAVE ? listener : null;
				sendClearDataToCloudSave(level, time, cloudSaveListener);
			}
		}else{
			listener.onError(TEMP_LOWER_TIME, level, time);
		}
	}

	/**
	 * The callback is registered before save() is called, so it is in place for this save's
	 * result.
	 */
	private void sendClearDataToCloudSave(final int level, final int time, final ISendClearTimeListener listener){
		GameData.getInstance()
				.getCloudSave()
				.setSaveCallBack(new ICallBack() {
					@Override
					public void callback(int status, String result) {
						if(status== 0) {
							mSendCloudSaveFailCount = 0;
							// Only in cloud-only mode does this path submit the leaderboard score;
							// in the other modes sendClearDataToDB already submitted it.
							if(mDBMode==DB_MODE_CLOUD_SAVE) {
								long clearTime  = getTotalClearTime();
								long clearLevel = getLastClearLevel();
								// Example: last level 12 and total time 3456 give 12*100000000 +
								// 99996544 = 1299996544.
								long totalTime = 100000000-clearTime;
								long clearScore = clearLevel*100000000+totalTime;
								sendScore(clearScore, listener);
							}
						}else{
							// Outside cloud-only mode, failures retry on their own while the
							// counter is at most 3, which allows four retries before the dialog.
							// Retrying goes through sendClearData, so with both flags set the
							// score submission runs again too.
							if(mDBMode!=DB_MODE_CLOUD_SAVE && 3>=mSendCloudSaveFailCount){
								mSendCloudSaveFailCount++;
								sendClearData(level, time, listener);
							}else{
								UIUtil.AlertShow(
										GameData.getInstance().getContext().getResources().getString(R.string.server_connect_error),
										GameData.getInstance().getContext().getResources().getString(R.string.social_db_failed),
										new DialogInterface.OnClickListener(){
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// A retry chosen by the user resets the counter, so
												// automatic retries become possible again.
												mSendCloudSaveFailCount = 0;
												sendClearData(level, time, listener);
											}
										} ,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// listener is null here when both flags are set,
												// hence the check.
												if(listener!=null) listener.onError(KEEP_SEND_TIME, level, time);
											}
										});
							}
						}
					}
				});
		GameData.getInstance()
				.getCloudSave()
				.save(toBytes());
	}

	/**
	 * Submits a score built from the cached totals that insertClearTime already updated, not from
	 * paramClearTime.
	 */
	private void sendClearDataToDB(final int level, final int paramClearTime, final ISendClearTimeListener listener){
		if(level-1>0){
			int rank = (level-1)/ 10+1;
		}
		// The if covers the whole try block, so nothing is submitted when listener is null.
		if(listener!=null)
		try{
			long clearTime  = getTotalClearTime();
			long clearLevel = getLastClearLevel();
			long totalTime = 100000000-clearTime;
			long clearScore = clearLevel*100000000+totalTime;
			sendScore(clearScore, listener);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The server flag wins when both are set, and with neither flag the callback is never called.
	 */
	public void loadClearData(final ICallBack callback) {
		if (GameData.getInstance().getSocial().isUseRaonServer()) loadClearDataFromRaonServer(callback);
		else if (GameData.getInstance().getSocial().isUseCloudSave()) loadClearDataFromCloudSave(callback);
	}

	public void loadClearDataFromRaonServer(final ICallBack callback) {
		// Answers at once with status 0 and an empty JSON object.
		callback.callback(0, new JSONObject().toString());
	}

	public void loadClearDataFromCloudSave(final ICallBack callback){
		GameData.getInstance()
				.getCloudSave()
				.setLoadCallBack(new ICallBack() {
					@Override
					public void callback(int status, String result) {
						callback.callback(status, result);
					}
				});
		GameData.getInstance()
				.getCloudSave()
				.load();
	}

	/**
	 * Status 0 resets the failure count and reports the level decoded from the score by
	 * Rank.getClearLevelFromScore. Statuses 5 and 6 go straight to a one-button error dialog that
	 * shows the code. Any other status retries until the count reaches MAX_SEND_FAIL_COUNT: the
	 * first and second failures retry, and the third shows the dialog.
	 */
	public void sendScore(final long score, final ISendClearTimeListener listener) {
		if(GameData.getInstance()
				.getGameHelepr()
				.getGamesClient()
				.isConnected()) {
			GameData.getInstance()
					.getGameHelepr()
					.getGamesClient()
					.submitScoreImmediate(new OnScoreSubmittedListener() {
						@Override
						public void onScoreSubmitted(int i, SubmitScoreResult submitScoreResult) {
							if (i== 0) {
								mSendClearDataFailCount = 0;
								listener.onSuccess(Rank.getClearLevelFromScore(score), score);
							}else if(i!=5 && i!=6) {
								mSendClearDataFailCount++;

								if (MAX_SEND_FAIL_COUNT<=mSendClearDataFailCount) {
									UIUtil.AlertShow(
											GameData.getInstance().getContext().getResources().getString(R.string.title_error),
											GameData.getInstance().getContext().getResources().getString(R.string.social_db_failed),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mSendClearDataFailCount = 0;
													sendScore(score, listener);
												}
											},
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// The score goes in the level slot and 0 in the time
													// slot.
													listener.onError(KEEP_SEND_SCORE, score, 0);
												}
											});

								}else{
									sendScore(score, listener);
								}
							} else {
								UIUtil.AlertShow(
										GameData.getInstance().getContext().getResources().getString(R.string.title_error),
										GameData.getInstance().getContext().getResources().getString(R.string.game_service_unkown) + i,
										false,	new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												listener.onError(KEEP_SEND_SCORE, score, 0);
											}
										});
							}
						}
					}, GameData.getInstance().getContext().getString(R.string.leaderboardID), score);
		} else{
			// A reconnect starts only if one is not already under way and the network is up.
			// NOT_CONNECTED is reported at once either way, and nothing here resends after
			// reconnecting.
			if(!GameData.getInstance().getGameHelepr().getGamesClient().isConnecting() && BackUpDatabase.isConnectedNetwork()) {
				GameData.getInstance()
						.getGameHelepr()
						.getGamesClient()
						.reconnect();
			}
			listener.onError(NOT_CONNECTED, score, 0);

		}
	}

	/**
	 * Passes the results through unchanged and, unlike getRankList, leaves mScores alone.
	 */
	public void getMe(final int collect, final OnLeaderboardScoresLoadedListener listener){
		GameData.getInstance()
				.getGameHelepr()
				.getGamesClient()
				.loadPlayerCenteredScores(new OnLeaderboardScoresLoadedListener() {
					@Override
					public void onLeaderboardScoresLoaded(int i, LeaderboardBuffer leaderboardBuffer, LeaderboardScoreBuffer leaderboardScoreBuffer) {
						listener.onLeaderboardScoresLoaded(i, leaderboardBuffer, leaderboardScoreBuffer);
					}
				}, GameData.getInstance().getContext().getString(R.string.leaderboardID)
						, 2
						, collect
						, 25
				);
	}

	public void getRankList(final OnLeaderboardScoresLoadedListener listener){
		GameData.getInstance()
				.getGameHelepr()
				.getGamesClient()
				.loadTopScores(new OnLeaderboardScoresLoadedListener() {
					@Override
					public void onLeaderboardScoresLoaded(int i, LeaderboardBuffer leaderboardBuffer, LeaderboardScoreBuffer leaderboardScoreBuffer) {
						// Saved so that getRankListNext can load the following page from this
						// buffer.
						mScores=leaderboardScoreBuffer;
						listener.onLeaderboardScoresLoaded(i, leaderboardBuffer, leaderboardScoreBuffer);
					}
				}, GameData.getInstance().getContext().getString(R.string.leaderboardID)
						, 2
						, 0
						, 25);
	}

	public void getRankListNext(final OnLeaderboardScoresLoadedListener listener){
		GameData.getInstance()
				.getGameHelepr()
				.getGamesClient()
				.loadMoreScores(new OnLeaderboardScoresLoadedListener() {
					@Override
					public void onLeaderboardScoresLoaded(int i, LeaderboardBuffer leaderboardBuffer, LeaderboardScoreBuffer leaderboardScoreBuffer) {
						// Replaces the anchor, so each call moves paging forward from the latest
						// buffer.
						mScores =leaderboardScoreBuffer;
						listener.onLeaderboardScoresLoaded(i, leaderboardBuffer, leaderboardScoreBuffer);
					}
				}, mScores, 25, 0);
	}

	public void achievement(final int type, final int level, final int clearTime){
		// Achievements that arrive while disconnected are dropped, not queued.
		if(GameData.getInstance()
				.getGameHelepr()
				.getGamesClient()
				.isConnected()) {
			mAchievement.check(type, level, clearTime);
		}
	}

	/**
	 * val is a bitmask of 1 (cloud save) and 2 (score server); 3 turns on both, which
	 * isUseMigrationServer reports.
	 */
	public void setSaveMode(final int val){
		mDBMode = val;
	}

	public boolean isUseCloudSave(){
		return (mDBMode &DB_MODE_CLOUD_SAVE)==DB_MODE_CLOUD_SAVE;
	}

	public boolean isUseRaonServer(){
		return (mDBMode &DB_MODE_RAON_SERVER)==DB_MODE_RAON_SERVER;
	}

	public boolean isUseMigrationServer(){
		return isUseCloudSave() && isUseRaonServer();
	}




	/**
	 * Best clear time per level as decimal strings at index level-1; null or "0" means not
	 * cleared.
	 */
	String[] mTimeArr= new String[BounceBallConstants.SOCIAL_MAX_LEVEL];
	/**
	 * Cached sum of stored times and highest cleared level, refreshed by insertClearTime, toString
	 * and loadFromJson.
	 */
	t_protect mTotalClearTime = new t_protect(0L);
	t_protect mLastClearLevel = new t_protect(0L);

	/**
	 * Stores the time if the level has no usable earlier time (null, "0", empty or unparseable) or
	 * the new time is strictly lower, then recomputes the total over every positive entry.
	 * Example: levels 1=30 and 2=45, inserting level 2 with 40 gives total 70 and true, while
	 * inserting 50 gives false. Levels of 0 or below return false.
	 */
	public boolean insertClearTime(int level, int clearTime){

		level = level-1;
		if(level<0) return false;

		int pastClearTime = 0;
		try {
			if (mTimeArr[level] != null && !mTimeArr[level].equals("0") && !mTimeArr[level].equals(""))
				pastClearTime = Integer.parseInt(mTimeArr[level]);
		}catch(Exception e){}
		if(pastClearTime==0 || clearTime<pastClearTime) {
			mTimeArr[level] = clearTime+"";

			// The last cleared level only rises here and never falls.
			if(mLastClearLevel.GetValue()<level+1)
				mLastClearLevel.SetValue( level+1);

			int totalClearTime=0;
			for(int i=0; i<mTimeArr.length;i++){
				if(mTimeArr[i]!=null){
					try {
						int time = Integer.parseInt(mTimeArr[i]);
						if(time>0) totalClearTime+=time;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			mTotalClearTime.SetValue(totalClearTime);
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Returns 0 when the 1-based level has no stored time.
	 */
	public int getTime(int i){
		i = i-1;

		if(mTimeArr[i]!=null){
			return Integer.parseInt(mTimeArr[i]);
		}
		return 0;
	}

	public byte[] toBytes(){
		// Goes through toString, so it also resets the cached totals to the values that were
		// serialized.
		return toString().getBytes();
	}

	/**
	 * Writes only the unbroken run of cleared levels from level 1 and stops at the first null or
	 * "0". Example: times for levels 1, 2 and 4 save levels 1 and 2 with lastClearLevel 2, and
	 * level 4 is left out. The cached totals are then overwritten with these values.
	 */
	public String toString() {
		try {
			JSONObject levelTimes = new JSONObject();

			int totalClearTime = 0;
			int lastClearLevel = 0;
			for(int i=0; i<mTimeArr.length;i++){
				if(mTimeArr[i]!=null && !mTimeArr[i].equals("0")){
					int clearTime = Integer.parseInt(mTimeArr[i]);
					totalClearTime+=clearTime;
					levelTimes.put((i+1)+"", clearTime);
					lastClearLevel=i+1;
				}
				else{
					break;
				}
			}

			JSONObject save = new JSONObject();
			save.put("lastClearLevel", lastClearLevel);
			save.put("totalClearTime", totalClearTime);
			save.put("levels", levelTimes);

			mLastClearLevel.SetValue(lastClearLevel);
			mTotalClearTime.SetValue(totalClearTime);

			return save.toString();
		} catch(JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Error converting save data to JSON.", e);
		}
	}

	public void loadFromJson(String json) {
		// Clears the times first; for null or blank input the array stays empty but the cached
		// totals are left unchanged.
		zero();

		if(json==null || json.trim().equals("")) return;

		try {
			JSONObject save = new JSONObject(json);
			// Only "levels" is read, and the totals are recomputed from it rather than taken from
			// the stored fields.
			JSONObject levelTimes = save.getJSONObject("levels");

			// Load the clear times.
			Iterator<?> keys = levelTimes.keys();
			int totalClearTime = 0;
			int lastClearLevel = 0;

			while(keys.hasNext()) {
				String key = (String)keys.next();
				int clearTime = levelTimes.getInt(key);

				// The total also counts levels beyond mTimeArr.length, which are not stored; only
				// positive in-range times raise the last level.
				totalClearTime += clearTime;

				int levelNum = Integer.parseInt(key);
				if( levelNum<=mTimeArr.length){
					if(clearTime>0) {
						lastClearLevel = Math.max(lastClearLevel, levelNum);
					}
					if( levelNum-1>=0) {
						mTimeArr[levelNum - 1] = clearTime+"";
					}
				}
			}

			mTotalClearTime.SetValue(totalClearTime);
			mLastClearLevel.SetValue(lastClearLevel);

		} catch(JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("Save data has a syntax error: " + json, e);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			throw new RuntimeException("Save data has an invalid number in it: " + json, e);
		}
	}

	public int getTotalClearTime(){
		return mTotalClearTime.GetValue();
	}

	public int getLastClearLevel(){
		return mLastClearLevel.GetValue();
	}

	/**
	 * Resets only the per-level times, not the cached totals.
	 */
	public void zero(){
		for(int i=0;i<mTimeArr.length;i++) mTimeArr[i]=null;
	}
}
