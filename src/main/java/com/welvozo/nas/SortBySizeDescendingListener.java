/*
 * Sort option handler that sets sortOrder to SIZE_OPPOSITE and saves "Size_opp" in app state. It
 * then re-sorts and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortBySizeDescendingListener implements View.OnClickListener
{


    final BrowserFragment owner;

    SortBySizeDescendingListener(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.SIZE_OPPOSITE;
        owner.appState.setText7("Size_opp");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
