package com.welvozo.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A photo or photo folder ("container") of the NAS, or a downloaded photo. NAS paths are made
 * full URLs with the session's token; a downloaded photo keeps its file path, and its URLs are
 * file:// ones.
 */
public class PhotoItem {
	private String type = "item";
	private String title = "";
	private String id = "";
	private String path = "";
	private String url = "";
	private String thumbnailUrl = "";
	private String date = "";
	private String fileName = "";
	private String size = "0";
	private String count = "";
	public boolean selected = false;

	public PhotoItem(String inType, String inTitle, String inId, String inPath, boolean inSelected) {
		type = inType;
		title = inTitle;
		fileName = inTitle;
		id = inId;
		path = inPath;
		url = "file://" + inPath;
		thumbnailUrl = url;
		selected = inSelected;
	}

	public PhotoItem(String inType, String inTitle, String inId, String inUrl, String inThumbUrl, String inDate,
			String inFileName, String inSize, String inCount, boolean inSelected) {
		type = inType;
		title = inTitle;
		id = inId;
		// a folder is opened by its id (FolderGridAdapter hands getPath() to openFolder)
		path = type.equals("container") ? inId : toUrl(inUrl);
		url = path;
		thumbnailUrl = toUrl(inThumbUrl);
		date = inDate;
		// a folder's name is its title: shown on its cell and pushed as a path element
		fileName = type.equals("container") ? inTitle : inFileName;
		size = inSize;
		count = inCount;
		selected = inSelected;
	}

	private static String toUrl(String inPath) {
		if (inPath.equals("") || inPath.startsWith("http://") || inPath.startsWith("https://"))
			return inPath;
		NasDevice nd = AppSession.getNasDevice();
		return nd.getBaseUrl() + inPath + "?authtok=" + nd.getAuthToken();
	}

	public boolean isFolder() {
		return type.equals("container");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return fileName;
	}

	public String getPath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public String getUri() {
		return path;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getThumbUrl() {
		return thumbnailUrl;
	}

	// The NAS sends "yyyy-MM-dd HH:mm:ss"; callers take "yyyy-MM" from its start.
	public String getDate() {
		return date;
	}

	// The date as a Date for month grouping; an unreadable date counts as the epoch.
	public Date getDateValue() {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public String getSize() {
		return size;
	}

	public String getCount() {
		return count;
	}

	public String getExtension() {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	// The entry as the NAS sends it, so that JsonParser.buildPhotoJson lists can be parsed again.
	@Override
	public String toString() {
		try {
			return new JSONObject().put("objType", type).put("title", title).put("property_id", id)
					.put("res_photoURI", url).put("res_thumbnail", thumbnailUrl).put("date", date)
					.put("filename", fileName).put("res_size", size).put("property_childCount", count).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}

	// The renderer is sent the photo as it is: there is nothing to fetch or reload first.
	public void prepare() {
	}

	public void refresh() {
	}
}
