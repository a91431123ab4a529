/*
 * Stores a clear time and a score for each level, each as a small private file holding
 * StringEncrypt.getEncValue() of the string "level:value". It also keeps lists of saved levels in
 * the "tempData" SharedPreferences. Times and scores follow the same path: a setter writes the
 * file and appends ":level:" to its list, a getter reads the file back and checks the stored
 * level, and a remover deletes the file and drops the level from the list. The list and the files
 * are separate stores, so each setter and remover updates both.
 */
package com.syvivel.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.syvivel.data.GameData;
import com.syvivel.enc.StringEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import org.andengine.util.StreamUtils;

public class SaveDataEnc {

	/**
	 * Preference keys for the two level lists; each list is a run of ":level:" entries such as
	 * ":2::5:".
	 */
	private static String CLEAR_TIME_LIST_TAG = "ct_lst";
	private static String CLEAR_SCORE_LIST_TAG = "cs_lst";

	public static void setClearTime(int level, int time) {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);
		String clearTimeList = psp.getString(CLEAR_TIME_LIST_TAG, "");

		// Appended on every call without a check, so saving level 3 twice gives ":3::3:";
		// removeTempClearLevel drops every copy at once.
		clearTimeList += ":" + level + ":";

		FileOutputStream fileOut = null;
		try {
			StringEncrypt clearTimeEnc = new StringEncrypt(level + ":" + time);
			// Mode 0 is private and replaces any earlier file for the level, so only the latest
			// time is kept.
			fileOut = GameData.getInstance().getActivity().openFileOutput("t_" + level + ".dat", 0);
			fileOut.write(clearTimeEnc.getEncValue());
			fileOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fileOut);
		}

		// Runs even when the file write failed, because the exception is caught above, so the list
		// can name a level that has no file.
		Editor editor = psp.edit();
		editor.putString(CLEAR_TIME_LIST_TAG, clearTimeList);
		editor.commit();
	}

	public static int getClearTime(int level) {

		// Stays "0" when the file is missing or unreadable (the exception is caught) or its level
		// does not match, so each of those cases returns 0.
		String clearTime = "0";

		FileInputStream fileInput = null;
		try {
			fileInput = GameData.getInstance().getActivity().openFileInput("t_" + level + ".dat");
			// The whole file is read in one call into a buffer sized by available().
			byte[] buffer = new byte[fileInput.available()];
			fileInput.read(buffer);
			StringEncrypt clearTimeEnc = new StringEncrypt(buffer);
			String clearTimeData = clearTimeEnc.GetValue();

			// The decoded text is expected as "level:time"; for level 4, "4:1234" splits into "4"
			// and "1234", and 1234 is used only because the first token equals the requested
			// level.
			if (null != clearTimeData && 1 < clearTimeData.length()) {

				StringTokenizer token = new StringTokenizer(clearTimeData, ":");

				if (token.hasMoreTokens()) {

					String levelStr = token.nextToken();

					if (levelStr.equals("" + level)) {

						if (token.hasMoreTokens()) {
							clearTime = token.nextToken();
						}
					}
				}
			}

			fileInput.close();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			StreamUtils.close(fileInput);
		}

		return Integer.parseInt(clearTime);
	}

	public static String getTempClearTimeLevelList() {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);

		return psp.getString(CLEAR_TIME_LIST_TAG, "");
	}

	public static void removeTempClearLevel(int level) {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);

		String clearTimeList = psp.getString(CLEAR_TIME_LIST_TAG, "");
		// The colons on both sides keep levels apart: removing 1 from ":1::12:" leaves ":12:", and
		// every copy of ":1:" is removed.
		clearTimeList = clearTimeList.replace(":" + level + ":", "");

		// The list is saved afterwards whether or not this file existed.
		File file = new File(GameData.getInstance().getContext().getFilesDir(), "t_" + level + ".dat");

		if (null != file) {

			if (file.exists()) {

				file.delete();
			}
		}

		Editor editor = psp.edit();
		editor.putString(CLEAR_TIME_LIST_TAG, clearTimeList);
		editor.commit();
	}

	/**
	 * Same flow as setClearTime, with "s_" files, the score list key and a long value.
	 */
	public static void setScore(int level, long score) {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);
		String clearTimeList = psp.getString(CLEAR_SCORE_LIST_TAG, "");

		clearTimeList += ":" + level + ":";

		FileOutputStream fileOut = null;
		try {
			StringEncrypt clearTimeEnc = new StringEncrypt(level + ":" + score);
			fileOut = GameData.getInstance().getActivity().openFileOutput("s_" + level + ".dat", 0);
			fileOut.write(clearTimeEnc.getEncValue());
			fileOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fileOut);
		}

		Editor editor = psp.edit();
		editor.putString(CLEAR_SCORE_LIST_TAG, clearTimeList);
		editor.commit();
	}

	/**
	 * Same reading and level check as getClearTime; returns 0 when the file is missing or its
	 * level differs.
	 */
	public static long getScore(int level) {

		String score = "0";

		FileInputStream fileInput = null;
		try {
			fileInput = GameData.getInstance().getActivity().openFileInput("s_" + level + ".dat");
			byte[] buffer = new byte[fileInput.available()];
			fileInput.read(buffer);
			StringEncrypt clearTimeEnc = new StringEncrypt(buffer);
			String clearTimeData = clearTimeEnc.GetValue();

			if (null != clearTimeData && 1 < clearTimeData.length()) {

				StringTokenizer token = new StringTokenizer(clearTimeData, ":");

				if (token.hasMoreTokens()) {

					String levelStr = token.nextToken();

					if (levelStr.equals("" + level)) {

						if (token.hasMoreTokens()) {
							score = token.nextToken();
						}
					}
				}
			}

			fileInput.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(fileInput);
		}

		return Long.parseLong(score);
	}

	public static String getTempScoreList() {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);

		return psp.getString(CLEAR_SCORE_LIST_TAG, "");
	}

	public static void removeTempScore(int level) {

		SharedPreferences psp = GameData.getInstance().getContext().getSharedPreferences("tempData", 0);

		String clearTimeList = psp.getString(CLEAR_SCORE_LIST_TAG, "");
		clearTimeList = clearTimeList.replace(":" + level + ":", "");

		File file = new File(GameData.getInstance().getContext().getFilesDir(), "s_" + level + ".dat");

		if (null != file) {

			if (file.exists()) {

				file.delete();
			}
		}

		Editor editor = psp.edit();
		editor.putString(CLEAR_SCORE_LIST_TAG, clearTimeList);
		editor.commit();
	}
}
