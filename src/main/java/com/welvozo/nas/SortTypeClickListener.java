/*
 * When tapped, sorts the file browser by SortKey.TYPE, sets the shared listPosition to 0,
 * refreshes the list, scrolls to that top row and closes the sort dialog.
 */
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
        fragment.sortType = SortKey.TYPE;
        FileBrowserFragment2.listPosition.position = 0;
        fragment.sortItems();
        fragment.refreshList();
        fragment.listView.setSelection(FileBrowserFragment2.listPosition.position);
        fragment.sortDialog.dismiss();
    }
}
