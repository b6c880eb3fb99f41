package com.welvozo.nas;

import com.mobeta.android.dslv.DragSortListView;
import com.welvozo.util.MediaItem3;
import com.welvozo.util.PlaybackQueue;

/**
 * Removes a swiped row from the video playlist and the service's list. Removing the video that
 * plays moves on to the one that takes its place; an emptied list stops and leaves the screen.
 */
class PlaylistRemoveListener2 implements DragSortListView.RemoveListener {
    final RemoteVideoPlayActivity activity;

    PlaylistRemoveListener2(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void remove(int index) {
        MediaItem3 item = (MediaItem3) activity.playList.remove(index);
        activity.playlistAdapter.notifyDataSetChanged();
        if (activity.remoteService != null) {
            activity.remoteService.removeVideoItem(item);
        }
        if (activity.playList.size() == 0) {
            activity.stopAndExit();
            return;
        }
        int current = PlaybackQueue.getInstance().getCurrentIndex();
        if (index < current) {
            current--;
        } else if (index == current) {
            if (current >= activity.playList.size()) {
                current = 0;
            }
            PlaybackQueue.getInstance().setTotalCount(0);
            if (activity.remoteService != null) {
                activity.remoteService.playItemAt(current);
            }
        }
        PlaybackQueue.getInstance().setCurrentIndex(current);
        if (activity.remoteService != null) {
            activity.remoteService.currentIndex = current;
        }
    }
}
