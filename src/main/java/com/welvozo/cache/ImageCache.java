package com.welvozo.cache;

/**
 * FileBrowserFragment keeps one of these beside its ThumbnailLoader; nothing in the app calls on
 * it, so it has no members.
 */
public class ImageCache {
}
