/*
 * Sort option handler that sets sortOrder to SIZE and saves "Size" in app state. It then re-sorts
 * and refreshes the list, scrolls to row 0 and closes the sort dialog.
 */
package com.welvozo.nas;

import android.view.View;

class SortBySizeListener2 implements View.OnClickListener
{


    final BrowserFragment owner;

    SortBySizeListener2(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.SIZE;
        owner.appState.setText7("Size");
        BrowserFragment.browseState.pageIndex = 0;
        owner.applySortOrder();
        owner.notifyListChanged();
        owner.fileList.setSelection(BrowserFragment.browseState.pageIndex);
        owner.sortDialog.dismiss();
    }
}
