package com.syvivel.util;

/**
 * One stage's stored flags, as SQL hands them to the world list and to the backup file.
 */
public class BackupInfo {
	public int mNone0;
	public boolean mEasy;
	public boolean mHard;
	public boolean mCash;
	public int mClearCount;
	public int mDeathCount;
}
