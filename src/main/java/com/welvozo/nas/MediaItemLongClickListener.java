/*
 * Starts the activity's selection action mode on a long press and stores it, so later row clicks
 * toggle checkboxes.
 */
package com.welvozo.nas;

import android.view.View;

class MediaItemLongClickListener implements View.OnLongClickListener{
    
    final MusicListAdapter2 adapter;
    MediaItemLongClickListener(MusicListAdapter2 adapter){
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        // With a mode already active, the press is left unconsumed.
        if(adapter.activity.actionMode != null){
            return false;
        } else {
          adapter.activity.actionMode = adapter.activity.startActionMode(adapter.activity.actionModeCallback);
          adapter.activity.invalidateActionMode();
            return true;
        }
    }

    
}
