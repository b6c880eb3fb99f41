/*
 * Opens the SQLite database that holds three queues: Queue, UploadQueue and InstantUploadQueue.
 * Each row records a file, its status, and the target device's model, IP, token and MAC. onCreate
 * builds all three tables at the current schema. onUpgrade migrates older schemas step by step
 * inside one transaction. Any other version change drops and recreates the tables, discarding
 * their rows.
 */
package com.welvozo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TaskQueueDbHelper extends SQLiteOpenHelper {
    
    /**
     * Raising this value calls onUpgrade with the installed version as oldVersion, so each new
     * version needs a matching case there.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "TaskQueueDB_V2";
    
    public TaskQueueDbHelper( Context context) {
        super( context, DATABASE_NAME, null, DATABASE_VERSION );
    }
    private String getCreateQueueTableSql() {
        return "CREATE TABLE Queue (_id integer primary key autoincrement, type text not null, "                
                + "file_url text not null, title text, artist text, album text, path text not null, "
                + "albumart_url text, duration text, status text not null, extension text not null, "
                + "fw_revision text, target_model text not null, target_ip text not null, target_token text not null, target_mac text not null);";
    }
    private String getCreateUploadQueueTableSql(){
    	return "CREATE TABLE UploadQueue (_id integer primary key autoincrement, file_path text not null, " +
  			  "target_folder text not null, share_folder text not null, " +
  	         "title text, type text not null, thumbnail text, status text not null, failed_msg text," +
  	         " upload_path text not null, file_size text not null, fw_revision text, " +
  	         "target_model text not null, target_ip text not null, target_token text not null, target_mac text not null);";
    }
    private String getCreateInstantUploadQueueTableSql(){
    	return "CREATE TABLE InstantUploadQueue (_id integer primary key autoincrement, file_path text not null, " +
    			"target_folder text not null, share_folder text not null, " +
    			"title text, type text not null, thumbnail text, status text not null, failed_msg text, " +
    			"upload_path text not null, file_size text not null, mdeiadb_id text not null, dest_path text," +
    			" fw_revision text, target_model text not null, target_ip text not null, target_token text not null, target_mac text not null);";
    }
    
    @Override
    public void onCreate( SQLiteDatabase db ) {
        // Fresh installs run only these statements and never reach onUpgrade.
        db.execSQL( getCreateQueueTableSql() );
        db.execSQL(getCreateUploadQueueTableSql());
        db.execSQL( getCreateInstantUploadQueueTableSql());
    }
    
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        if(newVersion > oldVersion){
            
            // All the ALTER and CREATE steps share one transaction, so they are committed together
            // or not at all.
            db.beginTransaction();
            
            // This is set only at the end of case 4, so an oldVersion that matches no case commits
            // nothing.
            boolean transactionSuccess=false;
            boolean instantTableCreated=false;
            // Each step falls through to the later ones.
            switch(oldVersion){
                // For oldVersion 2: InstantUploadQueue is created with all its columns and
                // UploadQueue gains file_size. Case 3 then adds fw_revision to Queue and
                // UploadQueue but skips the new table, and case 4 adds target_model the same way.
                case 1:
                	db.execSQL("ALTER TABLE UploadQueue ADD COLUMN failed_msg text");
                case 2:
                	db.execSQL( getCreateInstantUploadQueueTableSql() );
                	instantTableCreated=true;
                	db.execSQL("ALTER TABLE UploadQueue ADD COLUMN file_size text");
                case 3:
                	db.execSQL("ALTER TABLE Queue ADD COLUMN fw_revision text");
                	db.execSQL("ALTER TABLE UploadQueue ADD COLUMN fw_revision text");
                	// A table created above already has the current columns.
                	if(!instantTableCreated)
                		db.execSQL("ALTER TABLE InstantUploadQueue ADD COLUMN fw_revision text");
                	
                case 4:
                	db.execSQL("ALTER TABLE Queue ADD COLUMN target_model text");
                	db.execSQL("ALTER TABLE UploadQueue ADD COLUMN target_model text");
                	if(!instantTableCreated)
                		db.execSQL("ALTER TABLE InstantUploadQueue ADD COLUMN target_model text");
                
                    transactionSuccess=true;
                // Version 5 is the current one, so no step applies to it.
                case 5:
            }
            if(transactionSuccess){
                db.setTransactionSuccessful();
                System.out.println("transaction success.");
            }
            
            // Without setTransactionSuccessful, ending the transaction rolls back every step
            // above.
            db.endTransaction();
        }else{
        // Versions equal to or lower than the installed one lose all queued rows here.
        db.execSQL("DROP TABLE IF EXISTS Queue");
        db.execSQL("DROP TABLE IF EXISTS UploadQueue");
        db.execSQL("DROP TABLE IF EXISTS InstantUploadQueue");
        onCreate(db);
        }
    }
}
