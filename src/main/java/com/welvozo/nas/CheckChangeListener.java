/*
 * Copies a row checkbox's state into the enabled flag of the matching item in the shared list
 * state, then updates the action-mode title for the new selection.
 */
package com.welvozo.nas;

import android.widget.CompoundButton;

import com.welvozo.util.MediaItem3;

class CheckChangeListener
        implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final VideoListAdapter adapter;

    CheckChangeListener(VideoListAdapter videoListAdapter)
    {
        super();
        adapter = videoListAdapter;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // The tag is the row position that VideoListAdapter.getView sets before it attaches this
        // listener.
        int i = ((Integer)compoundButton.getTag()).intValue();
        if(compoundButton.isChecked())
            ((MediaItem3)MediaListFragment.listState.items.get(i)).enabled = true;
        else
            ((MediaItem3)MediaListFragment.listState.items.get(i)).enabled = false;
        adapter.fragment.updateActionTitle();
    }
}
