package com.welvozo.nas;

import android.os.RemoteException;

import com.welvozo.util.MediaType3;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

/**
 * Handles removal of one row from the now-playing list. The item is removed from the backend, then
 * from the local list by index, then the list is resent and the current index adjusted.
 */
class PlaylistRemoveListener implements com.mobeta.android.dslv.DragSortListView.RemoveListener {
    final MusicPlayActivity activity;

    PlaylistRemoveListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void remove(int index) {
        /**
         * Keep the play list in sync between activity and service.
         */
        try {
            /**
             * Sync simply when no device is connected
             */
            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                // The service removes its row before playlist.remove(index); afterwards that index
                // points at the next row.
                activity.musicService.removeItem(index);
            }
            /**
             * Sync simply when a device is connected
             */
            else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                activity.remoteService.playlist.remove(index);
            }

            activity.playlist.remove(index);
            activity.adapter.notifyDataSetChanged();

            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                activity.musicService.setPlaylist(activity.playlist);
            } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                activity.remoteService.setPlaylist(activity.playlist);
            }
        } catch (RemoteException remoteE) {
            remoteE.printStackTrace();
        }
        /**
         * Removed music is playing now
         */
        if (index == activity.currentIndex) {
            /**
             * If play list is not empty, play the next music
             */
            if (activity.playlist.size() > 0) {
                // The playing track was removed. With tracks left, userPlay is set and the active
                // backend plays again; an empty list is cleared instead.
                try {
                    activity.userPlay = true;
                    /**
                     * If no device is connected and local music is playing
                     */
                    if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                        // Random mode 0 plays directly. Any other mode refreshes the list first
                        // and then reads back the index the service chose.
                        if (activity.musicService.getShuffleMode() == 0) {
                            if (MusicService.pausedByUser) {
                                activity.currentIndex = NowPlayingState.getInstance().getIndex();
                                System.out.println("play abnormal");
                            }
                            activity.musicService.setPlaybackIndex(activity.currentIndex);
                        }
                        else {
                            activity.musicService.release();
                            activity.musicService.setPlaybackIndex(activity.currentIndex);
                            activity.currentIndex = NowPlayingState.getInstance().getIndex();
                        }
                    }
                    /**
                     * If a device is connected and remote music is playing
                     */
                    else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                        RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                        activity.remoteService.playItemAt(activity.currentIndex);
                        activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    }
                } catch (RemoteException remoteE) {
                    remoteE.printStackTrace();
                }
            }
            /**
             * If the play list is empty
             */
            else {
                activity.stopPlaybackAndExit();
            }
        } else if (index < activity.currentIndex) {
            // A row before the playing one was removed, so the index drops by one: playing 4,
            // removing 2, gives 3. In random mode 1, userPlay is also cleared.
            try {
                /**
                 * If no device is connected and local music is not removed
                 * and playing
                 */
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    if (activity.musicService.getShuffleMode() == 1) {
                        activity.userPlay = false;
                    }
                    NowPlayingState.getInstance().setIndex(NowPlayingState.getInstance().getIndex() - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    activity.musicService.release();
                }
                /**
                 * If a device is connected and remote music is not removed
                 * and playing
                 */
                else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    if (activity.remoteService.getPlayMode() == 1) {
                        activity.userPlay = false;
                    }
                    NowPlayingState.getInstance().setIndex(NowPlayingState.getInstance().getIndex() - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    // Local repeat mode 1 refreshes state, passing true as the second argument
                    // only when shuffleFlag is 1; other repeat modes refresh the list.
                    if (WelvoZoService.repeatMode == 1) {
                        if (WelvoZoService.playMode == 1) {
                            activity.musicService.setModes(true, true);
                        } else {
                            activity.musicService.setModes(true, false);
                        }
                    } else
                        activity.musicService.release();
                } else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
            } catch (RemoteException remoteE) {
                remoteE.printStackTrace();
            }
        } else {
            // A row after the playing one was removed, so the index is only reread. This branch
            // picks the local service only when it is bound and no device is connected.
            try {
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    activity.musicService.release();
                } else if (RendererManager.getInstance().getCurrentController() != null)
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
            } catch (RemoteException remoteE) {
                remoteE.printStackTrace();
            }
        }
    }
}
