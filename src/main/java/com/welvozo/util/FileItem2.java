/*
 * Holds one listing entry as strings and orders entries by type first and then by shown name, both
 * ignoring case, so that a sorted list groups entries of the same type. Many getters are aliases
 * that return the same field.
 */
package com.welvozo.util;

/**
 * An entry of a NAS folder listing (share, folder or file) or of the downloaded-files table.
 * Its natural order is by type, then name, ignoring case.
 */
public class FileItem2 implements Comparable<FileItem2> {
	/**
	 * The empty defaults let a default-constructed item compare and answer isFolder; the full
	 * constructor replaces them with whatever values it is given.
	 */
	private String type = "";
	private String share = "";
	private String name = "";
	private String path = "";
	private String date = "";
	private String extension = "";
	private String size = "";
	public boolean selected = false;
	public boolean checked = false;

	public FileItem2() {
	}

	public FileItem2(String inType, String inShare, String inName, String inPath, String inDate,
			String inExtension, String inSize, boolean inSelected) {
		type = inType;
		share = inShare;
		name = inName;
		path = inPath;
		date = inDate;
		extension = inExtension;
		size = inSize;
		selected = inSelected;
	}

	@Override
	public int compareTo(FileItem2 other) {
		int byType = type.compareToIgnoreCase(other.type);
		// With the types "file", "folder" and "share", files sort first, then folders, then
		// shares. Ties fall back to getName(), so a share entry sorts by its share name.
		return byType != 0 ? byType : getName().compareToIgnoreCase(other.getName());
	}

	public String getType() {
		return type;
	}

	public String getKind() {
		return type;
	}

	public String getCategory() {
		return type;
	}

	public String getTypeGroup() {
		return type;
	}

	public String getSortGroup() {
		return type;
	}

	public boolean isFolder() {
		// The match is case-sensitive, so only these two exact lowercase strings count as folders;
		// any other type, including an empty one, is a file.
		return type.equals("folder") || type.equals("share");
	}

	public boolean isDirectory() {
		return isFolder();
	}

	public boolean isFile() {
		return !isFolder();
	}

	// A share entry has no file name: it is named by its share.
	public String getName() {
		return name.equals("") ? share : name;
	}

	public String getTitle() {
		return getName();
	}

	public String getShare() {
		return share;
	}

	public String getShareName() {
		return share;
	}

	public String getParentPath() {
		return share;
	}

	public String getAlbum() {
		return share;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return path;
	}

	public String getDate() {
		return date;
	}

	public String getSummary() {
		return date;
	}

	public String getExtension() {
		return extension;
	}

	public String getMimeType() {
		return extension;
	}

	public String getDisplayName() {
		return extension;
	}

	public String getSize() {
		return size;
	}
}
