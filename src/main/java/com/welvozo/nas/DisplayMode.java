package com.welvozo.nas;

/**
 * The two views of the player screen: album art or the song list.
 */
public enum DisplayMode
{
    ALBUMART,
    SONGLIST;
}
