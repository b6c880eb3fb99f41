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
        owner.settings.saveSortOrder("Name");
        BrowserFragment.listState.limit = 0;
        owner.sortList();
        owner.refreshList();
        owner.listView.setSelection(BrowserFragment.listState.limit);
        owner.sortPopup.dismiss();
    }
}
