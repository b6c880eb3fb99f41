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
                // The item is taken from the adapter before playlist.remove(index); afterwards
                // that index points at the next row.
                activity.musicService.removeItem((MusicItem) activity.adapter.getItem(index));
            }
            /**
             * Sync simply when a device is connected
             */
            else if (RendererManager.getInstance().getCurrentController() != null && activity.remotePlayer != null) {
                activity.remotePlayer.removeItem((MusicItem) activity.adapter.getItem(index));
            }

            activity.playlist.remove(index);
            activity.adapter.notifyDataSetChanged();

            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                activity.musicService.setPlaylist(activity.playlist);
            } else if (RendererManager.getInstance().getCurrentController() != null && activity.remotePlayer != null) {
                activity.remotePlayer.setPlaylist(activity.playlist);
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
                        if (activity.musicService.getRandomMode() == 0) {
                            if (MusicService.pausedByUser) {
                                activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                                System.out.println("play abnormal");
                            }
                            activity.musicService.play();
                        }
                        else {
                            activity.musicService.refreshPlaylist();
                            activity.musicService.play();
                            activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                        }
                    }
                    /**
                     * If a device is connected and remote music is playing
                     */
                    else if (RendererManager.getInstance().getCurrentController() != null && activity.remotePlayer != null) {
                        RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                        activity.remotePlayer.play();
                        activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                    }
                } catch (RemoteException remoteE) {
                    remoteE.printStackTrace();
                }
            }
            /**
             * If the play list is empty
             */
            else {
                activity.clearPlaylist();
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
                    if (activity.musicService.getRandomMode() == 1) {
                        activity.userPlay = false;
                    }
                    NowPlayingState.getInstance().setCurrentIndex(NowPlayingState.getInstance().getCurrentIndex() - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                    activity.musicService.refreshPlaylist();
                }
                /**
                 * If a device is connected and remote music is not removed
                 * and playing
                 */
                else if (RendererManager.getInstance().getCurrentController() != null && activity.remotePlayer != null) {
                    if (activity.remotePlayer.getRandomMode() == 1) {
                        activity.userPlay = false;
                    }
                    NowPlayingState.getInstance().setCurrentIndex(NowPlayingState.getInstance().getCurrentIndex() - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    // Local repeat mode 1 refreshes state, passing true as the second argument
                    // only when shuffleFlag is 1; other repeat modes refresh the list.
                    if (MusicService.repeatMode == 1) {
                        if (MusicService.shuffleFlag == 1) {
                            activity.musicService.refreshState(true, true);
                        } else {
                            activity.musicService.refreshState(true, false);
                        }
                    } else
                        activity.musicService.refreshPlaylist();
                } else if (RendererManager.getInstance().getCurrentController() != null && activity.remotePlayer != null) {
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
            } catch (RemoteException remoteE) {
                remoteE.printStackTrace();
            }
        } else {
            // A row after the playing one was removed, so the index is only reread. This branch
            // picks the local service whenever it is bound, whatever the controller.
            try {
                if (activity.musicService != null) {
                    activity.currentIndex = NowPlayingState.getInstance().getCurrentIndex();
                    activity.musicService.refreshPlaylist();
                } else if (RendererManager.getInstance().getCurrentController() != null)
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
            } catch (RemoteException remoteE) {
                remoteE.printStackTrace();
            }
        }
    }
}
