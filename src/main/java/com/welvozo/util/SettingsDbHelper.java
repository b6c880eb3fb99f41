/*
 * Opens the SQLite settings database at version 1 and creates a Settings table and a LocalFolder
 * table on first use. An upgrade drops both tables and creates them again, so every stored row is
 * lost when DATABASE_VERSION is raised.
 */
package com.welvozo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {
		
		/**
		 * Raising this value makes existing installs run onUpgrade.
		 */
		private static final int DATABASE_VERSION = 1;
		private static final String DATABASE_NAME = "NASSettingsDB_V2";
		
		public SettingsDbHelper( Context context ) {
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			// In both tables, every column is text, and mac_two is the only column besides _id
			// that may be null.
			String createTable = "CREATE TABLE Settings (_id integer primary key autoincrement, mac_one text not null, " +
					"mac_two text, switch text not null, to_share text not null, to_path text not null" +
					", from_folder text not null, upload_device_file text not null, wifi_switch text not null, last_upload_item text not null);";
			db.execSQL( createTable );
			
			String createLocalTable = "CREATE TABLE LocalFolder (_id integer primary key autoincrement, mac_one text not null, " +
					"mac_two text, from_folder text not null, to_share text not null, to_path text not null, last_upload_item text not null);";
			db.execSQL( createLocalTable );
		}
		
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
			db.execSQL("DROP TABLE IF EXISTS Settings");
			db.execSQL("DROP TABLE IF EXISTS LocalFolder");
			onCreate(db);
		}
}
