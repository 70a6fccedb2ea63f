/*
 * Opens the app's local SQLite file and, when the file is first created, builds nine tables that
 * share one layout: an autoincrement ids key and a useid column. No other columns are declared
 * here; TotalDao adds them at run time with ALTER TABLE whenever an inserted map carries a new
 * key.
 */
package com.evmerel.bbk_appbrower.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {

    public MyDBHelper(Context context) {
        // Version 1 is stored in the file, so onCreate runs only when the file does not yet exist,
        // and onUpgrade runs only after this number is raised above the stored one.
        super(context, "mysqlit.db", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists mUserInfo(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists mMSWSetList(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists mMSetList(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists crm_sj(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists tongzhi(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists tongzhi2(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists tongzhi3(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists xq_field(ids integer primary key autoincrement,useid varchar(10));");
        db.execSQL("create table if not exists childata(ids integer primary key autoincrement,useid varchar(10));");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("alter table contactinfo add account varchar(20)");

    }

}
