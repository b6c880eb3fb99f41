package com.welvozo.util;

/**
 * A phone media folder (MediaStore bucket) offered as an instant-upload source. Its natural order
 * is by folder name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {
	private boolean folder;
	private String folderName;
	private String count;
	private String type;
	private String path;
	private String extension;
	private String date;
	private String thumbnail;
	private String detail;
	public boolean selected;

	public FileItem(boolean inFolder, String inFolderName, String inCount, String inType, String inPath,
			String inExtension, String inDate, String inThumbnail, String inDetail, boolean inSelected) {
		folder = inFolder;
		folderName = inFolderName;
		count = inCount;
		type = inType;
		path = inPath;
		extension = inExtension;
		date = inDate;
		thumbnail = inThumbnail;
		detail = inDetail;
		selected = inSelected;
	}

	@Override
	public int compareTo(FileItem other) {
		return folderName.compareToIgnoreCase(other.folderName);
	}

	public String getFolderName() {
		return folderName;
	}
}
