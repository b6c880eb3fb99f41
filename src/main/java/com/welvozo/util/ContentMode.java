package com.welvozo.util;

/**
 * Chooses how parseMusicAlbums reads each musicAlbums entry.
 */
public enum ContentMode {
	/**
	 * Only item object in the list
	 */
	ITEM_ONLY,
	/**
	 * Only container object in the list
	 */
	CONTAINER_ONLY,
	/**
	 * Mix between container object and item object
	 */
	MIX
}
