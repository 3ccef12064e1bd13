/*
 * Reads and writes rows of the address table through the app's content provider, mapping each
 * cursor row onto an NDAddressModel. Reads build models column by column from a cursor and close
 * it in finally; writes pack a model into ContentValues and hand them to the inherited insert,
 * which prints failures instead of throwing. The two save methods set the type column to province
 * or city, which is the value getAddress later filters on together with the parent id.
 */
package com.zalbezo.needs.logic.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalbezo.needs.logic.Model.NDAddressModel;

import java.util.ArrayList;
import java.util.List;

public class AddressDBHandle extends DBHandle {

	public AddressDBHandle(Context context) {
		super(context);
	}
	
	/**
	 * Column names used both as cursor lookups and as ContentValues keys, so a rename here must
	 * match the table definition.
	 */
	public static String _ID 		 = "_id";
	public static String ID         = "id";
	public static String NAME       = "name";
	public static String SUBNAME    = "subname";
	public static String PID        = "pid";
	public static String TYPE		 = "type";
	public static String PINYIN	 = "pinyin";
	public static String AREANO	 = "areano";
	public static String OD		 = "od";

	/**
	 * Passes no selection, so every row of the address table is removed; it uses the given context
	 * rather than the stored one.
	 */
	public void deleteAddress(Context context) {
		context.getContentResolver().delete(DBCommon.AddressColumns.CONTENT_URI_ADDRESS, null,
				null);
	}
	
	
	/**
	 * Queries with a null projection, so all columns come back. Any failure, including a null
	 * cursor or a column missing for getColumnIndexOrThrow, is printed, and the rows mapped so far
	 * are returned.
	 */
	public List<NDAddressModel> getAllAddresses(Context context) {
		List<NDAddressModel> addresslist = new ArrayList<NDAddressModel>();
		
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					DBCommon.AddressColumns.CONTENT_URI_ADDRESS, null, null, null, null);
			while (cursor.moveToNext()) {
				NDAddressModel model = new NDAddressModel();
				model.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
				model.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
				model.setSubname(cursor.getString(cursor.getColumnIndexOrThrow(SUBNAME)));
				model.setPid(cursor.getInt(cursor.getColumnIndexOrThrow(PID)));
				model.setType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
				model.setPinyin(cursor.getString(cursor.getColumnIndexOrThrow(PINYIN)));
				model.setAreano(cursor.getInt(cursor.getColumnIndexOrThrow(AREANO)));
				model.setOd(cursor.getInt(cursor.getColumnIndexOrThrow(OD)));
				addresslist.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when mapping throws partway through.
			if (cursor != null)
				cursor.close();
		}
		return addresslist;
	}
	
	/**
	 * Returns the rows of one level under one parent, e.g. type "city" with pid 10 yields every
	 * city row whose pid is 10. A null pid throws on toString inside the try, so the result is an
	 * empty list.
	 */
	public List<NDAddressModel> getAddress(String type,Integer pid) {
		List<NDAddressModel> addresslist = new ArrayList<NDAddressModel>();
		
		Cursor cursor = null;
		try {
			ContentResolver mContentResolver = mContext.getContentResolver();
			String[] selectionArgs = new String[] { type, pid.toString() };
			// Bound arguments keep type and pid out of the SQL text. Only the columns in the
			// shared projection are fetched, so each column read below must be in it, or
			// getColumnIndexOrThrow throws.
			cursor = mContentResolver.query(
					DBCommon.AddressColumns.CONTENT_URI_ADDRESS, DBCommon.AddressColumns.projects,
					"type=? and pid=?", selectionArgs, null); 
			while (cursor.moveToNext()) {
				NDAddressModel model = new NDAddressModel();
				model.setId(cursor.getInt(cursor.getColumnIndexOrThrow(ID)));
				model.setName(cursor.getString(cursor.getColumnIndexOrThrow(NAME)));
				model.setSubname(cursor.getString(cursor.getColumnIndexOrThrow(SUBNAME)));
				model.setPid(cursor.getInt(cursor.getColumnIndexOrThrow(PID)));
				model.setType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
				model.setPinyin(cursor.getString(cursor.getColumnIndexOrThrow(PINYIN)));
				model.setAreano(cursor.getInt(cursor.getColumnIndexOrThrow(AREANO)));
				model.setOd(cursor.getInt(cursor.getColumnIndexOrThrow(OD)));
				addresslist.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return addresslist;
	}

	/**
	 * Ignores the model's own type and always stores "province". A null model is skipped without
	 * notice, and a failed insert is only printed by the base class.
	 */
	public void saveProvince(NDAddressModel address){
		if (address != null){
			ContentValues cv=new ContentValues();
			cv.put(ID,address.getId());
			cv.put(NAME,address.getName());
			cv.put(SUBNAME, address.getSubname());
			cv.put(PID, address.getPid());
			cv.put(TYPE, "province");
			cv.put(PINYIN, address.getPinyin());
			cv.put(AREANO, address.getAreano());
			cv.put(OD, address.getOd());
			insert(DBCommon.AddressColumns.CONTENT_URI_ADDRESS, cv);
		}
	}
	
	/**
	 * Same as saveProvince but stores "city", so the row is found by getAddress("city", pid).
	 */
	public void saveCity(NDAddressModel address){
		if (address != null){
			ContentValues cv = new ContentValues();
			cv.put(ID,address.getId());
			cv.put(NAME,address.getName());
			cv.put(SUBNAME, address.getSubname());
			cv.put(PID, address.getPid());
			cv.put(TYPE, "city");
			cv.put(PINYIN, address.getPinyin());
			cv.put(AREANO, address.getAreano());
			cv.put(OD, address.getOd());
			insert(DBCommon.AddressColumns.CONTENT_URI_ADDRESS, cv);
		}
	}

}
