package com.welvozo.util;

/**
 * A row of a transfer queue (the download Queue table or the UploadQueue table) as the task
 * screens list it. detail is the artist of a download or the target path of a finished upload;
 * message is the reason of a failed one.
 */
public class DownloadItem {
	private String id;
	private String title;
	private String detail;
	private String status;
	private String type;
	private String path;
	private String thumbnail;
	private String message;
	public boolean checked;
	public boolean selected;

	public DownloadItem(String inId, String inTitle, String inDetail, String inStatus, String inType,
			String inPath, String inThumbnail, String inMessage, boolean inChecked) {
		id = inId;
		title = inTitle;
		detail = inDetail;
		status = inStatus;
		type = inType;
		path = inPath;
		thumbnail = inThumbnail;
		message = inMessage;
		checked = inChecked;
		selected = inChecked;
	}

	public String getId() {
		return id;
	}

	public String get_id() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCompletedInfo() {
		return detail;
	}

	public String getDestPath() {
		return detail;
	}

	public String getStatus() {
		return status;
	}

	public String getState() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getCategory() {
		return type;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getThumbUrl() {
		return thumbnail;
	}

	public String getScaledPath() {
		return thumbnail;
	}

	public String getErrorMessage() {
		return message;
	}

	public String getFailedMsg() {
		return message;
	}
}
