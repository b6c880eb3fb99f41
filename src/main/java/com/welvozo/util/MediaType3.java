/*
 * Lists the kinds of media that can be playing, with NotPlaying meaning none.
 */
package com.welvozo.util;

public enum MediaType3 {
	Music,
	Photo,
	Video,
	NotPlaying
}
