/*
 * Holds the static strings and URIs for two provider tables: each nested class pairs a content URI
 * built from AUTHORITY and the table name, a CREATE TABLE IF NOT EXISTS statement, and a projects
 * array listing every column in table order. The statement and projects must change together: a
 * column added to one but not the other is either missed by queries that use projects or named in
 * a query when the table has no such column.
 */
package com.zalbezo.needs.logic.db;

import android.net.Uri;

/**
 * Content URIs, table statements and column lists of the provider's tables.
 */
public class DBCommon {

	/**
	 * Must match the authority the content provider is registered under, or these URIs resolve to
	 * no provider.
	 */
	private static final String AUTHORITY = "com.dalvodex.app";

	/**
	 * One row per downloaded section (lesson), keyed by sectionId.
	 */
	public static final class DownloadColumns {
		public static final Uri CONTENT_URI_DOWNLOADINFO = Uri.parse("content://" + AUTHORITY + "/"
				+ NeedsContentProvider.DOWNLOADINFO_TABLE_NAME);

		/**
		 * IF NOT EXISTS makes running this on every open harmless, but it never alters a table
		 * that already exists, so a column added here does not appear in an existing table by
		 * running it again. The counters default to 0, free to 1 and vid to an empty string.
		 */
		public static final String CREATE_TABLE_DOWNLOADINFO = "CREATE TABLE IF NOT EXISTS "
				+ NeedsContentProvider.DOWNLOADINFO_TABLE_NAME + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "courseId INTEGER, "
				+ "courseName TEXT, "
				+ "courseImageUrl TEXT, "
				+ "chapter_seq INTEGER, "
				+ "section_seq INTEGER, "
				+ "downloadUrl TEXT, "
				+ "sectionName TEXT, "
				+ "sectionId INTEGER, "
				+ "fileSize INTEGER default 0, "
				+ "downloadSize INTEGER default 0, "
				+ "filename TEXT, "
				+ "ext TEXT, "
				+ "courseQ INTEGER default 0, "
				+ "lessonQ INTEGER default 0, "
				+ "playcount INTEGER default 0, "
				+ "free INTEGER default 1, "
				+ "vid varchar default '')";

		/**
		 * Same order as the table's columns, so column i of a cursor queried with this projection
		 * is projects[i].
		 */
		public static final String[] projects = new String[] { "_id", "courseId", "courseName",
				"courseImageUrl", "chapter_seq", "section_seq", "downloadUrl", "sectionName",
				"sectionId", "fileSize", "downloadSize", "filename", "ext", "courseQ", "lessonQ",
				"playcount", "free", "vid" };
	}

	/**
	 * Provinces and cities imported from the bundled address lists.
	 */
	public static final class AddressColumns {
		public static final Uri CONTENT_URI_ADDRESS = Uri.parse("content://" + AUTHORITY + "/"
				+ NeedsContentProvider.ADDRESS_TABLE_NAME);

		/**
		 * Column names come from the AddressDBHandle constants, so this statement and projects
		 * below both follow any rename there.
		 */
		public static final String CREATE_TABLE_ADDRESS = "CREATE TABLE IF NOT EXISTS "
				+ NeedsContentProvider.ADDRESS_TABLE_NAME + " ("
				+ AddressDBHandle._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ AddressDBHandle.ID + " INTEGER, "
				+ AddressDBHandle.NAME + " TEXT, "
				+ AddressDBHandle.SUBNAME + " TEXT, "
				+ AddressDBHandle.PID + " INTEGER, "
				+ AddressDBHandle.TYPE + " TEXT, "
				+ AddressDBHandle.PINYIN + " TEXT, "
				+ AddressDBHandle.AREANO + " INTEGER, "
				+ AddressDBHandle.OD + " INTEGER)";

		public static final String[] projects = new String[] { AddressDBHandle._ID,
				AddressDBHandle.ID, AddressDBHandle.NAME, AddressDBHandle.SUBNAME,
				AddressDBHandle.PID, AddressDBHandle.TYPE, AddressDBHandle.PINYIN,
				AddressDBHandle.AREANO, AddressDBHandle.OD };
	}
}
