package com.welvozo.nas;

/**
 * Names of screens and fragments; the Downloaded_ entries pair with the pages of the downloaded
 * content.
 */
public enum PageType {
    MusicFragment,
    MusicPlayActivity,
    PhotoFragment,
    PhotoPagerActivity,
    VideoFragment,
    FileBrowserFragment,
    RemoteVideoPlayActivity,
    VideoPlayActivity,
    
    Downloaded_MusicFragment,
    Downloaded_PhotoFragment,
    Downloaded_VideoFragment,
    Downloaded_FileBrowserFragment;
}
