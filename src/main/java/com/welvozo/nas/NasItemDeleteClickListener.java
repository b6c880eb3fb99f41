/*
 * Delete-icon listener for one NAS row: it captures the row's device and, on click, asks the
 * adapter's owning activity to show the delete dialog for it.
 */
package com.welvozo.nas;

import android.view.View;

import com.welvozo.util.NasDevice;

class NasItemDeleteClickListener
        implements android.view.View.OnClickListener
{

    NasItemDeleteClickListener(NasListAdapter2 nasadapter, NasDevice nasdevice)
    {
        this.adapter = nasadapter;
        this.item=nasdevice;
    }

    public void onClick(View view)
    {
        this.adapter.activity.showDeleteDialog(item);
    }

    final NasDevice item;
    final NasListAdapter2 adapter;
}
