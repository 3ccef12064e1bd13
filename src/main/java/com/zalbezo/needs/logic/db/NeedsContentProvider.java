/*
 * Exposes the downloadinfo and address tables of the helper's database as a content provider. A
 * static UriMatcher maps the two registered paths to integer codes. Each CRUD method switches on
 * that code to pick the table and passes selection and arguments straight to SQLiteDatabase.
 * Insert, delete and address updates announce changes through the ContentResolver, and every
 * exception is printed and turned into a null or zero result.
 */
package com.zalbezo.needs.logic.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NeedsContentProvider extends ContentProvider{

	/**
	 * These table names are shared with DBOpenHelper's upgrade statements.
	 */
	public static String DOWNLOADINFO_TABLE_NAME="downloadinfo";

	public static String COURSE_TABLE_NAME="course";
	static String CHATPER_TABLE_NAME="chapter";
	public static String LESSON_TABLE_NAME="lesson";
	public static String ADDRESS_TABLE_NAME="address";

	/**
	 * Only DOWNLOADINFO and ADDRESS are registered below; a URI for any other table gets NO_MATCH.
	 */
	private static final int DOWNLOADINFO=1;
	private static final int COURSE=2;
	private static final int CHATPER=3;
	private static final int LESSON=4;
	private static final int ADDRESS=7;
    
	private DBOpenHelper mOpenHelper; 
	private static UriMatcher sURLMatcher = new UriMatcher(  
			UriMatcher.NO_MATCH);  
	static {  
		sURLMatcher.addURI("com.dalvodex.app",DOWNLOADINFO_TABLE_NAME,DOWNLOADINFO);  
		sURLMatcher.addURI("com.dalvodex.app",ADDRESS_TABLE_NAME,ADDRESS);  
	}  

	@Override  
	public boolean onCreate() {       
		// The helper opens the database lazily, on the first getReadableDatabase or
		// getWritableDatabase call, which is where creation or upgrade happens.
		mOpenHelper = new DBOpenHelper(getContext());  
		return true;  
	}  

	/**
	 * There is no default branch, so an unmatched URI returns a null cursor rather than throwing.
	 * sortOrder is not passed on, so rows come back in the database's own order.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {  
		Cursor cursor=null;          
		int iCode = sURLMatcher.match(uri); 
		try{
			SQLiteDatabase sqldata = mOpenHelper.getReadableDatabase();
			switch (iCode) {  
			case DOWNLOADINFO:
				cursor=sqldata.query(DOWNLOADINFO_TABLE_NAME, projection, selection, selectionArgs, null, null, null);
				break;
			case ADDRESS:
				cursor=sqldata.query(ADDRESS_TABLE_NAME, projection, selection, selectionArgs, null, null, null);
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;  
	}  

	/**
	 * Returns no MIME type for any URI.
	 */
	public String getType(Uri uri) {       
		return null;  
	}  

	public Uri insert(Uri uri, ContentValues values) {  
		Uri result=null;  
		if(values == null){  
			return result;  
		}  
		try{
			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();
			long lid;  
			switch (sURLMatcher.match(uri)) {  
			case DOWNLOADINFO:
				lid = sqldata.insert(DOWNLOADINFO_TABLE_NAME, null, values);  
				break;
			case ADDRESS:
				lid = sqldata.insert(ADDRESS_TABLE_NAME, null, values);  
				break;
			// The exception is caught below, so callers get null rather than an error.
			default:  
				throw new IllegalArgumentException("Unknown URL " + uri);  
			}  
			// SQLiteDatabase.insert gives the new row id, or -1 on failure, and it is appended as
			// is. For example, row 12 yields .../address/12, which is the URI observers are
			// notified with.
			result = Uri.withAppendedPath(uri, lid + "");    
			getContext().getContentResolver().notifyChange(result, null); 
		}catch(Exception e){
			e.printStackTrace();
		}  
		return result;  
	}  

	public int delete(Uri uri, String selection, String[] selectionArgs) { 
		int count=0;            
		int iCode = sURLMatcher.match(uri); 
		try{
			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();
			switch (iCode) {  
			case DOWNLOADINFO:
				count=sqldata.delete(DOWNLOADINFO_TABLE_NAME, selection, selectionArgs);
				break;
			case ADDRESS:
				count=sqldata.delete(ADDRESS_TABLE_NAME, selection, selectionArgs);
				break;
			default:  
				throw new IllegalArgumentException("Unknown URL " + uri);  
			}      
			if (count > 0) {  
				// The appended segment is the number of deleted rows, not a row id: removing 5
				// rows notifies .../address/5.
				Uri result = Uri.withAppendedPath(uri, count + "");  
				getContext().getContentResolver().notifyChange(result, null); 
			} 
		}catch(Exception e){
			e.printStackTrace();
			count = 0;
		}
		return count;  
	}  

	public int update(Uri uri, ContentValues values,String selection, String[] selectionArgs) {  
		int count=0;            
		int iCode = sURLMatcher.match(uri); 
		try{
			SQLiteDatabase sqldata = mOpenHelper.getWritableDatabase();

			switch (iCode) {  
			case DOWNLOADINFO:
				count=sqldata.update(DOWNLOADINFO_TABLE_NAME, values, selection, selectionArgs);
				break;
			case ADDRESS:
				count=sqldata.update(ADDRESS_TABLE_NAME, values, selection, selectionArgs);
				break;
			default:  
				throw new IllegalArgumentException("Unknown URL " + uri);  
			}      
			// Download updates send no change notification; only address updates do.
			if (count > 0 && iCode!=DOWNLOADINFO) {  
				Uri result = Uri.withAppendedPath(uri, count + "");  
				getContext().getContentResolver().notifyChange(result, null);  
			}  
		}catch(Exception e){
			e.printStackTrace();
			// Resetting the count reports 0 even when notifyChange fails after rows were already
			// changed.
			count = 0;
		}
		return count;  
	}  

}
