/*
 * Sort option handler that sets sortOrder to TYPE_OPPOSITE and saves "Type_opp" in app state. It
 * then re-sorts and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortByTypeDescendingListener implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByTypeDescendingListener(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.TYPE_OPPOSITE;
        owner.appState.setText7("Type_opp");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
