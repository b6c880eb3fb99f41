package com.welvozo.nas;

import android.view.View;

class SortTypeClickListener
        implements android.view.View.OnClickListener
{
    final FileBrowserFragment2 fragment;

    SortTypeClickListener(FileBrowserFragment2 fileBrowserFragment2)
    {
        super();
        fragment = fileBrowserFragment2;
    }

    public void onClick(View view)
    {
        // The scroll resets to 0 before sorting and refreshing, so setSelection moves to the first
        // row of the type order.
        fragment.sortKey = SortKey.TYPE;
        FileBrowserFragment2.scrollState.position = 0;
        fragment.sortList();
        fragment.refreshList();
        fragment.listView.setSelection(FileBrowserFragment2.scrollState.position);
        fragment.sortPopup.dismiss();
    }
}
