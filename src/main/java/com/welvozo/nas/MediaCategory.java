/*
 * Enumerates four categories: music, photo, video and file browsing.
 */
package com.welvozo.nas;

public enum MediaCategory{
	MUSIC,
	PHOTO,
	VIDEO,
	FILEBROWSER,
}
