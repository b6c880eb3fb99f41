package com.welvozo.nas;

import android.view.View;

class SortByNameDescendingListener implements View.OnClickListener
{


    final BrowserFragment owner;

    SortByNameDescendingListener(BrowserFragment o)
    {
        owner = o;
    }
    @Override
    public void onClick(View v)
    {
        owner.sortOrder = SortOrder.NAME_OPPOSITE;
        owner.settings.saveSortOrder("Name_opp");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
