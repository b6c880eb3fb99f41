package com.welvozo.nas;

import android.os.RemoteException;

import com.welvozo.util.MediaType3;
import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;
import com.welvozo.util.RendererManager;

/**
 * Keeps the adapter, the active playback backend and the current index in step after a row is
 * moved from one position to another.
 */
class PlaylistDragListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
    final MusicPlayActivity activity;

    PlaylistDragListener(MusicPlayActivity musicPlayActivity) {
        activity = musicPlayActivity;
    }

    @Override
    public void drop(int from, int to) {
        MusicItem item = (MusicItem) activity.adapter.getItem(from);
        activity.adapter.remove(item);
        activity.adapter.insert(item, to);
        activity.adapter.notifyDataSetChanged();

        /**
         * Keep the play list in sync between activity and service.
         */
        try {
            /**
             * Sync simply while not connect to a device
             */
            if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                // Reordering switches local shuffle off before the new order is sent to the
                // service.
                MusicService.shuffleMode = false;
                activity.musicService.setPlaylist(activity.playlist);
                activity.musicService.release();
            }
            /**
             * Sync simply while connect to a device
             */
            else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                activity.remoteService.setPlaylist(activity.playlist);
            }
        } catch (RemoteException e) {
            // A failed backend call is only logged; the index adjustment below still runs.
            e.printStackTrace();
        }
        /**
         * Music to be dragged is playing now
         */
        if (from == activity.currentIndex) {
            // The playing row itself moved, so the current index follows it to the target
            // position. A move that does not cross the current index leaves it unchanged.
            try {
                /**
                 * If no device is connected and local music is playing
                 */
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    NowPlayingState.getInstance().setIndex(to);
                    // Read back from NowPlayingState so the activity and the shared state hold the
                    // same index.
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    activity.musicService.release();
                }
                /**
                 * If a device is connected and remote music is playing
                 */
                else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    NowPlayingState.getInstance().setIndex(to);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    // In remote mode the renderer's controller is refreshed instead of the local
                    // service.
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
            } catch (RemoteException rE) {
                rE.printStackTrace();
            }
        } else if (from < activity.currentIndex && to >= activity.currentIndex) {
            // Row moved from before the playing row to at or after it, so the rows in between
            // shift up. Example: playing 3, row 1 moved to 5 gives playing 2.
            try {
                /**
                 * If no device is connected and local music is not dragged
                 * and playing
                 */
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    NowPlayingState.getInstance().setIndex(activity.currentIndex - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    activity.musicService.release();

                }
                /**
                 * If a device is connected and remote music is not dragged
                 * and playing
                 */
                else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    NowPlayingState.getInstance().setIndex(activity.currentIndex - 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (from > activity.currentIndex && to <= activity.currentIndex) {
            // Row moved from after the playing row to at or before it, so the rows in between
            // shift down. Example: playing 3, row 6 moved to 1 gives playing 4.
            try {
                /**
                 * If no device is connected and local music is not dragged
                 * and playing
                 */
                if (RendererManager.getInstance().getCurrentController() == null && activity.musicService != null) {
                    NowPlayingState.getInstance().setIndex(activity.currentIndex + 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    activity.musicService.release();
                }
                /**
                 * If a device is connected and remote music is not dragged
                 * and playing
                 */
                else if (RendererManager.getInstance().getCurrentController() != null && activity.remoteService != null) {
                    NowPlayingState.getInstance().setIndex(activity.currentIndex + 1);
                    activity.currentIndex = NowPlayingState.getInstance().getIndex();
                    RendererManager.getInstance().getCurrentController().refresh(MediaType3.Music);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
