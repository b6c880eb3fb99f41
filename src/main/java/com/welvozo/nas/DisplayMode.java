package com.welvozo.nas;

/**
 * The two views of the music and video player screens: album art or the list.
 */
public enum DisplayMode
{
    ALBUMART,
    SONGLIST;
}
