/*
 * Holds one stage's progress record: the world and level numbers, three clear flags, and clear and
 * death counts held in t_protect objects. Each string constant gives a short key for one field
 * under TABLENAME. The restore code reuses one instance for every parsed backup line and passes it
 * to the SQL helper's updateLevel.
 */
package com.syvivel.sql;

import com.syvivel.enc.t_protect;

public class SQLStage {
	public static final String TABLENAME = "stage";

	public static final String WORLD = "_1";
	public static final String LEVEL = "_2";
	public static final String NONE = "_3";
	public static final String CLEAREASY = "_4";
	public static final String CLEARHARD = "_5";
	public static final String CASH = "_6";
	public static final String CLEARCOUNT = "_7";
	public static final String DEATHCOUNT = "_8";
	
	/**
	 * Restore sets world and level as 1-based numbers and only stores records where both are above
	 * zero.
	 */
	int mWorld; // 맵 값
	int mLevel; // 스테이지 값
	int mNone0; // 백업 및 db 값
	t_protect mClearCount; // 클리어한 횟수
	t_protect mDeathCount; // 죽은 횟수
	
	boolean mClearEasy; // 쉬움 모드로 클리어 했는지 여부
	boolean mClearHard; // 어려움 모드로 클리어 했는지 여부
	boolean mCash; // 캐쉬를 사용해서 클리어 했는지 여부(건너뛰기 등) 
	
	public SQLStage() {
		mWorld = 0;
		mLevel = 0;
		mNone0 = 0;
		// Counts start at zero and go through t_protect's SetValue and GetDisplayValue, never as
		// plain ints.
		mClearCount = new t_protect(0L);
		mDeathCount = new t_protect(0L);
		mClearEasy = false;
		mClearHard = false;
		mCash = false;
	}
	
	/**
	 * Clears only the position and the flags. mNone0 and both counts keep their values, so a
	 * reused instance carries them over to the next record.
	 */
	public void reset() {
		mWorld = 0;
		mLevel = 0;
		mClearEasy = false;
		mClearHard = false;
		mCash = false;
	}
	
	public void setWorld(int value) {
		mWorld = value;
	}
	
	public int getWorld() {
		return mWorld;
	}
	
	public void setLevel(int value) {
		mLevel = value;
	}

	public int getLevel() {
		return mLevel;
	}
	
	public void setClearEasy(boolean flag) {
		mClearEasy = flag;
	}
	
	public boolean isClearEasy() {
		return mClearEasy;
	}
	
	public void setClearHard(boolean flag) {
		mClearHard = flag;
	}
	
	public boolean isClearHard() {
		return mClearHard;
	}
	
	/**
	 * Skip and cash share one flag, so setting either one changes what both getters return.
	 */
	public void setClearSkip(boolean flag) {
		setCash(flag);
	}

	public boolean isClearSkip() {
		return isCash();
	}
	
	public void setCash(boolean flag) {
		mCash = flag;
	}
	
	public boolean isCash() {
		return mCash;
	}
	
	public void setClearCount(int count) {
		mClearCount.SetValue(count);
	}
	
	public int getClearCount() {
		return (int) mClearCount.GetDisplayValue();
	}

	public void setDeathCount(int count) {
		mDeathCount.SetValue(count);
	}
	
	public int getDeathCount() {
		return (int) mDeathCount.GetDisplayValue();
	}	
	
}
