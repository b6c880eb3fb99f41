/*
 * Copies the file named by the fragment's shared pending item to a new name in the same folder on
 * a background thread. Back on the UI thread it records the copy in the media database and reloads
 * the list. The item and source file are captured when the task is constructed, so the pending
 * item must be set before the task is created. copyOk becomes true only after the copy finishes
 * and both streams close without an IOException.
 */
package com.welvozo.nas;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.welvozo.util.FileItem2;
import com.welvozo.util.MediaDbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

class CopyFileTask extends AsyncTask<String, Void, String>{
	/**
	 * Field initialisers run at construction, so a later change to pendingItem does not affect
	 * this task, and a null pendingItem makes construction throw.
	 */
	FileItem2 item = FileBrowserFragment2.pendingItem;
	File source = new File(item.getPath());
	
	final FileBrowserFragment2 fragment;
	
	private boolean copyOk;
	
	CopyFileTask(FileBrowserFragment2 fragment){
		this.fragment = fragment;
	}
	
	private void insertRecord(FileItem2 item, File f, String title) {
		MediaDbHelper dbHelper = 
				new MediaDbHelper(fragment.getActivity());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Insert the file data into db
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", item.getExtension());
		values.put("album", item.getAlbum());
		values.put("path", f.getPath());
		values.put("date_modified", fragment.currentTimestamp());
		values.put("duration", "");
		values.put("extension", item.getExtension().toLowerCase(Locale.US));
		
		System.out.println(title);
		System.out.println(item.getExtension());
		// Insert the new row into the table
		db.insert("FileBrowser", null, values);
		dbHelper.close();
	}

	private void copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[2048];
			int len;
			// The loop ends when read returns -1 at end of file, and each pass writes only the len
			// bytes actually read, so a final partial buffer is not padded.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			// Reached only if every read, write and close succeeded; any IOException leaves copyOk
			// false, and the finally block closes whichever streams were opened.
			copyOk = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeSilently(in);
			IoUtils.closeSilently(out);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// Execute copy in background thread.
		String newFilename = params[0];
		File f = new File(source.getParent(), newFilename);
		// Opening a FileOutputStream on the source itself would truncate it before reading, so a
		// name equal to the source's returns null and nothing is copied.
		if (f.getAbsolutePath().equals(source.getAbsolutePath())) {
			return null;
		}
		copyFile(source, f);
		// A null result makes onPostExecute skip both the database insert and the reload.
		return copyOk ? newFilename : null;
	}

	@Override
	protected void onPostExecute(String filename) {
		// UI update after copy completed
		if (filename != null) {
			onCopyDone(filename);
		}
	}

	/**
	 * Rebuilds the destination path the same way doInBackground did, so the stored path matches
	 * the copy; for example, source /a/b.txt with name c.txt gives /a/c.txt.
	 */
	protected void onCopyDone(String newFilename) {
		// reload list after copy
		File f = new File(source.getParent(), newFilename);
		insertRecord(item, f, newFilename);
		fragment.reload();
	}
}
