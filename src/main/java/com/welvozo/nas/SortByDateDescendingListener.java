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
        owner.settings.saveSortOrder("Date_opp");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
