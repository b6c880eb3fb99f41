package com.welvozo.util;

import java.io.File;

/**
 * A phone file, media item, folder or storage root offered for upload. Info is the size for a
 * file and the item count for a folder; date is the formatted time stamp. Lists of them sort by
 * title, ignoring case.
 */
public class MediaItem2 implements Comparable<MediaItem2> {
	private boolean folder;
	private String title;
	private String info;
	private String type;
	private String path;
	private String extension;
	private String date;
	private String thumbnail;
	public boolean selected;
	public boolean checked = false;

	public MediaItem2(boolean inFolder, String inTitle, String inInfo, String inType, String inPath,
			String inExtension, String inDate, String inThumbnail, boolean inSelected) {
		folder = inFolder;
		title = inTitle;
		info = inInfo;
		type = inType;
		path = inPath;
		extension = inExtension;
		date = inDate;
		thumbnail = inThumbnail;
		selected = inSelected;
	}

	@Override
	public int compareTo(MediaItem2 other) {
		return title.compareToIgnoreCase(other.title);
	}

	public boolean isFolder() {
		return folder;
	}

	public boolean isDirectory() {
		return folder;
	}

	// A list that starts with a folder is the top level.
	public boolean isChecked() {
		return folder;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getInfo() {
		return info;
	}

	public String getCountOrDuration() {
		return info;
	}

	public String getDetail() {
		return info;
	}

	public String getDescription() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public long getFileSize() {
		return new File(path).length();
	}

	public String getExtension() {
		return extension;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
