package com.welvozo.util;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * The second step of a folder row of the upload queue, once the folder exists on the NAS: its
 * contents are queued as rows of their own, bound for that folder, and the folder row succeeds.
 * A phone folder ("folder") gives its files and sub-folders; a media folder ("photo_folder",
 * "video_folder", "music_folder") gives the phone's photos, videos or songs of that bucket (or
 * album, for music). Row columns as in UploadManager.queryPendingItems.
 */
class FileTransferTask extends AsyncTask<Void, Void, Void> {
	final UploadManager manager;
	final Cursor cursor;
	final String type;

	FileTransferTask(UploadManager manager, Cursor cursor, String type) {
		this.manager = manager;
		this.cursor = cursor;
		this.type = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		cursor.moveToFirst();
		String title = cursor.getString(4);
		ArrayList<MediaItem2> children = new ArrayList<MediaItem2>();
		if (type.equals("folder")) {
			File[] files = new File(cursor.getString(1)).listFiles();
			if (files != null) {
				for (File file : files) {
					String name = file.getName();
					String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
					children.add(new MediaItem2(file.isDirectory(), name, "", file.isDirectory() ? "folder" : "file",
							file.getPath(), extension, "", file.getPath(), false));
				}
			}
		} else {
			Uri uri;
			String column;
			String childType;
			if (type.equals("photo_folder")) {
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				column = "bucket_display_name";
				childType = "photo";
			} else if (type.equals("video_folder")) {
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				column = "bucket_display_name";
				childType = "video";
			} else {
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				column = "album";
				childType = "music";
			}
			Cursor media = manager.activity.getContentResolver().query(uri, new String[] {"_data"},
					column + "=?", new String[] {title}, null);
			if (media != null) {
				while (media.moveToNext()) {
					String path = media.getString(0);
					children.add(new MediaItem2(false, new File(path).getName(), "", childType, path, "", "",
							childType.equals("photo") ? path : "", false));
				}
				media.close();
			}
		}
		if (!isCancelled())
			manager.enqueueFiles(children, cursor.getString(3), cursor.getString(2) + "/" + title);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		manager.updateQueueStatus(UploadStatus.SUCCESS.name(), "", cursor.getString(0));
		UploadManager.taskRunning = false;
		manager.startNextUpload();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (!manager.hasUploading()) {
			UploadManager.taskRunning = false;
			manager.startNextUpload();
		}
	}
}
