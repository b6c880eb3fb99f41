/*
 * Sort option handler that sets sortOrder to NAME and saves "Name" in app state. It then re-sorts
 * and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortByNameListener2 implements View.OnClickListener
{

    final BrowserFragment owner;

    SortByNameListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.NAME;
        owner.appState.setText7("Name");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
