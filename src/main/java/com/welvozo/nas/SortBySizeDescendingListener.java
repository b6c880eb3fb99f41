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
        owner.settings.saveSortOrder("Size_opp");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
