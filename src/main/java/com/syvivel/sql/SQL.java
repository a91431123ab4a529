/*
 * SQLiteOpenHelper over database "db" that keeps one row per world and level in the stage table,
 * with easy, hard and cash flags plus clear and death counters. The constructor creates the table
 * eagerly, so onCreate and onUpgrade do nothing. Writes go through updateLevel, which updates a
 * matching row or inserts one. Readers build queries from the int world and level and read columns
 * by position, so the column order of CREATE TABLE must not change. The last-cleared and
 * last-unlock queries derive progress from the highest stored world and level, with 21 levels per
 * world.
 */
package com.syvivel.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvivel.util.BackupInfo;

/**
 * 스테이지 기록을 저장합니다.
 * stage 테이블에 저장.
 * 월드 스테이지 1,2
 * 클리어 easy 4, hard 5, cash 6
 */
public class SQL extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "db";
    /**
     * Stays true only when this instance's CREATE TABLE succeeded; false means that statement
     * threw, for example because the table already existed.
     */
    public boolean mIsFirstCreated = true;

    public SQL(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // Opening the database here runs the table creation, and close releases the connection;
        // later calls reopen it on demand.
        createDB();
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    @Override
    public void close() {
        super.close();
    }
    
    
    public void createDB() {
        createStageTable();
    }
    
    private void createStageTable() {
        try{
            // Without IF NOT EXISTS this throws whenever the table exists, which is how
            // mIsFirstCreated becomes false.
            getReadableDatabase().execSQL("CREATE TABLE stage(_id INTEGER PRIMARY KEY " +
                                          "AUTOINCREMENT, _1 INTEGER, _2 INTEGER, _3 INTEGER, _4 INTEGER" +
                                          ", _5 INTEGER, _6 INTEGER, _7 INTEGER, _8 INTEGER);");
        }catch(Exception e){
            mIsFirstCreated = false;
            e.printStackTrace();
        }
        try{
            // The index on _1 backs the per-world lookups; IF NOT EXISTS lets it run on every
            // construction without error.
            getReadableDatabase().execSQL("create index if not exists " +
                                          "__1 " +
                                          "on stage (_1)");
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    
    private void insertStage(SQLStage stage) {
        // Existing rows are never overwritten here; updateLevel handles those.
        if(existStage(stage.getWorld(), stage.getLevel()))
            return;
        ContentValues values = new ContentValues();
        values.put(SQLStage.WORLD, stage.getWorld());
        values.put(SQLStage.LEVEL, stage.getLevel());
        // New rows start with _3, the clear count and the death count at 0.
        values.put(SQLStage.NONE, 0);
        if(stage.isClearEasy()){
            values.put(SQLStage.CLEAREASY, 1);
        }else{
            values.put(SQLStage.CLEAREASY, 0);
        }
        if(stage.isClearHard()){
            values.put(SQLStage.CLEARHARD, 1);
        }else{
            values.put(SQLStage.CLEARHARD, 0);
        }
        if(stage.isCash()){
            values.put(SQLStage.CASH, 1);
        }else{
            values.put(SQLStage.CASH, 0);
        }
        values.put(SQLStage.CLEARCOUNT, 0);
        values.put(SQLStage.DEATHCOUNT, 0);
        // SQLStage.WORLD as the null-column hack only matters for an empty ContentValues, which
        // this never is.
        getWritableDatabase().insert(SQLStage.TABLENAME, SQLStage.WORLD, values);
    }
    
    public void updateLevel(SQLStage stage) {
        ContentValues values = new ContentValues();
        values.put(SQLStage.NONE, 0);
        if(stage.isClearEasy()){
            values.put(SQLStage.CLEAREASY, 1);
        }else{
            values.put(SQLStage.CLEAREASY, 0);
        }
        if(stage.isClearHard()){
            values.put(SQLStage.CLEARHARD, 1);
        }else{
            values.put(SQLStage.CLEARHARD, 0);
        }
        if(stage.isCash()){
            values.put(SQLStage.CASH, 1);
        }else{
            values.put(SQLStage.CASH, 0);
        }
        // An update also resets the row's clear count and death count to 0.
        values.put(SQLStage.CLEARCOUNT, 0);
        values.put(SQLStage.DEATHCOUNT, 0);
        
        String[] args = new String[2];
        args[0] = "" + stage.getWorld();
        args[1] = "" + stage.getLevel();
        String where = SQLStage.WORLD + "=?" + " and " + SQLStage.LEVEL + "=?";
        // The row is matched by world and level; with no match the stage is inserted instead, so
        // the pair acts as an upsert.
        int rows = getWritableDatabase().update(SQLStage.TABLENAME, values, where, args);

        if(rows == 0) {
            insertStage(stage);
        }
    }
    
    public SQLStage getLevel(int world, int level) {
        SQLStage info = null;
        SQLiteDatabase db = getReadableDatabase();
        // Returns null when no row matches; only the first matching row is read.
        Cursor c = db.rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + SQLStage.WORLD + "=" + world + " and " + SQLStage.LEVEL + "=" + level, null);
        if(c.moveToNext()) {
            info = new SQLStage();
            info.setWorld(c.getInt(1));
            info.setLevel(c.getInt(2));
            c.getInt(3); //NONE
            // Here only a stored 1 counts as set, while getCLearType treats any nonzero value as
            // set.
            if(c.getInt(4) == 1){
                info.setClearEasy(true);
            }else{
                info.setClearEasy(false);
            }
            if(c.getInt(5) == 1){
                info.setClearHard(true);
            }else{
                info.setClearHard(false);
            }
            if(c.getInt(6) == 1){
                info.setCash(true);
            }else{
                info.setCash(false);
            }
            c.moveToFirst();
        }
        c.close();
        return info;
    }
    
    /**
     * 클리어 
     * none = 0;
     * e = 1
     * h = 2
     * eh = 3
     * c = 4
     * 로 리턴.
     */
    public int getCLearType(int world, int level) {
        boolean clearEasy = false;
        boolean clearHard = false;
        boolean cash = false;

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + SQLStage.WORLD + "=" + world + " and " + SQLStage.LEVEL + "=" + level, null);
        if(c.moveToNext()) {
            if(c.getInt(4) == 0){
                clearEasy = false;
            }else{
                clearEasy = true;
            }
            if(c.getInt(5) == 0){
                clearHard = false;
            }else{
                clearHard = true;
            }
            if(c.getInt(6) == 0){
                cash = false;
            }else{
                cash = true;
            }
            c.moveToFirst();
        }
        c.close();

        // Hard and easy take precedence over cash: easy=1 with cash=1 gives 1, and 4 appears only
        // when cash is the sole flag. A missing row gives 0.
        int res = 0;
        if(clearHard && clearEasy){
            res = 3;
        }else if(clearHard){
            res = 2;
        }else if(clearEasy){
            res = 1;
        }else if(cash){
            res = 4;
        }
        return res;
    }
    
    /**
     * 존재하는지 체크 
     */
    public boolean existStage(int world, int level) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + SQLStage.WORLD + "=" + world + " and " + SQLStage.LEVEL + "=" + level, null);
        // getCount counts every matching row, so duplicate rows still give true.
        if(c.getCount() > 0){
            c.close();
            return true;
        }
        c.close();
        return false;
    }
    
    
    /**
     * 가장 최근에 클리어한 월드값을 리턴.
     */
    public int getLastClearedWorld() {
        SQLiteDatabase db = getReadableDatabase();
        // "where 1" matches every row; sorting by world and then level, both descending, puts the
        // highest stored stage first whatever its flags. An empty table gives world 1.
        Cursor c = db.rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + 1 + " ORDER BY " + SQLStage.WORLD + " desc , " + SQLStage.LEVEL + " desc" , null);
        int count = c.getCount();
        int returnValue = 1;
        if(count > 0) {
            
            if(c.moveToNext()) {
                returnValue = c.getInt(1); //WORLD;
                c.moveToFirst();
            }
        }
        c.close();
        return returnValue;
    }
    
    /**
     * 가장 최근에 클리어한 레벨값을 리턴.
     */
    public int getLastClearedLevel() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + 1 + " ORDER BY " + SQLStage.WORLD + " desc , " + SQLStage.LEVEL + " desc" , null);
        int count = c.getCount();
        // With no rows the level is 0, so getLastUnlockLevel yields 1.
        int returnValue = 0;
        if(count > 0) {
            
            if(c.moveToNext()) {
                returnValue = c.getInt(2); //LEVEL;
                c.moveToFirst();
            }
        }
        c.close();
        return returnValue;
    }
    
    public int getLastUnlockWorld() {
        int level = 1 + getLastClearedLevel();
        int world = getLastClearedWorld();
        // With 21 levels per world, a last cleared stage of (3, 21) gives level 22, so the unlock
        // moves to world 4, level 1. An empty table gives world 1, level 1.
        if(level > 21) {
            world++;
        }
        return world;
    }
    
    public int getLastUnlockLevel() {
        int level = 1 + getLastClearedLevel();
        if(level > 21) {
            level = 1;
        }
        return level;
    }
    
    public void resetClearInfo() {
        // Removing the sqlite_sequence entry restarts the AUTOINCREMENT ids of stage; then all
        // rows are deleted.
        getWritableDatabase().execSQL("delete from sqlite_sequence where name=\'" + SQLStage.TABLENAME + "\';");
        getWritableDatabase().delete(SQLStage.TABLENAME, null , null);
    }

    /**
     * Sets the clear flags of info[level - 1] for every stored stage of the world. Entries without
     * a row keep what the caller put there.
     */
    public void getWorldInfo(int world, BackupInfo[] info) {
        // The caller must supply a non-null info entry for every stored level from 1 to
        // info.length, since flags are written into the existing objects.
        Cursor c = getReadableDatabase().rawQuery("SELECT * from " + SQLStage.TABLENAME + " where " + SQLStage.WORLD + "=?", new String[]{"" + world});
        while(c.moveToNext()) {
            int level = c.getInt(2);
            // Levels outside 1..info.length are skipped instead of indexing out of bounds.
            if(level < 1 || level > info.length)
                continue;
            info[level - 1].mEasy = c.getInt(4) != 0;
            info[level - 1].mHard = c.getInt(5) != 0;
            info[level - 1].mCash = c.getInt(6) != 0;
        }
        c.close();
    }
    
    /**
     * Fills info[world - 1][level - 1] with a new BackupInfo for every stored stage; stages without
     * a row stay null.
     */
    public void getBackupInfo(BackupInfo[][] info) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * from " + SQLStage.TABLENAME, null);
        while(c.moveToNext()) {
            int world = c.getInt(1);
            int level = c.getInt(2);
            // Rows are bounds-checked against each inner array, so jagged arrays work; for
            // duplicate world and level rows, the last one read wins.
            if(world < 1 || world > info.length || level < 1 || level > info[world - 1].length)
                continue;
            BackupInfo b = new BackupInfo();
            b.mNone0 = c.getInt(3);
            b.mEasy = c.getInt(4) != 0;
            b.mHard = c.getInt(5) != 0;
            b.mCash = c.getInt(6) != 0;
            // Unlike getWorldInfo, this also copies _3, the clear count and the death count.
            b.mClearCount = c.getInt(7);
            b.mDeathCount = c.getInt(8);
            info[world - 1][level - 1] = b;
        }
        c.close();
    }
    
}
