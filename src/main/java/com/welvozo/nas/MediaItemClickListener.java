package com.welvozo.nas;

import android.view.View;

/**
 * Handles row clicks. Folder rows toggle their check in action mode and otherwise open the folder;
 * file rows only toggle, and only in action mode.
 */
class MediaItemClickListener implements View.OnClickListener {

    final MusicListAdapter2 adapter;
    final boolean selectMode;
    final int position;
    final ViewHolder5 holder;
    final String path;
    MediaItemClickListener(MusicListAdapter2 adapter, 
            boolean selectMode, int position, ViewHolder5 holder, String path){
        this.adapter = adapter;
        this.selectMode = selectMode;
        this.position = position;
        this.holder = holder;
        this.path = path;
    
    } 

    @Override
    public void onClick(View v) {

        
        if (selectMode) {
            // do not go to the next folder when the action menu is active.
            // clicking a folder while the action menu is active will check it.
            if (adapter.activity.actionMode != null) {
                // checks a folder if the action mode is active
                if (((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
                    ((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = false;
                    holder.checkBox.setChecked(false);
                } else {
                    ((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
                    holder.checkBox.setChecked(true);
                }
                // update the count for how many items are selected
                adapter.activity.updateActionModeTitle();
            } else {
                // enter the potential folder if the action mode is finished.
                if (path.equals(adapter.activity.packageName)) {
                    adapter.activity.loadMusic();
                } else {
                    adapter.activity.showMusicFolder(path);
                }
            }
        } else {
            // listen for selection, clicking an item changes the checkbox state.
            // checkbox is only shown when action mode is active.
            if (adapter.activity.actionMode != null) {
                // File rows use the holder stored on the clicked view; folder rows use the one
                // captured at bind time.
                ViewHolder5 check = (ViewHolder5) v.getTag();
                if (((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked) {
                    ((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = false;
                    check.checkBox.setChecked(false);
                } else {
                    ((com.welvozo.util.MediaItem2) UploadMediaActivity.mediaItems.get(position)).checked = true;
                    check.checkBox.setChecked(true);
                }
                // update the count for how many items are selected
                adapter.activity.updateActionModeTitle();
            }
        }
    }
}
