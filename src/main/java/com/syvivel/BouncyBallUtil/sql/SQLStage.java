/*
 * Holds one stage's world, level and clear flags in memory and names the columns of the stage
 * table. SQL uses these names to build ContentValues and reads rows back into this class.
 */
package com.syvivel.BouncyBallUtil.sql;

/**
 * DB에 저장 될 스테이지 정보 데이터입니다.
 */
public class SQLStage {
    
    /**
     * Columns _1 to _8 sit at cursor positions 1 to 8 because _id comes first in SQL's CREATE
     * TABLE; SQL's readers index the cursor by those positions, so the order must match.
     */
    public static final String TABLENAME    = "stage";
    public static final String WORLD         = "_1";
    public static final String LEVEL         = "_2";
    public static final String NONE         = "_3";
    public static final String CLEAREASY     = "_4";
    public static final String CLEARHARD     = "_5";
    public static final String CASH     = "_6";
    public static final String CLEARCOUNT     = "_7";
    public static final String DEATHCOUNT     = "_8";
    
    int mWorld = 0;
    int mLevel = 0;
    
    int mNone0 = 0;
    boolean mClearEasy = false;
    boolean mClearHard = false;
    boolean mCash = false;
    
    public void reset() {
        mWorld = 0;
        mLevel = 0;
        mClearEasy = false;
        mClearHard = false;
        mCash = false;
    }
    
    public void setWorld(int world) {
        mWorld = world;
    }
    
    public int getWorld() {
        return mWorld;
    }
    
    public void setLevel(int level) {
        mLevel = level;
    }
    
    public int getLevel() {
        return mLevel;
    }
    
    public void setClearEasy(boolean enable) {
        mClearEasy = enable;
    }
    
    public boolean isClearEasy() {
        return mClearEasy;
    }
    
    public void setClearHard(boolean enable) {
        mClearHard = enable;
    }
    
    public boolean isClearHard() {
        return mClearHard;
    }
    
    /**
     * Skip and cash share one flag: both method pairs read and write mCash, which is stored in
     * column _6.
     */
    public void setClearSkip(boolean enable) {
        setCash(enable);
    }
    
    public boolean isClearSkip() {
        return isCash();
    }
    
    public void setCash(boolean enable) {
        mCash = enable;
    }
    
    public boolean isCash() {
        return mCash;
    }
    
}
