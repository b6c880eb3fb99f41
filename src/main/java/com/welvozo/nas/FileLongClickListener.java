/*
 * Long-click handler that starts the activity's action mode and puts the browser into select mode.
 * It does this only when no action mode is open and the folder depth is above zero; otherwise it
 * returns false.
 */
package com.welvozo.nas;

import android.view.View;

class FileLongClickListener implements View.OnLongClickListener
{
    final FileListAdapter2 adapter;

    FileLongClickListener(FileListAdapter2 o)
    {
        adapter = o;
    }

    public boolean onLongClick(View view)
    {
        if ((adapter.browser.actionMode == null) && (adapter.browser.folderDepth > 0))
        {
            adapter.browser.actionMode = adapter.browser.getActivity().startActionMode(adapter.browser.actionModeCallback);
            adapter.browser.enterSelectMode();
            return true;
        }
        else
            return false;
    }
}
