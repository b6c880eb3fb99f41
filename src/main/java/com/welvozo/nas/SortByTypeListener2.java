/*
 * Sort option handler that sets sortOrder to TYPE and saves "Type" in app state. It then re-sorts
 * and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortByTypeListener2 implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByTypeListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.TYPE;
        owner.appState.setText7("Type");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
