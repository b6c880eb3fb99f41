/*
 * Handles a tap on one video row. Outside selection mode it plays the tapped video: locally
 * through openVideo when RendererManager has no current controller, or otherwise by loading the
 * video list into PlaybackQueue and starting the remote-control service and the remote player
 * screen. Selection mode is on while actionMode is set, which FileItemLongClickListener2 does. In
 * that mode a tap toggles the row's enabled flag and its checkbox instead.
 */
package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.MediaItem3;

@SuppressWarnings("unchecked")
class FileItemClickListener2 implements View.OnClickListener {
    final FileListHolder owner;
    final int position;
    final MediaItem3 item;
    FileItemClickListener2(final FileListHolder owner, int position, MediaItem3 item) {
        this.owner = owner;
        this.position = position;
    	this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        if (owner.fragment.actionMode == null) {
            if (com.welvozo.util.RendererManager.getInstance().getCurrentController() == null) {
                owner.fragment.openVideo(item.getUrl());
            } else {
            	// Clears the now-playing items and the data cache before the queue is refilled;
            	// the start index is the tapped position.
            	com.welvozo.util.NowPlayingState.getInstance().clearItems();
            	com.welvozo.util.DataCache.getInstance().clear();
            	com.welvozo.util.PlaybackQueue.getInstance().setCurrentIndex(position);
            	com.welvozo.util.PlaybackQueue.getInstance().setRepeat(true);
            	com.welvozo.util.PlaybackQueue.getInstance().setShuffled(true);
            	com.welvozo.util.PlaybackQueue.getInstance().setItems(owner.videos);
            	com.welvozo.util.PlaybackQueue.getInstance().setTotalCount(0);
            	com.welvozo.util.PlaybackQueue.getInstance().setName("video/mp4");
            	Intent rcService = new Intent(AppContext.instance.getActivity(), RemoteControlService.class);
            	AppContext.instance.getActivity().startService(rcService);
            	AppContext.instance.getActivity().startActivity(new Intent(AppContext.instance.getActivity(), RemoteVideoPlayActivity.class));

            }
        } else {
            // The row's ItemViewHolder is stored as the view's tag, so the checkbox can be kept in
            // step with the enabled flag without another lookup.
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            if (((MediaItem3) owner.fragment.videos.get(position)).enabled == true) {
                ((MediaItem3) owner.fragment.videos.get(position)).enabled = false;
                holder.checkBox.setChecked(false);
            } else {
                ((MediaItem3) owner.fragment.videos.get(position)).enabled = true;
                holder.checkBox.setChecked(true);
            }
            // Called after every toggle so that the action mode title follows the current
            // selection.
            owner.fragment.updateActionModeTitle();
        }
    }
}
