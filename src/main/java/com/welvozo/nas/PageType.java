package com.welvozo.nas;

/**
 * Names of screens and fragments; the Downloaded_ entries pair with the three media fragments.
 */
public enum PageType {
    MusicFragment,
    MusicPlayActivity,
    PhotoFragment,
    PhotoPagerActivity,
    VideoFragment,
    RemoteVideoPlayActivity,
    VideoPlayActivity,
    
    Downloaded_MusicFragment,
    Downloaded_PhotoFragment,
    Downloaded_VideoFragment;
}
