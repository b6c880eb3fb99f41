package com.welvozo.util;

/**
 * A new phone photo or video waiting for instant upload: its MediaStore id and bucket (the
 * sub-folder it goes to on the NAS), file and size.
 */
public class UploadItem {
	private String title;
	private String fileSize;
	private String type;
	private String filePath;
	private String thumbnail;
	private String id;
	private String subFolder;
	public boolean selected;

	public UploadItem(boolean inFolder, String inTitle, String inFileSize, String inType, String inFilePath,
			String inExtension, String inDate, String inThumbnail, String inId, String inSubFolder, boolean inSelected) {
		title = inTitle;
		fileSize = inFileSize;
		type = inType;
		filePath = inFilePath;
		thumbnail = inThumbnail;
		id = inId;
		subFolder = inSubFolder;
		selected = inSelected;
	}

	public String getId() {
		return id;
	}

	public long getMediaDbId() {
		return Long.parseLong(id);
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String size) {
		fileSize = size;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getSubFolder() {
		return subFolder;
	}
}
