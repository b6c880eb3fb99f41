package com.welvozo.util;

/**
 * A row of the About screen: a title and a second line (null for none).
 */
public class LibraryEntry extends NamedItem {
	public LibraryEntry(String title, String subtitle) {
		super(title, subtitle);
	}

	public String getTitle() {
		return getName();
	}

	public String getSubtitle() {
		return getValue();
	}
}
