/*
 * Creates and migrates the SQLite database behind the content provider. onCreate builds the
 * download and address tables for a fresh install. onUpgrade adds columns to the download table so
 * that older database files reach the current schema version.
 */
package com.zalbezo.needs.logic.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{  

	private static final String DBNAME = "needs.db";  
	/**
	 * Raising this triggers onUpgrade on existing databases, which handles only the 1→2, 1→3 and
	 * 2→3 steps.
	 */
	private static final int VERSION = 3;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);  
	}  

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {  
		super(context, name, factory, version);  
	}  

	/**
	 * Runs only when no database file exists yet; the comments mark the download table and the
	 * address table.
	 */
	@Override  
	public void onCreate(SQLiteDatabase db) {
		//下载
		db.execSQL(DBCommon.DownloadColumns.CREATE_TABLE_DOWNLOADINFO);  
		//地址
		db.execSQL(DBCommon.AddressColumns.CREATE_TABLE_ADDRESS);  
	}  

	/**
	 * Each branch matches one exact old/new pair, so at most one runs per upgrade, and any other
	 * pair leaves the schema untouched. SQLiteOpenHelper runs this inside a transaction, so a
	 * failing statement rolls back every added column and keeps the old version.
	 */
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
		if(oldVersion==1 && newVersion==2){
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			// SQLite adds one column per ALTER TABLE, hence the separate statements. The default
			// fills existing rows, so old downloads read lessonQ as 0 and free as 1.
			sb.append(" ADD COLUMN lessonQ Integer default 0;");
			String lessonQ = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN courseQ Integer default 0;");
			String courseQ = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN playcount Integer default 0;");
			String playcount = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN free Integer default 1;");
			String free = sb.toString();
			db.execSQL(lessonQ);
			db.execSQL(courseQ);
			db.execSQL(playcount);
			db.execSQL(free);
		}
		// Going from 1 straight to 3 repeats the four version-2 columns and also adds vid, because
		// the 1→2 branch does not run in this case.
		if(oldVersion==1 && newVersion==3){
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN lessonQ Integer default 0;");
			String lessonQ = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN courseQ Integer default 0;");
			String courseQ = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN playcount Integer default 0;");
			String playcount = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN free Integer default 1;");
			String free = sb.toString();
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN vid varchar default '';");
			String vid = sb.toString();
			db.execSQL(lessonQ);
			db.execSQL(courseQ);
			db.execSQL(playcount);
			db.execSQL(free);
			db.execSQL(vid);
		}
		// Only vid is missing at version 2; re-adding a column that already exists would fail with
		// a duplicate column error.
		if(oldVersion==2 && newVersion==3){
			StringBuilder sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);
			sb.append(" ADD COLUMN vid varchar default '';");
			String vid = sb.toString();
			db.execSQL(vid);
		}
	}  

}
