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
            if (com.welvozo.util.RendererManager.getInstance().getCurrentController() == null) {
                owner.fragment.playVideo(item.getUrl());
            } else {
            	com.welvozo.util.NowPlayingState.getInstance().clearItems();
            	com.welvozo.util.DataCache.getInstance().clear();
            	com.welvozo.util.PlaybackQueue.getInstance().setCurrentIndex(position);
            	com.welvozo.util.PlaybackQueue.getInstance().setRepeat(true);
            	com.welvozo.util.PlaybackQueue.getInstance().setShuffled(true);
            	com.welvozo.util.PlaybackQueue.getInstance().setItems(owner.videoList);
            	com.welvozo.util.PlaybackQueue.getInstance().setTotalCount(0);
            	com.welvozo.util.PlaybackQueue.getInstance().setName("video/mp4");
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
