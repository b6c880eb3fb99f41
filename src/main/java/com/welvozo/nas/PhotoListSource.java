/*
 * Source tags written with DataCache.setSource, naming the listing the cached photos came from.
 */
package com.welvozo.nas;

public enum PhotoListSource {
	DATE, FOLDER, INNERFOLDER, JUMPTOMONTH, SEARCH, SELECTTOSLIDESHOW
}
