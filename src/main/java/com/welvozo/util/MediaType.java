/*
 * Enumerates the browsing categories, such as songs, artists, folders and search.
 */
package com.welvozo.util;

public enum MediaType {
	SONG, ARTIST, FOLDER, INNERFOLDER, INNERARTIST ,SEARCH
}
