/*
 * Creates and maintains the SQLite database that stores media metadata. Android's SQLiteOpenHelper
 * calls onCreate the first time the database is opened and onUpgrade when the stored version is
 * lower than the one passed to the constructor. Upgrading never migrates data: it discards every
 * table and rebuilds the schema.
 */
package com.welvozo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MediaDbHelper extends SQLiteOpenHelper {
	
	public MediaDbHelper(Context context) {
		// Version 1 is compared with the stored schema version, and raising it triggers onUpgrade
		// on the next open.
		super(context, "NASMediaDB_V2", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All four tables share one column layout, and path is the primary key, so inserting the
		// same path twice into one table fails.
		String query = "CREATE TABLE Music (title text, artist text, album text not null, path text primary key not null, albumart_path text, duration text, extension text not null, date_modified text);";
		db.execSQL(query);
		query = "CREATE TABLE Photo (title text, artist text, album text not null, path text primary key not null, albumart_path text, duration text, extension text not null, date_modified text);";
		db.execSQL(query);
		query = "CREATE TABLE Video (title text, artist text, album text not null, path text primary key not null, albumart_path text, duration text, extension text not null, date_modified text);";
		db.execSQL(query);
		query = "CREATE TABLE FileBrowser (title text, artist text, album text not null, path text primary key not null, albumart_path text, duration text, extension text not null, date_modified text);";
		db.execSQL(query);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets the drops succeed even when a table was never created.
		String query = "DROP TABLE IF EXISTS Music";
		db.execSQL(query);
		query = "DROP TABLE IF EXISTS Photo";
		db.execSQL(query);
		query = "DROP TABLE IF EXISTS Video";
		db.execSQL(query);
		query = "DROP TABLE IF EXISTS FileBrowser";
		db.execSQL(query);
		// Recreates empty tables, so any cached rows are lost on upgrade.
		onCreate(db);
	}

}
