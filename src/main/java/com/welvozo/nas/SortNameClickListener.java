package com.welvozo.nas;

import android.view.View;

class SortNameClickListener
        implements android.view.View.OnClickListener
{
    final FileBrowserFragment2 fragment;

    SortNameClickListener(FileBrowserFragment2 fileBrowserFragment2)
    {
        super();
        fragment = fileBrowserFragment2;
    }

    public void onClick(View view)
    {
        // The scroll position is reset before sorting, so the list reappears at the top in name
        // order.
        fragment.sortKey = SortKey.NAME;
        FileBrowserFragment2.scrollState.position = 0;
        fragment.sortList();
        fragment.refreshList();
        fragment.listView.setSelection(FileBrowserFragment2.scrollState.position);
        fragment.sortPopup.dismiss();
    }
}
