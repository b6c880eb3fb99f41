/*
 * Starts selection mode when a video row is long-pressed.
 */
package com.welvozo.nas;

import android.view.View;

class ItemLongClickListener4
        implements android.view.View.OnLongClickListener
{
    final VideoListAdapter adapter;

    ItemLongClickListener4(VideoListAdapter videoListAdapter)
    {
        super();
        adapter = videoListAdapter;
    }

    public boolean onLongClick(View view)
    {
        // When action mode is already on or progress is showing, returning false leaves the press
        // unconsumed and starts nothing.
        if(adapter.fragment.actionMode != null || adapter.fragment.isProgressShown())
        {
            return false;
        } else
        {
            adapter.fragment.actionMode = adapter.fragment.getActivity().startActionMode(adapter.fragment.actionModeCallback);
            adapter.fragment.enterActionMode();
            return true;
        }
    }
}
