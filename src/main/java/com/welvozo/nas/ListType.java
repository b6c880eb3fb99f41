/*
 * Chooses which server listing a video-list load requests.
 */
package com.welvozo.nas;

public enum ListType{
	ALL, FOLDER, INNERFOLDER, SEARCH;
}
