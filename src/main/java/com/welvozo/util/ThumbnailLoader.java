package com.welvozo.util;

/**
 * FileBrowserFragment keeps one of these beside its ImageCache; nothing in the app calls on it,
 * so it has no members.
 */
public class ThumbnailLoader {
}
