/*
 * Sort option handler that sets sortOrder to DATE_OPPOSITE and saves "Date_opp" in app state. It
 * then re-sorts and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortByDateDescendingListener implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByDateDescendingListener(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.DATE_OPPOSITE;
        owner.appState.setText7("Date_opp");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
