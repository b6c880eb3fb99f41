package com.welvozo.nas;

import android.content.Intent;
import android.view.View;

import com.welvozo.util.MediaItem3;

@SuppressWarnings("unchecked")
class FileItemClickListener2 implements View.OnClickListener {
    final VideoListAdapter owner;
    final int position;
    final MediaItem3 item;
    FileItemClickListener2(final VideoListAdapter owner, int position, MediaItem3 item) {
        this.owner = owner;
        this.position = position;
    	this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        if (owner.fragment.actionMode == null) {
            if (com.welvozo.util.DeviceManager.getInstance().getConnectedDevice() == null) {
                owner.fragment.playVideo(item.getUrl());
            } else {
            	com.welvozo.util.MusicPlaybackManager.getInstance().stop();
            	com.welvozo.util.PhotoPlaybackManager.getInstance().stop();
            	com.welvozo.util.VideoPlaybackManager.getInstance().setCurrentIndex(position);
            	com.welvozo.util.VideoPlaybackManager.getInstance().setActive(true);
            	com.welvozo.util.VideoPlaybackManager.getInstance().setRemotePlayback(true);
            	com.welvozo.util.VideoPlaybackManager.getInstance().setPlaylist(owner.videoList);
            	com.welvozo.util.VideoPlaybackManager.getInstance().setPosition(0);
            	com.welvozo.util.VideoPlaybackManager.getInstance().setMimeType("video/mp4");
            	Intent rcService = new Intent(AppContext.currentFragment.getActivity(), RemoteControlService.class);
            	AppContext.currentFragment.getActivity().startService(rcService);
            	AppContext.currentFragment.getActivity().startActivity(new Intent(AppContext.currentFragment.getActivity(), RemoteVideoPlayActivity.class));

            }
        } else {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            if (((MediaItem3) owner.fragment.items.get(position)).enabled == true) {
                ((MediaItem3) owner.fragment.items.get(position)).enabled = false;
                holder.checkBox.setChecked(false);
            } else {
                ((MediaItem3) owner.fragment.items.get(position)).enabled = true;
                holder.checkBox.setChecked(true);
            }
            owner.fragment.updateSelectionTitle();
        }
    }
}
