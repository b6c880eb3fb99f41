/*
 * Handles a drop from the drag-sort list: the activity's playlist is reordered in place, the
 * adapter is redrawn and the whole list is pushed to the service. The current index lives both in
 * the PlaybackQueue singleton and in the service's field, and both get the adjusted value. With no
 * service, only the list and the queue change.
 */
package com.welvozo.nas;

import com.mobeta.android.dslv.DragSortListView;
import com.welvozo.util.PlaybackQueue;

/**
 * Moves a dragged row of the video playlist, gives the service the new order and keeps the
 * current index on the same video.
 */
class PlaylistMoveListener implements DragSortListView.DropListener {
    final RemoteVideoPlayActivity activity;

    PlaylistMoveListener(RemoteVideoPlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        // A drop on the same row changes nothing, so no update reaches the service.
        if (from == to)
            return;
        Object item = activity.playList.remove(from);
        activity.playList.add(to, item);
        activity.playlistAdapter.notifyDataSetChanged();
        if (activity.remoteService != null) {
            activity.remoteService.replaceVideoItems(activity.playList);
        }
        // Rows between from and to shift by one. Example: with current at 2, moving row 0 to 3
        // shifts rows 1–3 up, so current becomes 1. Moving row 4 to 1 shifts rows 1–3 down, so
        // current becomes 3.
        int current = PlaybackQueue.getInstance().getCurrentIndex();
        if (from == current) {
            current = to;
        } else if (from < current && to >= current) {
            current--;
        } else if (from > current && to <= current) {
            current++;
        }
        PlaybackQueue.getInstance().setCurrentIndex(current);
        if (activity.remoteService != null) {
            activity.remoteService.currentIndex = current;
        }
    }
}
