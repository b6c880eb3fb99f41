package com.welvozo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The download folders, relative to the storage chosen in the settings (STORAGEPOSITION:
 * INTERNALPATH or EXTERNALPATH). A folder is made when it is asked for, so a download can be
 * saved into it before its tab has ever been opened.
 */
public class PathProvider {
	private final Activity activity;

	public PathProvider(Activity activity) {
		this.activity = activity;
	}

	private String ensure(String folder) {
		SharedPreferences prefs = activity.getApplication().getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		String base = "internal".equals(prefs.getString("STORAGEPOSITION", null))
				? prefs.getString("INTERNALPATH", "") : prefs.getString("EXTERNALPATH", "");
		new File(base + folder).mkdirs();
		return folder;
	}

	public String getMusicPath() {
		return ensure("/Music");
	}

	public String getMusicDir() {
		return getMusicPath();
	}

	public String getPhotoPath() {
		return ensure("/Photo");
	}

	public String getDownloadFolder() {
		return getPhotoPath();
	}

	public String getVideoPath() {
		return ensure("/Video");
	}

	public String getRelativePath() {
		return getVideoPath();
	}

	public String getFilePath() {
		return ensure("/FileBrowser");
	}
}
