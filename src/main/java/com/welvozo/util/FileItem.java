package com.welvozo.util;

/**
 * A phone media folder (MediaStore bucket) offered as an instant-upload source. Its natural order
 * is by folder name, ignoring case.
 */
public class FileItem implements Comparable<FileItem> {
	private String folderName;
	public boolean selected;

	public FileItem(boolean inFolder, String inFolderName, String inCount, String inType, String inPath,
			String inExtension, String inDate, String inThumbnail, String inDetail, boolean inSelected) {
		folderName = inFolderName;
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
