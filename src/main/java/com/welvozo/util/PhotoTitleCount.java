package com.welvozo.util;

/**
 * A year's date entry of the NAS photo tree: its title, photo count and id. Ordered by title.
 */
public class PhotoTitleCount implements Comparable<PhotoTitleCount> {
	private String title;
	private String count;
	private String id;

	public PhotoTitleCount(String inTitle, String inCount, String inId) {
		title = inTitle;
		count = inCount;
		id = inId;
	}

	@Override
	public int compareTo(PhotoTitleCount other) {
		return title.compareTo(other.title);
	}

	public String getName() {
		return title;
	}

	public String getCount() {
		return count;
	}

	public String getItemId() {
		return id;
	}
}
