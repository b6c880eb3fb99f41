/*
 * Toggles the checked flag of one entry in DownloadTaskFragment's static download list while the
 * owner's action mode is open. It mirrors the new value on the row's checkbox, found through the
 * clicked view's tag, and then refreshes the selection title. Clicks outside action mode change
 * nothing.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.DownloadItem;

class PhotoCheckClickListener
        implements android.view.View.OnClickListener
{

    PhotoCheckClickListener(DownloadListAdapter downloadlistadapter, int i)
    {
        this.adapterHolder = downloadlistadapter;
        this.position = i;
    }

    public void onClick(View view)
    {
        // Toggling selection only applies while the action mode is active
        if(this.adapterHolder.owner.actionMode != null)
        {
            // The tag must be the row's FileItemHolder. The stored position indexes the static
            // list directly, so it names the right entry only while the list keeps its order.
            FileItemHolder fileitemholder = (FileItemHolder)view.getTag();
            if(((DownloadItem)  DownloadTaskFragment.downloadItems.get(this.position)).checked)
            {
                ((DownloadItem)  DownloadTaskFragment.downloadItems.get(this.position)).checked = false;
                fileitemholder.checkBox.setChecked(false);
            } else
            {
                ((DownloadItem)  DownloadTaskFragment.downloadItems.get(this.position)).checked = true;
                fileitemholder.checkBox.setChecked(true);
            }
            this.adapterHolder.owner.updateSelectionTitle();
        }
    }

    final int position;
    final DownloadListAdapter adapterHolder;
}
